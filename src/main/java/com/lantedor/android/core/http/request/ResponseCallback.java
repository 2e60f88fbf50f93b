package com.lantedor.android.core.http.request;

import com.lantedor.android.core.http.request.model.Headers;

/**
 * In onFailure, statusCode is either an HTTP status or a local code from 11 to 16. Local codes
 * usually come with null headers and a null throwable only for non-success HTTP replies.
 */
public interface ResponseCallback {

    /**
     * http request success
     * @param statusCode http status code
     * @param headers    response headers
     * @param bytes  http body
     */
    void onSuccess(int statusCode, Headers headers, byte[] bytes);

    /**
     * http request failure
     * @param statusCode http status code
     * @param headers    response headers
     * @param bytes     http body
     * @param throwable  cause of the failure, if any
     */
    void onFailure(int statusCode, Headers headers, byte[] bytes, Throwable throwable);
}
