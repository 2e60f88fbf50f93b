/*
 * Connects the AndServer route for deleting a passtime to PersonApiController.deletePasstime. The
 * request must carry the parameters pass and personId. If either is missing or empty, a
 * ParamMissingException is thrown before the controller runs. The controller's result is returned
 * inside an ObjectView with its flag set to true.
 */
package com.lantedor.android.tdxface.web.controller;

import com.yanzhenjie.andserver.http.HttpContext;
import com.yanzhenjie.andserver.error.ParamMissingException;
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

public final class PasstimeDeleteHandler extends MappingHandler {

    private Object host;

    /**
     * The host is stored for handle, which casts it to PersonApiController. Registering this
     * handler with any other host type would make that cast throw ClassCastException on each
     * request.
     */
    public PasstimeDeleteHandler(Object host, Mapping mapping, Addition addition, boolean hasParam) {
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
        // A missing parameter and an empty one are both rejected here. pass is checked first, so
        // it is the one named when both parameters are absent.
        if (StringUtils.isEmpty(pass)) throw new ParamMissingException("pass");

        String personId = request.getParameter("personId");
        if (StringUtils.isEmpty(personId)) throw new ParamMissingException("personId");

        try {
            // personId is passed as received; checking its format is left to deletePasstime. The
            // result of that call becomes the response value unchanged.
            return new ObjectView(true, ((PersonApiController) host).deletePasstime(pass, personId));
        } catch (Throwable e) {
            throw e;
        }
    }

}
