/*
 * Writes a string into an existing file such as a sysfs device node, skipping null input and
 * missing files and only printing write errors.
 */
package com.lantedor.android.tdxface.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 设备节点（sysfs）文件操作
 */
public class FileUtils {

    /**
     * 把 value 写入已存在的设备文件 path，如 "1" 写到 /sys/class/custom_class/custom_dev/relay。
     * 文件不存在时不写（不创建设备节点），写入错误只打印。
     */
    public static void writeToFile(String value, String path) {
        if (path == null || value == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Encoded with the platform default charset; a value like "1" is a single byte.
            out.write(value.getBytes());
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
