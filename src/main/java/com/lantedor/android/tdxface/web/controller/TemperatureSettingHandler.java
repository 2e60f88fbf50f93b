/*
 * Serves one HTTP endpoint that gathers temperature-related settings from request parameters and
 * passes all eight values to setTemperatureConfig on the OtherApiController held as target. Only
 * pass and errorTemperature are required; the other six become "" when absent or empty. The
 * handler does no parsing of any value. The controller's returned string is sent back in an
 * ObjectView.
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

public final class TemperatureSettingHandler extends MappingHandler {

    /**
     * Controller instance shared with the superclass; cast to OtherApiController inside handle, so
     * a mismatched type fails only when a request is served.
     */
    private Object target;

    public TemperatureSettingHandler(Object target, Mapping mapping, Addition addition, boolean onlyPlain) {
        super(target, mapping, addition, onlyPlain);
        this.target = target;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        request.getAttribute(HttpContext.ANDROID_CONTEXT);
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = null;
        if (attribute != null && attribute instanceof MessageConverter) {
            messageConverter = (MessageConverter)attribute;
        }
        MultipartRequest multipartRequest = null;
        if (request instanceof com.yanzhenjie.andserver.http.multipart.MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }

        if (method.allowBody()) {
            request.getBody();
        }

        getPathVariable(path);

        String pass = request.getParameter("pass");
        if(StringUtils.isEmpty(pass)){
            // pass is checked first, so a request missing both required parameters reports pass
            // rather than errorTemperature.
            throw new ParamMissingException("pass");
        }
        String isTemperatureOpen = request.getParameter("isTemperatureOpen");
        // Optional values are normalized to "", so an unsent isTemperatureOpen and
        // "isTemperatureOpen=" reach the controller identically.
        isTemperatureOpen = StringUtils.isEmpty(isTemperatureOpen)?"":isTemperatureOpen;
        String isVoiceOpen = request.getParameter("isVoiceOpen");
        isVoiceOpen = StringUtils.isEmpty(isVoiceOpen)?"":isVoiceOpen;
        String voiceContext = request.getParameter("voiceContext");
        voiceContext = StringUtils.isEmpty(voiceContext)?"":voiceContext;
        String errorTemperature = request.getParameter("errorTemperature");
        // errorTemperature is the one required value among the settings; it is checked after three
        // optional fields are read, but before anything reaches the controller, so a missing value
        // still blocks the call.
        if(StringUtils.isEmpty(errorTemperature)){
            throw new ParamMissingException("errorTemperature");
        }
        String readTemperatureType = request.getParameter("readTemperatureType");
        readTemperatureType = StringUtils.isEmpty(readTemperatureType)?"":readTemperatureType;
        String deviceStyle = request.getParameter("deviceStyle");
        deviceStyle = StringUtils.isEmpty(deviceStyle)?"":deviceStyle;
        String overlapValue = request.getParameter("overlapValue");
        overlapValue = StringUtils.isEmpty(overlapValue)?"":overlapValue;
        String result;
		try {
			// Argument order must match setTemperatureConfig: pass, isTemperatureOpen,
			// isVoiceOpen, voiceContext, errorTemperature, readTemperatureType, deviceStyle,
			// overlapValue; all are raw strings, and exceptions propagate unchanged.
			result = ((OtherApiController)target).setTemperatureConfig(pass, isTemperatureOpen, isVoiceOpen, voiceContext, errorTemperature, readTemperatureType, deviceStyle, overlapValue);
		} catch (Throwable e) {
			throw e;
		}
        return new ObjectView(true,result);
    }
}
