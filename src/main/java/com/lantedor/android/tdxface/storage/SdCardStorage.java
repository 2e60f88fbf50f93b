/*
 * Tracks writable removable-storage mount points and copies files with progress. start scans
 * /proc/mounts into the shared paths list and registers a receiver. The receiver rescans on
 * media-mounted and clears the list on removal or unmount, notifying the listener each time. start
 * must run before any other method, since it creates the list and stores the context that stop
 * needs. getPaths returns the live list, so callers see the receiver's changes.
 */
package com.lantedor.android.tdxface.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.lantedor.android.core.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SdCardStorage implements StorageManager2 {

    /**
     * Registered without a handler, so onReceive runs on the main thread. It replaces the list's
     * contents in place rather than the list itself, which keeps references obtained from getPaths
     * current.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case Intent.ACTION_MEDIA_MOUNTED:
                    Log.d("statusReceiver", "**** SD卡可用");
                    paths.clear();
                    paths.addAll(scanMounts());
                    // The listener is read at broadcast time, so setListener may be called before
                    // or after start.
                    if (listener != null) listener.onMounted();
                    break;
                case Intent.ACTION_MEDIA_REMOVED:
                    Log.d("statusReceiver", "**** SD卡拔出");
                    paths.clear();
                    if (listener != null) listener.onUnmounted();
                    break;
                case Intent.ACTION_MEDIA_UNMOUNTED:
                    Log.d("statusReceiver", "**** SD卡不可用");
                    paths.clear();
                    if (listener != null) listener.onUnmounted();
                    break;
            }
        }
    };

    private List<String> paths;
    private StorageListener listener;
    private Context context;

    @Override
    public void start(Context context) {
        this.context = context;
        this.paths = new ArrayList<>();
        this.paths.addAll(scanMounts());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file: URI; without this data scheme the filter would not match
        // them.
        intentFilter.addDataScheme("file");
        context.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void stop() {
        context.unregisterReceiver(receiver);
    }

    @Override
    public boolean isAvailable() {
        return !paths.isEmpty();
    }

    @Override
    public List<String> getPaths() {
        return paths;
    }

    @Override
    public void setListener(StorageListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean copyFile(String oldPath, String newPath, ProgressListener l) {
        FileInputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // If FileUtils.prepareFile reports false, nothing is opened and the copy fails.
            if (!FileUtils.prepareFile(newPath)) return false;
            File newFile = new File(newPath);
            inStream = new FileInputStream(oldfile); //读入原文件
            // The estimate from available() serves as the total size for progress.
            int length = inStream.available();
            fs = new FileOutputStream(newFile);
            byte[] buffer = new byte[8 * 1024];
            while ((byteread = inStream.read(buffer)) != -1) {
                bytesum += byteread; //已复制的字节数
                fs.write(buffer, 0, byteread);
                if (l != null) {
                    // The 100L makes the product a long. For example, 16384 of 65536 bytes gives
                    // 1638400 / 65536 = 25 percent, reported after every chunk of up to 8 KiB.
                    int progress = (int) (bytesum * 100L / length);
                    l.onProgress(progress);
                }
            }
            fs.flush();
            inStream.close();
            fs.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inStream);
            closeQuietly(fs);
        }
        return false;
    }

    /**
     * Swallows close errors so that cleanup in finally cannot mask the copy's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns mount points that are directories the app can read and write, minus the listed
     * internal and system locations. If the command or reading fails, whatever was collected so
     * far is returned.
     */
    private List<String> scanMounts() {
        List<String> mounts = new ArrayList<>();
        Runtime runtime = Runtime.getRuntime();
        Process process;

        try {
            process = runtime.exec("cat /proc/mounts");

            BufferedInputStream inputStream = new BufferedInputStream(process.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    /* 读取命令执行后的输出 */
            String line;
            while ((line = reader.readLine()) != null) {
                // Each /proc/mounts line is space-separated as device, mount point, type and
                // options, so index 1 is the mount point; e.g. "dev /storage/sdcard1 vfat rw 0 0"
                // yields /storage/sdcard1.
                String mountPoint = TextUtils.split(line, " ")[1];
                File file = new File(mountPoint);
                    /*
                     * 只保留可读、可写的目录，并排除内部存储及系统的挂载点
                     */
                if (file.isDirectory() && file.canRead() && file.canWrite()
                        && !("/mnt/sdcard".equalsIgnoreCase(mountPoint))
                        && !("/storage/emulated/0".equalsIgnoreCase(mountPoint))
                        && !("/storage/emulated/legacy".equalsIgnoreCase(mountPoint))
                        && !("/storage/emulated/obb".equalsIgnoreCase(mountPoint))
                        && !("/mnt/private".equalsIgnoreCase(mountPoint))
                        && !("/mnt/logs".equalsIgnoreCase(mountPoint))
                        && !("/cache".equalsIgnoreCase(mountPoint))
                        && !("/data".equalsIgnoreCase(mountPoint))
                        && !(mountPoint.startsWith("/sys"))
                        && !(mountPoint.startsWith("/mnt/media_rw"))
                        && !("/mnt/internal_sd".equalsIgnoreCase(mountPoint))
                        && !("/".equalsIgnoreCase(mountPoint))
                        && !("/mnt/usb_storage".equalsIgnoreCase(mountPoint))) {
                    mounts.add(mountPoint);
                }

                if (process.waitFor() != 0) {
                    process.exitValue();
                }
            }
            reader.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mounts;
    }

}
