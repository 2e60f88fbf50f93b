/*
 * Blocking download through one shared OkHttpClient with a 5 s connect and 10 s read timeout:
 * download returns the whole body as bytes, or logs and returns null on a non-2xx status, a
 * missing body or any exception.
 */
package com.lantedor.android.tdxface.util;

import com.lantedor.android.core.log.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 同步下载：取回url的内容，失败时为null
 */
public final class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public byte[] download(String url) {
        // execute blocks the calling thread, so callers must stay off the Android main thread;
        // try-with-resources closes the response on every path.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Logger.withTag("HttpClient").error("download " + url + " failed, code=" + response.code());
                return null;
            }
            // The entire body is read into memory.
            return body.bytes();
        } catch (Exception e) {
            Logger.withTag("HttpClient").error("download " + url + " failed: " + e);
            return null;
        }
    }
}
