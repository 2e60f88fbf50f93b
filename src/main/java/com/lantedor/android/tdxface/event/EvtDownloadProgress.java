/*
 * Immutable progress snapshot: progress is the amount downloaded so far out of total, both set
 * once in the constructor.
 */
package com.lantedor.android.tdxface.event;

/**
 * 安装包下载进度：已下载 progress / total
 */
public class EvtDownloadProgress {

    private int progress;
    private int total;

    public EvtDownloadProgress(int progress, int total) {
        this.progress = progress;
        this.total = total;
    }

    public int getProgress() {
        return progress;
    }

    public int getTotal() {
        return total;
    }
}
