/*
 * Checks whether an image contains a face usable for recognition. The image arrives either as a
 * multipart file or as a Base64 string. Both methods authenticate with checkCode, decode the input
 * into a Bitmap with BitmapUtils, and pass it to the FaceSdkHolder singleton's checkBitmap. That
 * call returns a Pair of a pass flag and a reason. Decode failures, rejected faces and exceptions
 * inside the try blocks are all reported with the FACE_CHECK_FAILED code; a successful check
 * returns success with no data.
 */
package com.lantedor.android.tdxface.web.api;

import android.graphics.Bitmap;
import android.util.Pair;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.BitmapUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.face2.FaceSdkHolder;
import com.lantedor.android.tdxface.web.controller.ApiAuthBase;
import com.lantedor.android.tdxface.web.support.HttpResultUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;

public class FaceApiV2Controller extends ApiAuthBase {

    /**
     * 检测指定图片人脸是否可以用来识别
     *
     * @param code          通信密码
     * @param multipartFile 文件插入
     * @return OK
     */
    public String checkFile(String code, MultipartFile multipartFile) {
        // Authentication and the empty-file test sit outside the try, so exceptions from them are
        // not turned into FACE_CHECK_FAILED replies.
        String authResult = checkCode(code);
        if (StringUtils2.isNotEmpty(authResult)) {
            return authResult;
        }
        if (multipartFile.isEmpty()) {
            return HttpResultUtils.toJsonWithData(ResultCode.BAD_REQUEST, "文件不能为空");
        }

        Logger.withTag("FaceApiV2Controller").debug("file size -> " + multipartFile.getSize());

        try {
            // 二进制转bitmap
            Bitmap bitmap = BitmapUtils.decodeStream(multipartFile.getStream());

            // A null bitmap means the bytes did not decode as an image. It is reported under
            // FACE_CHECK_FAILED with a fixed message.
            if (bitmap == null) {
                return HttpResultUtils.errorJson(ResultCode.FACE_CHECK_FAILED.getCode(), "转换bitmap失败");
            }

            // 人脸过滤
            Pair<Boolean, String> check = FaceSdkHolder.getInstance().checkBitmap(bitmap);
            // A false check.first means the SDK rejected the face, and check.second becomes the
            // error message sent back.
            if (!check.first) {
                return HttpResultUtils.errorJson(ResultCode.FACE_CHECK_FAILED.getCode(), check.second);
            }
        } catch (Exception e) {
            Logger.withTag("FaceApiV2Controller").errorException(e, "face check_file error");
            return HttpResultUtils.errorJson(ResultCode.FACE_CHECK_FAILED.getCode(), e.getMessage());
        }

        return HttpResultUtils.successJson(null);
    }

    public String checkBase64(String code, String base64) {
        try {
            // Unlike checkFile, authentication runs inside the try here, so an exception from
            // checkCode is also reported as FACE_CHECK_FAILED.
            String authResult = checkCode(code);
            if (StringUtils2.isNotEmpty(authResult)) {
                return authResult;
            }

            // An empty string gets BAD_REQUEST, while non-empty text that fails to decode falls to
            // the null-bitmap branch below.
            if (StringUtils2.isEmpty(base64)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }

            // base64转bitmap
            Bitmap bitmap = BitmapUtils.decodeBase64(base64);

            if (bitmap == null) {
                return HttpResultUtils.errorJson(ResultCode.FACE_CHECK_FAILED.getCode(), "转换bitmap失败");
            }

            // 人脸过滤
            Pair<Boolean, String> check = FaceSdkHolder.getInstance().checkBitmap(bitmap);
            // Same rule as in checkFile: the SDK's reason string becomes the error message.
            if (!check.first) {
                return HttpResultUtils.errorJson(ResultCode.FACE_CHECK_FAILED.getCode(), check.second);
            }
        } catch (Exception e) {
            Logger.withTag("FaceApiV2Controller").errorException(e, "face check_base64 error");
            return HttpResultUtils.errorJson(ResultCode.FACE_CHECK_FAILED.getCode(), e.getMessage());
        }

        return HttpResultUtils.successJson(null);
    }
}
