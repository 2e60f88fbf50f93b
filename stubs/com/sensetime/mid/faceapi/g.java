// Stand-in for the SenseTime "mid" face SDK's face verifier (obfuscated g; the SDK is not served by
// any registry and its engine is a device library), run by the shared stand-in engine
// (StandInFaceEngine): a feature from the face's pixels (as bytes), the similarity of two features.
package com.sensetime.mid.faceapi;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.brivilin.mipsfacesdk.StandInFaceEngine;
import com.sensetime.mid.faceapi.types.ImageFormat;
import com.sensetime.mid.faceapi.types.b_2;
import com.sensetime.mid.faceapi.utils.ImageConverter;

public class g {
    static final int FEATURE_LEN = 128;

    public float a(byte[] feature1, byte[] feature2) {
        return StandInFaceEngine.similarity(StandInFaceEngine.toFloats(feature1), StandInFaceEngine.toFloats(feature2));
    }

    public byte[] a(Bitmap image, b_2 face) {
        if (image == null) {
            return null;
        }
        return a(ImageConverter.toBgr(image), ImageFormat.BGR888, image.getWidth(), image.getHeight(), image.getWidth() * 3, face);
    }

    public byte[] a(byte[] image, ImageFormat format, int width, int height, int stride, b_2 face) {
        if (image == null || face == null) {
            return null;
        }
        Rect r = face.a;
        return StandInFaceEngine.toBytes(StandInFaceEngine.feature(StandInFaceEngine.luminance(image, format.getValue(), width, height, stride),
                width, height, new int[]{r.left, r.top, r.right, r.bottom}, FEATURE_LEN));
    }
}
