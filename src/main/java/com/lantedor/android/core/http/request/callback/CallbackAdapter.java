/*
 * Gives both ResponseCallback methods empty bodies, so a subclass overrides only the outcome it
 * cares about and the other is ignored.
 */
package com.lantedor.android.core.http.request.callback;

import com.lantedor.android.core.http.request.ResponseCallback;
import com.lantedor.android.core.http.request.model.Headers;

/**
 * implements {@link ResponseCallback}
 *
 */
public abstract class CallbackAdapter implements ResponseCallback{

    @Override
    public void onSuccess(int statusCode, Headers headers, byte[] bytes) {

    }

    @Override
    public void onFailure(int statusCode, Headers headers, byte[] bytes, Throwable throwable) {

    }
}
