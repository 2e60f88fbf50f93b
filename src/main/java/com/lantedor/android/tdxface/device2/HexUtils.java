/*
 * Formats bytes as uppercase two-digit hex text.
 */
package com.lantedor.android.tdxface.device2;

public class HexUtils {
    public static String byteToHex(Byte b) {
        String hex = String.format("%02x", b);
        return hex.toUpperCase();
    }

    /**
     * end is exclusive and negative bytes print unsigned: bytes {0x0A, (byte) 0xFF} with start 0
     * and end 2 give "0AFF".
     */
    public static String bytesToHex(byte[] b, int start, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; ++i) {
            sb.append(byteToHex(b[i]));
        }
        return sb.toString();
    }
}
