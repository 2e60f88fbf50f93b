/*
 * Delivers the whole HTTP body as a string without reading any envelope, so every transport
 * success is reported with code "000", even if the body carries a server error. Transport failures
 * get the same status-11 rule and messages as BaseHttpCallback. The notify methods wrap the
 * listener calls so that listener exceptions are logged rather than thrown.
 */
package com.lantedor.android.tdxface.http.callback;

import com.lantedor.android.core.http.request.callback.CallbackAdapter;
import com.lantedor.android.core.http.request.model.Headers;
import com.lantedor.android.core.log.Logger;

public class RawStringHttpCallback extends CallbackAdapter {

    private final String tag = RawStringHttpCallback.class.getSimpleName();

    protected HttpCallback<String> listener;

    public RawStringHttpCallback() {
        this(null);
    }

    public RawStringHttpCallback(HttpCallback<String> listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Headers headers, byte[] responseBytes) {

        // A null body becomes null data rather than a failure; bytes are decoded with the platform
        // default charset.
        String resp = responseBytes == null ? null : new String(responseBytes);
        notifySuccess("000", resp);
    }

    @Override
    public void onFailure(int statusCode, final Headers headers, byte[] responseBytes, Throwable error) {

        // Status 11 gives a network-unavailable message and any other status a timeout message,
        // both with code "000".
        String errMsg = statusCode == 11 ? "网络异常，请检查网络设置" : "请求超时，请稍后重试";

        if (Logger.isFileOnly() && error != null)
            Logger.withTag(tag).debug("errorMsg=" + error.getMessage());

        notifyFailure(statusCode, "000", errMsg);
    }

    protected void notifyFailure(int statusCode, String code, String errMsg) {

        try {
            onFailure(statusCode, code, errMsg);
            Logger.withTag(tag).debug("Status: Failure");
            Logger.withTag(tag).info("httpCode=" + statusCode + ", bizCode=" + code + ", message=" + errMsg);
        } catch (Exception e) {
            Logger.withTag(tag).errorException(e, null);
        }

    }

    protected void notifySuccess(String code, String data) {

        try {
            onSuccess(code, data);
            Logger.withTag(tag).debug("Status: Success");
            Logger.withTag(tag).debugObject(data);
        } catch (Exception e) {
            Logger.withTag(tag).errorException(e, null);
        }
    }

    /**
     * These two methods only forward to the listener when one is set; with none, results are
     * dropped.
     */
    public void onFailure(int statusCode, String code, String errMsg) {
        if (listener != null) listener.onFailure(statusCode, code, errMsg);
    }

    public void onSuccess(String code, String data) {
        if (listener != null) listener.onSuccess(code, data);
    }
}
