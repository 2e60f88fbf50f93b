/*
 * Serves a paged, time-bounded record query and passes everything to the controller's
 * newFindRecords. It reads eight request parameters, requires each to be non-empty, and converts
 * length, index, model and order to int. Validation stops at the first problem, in the order the
 * parameters are read. ParamMissingException names an absent parameter, and ParamValidateException
 * wraps a failed number conversion. The controller's return value becomes the response body.
 */
package com.lantedor.android.tdxface.web.controller;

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
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;
import com.yanzhenjie.andserver.util.StringUtils;

public final class ExtendedQueryHandler extends MappingHandler {
    /**
     * The controller given at construction. It is cast to OtherApiController on each call to
     * handle.
     */
    private Object service;

    public ExtendedQueryHandler(Object controller, Mapping mapping, Addition addition, boolean supportReturn) {
        super(controller, mapping, addition, supportReturn);
        service = controller;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        request.getAttribute(HttpContext.ANDROID_CONTEXT);
        String mRequestPath = request.getPath();
        HttpMethod mRequestMethod = request.getMethod();

        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = null;
        if (attribute != null && attribute instanceof MessageConverter) {
            messageConverter = (MessageConverter) attribute;
        }
        MultipartRequest mMultipartRequest = null;
        if (request instanceof MultipartRequest) {
            mMultipartRequest = (MultipartRequest) request;
        }
        if (mRequestMethod.allowBody()) {
            request.getBody();
        }
        getPathVariable(mRequestPath);
        // Only presence is checked here; the handler itself never compares pass with anything.
        String pass = request.getParameter("pass");
        if (StringUtils.isEmpty(pass))
            throw new ParamMissingException("pass");
        String personId = request.getParameter("personId");
        if (StringUtils.isEmpty(personId))
            throw new ParamMissingException("personId");
        String length = request.getParameter("length");
        if (StringUtils.isEmpty(length))
            throw new ParamMissingException("length");
        int lengthValue;
        try {
            // The parse is decimal: "20" gives 20, while "20 " or "abc" throw
            // NumberFormatException, which is rewrapped as ParamValidateException. Negative values
            // such as "-1" pass through unchecked.
            lengthValue = Integer.parseInt(length);
        } catch (Throwable e) {
            throw new ParamValidateException(e);
        }
        String index = request.getParameter("index");
        if (StringUtils.isEmpty(index))
            throw new ParamMissingException("index");
        int indexValue;
        try {
            // Uses the same conversion as length. Nothing checks the range of index or how it
            // relates to length before the call.
            indexValue = Integer.parseInt(index);
        } catch (Throwable e) {
            throw new ParamValidateException(e);
        }
        // Both time strings are passed on as raw text with no format check.
        String startTime = request.getParameter("startTime");
        if (StringUtils.isEmpty(startTime))
            throw new ParamMissingException("startTime");
        String endTime = request.getParameter("endTime");
        if (StringUtils.isEmpty(endTime))
            throw new ParamMissingException("endTime");
        String model = request.getParameter("model");
        if (StringUtils.isEmpty(model))
            throw new ParamMissingException("model");
        int modelValue;
        try {
            modelValue = Integer.parseInt(model);
        } catch (Throwable e) {
            throw new ParamValidateException(e);
        }
        String order = request.getParameter("order");
        if (StringUtils.isEmpty(order))
            order = "";
        int orderValue;
        // Any string that Integer.parseInt rejects here ends the request with
        // ParamValidateException.
        try {
            orderValue = Integer.parseInt(order);
        } catch (Throwable e) {
            throw new ParamValidateException(e);
        }
        try {
            // Arguments are positional. Swapping lengthValue and indexValue here would still
            // compile, because both are int.
            Object result = ((OtherApiController)service).newFindRecords(pass, personId, lengthValue, indexValue, startTime, endTime, modelValue, orderValue);
            return new ObjectView(true, result);
        } catch (Throwable e) {
            throw e;
        }
    }
}
