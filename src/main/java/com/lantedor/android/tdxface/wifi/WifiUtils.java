/*
 * Static helpers that normalise SSIDs by dropping double quotes and classify a scan result's
 * capabilities text. describeSecurity turns that text into a label such as WEP, WPA/WPA2 or OPEN,
 * and getSecurityType maps the label to a Security code of the kind buildConfiguration in
 * WifiHelper compares against.
 */
package com.lantedor.android.tdxface.wifi;

import android.text.TextUtils;

public class WifiUtils {

    /**
     * 除去双引号
     */
    public static String stripQuotes(final String value) {
        if (!TextUtils.isEmpty(value)) {
            // Removes every double quote, including inner ones, while null and empty input are
            // returned unchanged.
            return value.replace("\"", "");
        }
        return value;
    }

    /**
     * 判断SSID是否一致
     */
    public static boolean ssidMatches(String ssid1, String ssid2) {
        // A null or empty SSID on either side never matches, even when both sides are empty.
        if (TextUtils.isEmpty(ssid1) || TextUtils.isEmpty(ssid2)) {
            return false;
        } else {
            // Example: "\"Home\"" and Home both become Home, so they match.
            return ssid1.replace("\"", "")
                    .equals(ssid2.replace("\"", ""));
        }
    }

    /**
     * 获取加密类型编码
     */
    public static int getSecurityType(final String capabilities) {

        final Security security;

        // WEP is tested first. Example: [WPA2-PSK-CCMP][ESS] describes as WPA/WPA2, which contains
        // WPA, so the result is code 2.
        if (describeSecurity(capabilities).contains("WEP")) {
            security = Security.WEP;
        } else if (describeSecurity(capabilities).contains("WPA")
                || describeSecurity(capabilities).contains("WPA2")
                || describeSecurity(capabilities).contains("WPS")) {
            security = Security.WPA;
        } else if (describeSecurity(capabilities).contains("UNKNOWN")) {
            security = Security.OPEN;
        } else {
            security = Security.OPEN;
        }

        return security.getCode();
    }

    /**
     * 具体的加密信息
     */
    public static String describeSecurity(final String capabilities) {
        final StringBuilder _security = new StringBuilder();

        // Null or empty capabilities give UNKNOWN, which getSecurityType maps to OPEN.
        if (TextUtils.isEmpty(capabilities)) {
            return "UNKNOWN";
        }

        if (capabilities.contains("WEP")) {
            _security.append("WEP");
        } else {
            if (capabilities.contains("WPA")) {
                _security.append("WPA");
            }
            if (capabilities.contains("WPA2")) {
                _security.append("/").append("WPA2");
            } else {
                if (capabilities.contains("WPS")) {
                    _security.append("/").append("WPS");
                }
                // This point is reached only without WPA2. If neither WPA nor WPS is present the
                // label is OPEN; WPS alone gives /WPS, with a leading slash.
                if (TextUtils.isEmpty(_security)) {
                    return "OPEN";
                }
            }
        }
        return _security.toString();
    }

    public enum Security {
        /**
         * The codes run from 0 to 3, but getSecurityType only ever returns OPEN, WEP or WPA, never
         * EAP's 3.
         */
        OPEN("OPEN", 0), WEP("WEP", 1), WPA("WPA/WPA2", 2), EAP("EAP", 3);

        private int code;
        private String label;

        Security(String label, int code) {
            this.label = label;
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
