/*
 * Builds requests for the platform server and sends them through the shared HttpManager. A
 * platform URL is made from a server ip on port 9000. The ip is either passed in or read from
 * DeviceUtils, and the one-argument form yields null when no ip is stored, which the license and
 * version calls check before sending. Statistics go to a caller-supplied URL instead.
 */
package com.lantedor.android.tdxface.api.impl;

import android.text.TextUtils;

import com.lantedor.android.core.http.HttpManager;
import com.lantedor.android.core.http.request.HttpCall;
import com.lantedor.android.core.http.request.Params;
import com.lantedor.android.core.http.request.ResponseCallback;
import com.lantedor.android.tdxface.api.DeviceApi;
import com.lantedor.android.tdxface.util.DeviceUtils;

public class DeviceApiImpl implements DeviceApi {

    /**
     * 平台地址：内网服务器ip的9000端口，与注册成功后保存的回调地址同源
     */
    static String platformUrl(String serverIp, String path) {
        // No separator is inserted between the port and path, so path must start with "/".
        return "http://" + serverIp + ":9000" + path;
    }

    /**
     * 未设置服务器ip时平台地址为null
     */
    static String platformUrl(String path) {
        String serverIp = DeviceUtils.getServerIp();
        // An empty stored ip counts as missing, so callers get null rather than a URL with no
        // host.
        return TextUtils.isEmpty(serverIp) ? null : platformUrl(serverIp, path);
    }

    @Override
    public HttpCall reportStatistics(String url, String deviceKey, String time, String ip, String personNum,
                                     String featureNum, String version, ResponseCallback callback) {
        Params params = new Params();
        params.put("deviceKey", deviceKey);
        params.put("time", time);
        params.put("ip", ip);
        // personNum and featureNum are sent under the keys personCount and faceCount.
        params.put("personCount", personNum);
        params.put("faceCount", featureNum);
        params.put("version", version);
        return HttpManager.getInstance().request(url, params, callback);
    }

    @Override
    public HttpCall registerDevice(String serverIp, String deviceKey, String ip, String appKey, String deviceId,
                                   ResponseCallback callback, boolean sync) {
        Params params = new Params();
        params.put("deviceKey", deviceKey);
        params.put("ip", ip);
        params.put("appKey", appKey);
        params.put("deviceId", deviceId);
        // Uses the serverIp argument rather than the stored one, and passes sync on to
        // HttpManager.
        return HttpManager.getInstance().request(platformUrl(serverIp, "/api/device/register"), params, callback, sync);
    }
}
