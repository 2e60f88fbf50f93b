package com.lantedor.android.tdxface.event;

/**
 * 安装包下载失败
 */
public class EvtDownloadFailure {
}
