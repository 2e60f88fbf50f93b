package com.lantedor.android.tdxface.api;

import com.lantedor.android.core.http.request.HttpCall;
import com.lantedor.android.core.http.request.ResponseCallback;

/**
 * 设备上报：心跳统计与内网注册
 */
public interface DeviceApi {

    /**
     * 心跳：上报设备key、时间、ip、人员数、特征数及版本
     */
    HttpCall reportStatistics(String url, String deviceKey, String time, String ip, String personNum,
                              String featureNum, String version, ResponseCallback callback);

    /**
     * 内网注册：向serverIp的平台注册本设备
     */
    HttpCall registerDevice(String serverIp, String deviceKey, String ip, String appKey, String deviceId,
                            ResponseCallback callback, boolean sync);
}
