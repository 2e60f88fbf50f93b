/*
 * Static helpers used by OkHttpClientImpl to convert OkHttp headers into the request model, gate
 * requests on network state, read a body into bytes and tell JSON bodies apart for logging. They
 * keep no state.
 */
package com.lantedor.android.core.http.okhttp;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.Response;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lantedor.android.core.network.NetworkUtils2;
import com.lantedor.android.core.http.request.ResponseCallback;
import com.lantedor.android.core.http.request.model.NameValuePair;
import com.lantedor.android.core.log.Logger;

public class ResponseUtils {

    private static final String TAG = "b";

    /**
     * Keeps header order and duplicate names; an absent or empty header set gives null rather than
     * an empty Headers, so callbacks must allow null.
     */
    public static com.lantedor.android.core.http.request.model.Headers parseHeaders(Headers header) {
        if (header != null && header.size() > 0) {
            int size = header.size();
            NameValuePair[] nameValuePairs = new NameValuePair[size];
            for (int i = 0; i < size; i++) {
                nameValuePairs[i] = new NameValuePair(header.name(i), header.value(i));
            }
            com.lantedor.android.core.http.request.model.Headers headers = new com.lantedor.android.core.http.request.model.Headers(nameValuePairs);
            return headers;
        }
        return null;
    }

    /**
     * A null context returns false without any callback; no network reports code 11, with the
     * message bytes in the body slot and no throwable.
     */
    public static boolean checkNetwork(Context context, ResponseCallback respCallback) {

        if (context == null) return false;

        if (NetworkUtils2.isNetworkAvailable(context)) {
            return true;
        }
        if (respCallback != null) {
            respCallback.onFailure(11, null, "您的网络不给力，请稍后再试！".getBytes(), null);
        }
        return false;
    }

    /**
     * True unless JsonParser.parseString(str) throws JsonParseException. Empty or null input is false.
     */
    public static boolean isJson(String str) {
        if (TextUtils.isEmpty(str)) return false;
        boolean isJson = true;
        try {
            JsonParser.parseString(str);
        } catch (JsonParseException e) {
            isJson = false;
        }
        return isJson;
    }

    /**
     * bytes() consumes the body, so this must be called once per response; an empty body becomes
     * null, and a read error is logged and also gives null, so a zero-length array is never
     * returned.
     */
    public static byte[] readBody(Response response) {

        if (response == null || response.body() == null) {
            return null;
        }

        try {
            byte[] resultContent = response.body().bytes();
            if (resultContent != null && resultContent.length > 0) {
                return resultContent;
            } else {
                return null;
            }

        } catch (Throwable e) {
            Logger.withTag(TAG).errorException(e, null);
        }
        return null;
    }
}
