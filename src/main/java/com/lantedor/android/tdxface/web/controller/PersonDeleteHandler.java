/*
 * Connects the AndServer route for deleting persons to PersonApiController.deletePersons. The
 * parameters pass and id must both be non-empty, or a ParamMissingException is thrown before the
 * controller runs. id is passed on as a single string, and the controller decides how to interpret
 * it. The controller's result is returned inside an ObjectView with its flag set to true.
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

public final class PersonDeleteHandler extends MappingHandler {

    private Object host;

    /**
     * Stores the host for handle, which casts it to PersonApiController, so the adapter must
     * register this handler with that type.
     */
    public PersonDeleteHandler(Object host, Mapping mapping, Addition addition, boolean hasParam) {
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
        // A missing parameter and an empty one are both rejected. pass is checked before id, so
        // pass is the one named when both are absent.
        if (StringUtils.isEmpty(pass)) throw new ParamMissingException("pass");

        String id = request.getParameter("id");
        if (StringUtils.isEmpty(id)) throw new ParamMissingException("id");

        try {
            // The result of deletePersons is passed through unchanged as the response value.
            return new ObjectView(true, ((PersonApiController) host).deletePersons(pass, id));
        } catch (Throwable e) {
            throw e;
        }
    }

}
