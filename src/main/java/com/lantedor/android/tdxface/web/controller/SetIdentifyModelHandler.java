/*
 * Serves /device/setIdentifyModel. It requires non-empty pass and config parameters and hands
 * both, unparsed, to the controller's setIdentifyModel. The reply is the returned string wrapped
 * in an ObjectView flagged true. The service is cast to DeviceApiController on each request, so
 * the handler depends on being built by DeviceMappingAdapter with that controller.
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

public final class SetIdentifyModelHandler extends MappingHandler {  
    /**
     * This holds the shared controller, and handle casts it to DeviceApiController on every call.
     */
    private Object service;
    public SetIdentifyModelHandler(Object service, Mapping mapping, Addition addition, boolean hasMultipartAnno) {
        super(service, mapping, addition, hasMultipartAnno);
        this.service=service;
    }
  
    @Override  
    public View handle(HttpRequest request, HttpResponse response) {
        request.getAttribute(HttpContext.ANDROID_CONTEXT);  
        String path = request.getPath();  
        HttpMethod method = request.getMethod();  
        Object textMessageConverter = request.getAttribute("http.message.converter"); 

        if (textMessageConverter != null && textMessageConverter instanceof MessageConverter) {
            MessageConverter converter = (MessageConverter) textMessageConverter;  
        }

        if (request instanceof MultipartRequest) {
            MultipartRequest multipartRequest = (MultipartRequest) request;  
        }

        if (method.allowBody()) {
            request.getBody();  
        }
        getPathVariable(path);  
        String pass = request.getParameter("pass");  
        // pass is checked first, so a request missing both parameters reports pass rather than
        // config.
        if (StringUtils.isEmpty(pass)){  
            throw new ParamMissingException("pass"); 
        }
        String config = request.getParameter("config");  
        // config is required, and an absent or empty value throws ParamMissingException even when
        // pass is valid.
        if (StringUtils.isEmpty(config)){  
            throw new ParamMissingException("config"); 
        }
       

        String details=null;
        try {  
                 // config reaches setIdentifyModel as the raw string; any exception from the call
                 // leaves handle unchanged.
                 details = ((DeviceApiController)service).setIdentifyModel(pass,config);
        }finally {  
            
        }        return new ObjectView(true, details);  
    }  
  
}
