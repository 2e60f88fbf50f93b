package android.app.smdt;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the SMDT ROM's serial port class (vendor framework, not served by any registry): a
 * port opened from the descriptor the "smdt" service hands out.
 */
public class SmdtSerialPort {
    private final String name;
    private ParcelFileDescriptor fd;
    private InputStream input;
    private OutputStream output;

    public SmdtSerialPort(String name) {
        this.name = name;
    }

    public void open(ParcelFileDescriptor pfd, int speed) throws IOException {
        fd = pfd;
        input = new FileInputStream(pfd.getFileDescriptor());
        output = new FileOutputStream(pfd.getFileDescriptor());
    }

    public String getName() {
        return name;
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() throws IOException {
        if (fd != null) {
            fd.close();
            fd = null;
        }
    }
}
