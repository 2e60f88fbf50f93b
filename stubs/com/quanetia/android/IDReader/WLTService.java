package com.quanetia.android.IDReader;

/**
 * Stand-in for the ID card photo decoder libwlt2bmp (not served by any registry). The real one
 * decodes the card's compressed 1024-byte photo into 102×126 BGR pixels (38556 bytes, rows bottom
 * up). This one reads the block as the ID reader stand-in writes it, 32×32 grey levels, and scales
 * it to the same 102×126 BGR layout. Returns 1 on success.
 */
public class WLTService {
    public static final int WIDTH = 102;
    public static final int HEIGHT = 126;

    public static int wlt2Bmp(byte[] wlt, byte[] bmp) {
        if (wlt == null || wlt.length < 1024 || bmp == null || bmp.length < WIDTH * HEIGHT * 3) {
            return 0;
        }
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                byte grey = wlt[(y * 32 / HEIGHT) * 32 + x * 32 / WIDTH];
                int pos = ((HEIGHT - 1 - y) * WIDTH + x) * 3;
                bmp[pos] = grey;
                bmp[pos + 1] = grey;
                bmp[pos + 2] = grey;
            }
        }
        return 1;
    }
}
