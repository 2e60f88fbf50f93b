// Stand-in for the CV face SDK's bitmap helper (com.cv.faceapi, not served by any registry):
// copies a bitmap's pixels into a BGRA byte buffer.
package com.cv.faceapi;

import android.graphics.Bitmap;

public class BitmapUtils {
    public static void getBgraData(Bitmap image, byte[] buffer) {
        int w = image.getWidth(), h = image.getHeight();
        int[] px = new int[w * h];
        image.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length && i * 4 + 3 < buffer.length; i++) {
            buffer[i * 4] = (byte) px[i];
            buffer[i * 4 + 1] = (byte) (px[i] >> 8);
            buffer[i * 4 + 2] = (byte) (px[i] >> 16);
            buffer[i * 4 + 3] = (byte) (px[i] >> 24);
        }
    }
}
