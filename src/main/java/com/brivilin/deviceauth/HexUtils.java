package com.brivilin.deviceauth;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class HexUtils {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private static final char SEPARATOR = ' ';

    /**
     * Masking with 0xFF maps negative bytes into 0..255, so (byte)-1 gives "FF" and 10 gives "0A".
     */
    private static char[] toHexChars(int b) {
        final char[] hexChars = new char[2];
        int v = b & 0xFF;
        hexChars[0] = HEX_DIGITS[v >>> 4];
        hexChars[1] = HEX_DIGITS[v & 0xF];
        return hexChars;
    }

    /**
     * Make a ByteBuffer from a hex string
     *
     * @param hexString
     *            the string to convert
     * @return the bytebuffer object
     */
    public static ByteBuffer makeBuffer(String hexString) {
        // Expects two hex digits per byte, so "0aFF" gives 0x0A and 0xFF. An odd length makes
        // substring throw on the last digit.
        ByteBuffer retval = ByteBuffer.allocate(hexString.length() / 2);
        while (hexString.length() > 0) {
            String nextByte = hexString.substring(0, 2);
            hexString = hexString.substring(2);
            int next = Integer.parseInt(nextByte, 16);
            retval.put((byte) next);
        }
        ((Buffer) retval).flip();
        return retval;
    }

    /**
     * Translate a byte to a hexadecimal string.
     *
     * @param b
     *            byte to translate
     * @return hexadecimal string of the byte passed in
     */
    public static String toHex(byte b) {
        return String.valueOf(toHexChars(b));
    }

    /**
     * Utility method for getting a compact hex dump of a bytebuffer's contents.
     *
     * @param buffer
     *            data to dump
     * @return hex dump, compact (no spaces)
     */
    public static String toHex(ByteBuffer buffer) {
        return toHex(buffer, false);
    }

    /**
     * Utility method for getting a hex dump of a bytebuffer's contents
     *
     * @param buffer
     *            data to dump
     * @param spaces
     *            true for separating spaces
     * @return hex dump
     */
    public static String toHex(ByteBuffer buffer, int start, int length, boolean spaces) {
        // Only the remaining bytes are copied, and start and length index into that copy. The
        // position is restored so the caller's read state is unchanged.
        int position = buffer.position();
        byte[] x = new byte[buffer.remaining()];
        buffer.get(x);
        ((Buffer) buffer).position(position);
        return toHex(x, start, length, spaces);
    }

    /**
     * Utility method for getting a hex dump of a bytebuffer's contents
     *
     * @param buffer
     *            data to dump
     * @param spaces
     *            true for separating spaces
     * @return hex dump
     */
    public static String toHex(ByteBuffer buffer, boolean spaces) {
        return toHex(buffer, 0, buffer.remaining(), spaces);
    }

    /**
     * Utility method for getting a compact hex dump of a byte[].
     *
     * @param bytes
     *            byte array to dump
     * @return hex dump, compact (no spaces)
     */
    public static String toHex(byte[] bytes) {
        return toHex(bytes, false);
    }

    /**
     * Utility method for getting a hex dump of a byte[]'.
     *
     * @param bytes
     *            byte array to dump
     * @param spaces
     *            true for separating spaces
     * @return hex dump
     */
    public static String toHex(byte[] bytes, int start, int length, boolean spaces) {
        // Uses three chars per byte when spaces is set, so {0x01, 0xAB} gives "01 AB " with a
        // trailing space.
        char[] buf = new char[length * (spaces ? 3 : 2)];
        // start + length must not exceed bytes.length.
        int end = start + length;
        int x = 0;
        for (int i = start; i < end; ++i) {
            final char[] hexChars = toHexChars(bytes[i]);
            buf[x++] = hexChars[0];
            buf[x++] = hexChars[1];
            if (spaces) {
                buf[x++] = SEPARATOR;
            }
        }

        return new String(buf);
    }

    /**
     * Utility method for getting a hex dump of a byte[]'.
     *
     * @param bytes
     *            byte array to dump
     * @param spaces
     *            true for separating spaces
     * @return hex dump
     */
    public static String toHex(byte[] bytes, boolean spaces) {
        return toHex(bytes, 0, bytes.length, spaces);
    }
}
