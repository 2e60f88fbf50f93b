// Stand-in for the SenseTime "mid" face SDK's image converter (not served by any registry): a
// bitmap's pixels as packed BGR bytes.
package com.sensetime.mid.faceapi.utils;

import android.graphics.Bitmap;

public class ImageConverter {
    public static byte[] toBgr(Bitmap image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] px = new int[w * h];
        image.getPixels(px, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3];
        for (int i = 0; i < px.length; i++) {
            out[i * 3] = (byte) px[i];
            out[i * 3 + 1] = (byte) (px[i] >> 8);
            out[i * 3 + 2] = (byte) (px[i] >> 16);
        }
        return out;
    }
}
