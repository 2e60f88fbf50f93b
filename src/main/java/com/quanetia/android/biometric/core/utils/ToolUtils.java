/*
 * Byte-level helpers for the SDK: little-endian packing and unpacking of integers, hex dumps for
 * logging, greyscale bitmap rendering, and USB id and application context lookups. The hex logging
 * methods check LogHelper's level before doing any work and cap the output length. Both
 * bytesToHexString overloads share one nibble table.
 */
package com.quanetia.android.biometric.core.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToolUtils {
    /**
     * Caps hex logging at 64 bytes, which is 128 hex characters.
     */
    private static final int MAX_HEX_LEN = 64;
    /**
     * 16进制字符数组。
     */
    private static final char[] HexCode = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 转换字节数组为int型
     * @param byArray 字节数组
     * @return 转换后的结果
     */
    public static int byteArrayToInt(byte[] byArray) {
        // Reads bytes 0 to 3 little-endian, so {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513. Arrays
        // shorter than 4 throw ArrayIndexOutOfBoundsException.
        int iRet = byArray[0] & 0xFF | (byArray[1] & 0xFF) << 8
                & 0xFF00 | (byArray[2] & 0xFF) << 16 & 0xFF0000
                | (byArray[3] & 0xFF) << 24 & 0xFF000000;
        return iRet;
    }

    /**
     * 转换字节数组为uint型
     * @param buffer 字节数组
     * @param offset 字节数组开始转换位置
     * @param bytes 字节数量，2或4或8
     * @return 转换后的结果
     */
    public static long byteArrayToUint(byte[] buffer, int offset, int bytes) {
        // Unsupported widths return 0, which looks the same as a genuine zero value.
        if(bytes != 2 && bytes != 4 && bytes != 8) {
            return 0;
        }
        // Masking each byte with 0xFF stops sign extension, so {0xFF, 0x00} yields 255, not -1.
        long uRet = buffer[offset + 0] & 0xFF| (buffer[offset + 1] & 0xFF) << 8
                & 0xFF00;

        if(bytes >= 4) {
            // Byte 3 is widened to long before shifting and is masked with a long constant. So
            // 0x80 there gives a positive 0x80000000 rather than a negative int.
            uRet |= (buffer[offset + 2] & 0xFF) << 16 & 0xFF0000
                    | (long) (buffer[offset + 3] & 0xFF) << 24 & 0xFF000000L;
        }
        if(bytes >= 8) {
            // With 8 bytes, a top byte of 0x80 or more sets the sign bit, so the long result is
            // negative.
            uRet |= (long) (buffer[offset + 4] & 0xFF) << 32
                    | (long) (buffer[offset + 5] & 0xFF) << 40
                    | (long) (buffer[offset + 6] & 0xFF) << 48
                    | (long) (buffer[offset + 7] & 0xFF) << 56;
        }
        return uRet;
    }

    /**
     * 字节数组转16进制字符串。
     *
     * @param bytes 待转换字节数组
     * @return 输出结果
     */
    public static String bytesToHexString(byte[] bytes) {
        // A null array yields an empty string rather than throwing.
        if (null == bytes) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // An unsigned shift and then a mask pick out the high nibble. The table is lowercase
            // and the result is uppercased, so {0x0A, (byte)0xFF} gives "0AFF".
            sb.append(HexCode[(bytes[i] >>> 4) & 0x0F]);
            sb.append(HexCode[bytes[i] & 0x0F]);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 字节数组转16进制字符串。
     *
     * @param bytes 待转换字节数组
     * @param offset 起始位置
     * @param length 输出长度
     * @return 输出结果
     */
    public static String bytesToHexString(byte[] bytes, int offset, int length) {
        // Any out-of-range request returns an empty string instead of throwing, and so does length
        // 0.
        if (null == bytes || offset < 0 || length <= 0 || offset + length > bytes.length) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(HexCode[(bytes[offset + i] >>> 4) & 0x0F]);
            sb.append(HexCode[bytes[offset + i] & 0x0F]);
        }
        return sb.toString().toUpperCase();
    }

    public static Context getApplicationContext() {
        Context context = null;
        try {
            // Reaches the current Application via reflection on ActivityThread.currentApplication.
            // It returns null if reflection fails or no application exists yet.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method currentApplication = cls.getMethod("currentApplication");
            Application application = (Application) currentApplication.invoke(null, (Object[])null);
            if (application != null) {
                context = application.getApplicationContext();
            }
        }catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
        }
        return context;
    }

    /**
     * 转换int型为字节数组
     * @param iValue int型
     * @return 转换后的字节数组
     */
    public static byte[] intToByteArray(int iValue) {
        byte[] byArray1 = new byte[4];
        // Inverse of byteArrayToInt, least significant byte first, so 513 becomes {0x01, 0x02,
        // 0x00, 0x00}.
        byArray1[0] = (byte) (0xff & iValue);// iValue低8位为第一个byte
        byArray1[1] = (byte) ((0xff00 & iValue) >> 8);// 相对低位第八位为第二个byte
        byArray1[2] = (byte) ((0xff0000 & iValue) >> 16);// 相对低位第十六位为第三个byte
        // The mask constant is negative as an int and the shift is arithmetic. The byte cast keeps
        // only the low 8 bits, so the top byte still comes out right.
        byArray1[3] = (byte) ((0xff000000 & iValue) >> 24);// 相对低位第二十五位为第四个byte
        return byArray1;
    }

    public static boolean isNIDFPSensor(int vid, int pid) {
        // Matches vid 0x1B55 with any pid from 0x0300 through 0x03FF inclusive.
        return 0x1B55 == vid && pid>=0x0300 && pid<=0x03FF ;
    }

    public static boolean isZKFPModule(int vid, int pid) {
        // Unlike the range check above, only one exact pid is accepted.
        return 0x1b55 == vid && 0x0121 == pid ;
    }


    /**
     * 输出字节数组。
     *
     * @param bytes 待输出字节数组
     */
    public static void outputHexString(byte[] bytes) {
        // The hex string is built only when the level is below INFO, and at most the first 64
        // bytes are shown.
        if (LogHelper.getLevel() < Log.INFO) {
            int len = bytes.length;
            LogHelper.d("outputHexString : " + bytesToHexString(bytes, 0, len > MAX_HEX_LEN ? MAX_HEX_LEN : len));
        }
    }

    /**
     * 输出字节数组。
     *
     * @param bytes 待输出字节数组
     * @param offset 输出起始位置
     * @param length 输出长度
     */
    public static void outputHexString(byte[] bytes, int offset, int length) {
        if (LogHelper.getLevel() < Log.INFO) {
            // Length is capped at 64, but if offset plus that length overruns the array, the
            // logged hex is empty.
            LogHelper.d("outputHexString : " + bytesToHexString(bytes, offset, length > MAX_HEX_LEN ? MAX_HEX_LEN : length));
        }
    }

    public static Bitmap renderCroppedGreyScaleBitmap(byte[] imageBuf, int nWidth, int nHeight) {
        // Null or empty input returns null. Otherwise imageBuf must hold at least nWidth*nHeight
        // bytes, one per pixel, row by row.
        if (imageBuf == null || imageBuf.length == 0) {
            return null;
        }
        int[] pixels = new int[nWidth * nHeight];
        int pix = 0;
        int bppOffset = 0;
        for(int i = 0; i < nHeight; i++) {
            for(int j = 0; j < nWidth; j++) {
                pix = imageBuf[bppOffset + j] & 0xFF;
                // Multiplying by 0x010101 copies the grey value into red, green and blue with
                // opaque alpha, so 0x80 becomes 0xFF808080.
                pixels[(i * nWidth) + j] = 0xFF000000 | (pix * 0x00010101);
            }
            bppOffset += nWidth;
        }
        // RGB_565 keeps fewer bits per channel than the 8-bit source, so grey steps are coarsened.
        Bitmap image = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
        image.setPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);
        return image;
    }

    public static void sleep(int millis) {
        try {
            // An interrupt ends the sleep early and is printed, not propagated.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
