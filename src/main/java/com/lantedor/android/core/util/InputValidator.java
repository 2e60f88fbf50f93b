/*
 * Static checks that return false for null and test the whole string against a fixed pattern or a
 * port range.
 */
package com.lantedor.android.core.util;

import java.util.regex.Pattern;

/**
 * Checks of text typed or sent in: IPv4 addresses, host names, ports, http(s) URLs.
 */
public final class InputValidator {

    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern HOST = Pattern.compile(
            "^[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*$");
    private static final Pattern URL = Pattern.compile(
            "^https?://[A-Za-z0-9.-]+(:\\d{1,5})?(/\\S*)?$");

    private InputValidator() {
    }

    public static boolean isIp(String text) {
        return text != null && IP.matcher(text).matches();
    }

    /**
     * A host name (letters, digits, hyphens, dot-separated labels); a dotted IP also passes.
     */
    public static boolean isValidAddress(String text) {
        return text != null && HOST.matcher(text).matches();
    }

    public static boolean isValidPort(String text) {
        try {
            // A null or non-numeric text makes parseInt throw, which gives false. The values 0 and
            // 65536 fail the range check.
            int port = Integer.parseInt(text);
            return port > 0 && port <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text).matches();
    }

    public static boolean matches(String regex, String text) {
        return text != null && Pattern.matches(regex, text);
    }
}
