/*
 * Reports success as Boolean true whenever the envelope code is "000", without reading the "data"
 * content; subclasses can inspect it through onParsed. It extends the raw BaseHttpCallback type,
 * so data travels as Object and is cast back in onSuccess.
 */
package com.lantedor.android.tdxface.http.callback;

public class BooleanHttpCallback extends BaseHttpCallback {

    protected HttpCallback<Boolean> listener;

    /**
     * With no listener, every result is dropped.
     */
    public BooleanHttpCallback() {
        this(null);
    }

    public BooleanHttpCallback(HttpCallback<Boolean> listener) {
        this.listener = listener;
    }

    @Override
    protected Object parseData(String response) {
        return parseBoolean(response);
    }

    @Override
    public void onFailure(int statusCode, String code, String errMsg) {
        if (listener != null) listener.onFailure(statusCode, code, errMsg);
    }

    public void deliverSuccess(String code, Boolean data) {
        if (listener != null) listener.onSuccess(code, data);
    }

    @Override
    public void onSuccess(String code, Object data) {
        deliverSuccess(code, (Boolean) data);
    }

    /**
     * Always returns true; onParsed is the only hook that sees the raw data string.
     */
    protected Boolean parseBoolean(String json) {
        onParsed(json);
        return true;
    }

    protected void onParsed(String json) {
    }

}
