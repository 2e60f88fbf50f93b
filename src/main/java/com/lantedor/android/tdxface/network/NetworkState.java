package com.lantedor.android.tdxface.network;

/**
 * 网络状态：0 无网络，1 有线，2 WiFi，3 移动数据（与 NetworkReceiver.getNetworkType 相同）
 */
public class NetworkState {

    /**
     * 网络变化监听，方法都有默认实现，只需覆盖关心的回调
     */
    public interface ConnectionListener {
        default void onNetworkChanged(int type) {
        }
    }
}
