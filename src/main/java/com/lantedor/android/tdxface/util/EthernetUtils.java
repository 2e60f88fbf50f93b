package com.lantedor.android.tdxface.util;

/**
 * 以太网地址工具
 */
public class EthernetUtils {

    /**
     * 子网掩码转前缀长度，如 255.255.255.0 为 24
     */
    public static int maskToPrefixLength(String mask) {
        int prefix = 0;
        for (String part : mask.trim().split("\\.")) {
            prefix += Integer.bitCount(Integer.parseInt(part) & 0xff);
        }
        return prefix;
    }
}
