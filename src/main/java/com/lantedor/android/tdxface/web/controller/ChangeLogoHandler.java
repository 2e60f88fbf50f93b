/*
 * Serves the /changeLogo route that RouteRegistry registers. handle reads the pass and imgBase64
 * request parameters, checks them, and passes them to changeLogo on the shared OtherApiController.
 * The string that changeLogo returns becomes the REST response body. pass is required, while
 * imgBase64 may be left out.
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

import java.util.Map;

public final class ChangeLogoHandler extends MappingHandler {

    /**
     * This is the controller object the registry passes to every handler it builds. handle casts
     * it to OtherApiController, so any other host type fails with a ClassCastException on the
     * first request.
     */
    private Object host;

    public ChangeLogoHandler(Object host, Mapping mapping, Addition addition, boolean isRest) {
        super(host, mapping, addition, isRest);
        this.host = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        request.getAttribute(HttpContext.ANDROID_CONTEXT);
        String requestPath = request.getPath();
        HttpMethod requestMethod = request.getMethod();
        Object messageConverter = request.getAttribute("http.message.converter");
        MessageConverter converter = null;
        if (messageConverter != null && messageConverter instanceof MessageConverter) {
            converter = (MessageConverter)messageConverter;
        }
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest)request;
        }
        Map pathVariableMap = null;
        // The body is read only for methods that allow one, so a request without a body skips this
        // step.
        if (requestMethod.allowBody()) {
            request.getBody();
        }
        pathVariableMap = this.getPathVariable(requestPath);
        String pass;
        pass = request.getParameter("pass");
        // isEmpty is true for both null and "". So a request with no pass, or with "pass=", is
        // rejected with ParamMissingException naming "pass" before the controller is called.
        if (StringUtils.isEmpty(pass)) {
            throw new ParamMissingException("pass");
        }
        String imgBase64;
        imgBase64 = request.getParameter("imgBase64");
        // Unlike pass, the image is optional: an absent or empty value becomes "", so changeLogo
        // never receives null.
        if(StringUtils.isEmpty(imgBase64)){
            imgBase64 = "";
        }

        String actionResult;
        try {
            // Any exception from the controller propagates to the framework as thrown.
            actionResult = ((OtherApiController)this.host).changeLogo(pass, imgBase64);
        } catch (Throwable e) {
            throw e;
        }

        // The true flag marks the output as REST, so the controller's string is written as the
        // response body instead of being resolved as a view.
        return new ObjectView(true, actionResult);
    }
}
