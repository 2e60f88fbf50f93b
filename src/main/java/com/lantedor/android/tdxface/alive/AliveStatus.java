/*
 * States of the long-lived server link, stored and reported by ServiceHolder.
 */
package com.lantedor.android.tdxface.alive;

/**
 * 长连接状态
 */
public enum AliveStatus {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    LOGINED
}
