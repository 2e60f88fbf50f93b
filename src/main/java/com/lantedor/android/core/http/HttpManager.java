/*
 * Lazily creates one shared OkHttpClientImpl using double-checked locking, and the volatile field
 * keeps other threads from seeing a half-built instance. Callers still have to call init on the
 * returned client.
 */
package com.lantedor.android.core.http;

import com.lantedor.android.core.http.okhttp.OkHttpClientImpl;

public class HttpManager {

    private static volatile HttpClient instance;

    private HttpManager() {

    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new OkHttpClientImpl();
                }
            }
        }
        return instance;
    }
}
