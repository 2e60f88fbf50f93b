/*
 * Serves POST /api/v2/device/setQrcodeCallback. It takes the pass and url parameters and forwards
 * them to DeviceApiV2Controller.setQrcodeCallback, which saves the url. The controller's JSON
 * string is returned as the response body. Both parameters are mandatory here, and either one
 * missing or empty ends the request with ParamMissingException naming it.
 */
package com.lantedor.android.tdxface.web.api;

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

public final class SetQrcodeCallbackHandler extends MappingHandler {

    /**
     * Controller from DeviceApiRouter, cast to DeviceApiV2Controller when the request arrives.
     */
    private Object controller;

    public SetQrcodeCallbackHandler(Object controller, Mapping mapping, Addition addition, boolean deprecated) {
        super(controller, mapping, addition, deprecated);
        this.controller = controller;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        request.getAttribute(HttpContext.ANDROID_CONTEXT);

        String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object converterObject = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = null;
        if (converterObject != null && converterObject instanceof MessageConverter) {
            messageConverter = (MessageConverter) converterObject;
        }
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }

        if (method.allowBody()) {
            request.getBody();
        }

        getPathVariable(path);

        String result;

        // pass is checked before url, so a request lacking both reports pass as the missing
        // parameter.
        String pass = request.getParameter("pass");
        if (StringUtils.isEmpty(pass))
            throw new ParamMissingException("pass");

        // Because an empty url throws here, requests through this handler never reach the
        // controller's BAD_REQUEST branch for an empty url.
        String url = request.getParameter("url");
        if (StringUtils.isEmpty(url))
            throw new ParamMissingException("url");

        try {
           // Exceptions while saving are caught in the controller and come back as
           // INTERNAL_SERVER_ERROR JSON rather than being thrown.
           result = ((DeviceApiV2Controller) controller).setQrcodeCallback(pass, url);
        } catch (Throwable th) {
            throw th;
        }

        // true makes the string the literal response body.
        return new ObjectView(true, result);
    }

}
