/*
 * Parses the parameters of a face-enrolment-by-URL request, passes them to
 * FaceController.createByUrl, and returns the JSON string it produces inside an ObjectView. The
 * required parameters pass, personId and imgUrl are checked here first, so an empty one raises
 * ParamMissingException before the controller runs. faceId and isEasyWay are optional and fall
 * back to defaults. The controller arrives as the constructor's target from FaceRouter and is cast
 * to FaceController on each call.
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

/**
 * <p>
 * 人脸注册通过Url
 */
public final class CreateByUrlHandler extends MappingHandler {

    /**
     * This is the same object passed to super as the target. handle casts it to FaceController, so
     * registering this handler with a target of any other type fails with ClassCastException on
     * the first request.
     */
    private Object mController;

    public CreateByUrlHandler(Object target, Mapping mapping, Addition addition, boolean checked) {
        super(target, mapping, addition, checked);
        mController = target;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) {
        Context context = (Context) request.getAttribute(HttpContext.ANDROID_CONTEXT);
        String mRequestPath = request.getPath();
        HttpMethod mRequestMethod = request.getMethod();

        MessageConverter mConverter = null;
        Object converter = request.getAttribute("http.message.converter");
        if (converter != null && converter instanceof MessageConverter) {
            mConverter = ((MessageConverter) converter);
        }

        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = ((MultipartRequest) request);
        }

        RequestBody body = null;
        if (mRequestMethod.allowBody())
            body = request.getBody();

        Map<String, String> variableTemplate = getPathVariable(mRequestPath);

        // pass
        String pass = request.getParameter("pass");

        // StringUtils.isEmpty treats null and "" alike, so a missing parameter and an empty value
        // such as pass= both raise ParamMissingException.
        if (StringUtils.isEmpty(pass)) {
            throw new ParamMissingException("pass");
        }

        // personId
        String personId = request.getParameter("personId");

        if (StringUtils.isEmpty(personId)) {
            throw new ParamMissingException("personId");
        }

        // faceId
        String faceId = "";
        // faceId stays "" when it is absent or empty; createByUrl treats a blank faceId as a
        // request to generate a new id.
        Object faceIdObject = request.getParameter("faceId");
        if (!StringUtils.isEmpty((String) faceIdObject)) {
            faceId = ((String) faceIdObject);
        }

        // imgUrl
        String imgUrl = request.getParameter("imgUrl");

        if (StringUtils.isEmpty(imgUrl)) {
            throw new ParamMissingException("imgUrl");
        }

        // isEasyWay
        boolean isEasyWay = false;
        Object isEasyWayObject = request.getParameter("isEasyWay");
        // Boolean.parseBoolean ignores case and returns true only for "true": "TRUE" gives true,
        // while "yes" or "1" give false.
        if (!StringUtils.isEmpty((String) isEasyWayObject)) {
            try {
                isEasyWay = Boolean.parseBoolean(((String) isEasyWayObject));
            } catch (Throwable e) {
                throw new ParamValidateException(e);
            }
        }

        Object result = null;

        try {

            // The controller reports business failures such as a bad pass, a full person or an
            // undecodable image as JSON text in its return value rather than by throwing. Runtime
            // exceptions other than IOException are not caught inside createByUrl and propagate
            // out of handle.
            result = ((FaceController) mController).createByUrl(pass, personId, faceId, imgUrl, isEasyWay);

        } catch (Throwable throwable) {
            throw throwable;
        }

        return new ObjectView(true, result);

    }

}
