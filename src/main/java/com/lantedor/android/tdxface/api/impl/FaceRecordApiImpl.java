/*
 * Sends a face record to a URL chosen by the caller, packing its fields into Params for the shared
 * HttpManager. No URL check is made, and the request uses the HttpManager overload without a sync
 * flag.
 */
package com.lantedor.android.tdxface.api.impl;

import com.lantedor.android.core.http.HttpManager;
import com.lantedor.android.core.http.request.HttpCall;
import com.lantedor.android.core.http.request.Params;
import com.lantedor.android.core.http.request.ResponseCallback;
import com.lantedor.android.tdxface.api.FaceRecordApi;

public class FaceRecordApiImpl implements FaceRecordApi {

    @Override
    public HttpCall reportFaceRecord(String url, String deviceKey, String personId, String time, String imgUrl,
                                     String imgMd5, String faceId, String ip, ResponseCallback callback) {
        // imgMd5 and faceId are passed on as given; nothing is computed here.
        Params params = new Params();
        params.put("deviceKey", deviceKey);
        params.put("personId", personId);
        params.put("time", time);
        params.put("imgUrl", imgUrl);
        params.put("imgMd5", imgMd5);
        params.put("faceId", faceId);
        params.put("ip", ip);
        return HttpManager.getInstance().request(url, params, callback);
    }
}
