/*
 * Collects seven server settings from request parameters and passes them to the service's
 * updateServerConfig. Every parameter is optional, and any that is absent or empty becomes "".
 * None is parsed or range-checked here, so port and interval values reach the service as raw
 * strings. The service is cast to AuthService on each request, and the returned string is wrapped
 * in an ObjectView flagged true.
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
import com.yanzhenjie.andserver.util.StringUtils;

public final class SetServerConfigHandler extends MappingHandler {  
    /**
     * This is the same object given to the superclass, and handle casts it to AuthService per
     * request.
     */
    private Object service;
    public SetServerConfigHandler(Object service, Mapping mapping, Addition addition, boolean hasMultipartAnno) {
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
        // The "" default means updateServerConfig never receives null; a client that sends only ip
        // gets "" for the other six values.
        String ip = request.getParameter("ip");  
        if (StringUtils.isEmpty(ip)){  
            ip = "";
        }
        // port stays a string, so "8080" is passed as "8080" and a non-numeric value such as "abc"
        // is not rejected here.
        String port = request.getParameter("port");  
        if (StringUtils.isEmpty(port)){  
            port = "";
        }
        // secret follows the same rule: an absent or empty value is sent on as "".
        String secret = request.getParameter("secret");  
        if (StringUtils.isEmpty(secret)){  
            secret = "";
        }
        String protocol = request.getParameter("protocol");  
        if (StringUtils.isEmpty(protocol)){  
            protocol = "";
        }
        // The three interval values are not converted, so "60" reaches the service as the string
        // "60" and "" stands for a value that was not supplied.
        String deviceConfigSyncInterval = request.getParameter("deviceConfigSyncInterval");  
        if (StringUtils.isEmpty(deviceConfigSyncInterval)){  
            deviceConfigSyncInterval = "";
        }
        String personSyncInterval = request.getParameter("personSyncInterval");  
        if (StringUtils.isEmpty(personSyncInterval)){  
            personSyncInterval = "";
        }
        String personDelInterval = request.getParameter("personDelInterval");  
        if (StringUtils.isEmpty(personDelInterval)){  
            personDelInterval = "";
        }
       

        String details=null;
        try {  
                 // Arguments go in this fixed order: ip, port, secret, protocol, then the three
                 // intervals; any exception from the call leaves handle unchanged.
                 details = ((AuthService)service).updateServerConfig(ip,port,secret,protocol,deviceConfigSyncInterval,personSyncInterval,personDelInterval);
        }finally {  
            
        }        return new ObjectView(true, details);  
    }  
  
}
