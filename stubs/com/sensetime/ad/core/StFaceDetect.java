// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// face detection, run by the shared stand-in engine (StandInFaceEngine). Formats: 3 NV21, 5 BGR.
package com.sensetime.ad.core;

import com.brivilin.mipsfacesdk.StandInFaceEngine;
import com.sensetime.ad.sdk.StFace;
import com.sensetime.ad.sdk.StRect;

public class StFaceDetect {
    private int nextId = 1;

    public StFaceDetect(String detectModel, String alignModel, String otherModel, int config) throws StFaceException {
    }

    public StFace[] detect(byte[] image, int format, int width, int height, int orientation) throws StFaceException {
        return find(image, format, width, height);
    }

    StFace[] find(byte[] image, int format, int width, int height) {
        if (image == null) {
            return new StFace[0];
        }
        int[] box = StandInFaceEngine.findFace(StandInFaceEngine.luminance(image, format, width, height, 0), width, height);
        if (box == null) {
            return new StFace[0];
        }
        return new StFace[]{new StFace(new StRect(box[0], box[1], box[2], box[3]), id(box), 0.99f)};
    }

    int id(int[] box) {
        return nextId++;
    }

    public void release() {
    }
}
