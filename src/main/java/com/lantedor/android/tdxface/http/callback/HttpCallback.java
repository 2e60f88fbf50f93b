/*
 * Result listener to which the callback adapters forward parsed successes and failures.
 */
package com.lantedor.android.tdxface.http.callback;

public abstract class HttpCallback<DATA> {

    public abstract void onSuccess(String code, DATA data);

    public abstract void onFailure(int statusCode, String code, String errMsg);
}
