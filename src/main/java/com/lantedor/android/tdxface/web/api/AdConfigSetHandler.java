/*
 * Turns a request into a call to AdvertisingController.updateConfig and wraps the returned JSON
 * string in an ObjectView. It reads the request context, path, method and body the same way the
 * other handlers here do, then reads parameters by name. Only pass is required; the five config
 * values are passed on as strings, and an absent or empty value becomes "". Number parsing and
 * range checks are left to the controller.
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

/**
 * 读取广告配置参数并交给 {@link AdvertisingController#updateConfig}
 */
public final class AdConfigSetHandler extends MappingHandler {
    /**
     * The controller given by the adapter, cast to AdvertisingController on every request, so a
     * target of another type fails with ClassCastException only when a request arrives.
     */
    private Object target;

    public AdConfigSetHandler(Object target, Mapping mapping, Addition addition, boolean debug) {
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
        // An absent or empty pass throws ParamMissingException before any config value is read, so
        // the controller never runs without one.
        pass = request.getParameter("pass");
        if(StringUtils.isEmpty(pass)){
            throw new ParamMissingException("pass");
        }
        String isOpen;
        String strIsOpen;
        strIsOpen = request.getParameter("isOpen");
        // "" rather than null reaches the controller, where blank values are skipped instead of
        // parsed.
        isOpen = StringUtils.isEmpty(strIsOpen) ? "" : strIsOpen;

        String splitScreen;
        String strSplitScreen;
        strSplitScreen = request.getParameter("splitScreen");
        splitScreen = StringUtils.isEmpty(strSplitScreen) ? "" : strSplitScreen;

        String type;
        String strType;
        strType = request.getParameter("type");
        type = StringUtils.isEmpty(strType) ? "" : strType;

        String showTime;
        String strShowTime;
        strShowTime = request.getParameter("showTime");
        showTime = StringUtils.isEmpty(strShowTime) ? "" : strShowTime;

        String showClock;
        String strShowClock;
        strShowClock = request.getParameter("showClock");
        showClock = StringUtils.isEmpty(strShowClock) ? "" : strShowClock;

        String result;
        try {
            // The controller catches its own exceptions and returns error JSON, so normally only
            // its result string reaches this point.
            result =     ((AdvertisingController)target).updateConfig(pass,isOpen,splitScreen,type,showTime,showClock);
        } catch(Throwable e) {
            throw e;
        }
        return new ObjectView(true , result);
    }
}
