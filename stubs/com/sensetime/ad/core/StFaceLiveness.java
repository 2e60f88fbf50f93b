// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// the liveness model handle.
package com.sensetime.ad.core;

public class StFaceLiveness {
    public StFaceLiveness(String livenessModel, String alignModel) throws StFaceException {
    }

    public void release() {
    }
}
