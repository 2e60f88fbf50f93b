// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// the image-quality model handle.
package com.sensetime.ad.core;

public class StFaceImage {
    public StFaceImage(String model) throws StFaceException {
    }

    public void release() {
    }
}
