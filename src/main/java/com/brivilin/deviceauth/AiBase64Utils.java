package com.brivilin.deviceauth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 helpers of the device authorisation: encode bytes to text, decode text to bytes, and
 * decode Base64 text to the text it carries (UTF-8).
 */
public class AiBase64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String getFromBase64(String text) {
        return new String(decode(text), StandardCharsets.UTF_8);
    }
}
