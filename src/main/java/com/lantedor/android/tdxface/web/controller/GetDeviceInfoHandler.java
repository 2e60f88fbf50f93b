/*
 * Handles a request that takes no parameters and replies with the service's server configuration.
 * Inside handle, the constructor's service object is cast to AuthService, so it must be an
 * AuthService. The string returned by getServerConfig is wrapped in an ObjectView flagged true,
 * and nothing in the request is validated.
 */
package com.lantedor.android.tdxface.web.controller;

import com.yanzhenjie.andserver.http.HttpContext;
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

public final class GetDeviceInfoHandler extends MappingHandler {  
    /**
     * This is the same object given to the superclass, and handle casts it to AuthService on each
     * request.
     */
    private Object service;
    public GetDeviceInfoHandler(Object service, Mapping mapping, Addition addition, boolean hasMultipartAnno) {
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

        String details=null;
        try {  
                 // The result comes from getServerConfig; any exception it throws leaves handle,
                 // since the finally block adds no handling.
                 details = ((AuthService)service).getServerConfig();
        }finally {  
            
        }        return new ObjectView(true, details);  
    }  
  
}
