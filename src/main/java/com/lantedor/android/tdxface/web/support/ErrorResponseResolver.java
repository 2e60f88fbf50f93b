/*
 * Turns any exception thrown while handling a request into a JSON error body built by
 * HttpResultUtils.errorJson, always with HTTP status 200.
 */
package com.lantedor.android.tdxface.web.support;

import android.support.annotation.NonNull;

import com.yanzhenjie.andserver.error.BasicException;
import com.yanzhenjie.andserver.framework.ExceptionResolver;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

/**
 * Description: 自定义错误拦截器
 */
public class ErrorResponseResolver implements ExceptionResolver {
    @Override
    public void onResolve(@NonNull HttpRequest request, @NonNull HttpResponse response, @NonNull Throwable e) {
        e.printStackTrace();
        String rspCode;
        // The result code comes from the exception when it is a BasicException, so
        // LoginInterceptor's 302 becomes rspCode "302"; any other exception maps to "500".
        if (e instanceof BasicException) {
            rspCode = String.valueOf(((BasicException) e).getStatusCode());
        } else {
            rspCode = ResultCode.INTERNAL_SERVER_ERROR.getCode();
        }
        // Status stays 200 even for errors, so the failure shows only in the JSON code and
        // message.
        response.setStatus(200);
        String resultJson = HttpResultUtils.errorJson(rspCode, e.getMessage());
        response.setBody(new JsonBody(resultJson));
    }

}
