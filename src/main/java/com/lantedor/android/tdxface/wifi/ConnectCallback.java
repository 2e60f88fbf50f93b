/*
 * Callback for Wi-Fi connection progress steps and final result codes.
 */
package com.lantedor.android.tdxface.wifi;

public interface ConnectCallback {
    /**
     * 连接进度
     */
    void onProgress(String ssid, int progress);

    /**
     * 连接结果
     */
    void onFinished(String ssid, int result);
}
