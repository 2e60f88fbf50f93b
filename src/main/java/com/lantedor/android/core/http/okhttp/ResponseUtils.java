package com.lantedor.android.core.http.okhttp;

import android.content.Context;
import android.text.TextUtils;

import b.ad;
import b.t;

import com.google.a.p;
import com.google.a.q;
import com.lantedor.android.core.network.NetworkUtils2;
import com.lantedor.android.core.http.request.ResponseCallback;
import com.lantedor.android.core.http.request.model.Headers;
import com.lantedor.android.core.http.request.model.NameValuePair;
import com.lantedor.android.core.log.Logger;

public class ResponseUtils {

    private static final String TAG = "b";

    /**
     * Returns null, not an empty Headers, when there are no headers.
     */
    public static Headers parseHeaders(t header) {
        if (header != null && header.a() > 0) {
            int size = header.a();
            NameValuePair[] nameValuePairs = new NameValuePair[size];
            for (int i = 0; i < size; i++) {
                nameValuePairs[i] = new NameValuePair(header.a(i), header.b(i));
            }
            Headers headers = new Headers(nameValuePairs);
            return headers;
        }
        return null;
    }

    public static boolean checkNetwork(Context context, ResponseCallback respCallback) {

        // A null context returns false without calling the callback.
        if (context == null) return false;

        if (NetworkUtils2.isNetworkAvailable(context)) {
            return true;
        }
        if (respCallback != null) {
            // The body holds a user-facing message encoded with the platform default charset, and
            // the throwable is null.
            respCallback.onFailure(11, null, "您的网络不给力，请稍后再试！".getBytes(), null);
        }
        return false;
    }

    /**
     * True unless new q().a(str) throws p. Empty or null input is false.
     */
    public static boolean isJson(String str) {
        if (TextUtils.isEmpty(str)) return false;
        boolean isJson = true;
        try {
            new q().a(str);
        } catch (p e) {
            isJson = false;
        }
        return isJson;
    }

    public static byte[] readBody(ad response) {

        if (response == null || response.h() == null) {
            return null;
        }

        try {
            byte[] resultContent = response.h().e();
            // An empty body is reported as null, the same as a missing body. Read errors are
            // logged and also give null.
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
