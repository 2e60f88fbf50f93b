/*
 * Handles a person lookup request. It requires non-empty 'pass' and 'id' parameters and returns
 * the JSON from PersonApiController.findPersons as an ObjectView. The service is supplied at
 * construction and stored untyped.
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

public final class PassIdHandler extends MappingHandler {

    /**
     * Must be a PersonApiController, since handle casts it to that type. Any other object fails
     * there with ClassCastException.
     */
    private Object service;

    public PassIdHandler(Object service, Mapping mapping, Addition addition, boolean debug) {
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

        // Only methods that allow a body have it read; other requests skip this step.
        if (method.allowBody()) request.getBody();

        getPathVariable(requestPath);

        // Parameters are checked in order, so when both are missing the exception names 'pass'.
        // isEmpty rejects null and the empty string alike.
        String pass = request.getParameter("pass");
        if (StringUtils.isEmpty(pass)) throw new ParamMissingException("pass");

        String id = request.getParameter("id");
        if (StringUtils.isEmpty(id)) throw new ParamMissingException("id");

        Object json;
        try {
            
            // Both strings are passed through as they are. Anything findPersons throws reaches the
            // framework unchanged.
            json = ((com.lantedor.android.tdxface.web.controller.PersonApiController) service).findPersons(pass, id);
            return new ObjectView(true, json);

        } catch (Throwable e) {
            throw e;
        }
    }

}
