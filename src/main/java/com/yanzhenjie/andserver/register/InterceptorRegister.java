/*
 * Registers the CORS and login interceptors with a Register for the tag "default". Any other tag
 * adds none.
 */
package com.yanzhenjie.andserver.register;

import android.content.Context;

import com.lantedor.android.tdxface.web.support.CorsInterceptor;
import com.lantedor.android.tdxface.web.support.LoginInterceptor;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Interceptor register.</p>
 */
public final class InterceptorRegister implements OnRegister {

    private Map<String, List<HandlerInterceptor>> mMap = new HashMap<>();

    public InterceptorRegister() {
        List<HandlerInterceptor> interceptorList = new ArrayList<>();
        interceptorList.add(new CorsInterceptor());
        // Added after CorsInterceptor, so the loop below passes it to the registry second.
        interceptorList.add(new LoginInterceptor());
        mMap.put("default", interceptorList);
    }

    @Override
    public void onRegister(Context context, String tag, Register registry) {
        // The interceptors are created once and shared by every onRegister call for the tag.
        List<HandlerInterceptor> interceptorList = mMap.get(tag);
        if (interceptorList != null && !interceptorList.isEmpty()) {
            for (HandlerInterceptor interceptor : interceptorList)
                registry.addInterceptor(interceptor);
        }
    }
}
