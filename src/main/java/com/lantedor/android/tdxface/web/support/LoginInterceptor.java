/*
 * Guards handler methods marked as needing login by comparing the request's sessionKey parameter
 * with the value stored under "sessionKey" in SessionStore. onIntercept reads the handler's
 * Addition, isLoginRequired decides from it whether the check applies, and checkSession does the
 * comparison. A failed check throws BasicException rather than writing a response.
 */
package com.lantedor.android.tdxface.web.support;

import android.support.annotation.NonNull;

import com.lantedor.android.core.util.SessionStore;
import com.lantedor.android.core.util.StringUtils2;
import com.yanzhenjie.andserver.error.BasicException;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.framework.handler.MethodHandler;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.mapping.Addition;

public class LoginInterceptor implements HandlerInterceptor {


    /**
     * Passes when login is not required. Otherwise the request parameter and the stored value must
     * both be non-empty and equal, so an empty store rejects every request that needs login.
     */
    private boolean checkSession(HttpRequest request, Addition addition) {
        boolean isPass = true;
        if (isLoginRequired(addition)) {
            String hash = request.getParameter("sessionKey");
            if (StringUtils2.isEmpty(hash)) {
                isPass = false;
            } else {
                String id = (String) SessionStore.getInstance().get("sessionKey");

                if (StringUtils2.isEmpty(id)) {
                    isPass = false;
                } else {
                    isPass = id.equals(hash);
                }
            }
        }

        return isPass;
    }

    /**
     * 是否需要登录
     *
     * @param addition to mark.
     * @return true:login.
     */
    private boolean isLoginRequired(Addition addition) {
        // Only the first entries count. For example, stringType {"login"} with booleanType {true}
        // requires login, as does "LOGIN"; {"login"} with {false}, or any empty array, does not.
        if (addition == null) return false;
        String[] strings = addition.getStringType();
        if (strings == null || strings.length == 0) return false;
        boolean[] booleans = addition.getBooleanType();
        if (booleans == null || booleans.length == 0) return false;
        if (!"login".equalsIgnoreCase(strings[0]) || !booleans[0]) return false;
        return true;
    }

    @Override
    public boolean onIntercept(@NonNull HttpRequest request, @NonNull HttpResponse response, @NonNull RequestHandler handler) {
        if (handler instanceof MethodHandler) {
            Addition addition = ((MethodHandler) handler).getAddition();
            if (addition == null) return false;
            if (!checkSession(request, addition)) {
                // With ErrorResponseResolver handling exceptions, this becomes rspCode "302" and
                // the message in a status-200 JSON body.
                throw new BasicException(302, "请重新登录!");
            }
        }
        return false;
    }
}
