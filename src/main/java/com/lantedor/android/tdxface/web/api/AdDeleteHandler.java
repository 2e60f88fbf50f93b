/*
 * Maps a delete request onto AdvertisingController.deleteAd and returns its JSON string in an
 * ObjectView. Both pass and adIds are required and are checked in that order, each throwing
 * ParamMissingException when absent or empty. The adIds string is passed on unsplit, so its format
 * is whatever AdInfoCache.deleteByIds accepts.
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
 * 读取删除广告的参数并交给 {@link AdvertisingController#deleteAd}
 */
public final class AdDeleteHandler extends MappingHandler {
    /**
     * Set once by the adapter and cast to AdvertisingController on each request.
     */
    private Object target;

    public AdDeleteHandler(Object target, Mapping mapping, Addition addition, boolean debug) {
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
        String adIds;
        // Because an empty value already throws here, the controller's own empty-adIds branch is
        // not reached through this handler.
        adIds = request.getParameter("adIds");
        if(StringUtils.isEmpty(adIds)){
            throw new ParamMissingException("adIds");
        }
        String result;
        try {
            // Exceptions from the controller are rethrown unchanged to the framework.
            result =     ((AdvertisingController)target).deleteAd(pass,adIds);
        } catch(Throwable e) {
            throw e;
        }
        return new ObjectView(true , result);
    }
}
