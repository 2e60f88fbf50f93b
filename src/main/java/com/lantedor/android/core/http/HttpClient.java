/*
 * Declares the HTTP client contract: init configures the client once, then request sends form
 * params and reports the outcome to a ResponseCallback, asynchronously unless syncMode is true.
 */
package com.lantedor.android.core.http;

import android.content.Context;

import com.lantedor.android.core.http.request.HttpCall;
import com.lantedor.android.core.http.request.Params;
import com.lantedor.android.core.http.request.RequestConfig;
import com.lantedor.android.core.http.request.ResponseCallback;

public interface HttpClient {

    void init(Context context, RequestConfig requestConfig);

    /**
     * Sends a request with the given form params.
     */
    HttpCall request(String url, Params params, ResponseCallback callback);

    HttpCall request(String url, Params params, ResponseCallback callback, boolean syncMode);
}
