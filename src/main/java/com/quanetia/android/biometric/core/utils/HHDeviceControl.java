/*
 * Drives handheld GPIO lines and power rails through one SerialPort created when the class loads
 * and shared by every static call. The power methods take a comma-separated list of rail names and
 * switch each recognised one in list order.
 */
package com.quanetia.android.biometric.core.utils;

import cn.pda.serialport.SerialPort;

import java.io.IOException;

public class HHDeviceControl {

    private static SerialPort mSerialPort = new SerialPort();

    public static void HHDeviceGpioHigh(int port) {
        mSerialPort.setGPIOhigh(port);
    }

    public static void HHDeviceGpioLow(int port) {
        mSerialPort.setGPIOlow(port);
    }

    public static void HHDevicePowerOff(String power) {
        // Tokens must match exactly, and split does not trim. So "3.3V, 5V" logs " 5V" and leaves
        // that rail untouched. Unknown names are only logged.
        String[] str = power.split(",");
        for(int i = 0; i < str.length; i++) {
            LogHelper.i("SerialPort Power=" + str[i]);
            if ("3.3V".equals(str[i]))
                mSerialPort.power3v3off();
            else if ("5V".equals(str[i]))
                mSerialPort.power_5Voff();
            else if("scan power".equals(str[i]))
                mSerialPort.scaner_poweroff();
            else if ("psam power".equals(str[i]))
                mSerialPort.psam_poweroff();
            else if("rfid power".equals(str[i]))
                mSerialPort.rfid_poweroff();
        }
    }

    public static void HHDevicePowerOn(String power) {
        // Matching works the same as for power-off: "5V,rfid power" turns on the 5V rail and then
        // the RFID rail.
        String[] str = power.split(",");
        for(int i = 0; i < str.length; i++) {
            LogHelper.i("SerialPort Power=" + str[i]);
            if ("3.3V".equals(str[i]))
                mSerialPort.power3v3on();
            else if ("5V".equals(str[i]))
                mSerialPort.power_5Von();
            else if("scan power".equals(str[i]))
                mSerialPort.scaner_poweron();
            else if ("psam power".equals(str[i]))
                mSerialPort.psam_poweron();
            else if("rfid power".equals(str[i]))
                mSerialPort.rfid_poweron();
        }
    }

    public static void HHDeviceSwitchSerial(int serial) {
        try {
            // Uses a separate local SerialPort, not the shared field, opened on port 11 and closed
            // at once. An IOException is printed, not rethrown.
            SerialPort mSerialPort = new SerialPort(11, 115200, 0);
            mSerialPort.close(11);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
