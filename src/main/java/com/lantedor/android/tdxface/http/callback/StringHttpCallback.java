/*
 * Passes the envelope's "data" string to the listener unchanged when the code is "000"; subclasses
 * can change the value by overriding parseString. Like BooleanHttpCallback, it extends the raw
 * base type and casts data back.
 */
package com.lantedor.android.tdxface.http.callback;

public class StringHttpCallback extends BaseHttpCallback {

    protected HttpCallback<String> listener;

    public StringHttpCallback() {
        this(null);
    }

    public StringHttpCallback(HttpCallback<String> listener) {
        this.listener = listener;
    }

    @Override
    protected Object parseData(final String response) {
        return parseString(response);
    }

    @Override
    public void onFailure(int statusCode, String code, String errMsg) {
        if (listener != null) listener.onFailure(statusCode, code, errMsg);
    }

    @Override
    public void onSuccess(String code, Object data) {
        deliverSuccess(code, (String) data);
    }

    public void deliverSuccess(String code, String data) {
        if (listener != null) listener.onSuccess(code, data);
    }

    /**
     * Identity by default; an absent "data" key arrives here as an empty string.
     */
    protected String parseString(String json) {
        return json;
    }

}
