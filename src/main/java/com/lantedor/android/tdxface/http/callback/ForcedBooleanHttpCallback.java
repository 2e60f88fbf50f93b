/*
 * Behaves like BooleanHttpCallback, but turns business code "101" into success with value true.
 * BaseHttpCallback also uses "101" for a null HTTP body, so an empty reply is reported as success
 * as well.
 */
package com.lantedor.android.tdxface.http.callback;

import java.util.Objects;

/**
 * 返回码为101时仍回调成功的BooleanHttpCallback
 */
public class ForcedBooleanHttpCallback extends BaseHttpCallback {

    protected HttpCallback<Boolean> listener;

    public ForcedBooleanHttpCallback() {
        this(null);
    }

    public ForcedBooleanHttpCallback(HttpCallback<Boolean> listener) {
        this.listener = listener;
    }

    @Override
    protected Object parseData(String response) {
        return parseBoolean(response);
    }

    @Override
    public void onFailure(int statusCode, String code, String errMsg) {
        // Only the code is compared; for "101", statusCode and errMsg are ignored. Every other
        // code, including transport failures carrying code "000", still reaches
        // listener.onFailure.
        if (listener != null) {
            if (Objects.equals("101", code)) {
                listener.onSuccess(code, true);
            } else {
                listener.onFailure(statusCode, code, errMsg);
            }
        }
    }

    public void deliverSuccess(String code, Boolean data) {
        if (listener != null) listener.onSuccess(code, data);
    }

    @Override
    public void onSuccess(String code, Object data) {
        deliverSuccess(code, (Boolean) data);
    }

    /**
     * Always true; the data string reaches subclasses only through onParsed.
     */
    protected Boolean parseBoolean(String json) {
        onParsed(json);
        return true;
    }

    protected void onParsed(String json) {
    }
}
