/*
 * Reads a paged, time-filtered query for one person's records and calls
 * OtherApiController.findICRecords. Parameters are checked in a fixed order, pass, personId,
 * length, index, so the first failing one is the error reported. length and index must be present
 * and parse as int, while startTime and endTime are optional and become "". Missing values throw
 * ParamMissingException, and numbers that do not parse throw ParamValidateException wrapping the
 * parse error.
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

/**
 * 读取人员记录的分页及时间参数并交给 {@link OtherApiController} 处理
 */
public final class PersonRecordHandler extends MappingHandler {
    private Object target;

    public PersonRecordHandler(Object target, Mapping mapping, Addition addition, boolean debug) {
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
        String personId;
        personId = request.getParameter("personId");
        if(StringUtils.isEmpty(personId)){
            throw new ParamMissingException("personId");
        }
        int length;
        String strLength;
        strLength = request.getParameter("length");
        if(StringUtils.isEmpty(strLength)){
            throw new ParamMissingException("length");
        }
        try {
            // "20" gives 20. "20a", or a value outside the int range such as "3000000000", throws
            // NumberFormatException, which becomes ParamValidateException. Negative values such as
            // "-1" parse and are passed on without a range check here.
            length = Integer.parseInt(strLength);
        } catch(Throwable e1) {
            throw new ParamValidateException(e1);
        }
        int index;
        String strIndex;
        strIndex = request.getParameter("index");
        if(StringUtils.isEmpty(strIndex)){
            throw new ParamMissingException("index");
        }
        try {
            // Same rule as length. Because length is parsed first, a request with both a bad
            // length and a missing index reports the length error.
            index = Integer.parseInt(strIndex);
        } catch(Throwable e) {
            throw new ParamValidateException(e);
        }
        String startTime;
        String strStartTime;
        strStartTime = request.getParameter("startTime");
        // "" rather than null reaches the controller when no start time is sent; endTime below
        // follows the same rule.
        startTime = StringUtils.isEmpty(strStartTime) ? "" : strStartTime;

        String endTime;
        String strEndTime;
        strEndTime = request.getParameter("endTime");
        endTime = StringUtils.isEmpty(strEndTime) ? "" : strEndTime;

        String result;
        try {
            // length and index go to the controller as parsed ints, while the time strings go
            // unparsed.
            result =     ((OtherApiController)target).findICRecords(pass,personId,length,index,startTime,endTime);
        } catch(Throwable e) {
            throw e;
        }
        return new ObjectView(true , result);
    }
}
