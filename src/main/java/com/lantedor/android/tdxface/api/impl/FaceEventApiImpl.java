/*
 * Posts a recognition event to the identify callback URL held by DeviceUtils, using the shared
 * HttpManager with the caller's sync flag. The base64 image is attached only when CustomSettings
 * enables it, and the mask flag is sent as text.
 */
package com.lantedor.android.tdxface.api.impl;

import android.text.TextUtils;

import com.lantedor.android.core.http.HttpManager;
import com.lantedor.android.core.http.request.HttpCall;
import com.lantedor.android.core.http.request.Params;
import com.lantedor.android.core.http.request.ResponseCallback;
import com.lantedor.android.tdxface.api.FaceEventApi;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;

public class FaceEventApiImpl implements FaceEventApi {

    /**
     * 发往识别回调地址；未设置地址时不发送。图片base64仅在开启base64上传时带上
     */
    @Override
    public HttpCall reportFaceEvent(String deviceKey, String personId, String time, String type, String imgUrl,
                                    String imgBase64, String attach, String ip, String searchScore, String livenessScore,
                                    Integer mask, String temperature, ResponseCallback callback, boolean sync) {
        String url = DeviceUtils.getIdentifyCallbackUrl();
        if (TextUtils.isEmpty(url)) {
            // Unlike the license and version calls, the callback is not invoked here, so the
            // caller only sees a null HttpCall.
            return null;
        }
        Params params = new Params();
        params.put("deviceKey", deviceKey);
        params.put("personId", personId);
        params.put("time", time);
        params.put("type", type);
        params.put("imgUrl", imgUrl);
        // When the setting is off, the imgBase64 key is left out entirely rather than sent empty.
        if (CustomSettings.isImgBase64Upload()) {
            params.put("imgBase64", imgBase64);
        }
        params.put("attach", attach);
        params.put("ip", ip);
        params.put("searchScore", searchScore);
        params.put("livenessScore", livenessScore);
        // A null mask stays null; otherwise 1 becomes "1".
        params.put("mask", mask == null ? null : String.valueOf(mask));
        params.put("temperature", temperature);
        return HttpManager.getInstance().request(url, params, callback, sync);
    }
}
