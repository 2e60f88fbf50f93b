package com.lantedor.android.tdxface.api;

import com.lantedor.android.core.http.request.HttpCall;
import com.lantedor.android.tdxface.http.callback.HttpCallback;

/**
 * 版本检测
 */
public interface VersionApi {

    <T> HttpCall checkVersion(String appId, String brand, int versionCode, String deviceKey, Class<T> type,
                              HttpCallback<T> callback, boolean sync);
}
