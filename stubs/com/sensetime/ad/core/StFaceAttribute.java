// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// face attributes from the shared stand-in engine: a mask when the lower half of the face is
// much flatter than the upper half.
package com.sensetime.ad.core;

import com.brivilin.mipsfacesdk.StandInFaceEngine;
import com.sensetime.ad.sdk.StAttributeResult;
import com.sensetime.ad.sdk.StFace;
import com.sensetime.ad.sdk.StRect;

public class StFaceAttribute {
    public StFaceAttribute(String attributeModel, String alignModel) throws StFaceException {
    }

    public StAttributeResult attribute(byte[] image, int format, int width, int height, StFace face) throws StFaceException {
        if (image == null || face == null) {
            throw new StFaceException(-1);
        }
        StRect r = face.getFaceRect();
        int[] grey = StandInFaceEngine.luminance(image, format, width, height, 0);
        int mid = (r.top + r.bottom) / 2;
        float upper = StandInFaceEngine.liveness(grey, width, height, new int[]{r.left, r.top, r.right, mid});
        float lower = StandInFaceEngine.liveness(grey, width, height, new int[]{r.left, mid, r.right, r.bottom});
        return new StAttributeResult(lower < upper / 4 ? 1 : 0);
    }

    public void release() {
    }
}
