/*
 * Adds a wildcard Access-Control-Allow-Origin header to responses whose request path does not
 * contain "/web/api"; paths that contain it get no header.
 */
package com.lantedor.android.tdxface.web.support;

import android.support.annotation.NonNull;

import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

/**
 * Description: CORS跨域拦截器
 */
public class CorsInterceptor implements HandlerInterceptor {
    @Override
    public boolean onIntercept(@NonNull HttpRequest request, @NonNull HttpResponse response,
                               @NonNull RequestHandler handler) {
        if (!request.getPath().contains("/web/api")) {
            response.addHeader("Access-Control-Allow-Origin", "*");
        }
        // Returning false lets AndServer go on to the handler instead of ending the request here.
        return false;
    }
}
