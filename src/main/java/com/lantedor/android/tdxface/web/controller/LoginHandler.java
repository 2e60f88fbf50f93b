/*
 * Serves a login request: it reads the 'username' and 'password' parameters and rejects a missing
 * one with ParamMissingException. It then passes both to AuthService.login and returns the
 * resulting JSON string wrapped in an ObjectView.
 */
package com.lantedor.android.tdxface.web.controller;

import com.yanzhenjie.andserver.http.HttpContext;
import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;
import com.yanzhenjie.andserver.util.StringUtils;

public final class LoginHandler extends MappingHandler {

    /**
     * Held as Object and cast to AuthService on each call. A service of any other type makes that
     * cast throw ClassCastException.
     */
    private Object service;

    public LoginHandler(Object service, Mapping mapping, Addition addition, boolean debug) {
        super(service, mapping, addition, debug);
        this.service = service;
    }

    @Override public View handle(HttpRequest request, HttpResponse response) {
        request.getAttribute(HttpContext.ANDROID_CONTEXT);

        String requestPath = request.getPath();
        HttpMethod method = request.getMethod();
        Object object = request.getAttribute("http.message.converter");
        MessageConverter converter = null;
        if (object != null && object instanceof MessageConverter) converter = (MessageConverter) object;

        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) multipartRequest = (MultipartRequest) request;

        // The body is read only for methods that allow one.
        if (method.allowBody()) request.getBody();

        getPathVariable(requestPath);

        String username = request.getParameter("username");
		// StringUtils.isEmpty treats null and "" alike, so an absent or blank username is reported
		// by name before password is read. Through this handler, AuthService.login never sees an
		// empty value.
		if (StringUtils.isEmpty(username)) throw new ParamMissingException("username");

		String password = request.getParameter("password");
		if (StringUtils.isEmpty(password)) throw new ParamMissingException("password");

        Object json;
        try {
            
            // Exceptions from login, such as BasicException for a wrong account name, propagate
            // unchanged to the framework. A wrong password comes back as an error JSON string
            // instead.
            json = ((com.lantedor.android.tdxface.web.controller.AuthService) service).login(username, password);
            return new ObjectView(true, json);

        } catch (Throwable e) {
            throw e;
        }
    }

}
