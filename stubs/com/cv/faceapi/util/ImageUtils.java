// Stand-in for the CV face SDK's image helper (com.cv.faceapi.util, not served by any registry):
// turns a YUV frame into a Bitmap.
package com.cv.faceapi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    public static Bitmap toBitmap(byte[] data, int width, int height, int format) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(data, format, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 95, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
