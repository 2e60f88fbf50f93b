// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// image rotation (the luminance plane of an NV21 image, by 90, 180 or 270 degrees clockwise;
// the chroma is set to neutral grey).
package com.sensetime.ad.core;

import com.sensetime.ad.sdk.StImage;

import java.util.Arrays;

public class StImageUtils {
    public StImage rotate(StImage image, int format, int degrees) {
        int w = image.getWidth(), h = image.getHeight();
        byte[] src = image.getImageData();
        boolean swap = degrees == 90 || degrees == 270;
        int ow = swap ? h : w, oh = swap ? w : h;
        byte[] out = new byte[ow * oh * 3 / 2];
        Arrays.fill(out, ow * oh, out.length, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int nx, ny;
                if (degrees == 90) {
                    nx = h - 1 - y;
                    ny = x;
                } else if (degrees == 180) {
                    nx = w - 1 - x;
                    ny = h - 1 - y;
                } else if (degrees == 270) {
                    nx = y;
                    ny = w - 1 - x;
                } else {
                    nx = x;
                    ny = y;
                }
                out[ny * ow + nx] = src[y * w + x];
            }
        }
        StImage result = new StImage();
        result.setImageData(out);
        result.setWidth(ow);
        result.setHeight(oh);
        return result;
    }
}
