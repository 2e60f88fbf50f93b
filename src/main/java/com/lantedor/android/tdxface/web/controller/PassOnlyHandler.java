/*
 * Serves a route whose only input is the pass parameter. Once pass is present and non-empty, the
 * handler calls the controller's restartDevice with it and returns the result as the response
 * body. A missing or empty pass stops the request with ParamMissingException before the controller
 * is reached.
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

public final class PassOnlyHandler extends MappingHandler {
    /**
     * The controller stored at construction and cast to OtherApiController on each request.
     */
    private Object service;

    public PassOnlyHandler(Object controller, Mapping mapping, Addition addition, boolean supportReturn) {
        super(controller, mapping, addition, supportReturn);
        service = controller;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        request.getAttribute(HttpContext.ANDROID_CONTEXT);
        String mRequestPath = request.getPath();
        HttpMethod mRequestMethod = request.getMethod();

        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = null;
        if (attribute != null && attribute instanceof MessageConverter) {
            messageConverter = (MessageConverter) attribute;
        }
        MultipartRequest mMultipartRequest = null;
        if (request instanceof MultipartRequest) {
            mMultipartRequest = (MultipartRequest) request;
        }
        if (mRequestMethod.allowBody()) {
            request.getBody();
        }
        getPathVariable(mRequestPath);
        // This presence check is all the handler does with pass; it never compares the value
        // itself.
        String pass = request.getParameter("pass");
        if (StringUtils.isEmpty(pass))
            throw new ParamMissingException("pass");
        try {
            Object result = ((OtherApiController)service).restartDevice(pass);
            // true asks AndServer to send result as the response body rather than treat it as a
            // view name.
            return new ObjectView(true, result);
        } catch (Throwable e) {
            throw e;
        }
    }
}
