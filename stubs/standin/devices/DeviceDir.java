package standin.devices;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the terminal's hardware (not part of the app): the folder in which the device
 * stand-ins (board, Wiegand port, serial ports, card readers, sensor, printer) keep what the app
 * sends them and what a run feeds them. The system property tdxface.devices.dir names it; by
 * default it is "devices" under the app's files folder.
 */
public final class DeviceDir {

    private DeviceDir() {
    }

    public static File root() {
        String dir = System.getProperty("tdxface.devices.dir");
        if (dir != null && !dir.isEmpty()) {
            return new File(dir);
        }
        Application app = ActivityThread.currentApplication();
        File base = app != null ? app.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "devices");
    }

    /** A file under the folder, its parent folders made. */
    public static File file(String relative) {
        File f = path(relative);
        f.getParentFile().mkdirs();
        return f;
    }

    static File path(String relative) {
        return new File(root(), relative);
    }

    public static synchronized void write(String relative, String text, boolean append) {
        try (FileOutputStream out = new FileOutputStream(file(relative), append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the file, or null when it is absent. */
    public static String read(String relative) {
        File f = path(relative);
        if (!f.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    /** Takes the first non-empty line off the file and returns it, or null when there is none. */
    public static synchronized String takeLine(String relative) {
        String text = read(relative);
        if (text == null || text.isEmpty()) {
            return null;
        }
        List<String> lines = new ArrayList<>(Arrays.asList(text.split("\\r?\\n")));
        String first = lines.remove(0).trim();
        write(relative, lines.isEmpty() ? "" : String.join("\n", lines) + "\n", false);
        return first;
    }

    /** The bytes of the file from the given position on (empty when there are none). */
    static byte[] readFrom(File f, long pos) {
        if (!f.isFile() || f.length() <= pos) {
            return new byte[0];
        }
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            byte[] b = new byte[(int) (raf.length() - pos)];
            raf.seek(pos);
            raf.readFully(b);
            return b;
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
