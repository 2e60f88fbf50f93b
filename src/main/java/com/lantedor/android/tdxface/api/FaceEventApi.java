/*
 * Declares one call that reports a recognition event with its image as a URL or Base64, match and
 * liveness scores, a mask value and temperature, returning an HttpCall.
 */
package com.lantedor.android.tdxface.api;

import com.lantedor.android.core.http.request.HttpCall;
import com.lantedor.android.core.http.request.ResponseCallback;

/**
 * 识别记录上报，地址为识别回调地址
 */
public interface FaceEventApi {

    HttpCall reportFaceEvent(String deviceKey, String personId, String time, String type, String imgUrl,
                             String imgBase64, String attach, String ip, String searchScore, String livenessScore,
                             Integer mask, String temperature, ResponseCallback callback, boolean sync);
}
