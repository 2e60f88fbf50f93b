/*
 * Connects the AndServer route for paged person queries to PersonApiController.findPersonsByPage.
 * The parameters pass, personId, length and index must all be non-empty, and they are checked in
 * that order, so the first absent one is the one reported. length and index must also parse as int
 * values. The controller's result is returned inside an ObjectView with its flag set to true.
 */
package com.lantedor.android.tdxface.web.controller;

import com.yanzhenjie.andserver.http.HttpContext;
import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.error.ParamValidateException;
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

public final class PersonFindByPageHandler extends MappingHandler {

    private Object host;

    /**
     * Stores the host for handle, which casts it to PersonApiController, so the adapter must
     * register this handler with that type.
     */
    public PersonFindByPageHandler(Object host, Mapping mapping, Addition addition, boolean hasParam) {
        super(host, mapping, addition, hasParam);
        this.host = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        request.getAttribute(HttpContext.ANDROID_CONTEXT);
        String mappingPath = request.getPath();
        HttpMethod requestMethod = request.getMethod();

        if (request instanceof MultipartRequest) {
            MultipartRequest multipartRequest = (MultipartRequest) request;
        }

        if (requestMethod.allowBody()) {
            request.getBody();
        }
        getPathVariable(mappingPath);

        String pass = request.getParameter("pass");
        if (StringUtils.isEmpty(pass)) throw new ParamMissingException("pass");

        String personId = request.getParameter("personId");
        if (StringUtils.isEmpty(personId)) throw new ParamMissingException("personId");

        String length = request.getParameter("length");
        if (StringUtils.isEmpty(length)) throw new ParamMissingException("length");
        int lengthParam;
        try {
            // Integer.parseInt rejects text such as "ten", "2.5" or "3000000000", which exceeds
            // the int range. The resulting exception is wrapped in ParamValidateException. Values
            // such as "0" or "-1" parse successfully and are not range-checked here.
            lengthParam = Integer.parseInt(length);
        } catch (Throwable e) {
            throw new ParamValidateException(e);
        }

        String index = request.getParameter("index");
        if (StringUtils.isEmpty(index)) throw new ParamMissingException("index");
        int indexParam;
        try {
            // Parsed the same way as length: any parse failure becomes a ParamValidateException
            // before the controller is called.
            indexParam = Integer.parseInt(index);
        } catch (Throwable e) {
            throw new ParamValidateException(e);
        }

        try {
            // The argument order is pass, personId, length, index, so length goes before index
            // even though index is read last.
            return new ObjectView(true, ((PersonApiController) host).findPersonsByPage(pass, personId, lengthParam, indexParam));
        } catch (Throwable e) {
            throw e;
        }
    }

}
