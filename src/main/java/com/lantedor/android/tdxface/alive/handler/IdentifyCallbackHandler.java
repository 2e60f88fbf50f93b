/*
 * Sets the identify-callback URL from a signed JSON command. The request is parsed and its sign
 * verified, and the data string must be a non-empty URL; it is then saved with
 * DeviceUtils.saveIdentifyCallbackUrl and returned in an IDENTIFY_CALLBACK_SET_RESP.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.InputValidator;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

/**
 * 请求示例：
 * <pre>
 * {
 *      "seqId": 12,
 *      "sign": "123",
 *      "data": "http://192.168.1.168"
 * }
 * </pre>
 */
public class IdentifyCallbackHandler extends BaseHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {

        Map<String, Object> requestMap = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.IDENTIFY_CALLBACK_SET_RESP, (String) requestMap.get("seqId"));
        try {

            if (!verifySign(requestMap)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            String data = (String) requestMap.get("data");
            // Empty or non-URL data ends with BAD_REQUEST before anything is saved, so the
            // previous callback URL stays in place.
            if (StringUtils2.isEmpty(data) || !InputValidator.isUrl(data)) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            // 保存
            DeviceUtils.saveIdentifyCallbackUrl(data);

            response.setData(data);

        } catch (Exception e) {
            e.printStackTrace();
            // An exception thrown while verifying, validating or saving is reported through
            // writeError with the same response instead of leaving the handler.
            return writeError(msg, response, e);
        }

        return writeResult(msg, response, ResultCode.SUCCESS);

    }

}
