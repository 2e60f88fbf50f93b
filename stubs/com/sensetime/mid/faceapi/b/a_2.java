// Stand-in for the SenseTime "mid" face SDK's image converter (obfuscated b.a_2; the SDK is not
// served by any registry): turns an NV21 frame into a Bitmap.
package com.sensetime.mid.faceapi.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class a_2 {
    public static Bitmap a(byte[] nv21, int width, int height) {
        if (nv21 == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 95, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
