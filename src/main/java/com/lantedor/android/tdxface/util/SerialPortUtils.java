/*
 * Opens a serial device by its bare name under /dev and writes strings to it. Both methods log
 * failures and report them as null or false instead of throwing, so callers must check the result.
 */
package com.lantedor.android.tdxface.util;

import com.aill.androidserialport.SerialPort;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.StringUtils2;

import java.io.File;
import java.io.IOException;

/**
 * 串口输出（RS-232）工具
 */
public class SerialPortUtils {

    /**
     * 打开 /dev/port，失败时返回 null
     */
    public static SerialPort openPort(String port, int baudRate) {
        if (StringUtils2.isEmpty(port)) {
            return null;
        }
        try {
            // A port such as ttyS1 becomes /dev/ttyS1; the trailing 0 is passed to the library
            // unchanged.
            SerialPort serialPort = new SerialPort(new File("/dev/" + port), baudRate, 0);
            Logger.withTag("SerialPortUtils").log("打开串口 -> port: " + port + ", baudRate: " + baudRate);
            return serialPort;
        } catch (IOException | SecurityException e) {
            Logger.withTag("SerialPortUtils").error("open serial port " + port + " failed: " + e);
            return null;
        }
    }

    /**
     * 发送字符串数据
     */
    public static boolean sendData(SerialPort serialPort, String data) {
        if (serialPort == null || data == null) {
            return false;
        }
        try {
            // getBytes uses the platform default charset, UTF-8 on Android, so non-ASCII text
            // sends several bytes per character.
            serialPort.getOutputStream().write(data.getBytes());
            serialPort.getOutputStream().flush();
            return true;
        } catch (IOException e) {
            Logger.withTag("SerialPortUtils").error("send serial data failed: " + e);
            return false;
        }
    }
}
