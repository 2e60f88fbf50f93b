/*
 * Path helpers built on java.io.File. The methods that check StringUtils2.isEmpty give null, 0 or
 * false for an empty path. Deletion recurses depth-first through the private delete. Every writer
 * calls prepareFile first, which creates the parent folders and the target file. Reading and
 * writing share one private copy loop with an 8 KB buffer.
 */
package com.lantedor.android.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files and folders by path. Deletes are recursive; reads give null and writes false on failure.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static File toFile(String path) {
        return StringUtils2.isEmpty(path) ? null : new File(path);
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteFile(String path) {
        return !StringUtils2.isEmpty(path) && delete(new File(path));
    }

    private static boolean delete(File file) {
        // A missing entry returns false, so deleting an absent path reports false.
        if (!file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so the loop runs only for folders; children go first
        // because a folder that still has entries cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; if anything is left, the final file.delete() fails,
                // so false can still mean part of the tree was removed.
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Deletes the entries of the folder that the filter accepts (folders with their content).
     */
    public static void deleteFiles(String dir, FileFilter filter) {
        // The filter sees only the folder's direct entries; an accepted folder is deleted with all
        // its content, and a rejected one is left whole.
        File[] children = StringUtils2.isEmpty(dir) ? null : new File(dir).listFiles(filter);
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    public static boolean mkdirs(String path) {
        File dir = new File(path);
        // True also when the folder already existed, a case where mkdirs alone returns false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Makes the parent folders of the path and the empty file; true when the file exists after.
     */
    public static boolean prepareFile(String path) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                // The mkdirs result is not checked; if the parent is still missing, createNewFile
                // throws IOException and the method gives false.
                parent.mkdirs();
            }
            // An existing file counts as prepared; if a folder sits at the path, isFile and
            // createNewFile are both false.
            return file.isFile() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static long getFileSize(String path) {
        // File.length() is also 0 for a missing file, so 0 does not tell an absent file from an
        // empty one.
        return StringUtils2.isEmpty(path) ? 0 : new File(path).length();
    }

    public static byte[] readBytes(String path) {
        return readBytes(toFile(path));
    }

    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeText(String path, String text, boolean append) {
        if (!prepareFile(path)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path, append)) {
            // With append false, the file that prepareFile made or found is truncated before the
            // text is written.
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeToFile(String path, InputStream in) {
        if (in == null || !prepareFile(path)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // The caller's stream is read to its end but not closed here; copyFile closes its own.
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from)) {
            // A missing source makes FileInputStream throw FileNotFoundException, an IOException,
            // so the result is false.
            return writeToFile(to.getAbsolutePath(), in);
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads until -1, the end of the stream, and writes only the n bytes each read returned.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
