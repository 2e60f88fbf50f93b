/*
 * Bridges an OkHttp call to a file download: both outcomes are first logged through the manager,
 * then a failure sends the exception message to the optional DownloadCallback and a response is
 * streamed to path.
 */
package com.lantedor.android.tdxface.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.lantedor.android.core.http.request.Params;
import com.lantedor.android.core.http.request.model.Headers;

import java.io.IOException;

/**
 * 文件下载请求的回调：记录请求日志，并把响应写入文件
 */
class FileDownloadCallback implements Callback {
    Headers headers;
    Params params;
    OkHttpManager.DownloadCallback callback;
    String path;
    /**
     * Must be non-null, because both handlers pass it to the manager's static helpers, which call
     * into it.
     */
    OkHttpManager manager;

    @Override
    public void onFailure(Call call, IOException exception) {
        OkHttpManager.logResponseOf(manager, call, null, null, headers, params, exception);
        if (callback != null) {
            callback.onError(exception.getMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        OkHttpManager.logResponseOf(manager, call, null, response, headers, params, null);
        OkHttpManager.saveFileOf(manager, path, response, callback);
    }
}
