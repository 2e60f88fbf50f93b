/*
 * Handles requests routed to the index by calling forwardToIndex on the host object and returning
 * its result inside an ObjectView. The host is passed to the superclass and also kept in a field
 * of its own. handle casts that field to IndexForwardHandler on every request, so a host of any
 * other type fails with a ClassCastException on the first request.
 */
package com.lantedor.android.tdxface.web.controller;

import android.content.Context;

import com.yanzhenjie.andserver.http.HttpContext;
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

import java.util.Map;

public final class IndexRequestHandler extends MappingHandler {

    private Object host;

    public IndexRequestHandler(
            Object host, Mapping mapping, Addition addition,
            boolean ignoreCase) {
        super(host, mapping, addition, ignoreCase);

        // Kept here so handle can reach the host directly and cast it.
        this.host = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        Context context = (Context) request.getAttribute(HttpContext.ANDROID_CONTEXT);
        String path = request.getPath();
        HttpMethod method = request.getMethod();

        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter converter = null;
        // The attribute is used only when it really is a MessageConverter; otherwise converter
        // stays null.
        if (attribute != null && attribute instanceof MessageConverter)
            converter = (MessageConverter) attribute;

        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest)
            multipartRequest = (MultipartRequest) request;

        Object body = null;
        // The body is read only for methods that allow one; for the others it stays null.
        if (method.allowBody())
            body = request.getBody();

        Map<String, String> variable = getPathVariable(path);

        Object result = null;
        // Any exception from forwardToIndex reaches the framework unchanged.
        try {
            result = ((IndexForwardHandler) host).forwardToIndex();
        } catch (Throwable throwable) {
            throw throwable;
        }

        return new ObjectView(false, result);
    }
}
