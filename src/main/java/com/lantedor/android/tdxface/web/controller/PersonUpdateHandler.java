/*
 * Handles one mapped HTTP request by requiring the pass and personId parameters and forwarding
 * them to FaceController.takeImg. A null or empty value for either rejects the request with
 * ParamMissingException before the controller is called. The controller's string result is
 * returned as the response, and any exception it throws reaches the framework unchanged.
 */
package com.lantedor.android.tdxface.web.controller;

import android.content.Context;

import com.yanzhenjie.andserver.http.HttpContext;
import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;
import com.yanzhenjie.andserver.util.StringUtils;

import java.util.Map;

public final class PersonUpdateHandler extends MappingHandler {

    /**
     * Holds the object this mapping was built for. It is cast to FaceController inside handle, so
     * a mismatched type fails per request with a ClassCastException.
     */
    private Object delegate;

    public PersonUpdateHandler(Object object, Mapping mapping, Addition addition, boolean matchSuffix) {
        super(object, mapping, addition, matchSuffix);
        delegate = object;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        Context context = (Context) request.getAttribute(HttpContext.ANDROID_CONTEXT);

        // path
        String path = request.getPath();

        // method
        HttpMethod method = request.getMethod();

        // body converter.
        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter converter = attribute != null && attribute instanceof MessageConverter ? (MessageConverter)attribute : null;

        // (multipart/form-data or application/x-www-form-urlencoded)
        MultipartRequest multipartRequest = request instanceof MultipartRequest ? (MultipartRequest)request : null;

        // body
        RequestBody body = method.allowBody() ? request.getBody() : null;

        // path variable
        Map<String, String> pathVariable = getPathVariable(path);

        // parameter.
        String pass = request.getParameter("pass");
        // The checks run pass first, then personId. A request lacking both therefore fails naming
        // pass.
        if (StringUtils.isEmpty(pass)) {
            throw new ParamMissingException("pass");
        }
        String personId = request.getParameter("personId");
        if (StringUtils.isEmpty(personId)) {
            throw new ParamMissingException("personId");
        }

        // call method
        String returnValue;
        try {
            // No image parameter is read here, unlike FaceUpdateWithImageHandler; only the two
            // identifiers reach takeImg.
            returnValue = ((FaceController)this.delegate).takeImg(pass, personId);
        } catch (Throwable e) {
            throw e;
        }

        // response value.
        return new ObjectView(true, returnValue);
    }
}
