/*
 * Queries the platform's /api/version/check endpoint with app id, brand, version code and device
 * key. The caller's callback is wrapped in a JsonHttpCallback built with type, so the response
 * reaches it as that type.
 */
package com.lantedor.android.tdxface.api.impl;

import com.lantedor.android.core.http.HttpManager;
import com.lantedor.android.core.http.request.HttpCall;
import com.lantedor.android.core.http.request.Params;
import com.lantedor.android.tdxface.api.VersionApi;
import com.lantedor.android.tdxface.http.callback.HttpCallback;
import com.lantedor.android.tdxface.http.callback.JsonHttpCallback;

public class VersionApiImpl implements VersionApi {

    /**
     * 向平台查询新版本；未设置服务器ip时直接回调失败
     */
    @Override
    public <T> HttpCall checkVersion(String appId, String brand, int versionCode, String deviceKey, Class<T> type,
                                     HttpCallback<T> callback, boolean sync) {
        String url = DeviceApiImpl.platformUrl("/api/version/check");
        if (url == null) {
            // Fails immediately with code 0 and "000" and returns null, so the caller must handle
            // both a callback and a null HttpCall.
            callback.onFailure(0, "000", "server ip not set");
            return null;
        }
        Params params = new Params();
        params.put("appId", appId);
        params.put("brand", brand);
        params.put("versionCode", versionCode);
        params.put("deviceKey", deviceKey);
        return HttpManager.getInstance().request(url, params, new JsonHttpCallback<>(type, callback), sync);
    }
}
