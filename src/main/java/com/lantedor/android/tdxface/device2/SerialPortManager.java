/*
 * Reads raw bytes from a serial port and hands each burst to a card listener as a string.
 * onCardRead opens the port and its stream, and start launches one ReadThread that decodes each
 * burst and calls the listener while listening is true. The port must be open before start,
 * because the thread returns at once when the stream is null and start never makes a second
 * thread. stop only clears listening, so the thread keeps reading and dropping data.
 */
package com.lantedor.android.tdxface.device2;

import android.os.SystemClock;

import com.aill.androidserialport.SerialPort;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.device.DeviceApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class SerialPortManager implements CardReaderCallback {
    private DeviceApi.CardListener resultCallback;
    private boolean listening;
    private SerialPort serialPort = null;

    private InputStream inputStream = null;
    private ReadThread readThread;

    /**
     * Returns null for null or empty data or a range that does not fit. For example, data of
     * length 5 with offset 3 and length 3 has only 2 bytes left. ISO-8859-1 maps each byte 0 to
     * 255 to the char of the same code, so no byte is lost.
     */
    private String decodeBytes(byte[] data, int offset, int length) {
        if (data == null || data.length == 0 || offset < 0 || length <= 0 || offset >= data.length
                || (data.length - offset) < length)
            return null;

        byte[] actualBuffer = new byte[length];
        System.arraycopy(data, offset, actualBuffer, 0, length);

        String result = null;
        try {
            result = new String(actualBuffer, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
        }

        return result;
    }

    /*
     * 打开对应的串口
     */
    private void openPort(String port, int baudRate) {
        try {
            // Opens /dev/<port> with flags 0; on IOException both fields keep their old values and
            // the log below is still written.
            serialPort = new SerialPort(new File("/dev/" + port), baudRate, 0);
            inputStream = serialPort.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.withTag("SerialPortManagerImpl")
                .log("打开串口, port -> " + port + " ,baudRate -> " + baudRate);
    }

    private void startReadThread() {
        readThread = new ReadThread();
        readThread.start();
    }

    private class ReadThread extends Thread {
        private boolean stopRequested;

        @Override
        public void interrupt() {
            stopRequested = true;
            super.interrupt();
        }

        @Override
        public void run() {
            try {
                while (!stopRequested) {
                    if (inputStream == null) {
                        return;
                    }
                    int oneByte = inputStream.read();
                    if (oneByte == -1) {
                        return;
                    }
                    // Wait until the number of pending bytes stops changing
                    int currentLength = 0;
                    // Polls every 1 ms until available() gives the same count twice, so 3, then 5,
                    // then 5 stops the loop once the whole burst has arrived.
                    do {
                        currentLength = inputStream.available();

                        SystemClock.sleep(1);
                    } while (currentLength != inputStream.available());
                    // Holds one slot more than is pending, so the byte already read goes first at
                    // index 0 and the rest follows from index 1.
                    byte[] availBuffer = new byte[inputStream.available() + 1];
                    inputStream.read(availBuffer, 1, availBuffer.length - 1);
                    availBuffer[0] = (byte) (oneByte & 0xFF);

                    if (resultCallback != null && listening) {
                        String readData = decodeBytes(availBuffer, 0, availBuffer.length);
                        resultCallback.onResult(readData, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void start() {
        if (readThread == null) {
            startReadThread();
        }
        listening = true;
    }

    @Override
    public void setListener(DeviceApi.CardListener listener) {
        this.resultCallback = listener;
    }

    @Override
    public void onCardRead(String port, String baudRates) {
        // Falls back to ttyS1 when port is empty, and to 115200 when baudRates is empty or is not
        // a number such as "abc".
        if (StringUtils2.isEmpty(port)) {
            port = "ttyS1";
        }

        int baudRate = 115200;
        if (StringUtils2.isNotEmpty(baudRates)) {
            try {
                baudRate = Integer.parseInt(baudRates);
            } catch (NumberFormatException e) {
                baudRate = 115200;
            }
        }

        openPort(port, baudRate);
    }

    @Override
    public void stop() {
        listening = false;
    }
}
