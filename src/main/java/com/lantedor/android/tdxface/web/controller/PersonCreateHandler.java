/*
 * Connects the AndServer route for creating a person to PersonApiController.createPerson. The
 * parameters pass and person must both be non-empty, or a ParamMissingException is thrown before
 * the controller runs. The person parameter is passed on as a raw string, so the controller parses
 * it. The controller's result is wrapped in an ObjectView with its flag set to true.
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

public final class PersonCreateHandler extends MappingHandler {

    private Object host;

    /**
     * Stores the host for handle, which casts it to PersonApiController, so the adapter must
     * register this handler with that type.
     */
    public PersonCreateHandler(Object host, Mapping mapping, Addition addition, boolean hasParam) {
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
        // A missing parameter and an empty one are both rejected. pass is checked before person,
        // so pass is the one named when both are absent.
        if (StringUtils.isEmpty(pass)) throw new ParamMissingException("pass");

        String person = request.getParameter("person");
        if (StringUtils.isEmpty(person)) throw new ParamMissingException("person");

        try {
            // The controller result, including any error JSON it builds for a bad pass or person,
            // becomes the response value unchanged.
            return new ObjectView(true, ((PersonApiController) host).createPerson(pass, person));
        } catch (Throwable e) {
            throw e;
        }
    }

}
