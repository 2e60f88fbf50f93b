/*
 * Handles a delete-records-by-date request: it reads pass and time and calls
 * OtherApiController.deleteRecordsByDate with them, returning the string result in an ObjectView.
 * Both values are required; a missing or empty one throws ParamMissingException, and pass is
 * checked first. The time string is passed unparsed, so its expected format is set by the
 * controller.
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

/**
 * 读取 pass、time 参数并交给 {@link OtherApiController} 处理
 */
public final class PassTimeHandler extends MappingHandler {
    /**
     * Cast to OtherApiController on each call, so a target of another type fails with
     * ClassCastException only when a request arrives.
     */
    private Object target;

    public PassTimeHandler(Object target, Mapping mapping, Addition addition, boolean debug) {
        super(target, mapping, addition, debug);
        this.target = target;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response){
        request.getAttribute(HttpContext.ANDROID_CONTEXT);
        String requestPath = request.getPath();
        HttpMethod requestMethod = request.getMethod();
        Object _converter = request.getAttribute("http.message.converter");
        final MessageConverter converter = (_converter != null && _converter instanceof MessageConverter) ? (MessageConverter)_converter : null;
        if(request instanceof MultipartRequest){
            MultipartRequest multipartRequest = (MultipartRequest) request;
        }
        if (requestMethod.allowBody()) {
            request.getBody();
        }
        getPathVariable(requestPath);
        String pass;
        pass = request.getParameter("pass");
        if(StringUtils.isEmpty(pass)){
            throw new ParamMissingException("pass");
        }
        String time;
        time = request.getParameter("time");
        if(StringUtils.isEmpty(time)){
            // No format check happens here; any non-empty time text reaches the controller.
            throw new ParamMissingException("time");
        }
        String result;
        try {
            result =     ((OtherApiController)target).deleteRecordsByDate(pass,time);
        } catch(Throwable e) {
            // Errors from the controller reach the framework unchanged.
            throw e;
        }
        return new ObjectView(true , result);
    }
}
