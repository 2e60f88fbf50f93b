/*
 * Builds the JSON envelope for replies. Each result ends as an HttpResult made from a boolean, a
 * code and a message, with optional data attached. It is serialized with JsonUtils and logged
 * under the "HttpResultUtils" tag before the string is returned.
 */
package com.lantedor.android.tdxface.web.support;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.JsonUtils;

public final class HttpResultUtils {

    /**
     * Both ResultCode overloads route through errorJsonWithData and take the code and message from
     * the enum value.
     */
    public static String toJson(ResultCode resultCode) {
        return toJsonWithData(resultCode, null);
    }

    public static String toJsonWithData(ResultCode resultCode, Object data) {
        return errorJsonWithData(resultCode.getCode(), resultCode.getMessage(), data);
    }


    /**
     * This is the only path that passes true, paired with SUCCESS's "000" code and "success"
     * message.
     */
    public static String successJson(Object data) {
        HttpResult result = new HttpResult(true, ResultCode.SUCCESS.getCode(), ResultCode.SUCCESS.getMessage());
        result.setData(data);
        String resultJson = JsonUtils.toJson(result);
        Logger.withTag("HttpResultUtils").log("resultJson:" + resultJson);
        return resultJson;
    }


    public static String errorJson(String httpCode, String message) {
        return errorJsonWithData(httpCode, message, null);
    }

    public static String errorJsonWithData(String httpCode, String message, Object data) {
        HttpResult result = new HttpResult(false, httpCode, message);
        result.setData(data);
        String resultJson = JsonUtils.toJson(result);
        Logger.withTag("HttpResultUtils").log("resultJson:" + resultJson);
        return resultJson;
    }


}
