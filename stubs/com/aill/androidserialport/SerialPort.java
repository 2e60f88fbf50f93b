package com.aill.androidserialport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import standin.devices.SerialLine;

/**
 * Stand-in for com.aill:AndroidSerialPort (not served by Maven Central): a serial port opened by
 * device node and baud rate. Its bytes go through the serial line stand-in (standin.devices.SerialLine).
 */
public class SerialPort {
    private final InputStream input;
    private final OutputStream output;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        SerialLine line = SerialLine.of(device);
        input = line.openInput();
        output = line.openOutput();
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() {
        try {
            input.close();
            output.close();
        } catch (IOException ignored) {
        }
    }
}
