package com.quanetia.android.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import standin.devices.SerialLine;

/**
 * Stand-in for the ID reader SDK's serial port (not served by any registry): device node and
 * baud rate; its bytes go through the serial line stand-in (standin.devices.SerialLine).
 */
public class SerialPort {
    private final InputStream input;
    private final OutputStream output;

    public SerialPort(File device, int baudrate) throws SecurityException, IOException {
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
