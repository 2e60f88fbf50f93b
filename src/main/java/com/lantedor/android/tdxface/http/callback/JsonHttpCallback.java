/*
 * Deserialises the envelope's "data" string into dataType with fastjson and forwards the resulting
 * object to the listener.
 */
package com.lantedor.android.tdxface.http.callback;

import com.alibaba.fastjson.JSON;

public class JsonHttpCallback<JsonData> extends BaseHttpCallback<JsonData> {

    protected Class<JsonData> dataType;
    protected HttpCallback<JsonData> listener;

    public JsonHttpCallback(Class<JsonData> dataType, HttpCallback<JsonData> listener) {
        this.dataType = dataType;
        this.listener = listener;
    }

    @Override
    protected JsonData parseData(String response) {
        // A null result fails checkData, and the NullPointerException it throws is caught in
        // BaseHttpCallback and reported as code "102".
        JsonData data = JSON.parseObject(response, dataType);
        checkData(data);
        return data;
    }

    @Override
    public void onFailure(int statusCode, String code, String errMsg) {
        if (listener != null) {
            listener.onFailure(statusCode, code, errMsg);
        }
    }

    /**
     * Hook for subclasses to reject parsed data by throwing; the base version rejects only null.
     */
    protected void checkData(JsonData data) {
        if (data == null) throw new NullPointerException("返回的data数据为空");
    }

    @Override
    public void onSuccess(String code, JsonData data) {
        if (listener != null) {
            listener.onSuccess(code, data);
        }
    }
}
