/*
 * Sets ErrorResponseResolver as the exception resolver of a Register when the tag is "default".
 */
package com.yanzhenjie.andserver.register;

import android.content.Context;

import com.lantedor.android.tdxface.web.support.ErrorResponseResolver;
import com.yanzhenjie.andserver.framework.ExceptionResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Exception resolve register.</p>
 */
public final class ResolverRegister implements OnRegister {

    private Map<String, ExceptionResolver> mMap = new HashMap<>();

    public ResolverRegister() {
        mMap.put("default", new ErrorResponseResolver());
    }

    @Override
    public void onRegister(Context context, String tag, Register registry) {
        ExceptionResolver exceptionResolver = mMap.get(tag);
        // Only one resolver is set per tag, and an unknown tag leaves the registry's resolver
        // unchanged.
        if (exceptionResolver != null)
            registry.setResolver(exceptionResolver);
    }
}
