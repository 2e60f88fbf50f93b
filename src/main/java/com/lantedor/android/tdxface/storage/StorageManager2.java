/*
 * Contract for watching removable storage: start and stop bracket monitoring, StorageListener
 * hears mount changes, and copyFile reports progress through ProgressListener.
 */
package com.lantedor.android.tdxface.storage;

import android.content.Context;

import java.util.List;

public interface StorageManager2 {

    /**
     * 开始监听
     */
    void start(Context context);

    /**
     * 停止监听
     */
    void stop();

    /**
     * 是否有可读可写的储存路径
     */
    boolean isAvailable();

    /**
     * 获取储存体所映射的路径
     */
    List<String> getPaths();

    /**
     * 设置挂载状态监听
     */
    void setListener(StorageListener listener);

    /**
     * 复制文件
     */
    boolean copyFile(String oldPath, String newPath, ProgressListener l);


    interface StorageListener {
        /**
         * 当储存设备挂载时调用
         */
        void onMounted();

        /**
         * 当储存设备卸载时调用
         */
        void onUnmounted();
    }

    interface ProgressListener {
        /**
         * Receives the percentage copied, computed in SdCardStorage as bytes written times 100
         * divided by the size estimate.
         */
        void onProgress(int progress);
    }
}
