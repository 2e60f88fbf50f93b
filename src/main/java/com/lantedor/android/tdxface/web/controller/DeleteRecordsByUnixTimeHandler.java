/*
 * Serves the /deleteRecordsByUnixTime route. handle pulls pass and unixTime from the request,
 * stops with ParamMissingException if either is null or empty, and otherwise calls
 * deleteRecordsByUnixTime on the shared OtherApiController. The returned string is sent as the
 * REST response. This class differs from DeleteICRecordsByUnixTimeHandler only in which controller
 * method it calls.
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

public final class DeleteRecordsByUnixTimeHandler extends MappingHandler {

    /**
     * This holds the OtherApiController instance that RouteRegistry passes to each handler, which
     * handle casts back to its type.
     */
    private Object host;

    public DeleteRecordsByUnixTimeHandler(Object host, Mapping mapping, Addition addition, boolean isRest) {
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
        if (requestMethod.allowBody()) {
            request.getBody();
        }
        pathVariableMap = this.getPathVariable(requestPath);
        String pass;
        pass = request.getParameter("pass");
        // A missing pass and "pass=" both fail here, before unixTime is examined.
        if (StringUtils.isEmpty(pass)) {
            throw new ParamMissingException("pass");
        }
        String unixTime;
        unixTime = request.getParameter("unixTime");
        // This checks presence only. A non-numeric or negative value still reaches the controller
        // as a string.
        if (StringUtils.isEmpty(unixTime)) {
            throw new ParamMissingException("unixTime");
        }

        String actionResult;
        try {
            // The controller performs the deletion and produces the message. Exceptions from it
            // are not caught here but passed on to the framework.
            actionResult = ((OtherApiController)this.host).deleteRecordsByUnixTime(pass, unixTime);
        } catch (Throwable e) {
            throw e;
        }

        // The true flag marks the result as REST output, so the string becomes the response body.
        return new ObjectView(true, actionResult);
    }
}
