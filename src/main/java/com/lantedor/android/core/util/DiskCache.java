/*
 * A key names a file in the folder given to create. put writes the value with Java object
 * serialization, getObject reads it back, and remove deletes the file. All three synchronize on
 * the instance, so one DiskCache orders its own calls, but separate instances over the same folder
 * do not coordinate.
 */
package com.lantedor.android.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable objects kept one file a key in a folder.
 */
public final class DiskCache {

    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    public static DiskCache create(String dirPath) {
        return new DiskCache(new File(dirPath));
    }

    private File fileOf(String key) {
        return new File(dir, key);
    }

    public synchronized boolean put(String key, Serializable value) {
        // The folder is made on the first put, so create itself never touches the disk.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // An existing file for the key is overwritten.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
            out.writeObject(value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The stored object, or null when absent or no longer readable (e.g. its class changed).
     */
    public synchronized Object getObject(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The result is a plain Object; callers cast it to the type they stored.
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        // False when the key has no file.
        return fileOf(key).delete();
    }
}
