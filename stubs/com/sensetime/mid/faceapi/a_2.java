// Stand-in for the SenseTime "mid" face SDK's attribute detector (obfuscated a_2; the SDK is not
// served by any registry and its engine is a device library): from the shared stand-in engine, a
// mask when the lower half of the face is much flatter than the upper half; no other attribute.
package com.sensetime.mid.faceapi;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.brivilin.mipsfacesdk.StandInFaceEngine;
import com.sensetime.mid.faceapi.types.AttributeResult;
import com.sensetime.mid.faceapi.types.ImageFormat;
import com.sensetime.mid.faceapi.types.b_2;
import com.sensetime.mid.faceapi.utils.ImageConverter;

public class a_2 {
    /** Index of the mask value in AttributeResult's attribute values. */
    private static final int MASK = 6;

    public AttributeResult a(Bitmap image, b_2 face) {
        if (image == null) {
            return null;
        }
        return a(ImageConverter.toBgr(image), ImageFormat.BGR888, image.getWidth(), image.getHeight(), image.getWidth() * 3, face);
    }

    public AttributeResult a(byte[] image, ImageFormat format, int width, int height, int stride, b_2 face) {
        AttributeResult result = new AttributeResult();
        if (image == null || face == null) {
            return result;
        }
        Rect r = face.a;
        int[] grey = StandInFaceEngine.luminance(image, format.getValue(), width, height, stride);
        int mid = (r.top + r.bottom) / 2;
        float upper = StandInFaceEngine.liveness(grey, width, height, new int[]{r.left, r.top, r.right, mid});
        float lower = StandInFaceEngine.liveness(grey, width, height, new int[]{r.left, mid, r.right, r.bottom});
        result.getAttributeValues()[MASK] = lower < upper / 4 ? 1 : 0;
        return result;
    }
}
