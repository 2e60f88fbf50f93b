/*
 * Accepts an uploaded image for the face controller. After the shared request preamble it pulls
 * the file part from a multipart request, requires a non-empty pass parameter, and passes both to
 * FaceApiV2Controller.checkFile. That method's string is returned as the body. Unlike the base64
 * route, the file is looked up before pass.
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
import com.yanzhenjie.andserver.http.multipart.MultipartFile;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;
import com.yanzhenjie.andserver.util.StringUtils;

/**
 * Handles POST /api/v2/face/check_file. It expects a multipart upload with a part named "file"
 * and the parameter pass.
 */
public final class CheckFileHandler extends MappingHandler {
    /**
     * Cast to FaceApiV2Controller only when the request reaches the controller call.
     */
    private Object service;

    public CheckFileHandler(Object service, Mapping mapping, Addition addition, boolean def) {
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
        // A request that is not multipart leaves this null, which later turns into a missing-file
        // error.
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        if (method.allowBody()) {
            request.getBody();
        }
        getPathVariable(path);

        // A plain form POST carrying only pass has no file part, so the caller gets
        // ParamMissingException for file and pass is never checked.
        MultipartFile file_MultipartFile = null;
        if (multipartRequest != null)
            file_MultipartFile = multipartRequest.getFile("file");
        if (file_MultipartFile == null) {
            throw new ParamMissingException("file");
        }

        // A null or empty pass is rejected only after the file part was found.
        String pass_String = request.getParameter("pass");
        if (StringUtils.isEmpty(pass_String)) {
            throw new ParamMissingException("pass");
        }

        String result = null;
        try {
            result = ((FaceApiV2Controller) service).checkFile(pass_String, file_MultipartFile);
        } catch (Throwable throwable) {
            throw throwable;
        }

        // The true flag marks the result string as the response body.
        return new ObjectView(true, result);
    }
}
