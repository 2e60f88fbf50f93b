/*
 * Activates a license by posting it with the device key to /api/license/use on the address from
 * DeviceApiImpl.platformUrl. When no server ip is stored, the callback fails at once with code 0
 * and "000".
 */
package com.lantedor.android.tdxface.api.impl;

import com.lantedor.android.core.http.HttpManager;
import com.lantedor.android.core.http.request.HttpCall;
import com.lantedor.android.core.http.request.Params;
import com.lantedor.android.tdxface.http.callback.StringHttpCallback;

/**
 * 在线授权：把授权码与设备key交给平台激活，成功时返回的data即授权文件内容
 */
public class LicenseApiImpl {

    public HttpCall useLicense(String license, String deviceKey, StringHttpCallback callback, boolean sync) {
        String url = DeviceApiImpl.platformUrl("/api/license/use");
        if (url == null) {
            // The failure is delivered synchronously, before null is returned.
            callback.onFailure(0, "000", "server ip not set");
            return null;
        }
        Params params = new Params();
        params.put("license", license);
        params.put("deviceKey", deviceKey);
        return HttpManager.getInstance().request(url, params, callback, sync);
    }
}
