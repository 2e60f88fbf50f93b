/*
 * Serves one HTTP endpoint that accepts an uploaded file part named file plus a pass parameter and
 * passes both to uploadFace on the OtherApiController held as target. The file is reachable only
 * when the framework delivered the request as a MultipartRequest. A missing file or empty pass
 * ends the request with ParamMissingException. The controller's string result is returned in an
 * ObjectView.
 */
package com.lantedor.android.tdxface.web.controller;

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

public final class UploadFileHandler extends MappingHandler {

    /**
     * Controller instance shared with the superclass; cast to OtherApiController inside handle, so
     * a mismatched type fails when a request arrives.
     */
    private Object target;

    public UploadFileHandler(Object target, Mapping mapping, Addition addition, boolean onlyPlain) {
        super(target, mapping, addition, onlyPlain);
        this.target = target;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        request.getAttribute(HttpContext.ANDROID_CONTEXT);
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = null;
        if (attribute != null && attribute instanceof MessageConverter) {
            messageConverter = (MessageConverter)attribute;
        }
        // Only a multipart request can carry file parts; for a plain form or query request this
        // stays null.
        MultipartRequest multipartRequest = null;
        if (request instanceof com.yanzhenjie.andserver.http.multipart.MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }

        if (method.allowBody()) {
            request.getBody();
        }

        getPathVariable(path);

        // file is checked before pass, so a non-multipart request, or a multipart one without a
        // part named file, is reported as missing file even when pass is also absent.
        MultipartFile file = null;
        if(multipartRequest!=null)
        {    
        	file = multipartRequest.getFile("file");
        }
        if(file==null)
        {
            throw new ParamMissingException("file");
        }
        String pass = request.getParameter("pass");
        // A zero-length or unsent pass is rejected only after the file check succeeds.
        if (StringUtils.isEmpty(pass)) {
            throw new ParamMissingException("pass");
        }
        String result;
		try {
			// Exceptions from uploadFace propagate unchanged to the framework.
			result = ((OtherApiController)target).uploadFace(pass, file);
		} catch (Throwable e) {
			throw e;
		}
        return new ObjectView(true,result);
    }
}
