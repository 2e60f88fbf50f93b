package standin.devices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a serial device node such as /dev/ttyS1 (not part of the app). What the app
 * writes is appended to serial/NAME.out under DeviceDir; what the device sends is read from
 * serial/NAME.in (a run or a test appends to it) and from the answers of the device on the line:
 * the thermometer when serial/NAME.temperature exists, the ID card reader when serial/NAME.idcard
 * exists (see Thermometer and IdCardReaderDevice). Bytes fed before the node is first opened are
 * dropped, as a tty drops what arrives while it is closed.
 */
public final class SerialLine {
    private static final Map<String, SerialLine> LINES = new HashMap<>();

    private final String name;
    private final File feed;
    private final File sent;
    private final ArrayDeque<Byte> pending = new ArrayDeque<>();
    private long fedPos;
    private final IdCardReaderDevice idCardReader;

    private SerialLine(String name) {
        this.name = name;
        this.feed = DeviceDir.path("serial/" + name + ".in");
        this.sent = DeviceDir.path("serial/" + name + ".out");
        this.idCardReader = new IdCardReaderDevice("serial/" + name, false);
        fedPos = feed.length();
    }

    public static synchronized SerialLine of(File device) {
        String name = device.getName();
        // one line per node and device folder
        String key = DeviceDir.path("serial/" + name).getPath();
        SerialLine line = LINES.get(key);
        if (line == null) {
            line = new SerialLine(name);
            LINES.put(key, line);
        }
        return line;
    }

    /** Feeds bytes as if the device sent them (same as appending to serial/NAME.in). */
    public static void feed(String name, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(DeviceDir.file("serial/" + name + ".in"), true)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** All the bytes the app has written to the port. */
    public static byte[] written(String name) {
        return DeviceDir.readFrom(DeviceDir.path("serial/" + name + ".out"), 0);
    }

    private synchronized void pull() {
        byte[] fed = DeviceDir.readFrom(feed, fedPos);
        fedPos += fed.length;
        for (byte b : fed) {
            pending.add(b);
        }
    }

    synchronized void answer(byte[] bytes) {
        for (byte b : bytes) {
            pending.add(b);
        }
    }

    synchronized int available() {
        pull();
        return pending.size();
    }

    private synchronized int take(byte[] b, int off, int len) {
        pull();
        int n = 0;
        while (n < len && !pending.isEmpty()) {
            b[off + n++] = pending.poll();
        }
        return n;
    }

    private void received(byte[] b, int off, int len) throws IOException {
        sent.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(sent, true)) {
            out.write(b, off, len);
        }
        byte[] frame = new byte[len];
        System.arraycopy(b, off, frame, 0, len);
        byte[] reply = Thermometer.answer(name, frame);
        if (reply == null) {
            reply = idCardReader.answer(frame);
        }
        if (reply != null) {
            answer(reply);
        }
    }

    public InputStream openInput() {
        return new InputStream() {
            private volatile boolean closed;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) {
                    return 0;
                }
                // blocks like a tty until the device sends something
                while (!closed) {
                    int n = take(b, off, len);
                    if (n > 0) {
                        return n;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new IOException(e);
                    }
                }
                return -1;
            }

            @Override
            public int available() {
                return closed ? 0 : SerialLine.this.available();
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    public OutputStream openOutput() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                received(b, off, len);
            }
        };
    }
}
