/*
 * Declares one call that reports a registered face to the given url, with image url, image MD5,
 * face id and device ip.
 */
package com.lantedor.android.tdxface.api;

import com.lantedor.android.core.http.request.HttpCall;
import com.lantedor.android.core.http.request.ResponseCallback;

/**
 * 人脸注册上报
 */
public interface FaceRecordApi {

    HttpCall reportFaceRecord(String url, String deviceKey, String personId, String time, String imgUrl,
                              String imgMd5, String faceId, String ip, ResponseCallback callback);
}
