/*
 * Binds the person-find route to PersonApi.findPersons. Following the same preamble as the other
 * handlers, it requires the form parameters pass and ids, the latter a JSON array of person id
 * strings, and forwards both unchanged. Whatever JSON string PersonApi returns, including its own
 * error results, goes back as the body through ObjectView.
 */
package com.lantedor.android.tdxface.web.api;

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

public final class FindPersonHandler extends MappingHandler {
    /**
     * Cast to PersonApi at the call below, so the adapter must supply that type.
     */
    private Object service;

    public FindPersonHandler(Object service, Mapping mapping, Addition addition, boolean def) {
        super(service, mapping, addition, def);
        this.service = service;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        request.getAttribute(HttpContext.ANDROID_CONTEXT);
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object object = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = null;
        if (object != null && object instanceof MessageConverter) {
            messageConverter = (MessageConverter) object;
        }
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        if (method.allowBody()) {
            request.getBody();
        }
        getPathVariable(path);

        // pass is checked before ids, so a request missing both reports pass.
        String pass_String = request.getParameter("pass");
        if (StringUtils.isEmpty(pass_String)) {
            throw new ParamMissingException("pass");
        }

        // An empty array such as [] passes this presence check and is rejected later by
        // findPersons with a bad-request result.
        String ids_String = request.getParameter("ids");
        if (StringUtils.isEmpty(ids_String)) {
            throw new ParamMissingException("ids");
        }

        String result = null;
        try {
            result = ((PersonApi) service).findPersons(pass_String, ids_String);
        } catch (Throwable throwable) {
            throw throwable;
        }

        // The true flag marks the result as the body.
        return new ObjectView(true, result);
    }
}
