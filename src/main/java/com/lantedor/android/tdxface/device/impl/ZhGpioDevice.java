/*
 * Drives the lights, the IR lamp and the relay by writing numeric codes into one sysfs file,
 * /sys/class/zh_gpio_out/out. onValues and offValues pair each on code with its off code by index.
 * init copies those pairs into pinMap and writes every off code, and currentState remembers the on
 * code of the LED last lit. Switching LEDs goes through clearState, which looks up the tracked
 * code in pinMap and writes its partner, so lighting one LED first turns off the one tracked
 * before it.
 */
package com.lantedor.android.tdxface.device.impl;

import android.text.TextUtils;

import com.lantedor.android.tdxface.device.DeviceApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * ZH500 设备的 GPIO 实现
 */
public class ZhGpioDevice implements DeviceApi {

    /**
     * By their use below, index 0 is red, 1 green, 2 white and 3 IR; index 4 is written only by
     * init and allOff. Entries must stay aligned with offValues by index.
     */
    private static final String[] onValues = new String[]{"3", "1", "5", "7", "11"};

    private static final String[] offValues = new String[] {"4", "2", "6", "8", "12"};

    /**
     * Filled in init; before that, clearState finds no key and writes nothing.
     */
    private HashMap<String, String> pinMap = new HashMap<>();

    /**
     * Null when no tracked LED is lit; the IR and relay methods never change it.
     */
    private String currentState;

    @Override
    public void init() {
        for (int i = 0; i < onValues.length; i++) {
            pinMap.put(onValues[i], offValues[i]);
            writeGpio(offValues[i], "/sys/class/zh_gpio_out/out");
        }
    }

    @Override
    public void setCardListener(final CardListener cardListener) {

    }

    @Override
    public void setFaceListener(FaceListener faceListener) {

    }

    @Override
    public void sendData(String content) {

    }

    @Override
    public void enableIr() {
        //打开红外
        String currentState = onValues[3];
        writeGpio(currentState, "/sys/class/zh_gpio_out/out");
    }

    @Override
    public void writeSerial(String data) {
    }

    @Override
    public void disableIr() {
        //关闭红外
        String currentState = offValues[3];
        writeGpio(currentState, "/sys/class/zh_gpio_out/out");
    }

    @Override
    public void enableWhiteLed() {
        // A tracked red or green light takes precedence: the white request is then ignored instead
        // of replacing it.
        if (onValues[1].equals(currentState) || onValues[0].equals(currentState)) {
            return;
        }
        clearState();
        //打开白灯
        currentState = onValues[2];
        writeGpio(currentState, "/sys/class/zh_gpio_out/out");
    }

    @Override
    public void disableWhiteLed() {
        //关闭白灯
        clearState();
    }

    @Override
    public void enableGreenLed() {
        clearState();
        //打开绿灯
        currentState = onValues[1];
        writeGpio(currentState, "/sys/class/zh_gpio_out/out");

    }

    @Override
    public void disableGreenLed() {
        // Writes the green off code only when green is the tracked state; if red is tracked,
        // nothing is written.
        if (!TextUtils.isEmpty(currentState) && currentState.equals(onValues[1])) {
            //关闭绿灯
            String offState = offValues[1];
            writeGpio(offState, "/sys/class/zh_gpio_out/out");
            currentState = null;
        }
    }

    @Override
    public void enableRedLed() {
        clearState();
        //打开红灯
        currentState = onValues[0];
        writeGpio(currentState, "/sys/class/zh_gpio_out/out");

    }

    /**
     * Always writes the red off code; clears currentState only when red is the tracked state.
     */
    @Override
    public void disableRedLed() {
        //关闭红灯
        String offState = offValues[0];
        writeGpio(offState, "/sys/class/zh_gpio_out/out");
        if (onValues[0].equals(currentState)) {
            currentState = null;
        }
    }

    @Override
    public void allOff() {
        // Writes every off code, including IR and index 4, then forgets the tracked LED.
        for (int i = 0; i < offValues.length; i++) {
            writeGpio(offValues[i], "/sys/class/zh_gpio_out/out");
        }
        currentState = null;
    }

    @Override
    public boolean isAnyOn() {
        return false;
    }

    @Override
    public void openDoor() {
        // 打开继电器
        writeGpio("9", "/sys/class/zh_gpio_out/out");
    }

    @Override
    public void closeDoor() {
        // 关闭继电器
        writeGpio("10", "/sys/class/zh_gpio_out/out");
    }

    @Override
    public void startCardReader() {

    }

    @Override
    public void stopCardReader() {

    }

    @Override
    public void startFaceReader() {

    }

    @Override
    public void stopFaceReader() {

    }

    @Override
    public int disableWatchDog() {
        return 0;
    }

    @Override
    public int feedWatchDog() {
        return 0;
    }

    /**
     * Returns without writing when the file is missing or the value is empty. Otherwise each write
     * opens the file anew, writes the code bytes, and flushes and closes it in finally, printing
     * any IOException instead of throwing.
     */
    private static void writeGpio(String value, String file) {
        File mFile = new File(file);
        if (!mFile.exists() || TextUtils.isEmpty(value)) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mFile);
            out.write(value.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Example: with currentState "1" (green), pinMap gives "2", which is written before
     * currentState is cleared.
     */
    private void clearState() {
        if (!TextUtils.isEmpty(currentState) && pinMap.containsKey(currentState)) {
            String offState = pinMap.get(currentState);
            //需要先关闭灯
            writeGpio(offState, "/sys/class/zh_gpio_out/out");
            currentState = null;
        }
    }
}
