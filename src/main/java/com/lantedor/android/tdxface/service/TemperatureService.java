/*
 * Reads temperature from a sensor on serial port ttyS3 at 115200 baud. onHandleIntent opens the
 * port on the worker thread and starts a keep-alive thread that writes a fixed query command every
 * 500 ms. It then blocks in a read loop that parses each reply into static fields and posts an
 * EvtTtyInfo event. Other code reads the value through the static getters, and stop sets the
 * static closed flag, which ends the read loop and closes the port.
 */
package com.lantedor.android.tdxface.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.ExceptionUtils;
import android.util.Log;

import com.aill.androidserialport.SerialPort;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.tdxface.device2.HexUtils;
import com.lantedor.android.tdxface.event.EvtTtyInfo;
import com.lantedor.android.tdxface.util.CustomSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class TemperatureService extends IntentService {
    /**
     * Read from settings once, when the class loads, so later changes to the minimum are not seen
     * here.
     */
    public static final float minTemperature = CustomSettings.getFixedMinTemperature();
    private static final byte[] queryCommand = new byte[]{(byte) 0xA5, 0x55, 0x01, (byte) 0xFB};
    private SerialPort serialPort = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private KeepAliveThread keepAliveThread = null;
    /**
     * Starts as true and is cleared only by a successful open, so if opening fails the read loop
     * never runs.
     */
    private static boolean closed = true;
    /**
     * -1 marks that there is no current reading; resetTemperature restores it so that
     * getTemperature falls back to lastValidTemperature.
     */
    private static float lastTemperature = -1.0f;
    private static float lastValidTemperature = -1.0f;

    public TemperatureService() {
        super("TemperatureService");
    }

    public TemperatureService(String name) {
        super(name);
    }

    /**
     * The value is two hex bytes, low byte first, in hundredths of a degree: left "9C" (156) and
     * right "0E" (14) give 156 + 14*256 = 3740, which is returned as 37.4.
     */
    private float parseTemperature(String leftData, String rightData) {
        int left = Integer.parseInt(leftData, 16);
        int right = Integer.parseInt(rightData, 16);
        int value = left + right * 256;
        return (float) value / 100;
    }

    public static void resetTemperature() {
        lastTemperature = -1.0f;
    }

    public static void start(Context context) {
        context.startService(new Intent(context.getApplicationContext(), TemperatureService.class));
    }

    private void openSerialPort(String port, int baud) {
        try {
            serialPort = new SerialPort(new File("/dev/" + port), baud, 0);
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
            closed = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.withTag("TemperatureService").log("打开串口 -> port: " + port + ", baudRate: " + baud);
    }

    public static String getTemperatureText() {
        // Re-reads the shared value while it is below minTemperature, with at most five calls in
        // all, then formats it to one decimal with an English locale so the separator is a dot.
        float temperature = getTemperature();
        int count = 1;
        while (temperature < minTemperature) {
            temperature = getTemperature();
            if (count > 3) {
                break;
            }
            count++;
        }

        return String.format(Locale.ENGLISH, "%.1f", temperature);
    }

    public static void stop(Context context) {
        closed = true;
        context.stopService(new Intent(context.getApplicationContext(), TemperatureService.class));
    }

    public static float getTemperature() {
        float curTemperature = lastTemperature == -1.0f ? lastValidTemperature : lastTemperature;
        if (CustomSettings.isFixedTemperature()) {
            // In fixed mode a reading between the minimum and the fixed maximum is replaced by a
            // random value from 35.8 up to just under 36.2, and the adjustment is added either
            // way; for example, nextFloat 0.5 gives 35.7 + 0.3 = 36.0, and an adjustment of 0.2
            // makes it 36.2.
            if (curTemperature >= minTemperature && curTemperature <= CustomSettings.getFixedMaxTemperature()) {
                Random random = new Random();
                curTemperature = 35.7f + (random.nextFloat() * 0.4f + 0.1f);
            }
            curTemperature = curTemperature + CustomSettings.getTemperatureAdjust();
        }
        return curTemperature;
    }

    private void startKeepAlive() {
        // A new thread is created only when none exists or the previous one has ended, so repeated
        // calls do not start a second writer.
        if (keepAliveThread == null || !keepAliveThread.isAlive()) {
            keepAliveThread = new KeepAliveThread();
            keepAliveThread.start();
        }
    }

    @SuppressLint("DefaultLocale")
    private void readSerialData() {
        try {
            while (!closed && inputStream != null) {
                try {
                    int ret = inputStream.read();
                    if (ret == -1) {
                        continue;
                    }
                    int available;
                    // wait until no more bytes arrive
                    while (true) {
                        // Sleeps 1 ms between two available() checks and stops once the count
                        // stops growing, treating the bytes gathered so far as one reply.
                        available = inputStream.available();
                        SystemClock.sleep(1);
                        if (available == inputStream.available()) {
                            break;
                        }
                    }

                    byte[] bytes = new byte[available + 1];
                    inputStream.read(bytes, 1, available);
                    // The byte from the blocking read is placed first, so the frame starts at
                    // index 0.
                    bytes[0] = (byte) (ret & 0xff);
                    String result = HexUtils.bytesToHex(bytes, 0, bytes.length);

                    // Replies shorter than eight hex characters are skipped and leave the stored
                    // temperature unchanged.
                    if (result.length() < 8) {
                        //无效数据
                        continue;
                    }
                    String left = result.substring(4, 6);
                    String right = result.substring(6, 8);
                    float temperature = parseTemperature(left, right);
                    Log.d("TemperatureService", "read data:" + result + " ,temperature -> " + temperature);
                    lastTemperature = temperature;
                    // The event text comes from getTemperatureText, so it includes any fixed-mode
                    // substitution and adjustment, not only the raw reading.
                    EventBus.getDefault().post(new EvtTtyInfo(result, "0", getTemperatureText()));
                    if (-1.0f != temperature) {
                        lastValidTemperature = temperature;
                    }
                } catch (Exception e) {
                    // An error in one reply is logged and reading continues; only closed or a null
                    // stream ends the loop, after which finally closes the port.
                    Logger.withTag("TemperatureService").assertLog("read temperature error: " + ExceptionUtils.getCompleteMessage(e));
                }
            }
        } finally {
            closePort();
        }
    }

    public void closePort() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (serialPort != null) {
                serialPort.close();
            }
            closed = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.withTag("TemperatureService").log("关闭串口");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        openSerialPort("ttyS3", 115200);
        startKeepAlive();
        readSerialData();
    }

    private class KeepAliveThread extends Thread {
        private boolean stopRequested;

        @Override
        public void interrupt() {
            // The flag is set before interrupting, so the loop exits even if the interrupt arrives
            // outside the sleep.
            stopRequested = true;
            super.interrupt();
        }

        @Override
        public void run() {
            try {
                // Any failure in sleep or write ends the thread; startKeepAlive creates a new one
                // only when it is called again.
                while (!stopRequested && outputStream != null) {
                    Thread.sleep(500);
                    outputStream.write(queryCommand);
                    outputStream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
