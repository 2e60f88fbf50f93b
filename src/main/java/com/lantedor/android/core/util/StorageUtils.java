package com.lantedor.android.core.util;

import android.os.Environment;

import java.io.File;

/**
 * The external storage (SD card): mounted, writable, free space.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isWritable() {
        File dir = Environment.getExternalStorageDirectory();
        return isMounted() && dir != null && dir.canWrite();
    }

    /**
     * Free bytes on the external storage, 0 when it is not mounted.
     */
    public static long getSdCardSpace() {
        File dir = Environment.getExternalStorageDirectory();
        return isMounted() && dir != null ? dir.getUsableSpace() : 0;
    }

    /**
     * At least the given number of megabytes free.
     */
    public static boolean hasEnoughSpace(int megabytes) {
        return getSdCardSpace() / 1024 / 1024 >= megabytes;
    }
}
