/*
 * Turns one mapped HTTP request into a call to FaceController.createByBase64. It reads pass,
 * personId, faceId, imgBase64 and isEasyWay as request parameters and rejects the request when any
 * of the three required ones is null or empty. It fills defaults for the two optional ones and
 * returns the controller's string as the response. The controller instance arrives through the
 * constructor and is reused for every later request.
 */
package com.lantedor.android.tdxface.web.controller;

import android.content.Context;

import com.yanzhenjie.andserver.http.HttpContext;
import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.error.ParamValidateException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;
import com.yanzhenjie.andserver.util.StringUtils;

import java.util.Map;

public final class FaceEnrollWithImageHandler extends MappingHandler {

    /**
     * Holds the object this mapping was built for. handle casts it to FaceController on every
     * call, so an object of another type fails there with a ClassCastException rather than at
     * construction.
     */
    private Object delegate;

    /**
     * The base class receives the mapping details, and the same object is also kept here so handle
     * can call the controller method directly.
     */
    public FaceEnrollWithImageHandler(Object object, Mapping mapping, Addition addition, boolean matchSuffix) {
        super(object, mapping, addition, matchSuffix);
        delegate = object;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        Context context = (Context) request.getAttribute(HttpContext.ANDROID_CONTEXT);

        // path
        String path = request.getPath();

        // method
        HttpMethod method = request.getMethod();

        // body converter.
        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter converter = attribute != null && attribute instanceof MessageConverter ? (MessageConverter)attribute : null;

        // (multipart/form-data or application/x-www-form-urlencoded)
        MultipartRequest multipartRequest = request instanceof MultipartRequest ? (MultipartRequest)request : null;

        // body
        RequestBody body = method.allowBody() ? request.getBody() : null;

        // path variable
        Map<String, String> pathVariable = getPathVariable(path);

        // parameter.
        String pass = request.getParameter("pass");
        // Required parameters are checked one at a time in this order. A request lacking both pass
        // and personId is therefore rejected naming pass only.
        if (StringUtils.isEmpty(pass)) {
            throw new ParamMissingException("pass");
        }

        String personId = request.getParameter("personId");
        if (StringUtils.isEmpty(personId)) {
            throw new ParamMissingException("personId");
        }

        // faceId is optional: a null or empty value becomes an empty string, so the controller
        // never receives null for it.
        String faceId = request.getParameter("faceId");
        if (StringUtils.isEmpty(faceId)) {
            faceId = "";
        }

        String imgBase64 = request.getParameter("imgBase64");
        if (StringUtils.isEmpty(imgBase64)) {
            throw new ParamMissingException("imgBase64");
        }

        // A missing isEasyWay becomes the empty string, which parses to false below.
        String isEasyWay = request.getParameter("isEasyWay");
        if (StringUtils.isEmpty(isEasyWay)) {
            isEasyWay = "";
        }

        boolean isEasyWayReal;
        try {
            // parseBoolean yields true only for "true" in any letter case. For example, "TRUE"
            // gives true, while "yes", "1" or the empty default give false.
            isEasyWayReal = Boolean.parseBoolean(isEasyWay);
        } catch (Throwable e) {
            throw new ParamValidateException(e);
        }

        // call method
        String returnValue;
        try {
            // Any exception from the controller is rethrown unchanged, so the framework's error
            // handling decides the response for it.
            returnValue = ((FaceController)this.delegate).createByBase64(pass, personId, faceId, imgBase64, isEasyWayReal);
        } catch (Throwable e) {
            throw e;
        }

        // response value.
        return new ObjectView(true, returnValue);
    }
}
