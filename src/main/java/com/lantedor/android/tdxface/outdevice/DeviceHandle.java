package com.lantedor.android.tdxface.outdevice;

/**
 * 外设操作接口
 */
public interface DeviceHandle {

    /**
     * 获取音量
     */
    float getVolume();

    /**
     * 连接设备
     */
    void connect();

    /**
     * 断开连接
     */
    void disconnect();

    /**
     * 重置设备
     */
    void reset();

    /**
     * 获取设备名称
     */
    String getDeviceName();
}
