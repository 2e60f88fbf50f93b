package com.lantedor.android.core.util;

/**
 * String checks shared by the whole app.
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    /**
     * Null or of length zero.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Null, empty or whitespace only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
