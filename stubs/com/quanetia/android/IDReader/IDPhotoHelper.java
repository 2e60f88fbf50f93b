package com.quanetia.android.IDReader;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the ID reader SDK's photo helper (not served by any registry): turns the decoded
 * BGR pixels (rows bottom up, as WLTService gives them) into a Bitmap.
 */
public class IDPhotoHelper {

    public static Bitmap rgb2Bitmap(byte[] bgr, int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pos = ((height - 1 - y) * width + x) * 3;
                pixels[y * width + x] = Color.rgb(bgr[pos + 2] & 0xff, bgr[pos + 1] & 0xff, bgr[pos] & 0xff);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
