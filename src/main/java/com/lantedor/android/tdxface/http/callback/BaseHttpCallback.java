/*
 * Turns raw transport callbacks into business-level results. A successful HTTP body is parsed into
 * an HttpResponse2 envelope, and header code "000" leads to parseData on the "data" string; every
 * other outcome becomes a failure with a code. Subclasses supply parseData and the two abstract
 * listener methods. notifySuccess and notifyFailure call those methods and log, so an exception
 * thrown by a subclass is logged instead of reaching the HTTP layer.
 */
package com.lantedor.android.tdxface.http.callback;

import com.lantedor.android.core.http.request.callback.CallbackAdapter;
import com.lantedor.android.core.http.request.model.Headers;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.tdxface.http.base.HttpResponse2;

public abstract class BaseHttpCallback<DATA> extends CallbackAdapter {

    private final String tag = BaseHttpCallback.class.getSimpleName();

    @Override
    public void onSuccess(int code, Headers headers, byte[] response) {

        // A null body is reported as business code "101".
        if (response == null) {
            notifyFailure(code, "101", null);
            return;
        }

        HttpResponse2 parsedResponse;

        // Bytes are decoded with the platform default charset; any parse error, including a
        // missing header field, is reported as "102".
        try {
            String jsonResponse = new String(response);
            parsedResponse = new HttpResponse2(jsonResponse);
        } catch (Exception e) {
            Logger.withTag(tag).errorException(e, null);
            notifyFailure(code, "102", null);
            return;
        }

        if (parsedResponse.getHeader() == null) {
            notifyFailure(code, "102", null);
            return;
        }

        // Only "000" counts as success; any other server code is passed on with the server's msg,
        // e.g. code "205" reaches onFailure with that header's msg.
        switch (parsedResponse.getHeader().getCode()) {
            case "000": {
                DATA data;
                // Throwable is caught so that errors from parseData, such as a null check in a
                // subclass, also end as "102".
                try {
                    data = parseData(parsedResponse.getResponse());
                } catch (Throwable throwable) {
                    Logger.withTag(tag).errorException(throwable, null);
                    notifyFailure(code, "102", null);
                    return;
                }

                notifySuccess("000", data);
                break;
            }
            default:
                notifyFailure(code, parsedResponse.getHeader().getCode(), parsedResponse.getHeader().getMsg());
        }

    }

    @Override
    public void onFailure(int statusCode, final Headers headers, byte[] responseBytes, Throwable error) {

        // Status 11 selects a network-unavailable message and every other status a timeout
        // message. The business code is always "000" here, so callers tell transport failures
        // apart by statusCode.
        String errMsg = statusCode == 11 ? "网络异常，请检查网络设置" : "请求超时，请稍后重试";

        if (Logger.isFileOnly() && error != null)
            Logger.withTag(tag).debug("errorMsg=" + error.getMessage());

        notifyFailure(statusCode, "000", errMsg);
    }

    protected abstract DATA parseData(String response);

    public abstract void onSuccess(String code, DATA data);

    public abstract void onFailure(int statusCode, String code, String errMsg);

    protected void notifyFailure(int statusCode, String code, String errMsg) {

        // The log lines run only after the callback returns normally; if onFailure throws, only
        // the exception is logged.
        try {
            onFailure(statusCode, code, errMsg);
            Logger.withTag(tag).debug("Status: Failure");
            Logger.withTag(tag).info("httpCode=" + statusCode + ", bizCode=" + code + ", message=" + errMsg);
        } catch (Exception e) {
            Logger.withTag(tag).errorException(e, null);
        }

    }

    protected void notifySuccess(String code, DATA data) {

        try {
            onSuccess(code, data);
            Logger.withTag(tag).debug("Status: Success");
            Logger.withTag(tag).debugObject(data);
        } catch (Exception e) {
            Logger.withTag(tag).errorException(e, null);
        }
    }
}
