/*
 * Gathers the fields for creating an ad from a multipart request and passes them, with the
 * uploaded part named file, to AdvertisingController.createAd. Checks run in the order pass,
 * adType, file, and each throws ParamMissingException when its value is absent. adId and sort are
 * optional and become "" when missing. Only the presence of adType is checked here; its allowed
 * values are enforced by the controller.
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
 * 读取创建广告的参数与上传文件并交给 {@link AdvertisingController#createAd}
 */
public final class AdCreateHandler extends MappingHandler {
    private Object target;

    public AdCreateHandler(Object target, Mapping mapping, Addition addition, boolean debug) {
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
        MultipartRequest multipartRequest = null;
        if(request instanceof MultipartRequest){
            // Kept so the file part can be looked up below; for a non-multipart request it stays
            // null and the request fails as a missing file.
            multipartRequest = (MultipartRequest) request;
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
        String adId;
        String strAdId;
        strAdId = request.getParameter("adId");
        // An empty adId tells the controller to generate a new id.
        adId = StringUtils.isEmpty(strAdId) ? "" : strAdId;

        String adType;
        adType = request.getParameter("adType");
        if(StringUtils.isEmpty(adType)){
            throw new ParamMissingException("adType");
        }

        String sort;
        String strSort;
        strSort = request.getParameter("sort");
        // An empty sort later fails integer parsing in the controller and falls back to 10.
        sort = StringUtils.isEmpty(strSort) ? "" : strSort;

        MultipartFile file = null;
        if(multipartRequest != null){
            file = multipartRequest.getFile("file");
        }
        if(file == null){
            // Thrown both when the request is not multipart and when it has no part called file.
            throw new ParamMissingException("file");
        }

        String result;
        try {
            result =     ((AdvertisingController)target).createAd(pass,adId,adType,sort,file);
        } catch(Throwable e) {
            throw e;
        }
        return new ObjectView(true , result);
    }
}
