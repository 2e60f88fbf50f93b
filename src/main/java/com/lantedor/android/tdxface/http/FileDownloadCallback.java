package com.lantedor.android.tdxface.http;

import b.ad;
import b.e;
import b.f;

import com.lantedor.android.core.http.request.Params;
import com.lantedor.android.core.http.request.model.Headers;

import java.io.IOException;

/**
 * 文件下载请求的回调：记录请求日志，并把响应写入文件
 */
class FileDownloadCallback implements f {
    Headers headers;
    Params params;
    OkHttpManager.DownloadCallback callback;
    String path;
    OkHttpManager manager;

    @Override
    public void onFailure(e call, IOException exception) {
        OkHttpManager.logResponseOf(manager, call, null, null, headers, params, exception);
        if (callback != null) {
            callback.onError(exception.getMessage());
        }
    }

    @Override
    public void onResponse(e call, ad response) {
        // Null is passed as the body, so logging does not read the stream that saveFile then
        // consumes.
        OkHttpManager.logResponseOf(manager, call, null, response, headers, params, null);
        OkHttpManager.saveFileOf(manager, path, response, callback);
    }
}
