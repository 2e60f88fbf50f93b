// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// face tracking: detection by the shared stand-in engine, and a face keeps its id while its box
// overlaps the previous frame's.
package com.sensetime.ad.core;

import com.brivilin.mipsfacesdk.StandInFaceEngine;
import com.sensetime.ad.sdk.StFace;

public class StFaceTrack extends StFaceDetect {
    private int[] last;
    private int lastId;

    public StFaceTrack(String detectModel, String alignModel, String otherModel, int config) throws StFaceException {
        super(detectModel, alignModel, otherModel, config);
    }

    public StFace[] track(byte[] image, int format, int width, int height, int orientation) throws StFaceException {
        return find(image, format, width, height);
    }

    @Override
    synchronized int id(int[] box) {
        if (last == null || !StandInFaceEngine.overlaps(last, box)) {
            lastId = super.id(box);
        }
        last = box;
        return lastId;
    }
}
