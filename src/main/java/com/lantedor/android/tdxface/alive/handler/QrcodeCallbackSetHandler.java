/*
 * Stores a callback URL for QR code handling. The parsed request must pass verifySign. Its data
 * field, a URL string, is checked and saved through DeviceUtils.saveQrcodeCallbackUrl, and the
 * saved URL is echoed back as response data under QRCODE_CALLBACK_SET_RESP.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.InputValidator;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

public class QrcodeCallbackSetHandler extends BaseHandler {
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);

        final BaseJsonResponse response = this.createResponse(CommandType.QRCODE_CALLBACK_SET_RESP,
                (String) map.get("seqId"));
        try {
            // 签名验证
            if (!this.verifySign(map)) {
                return this.writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            String url = (String) map.get("data");

            // Empty strings and anything InputValidator.isUrl rejects get BAD_REQUEST and nothing
            // is saved. The emptiness check runs first, so isUrl never receives null.
            if (StringUtils2.isEmpty(url) || !InputValidator.isUrl(url)) {
                return this.writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            DeviceUtils.saveQrcodeCallbackUrl(url);

            // This is set only after the save call returns, so an echoed URL means that call
            // completed without throwing.
            response.setData(url);

        } catch (Exception e) {
            e.printStackTrace();
            return this.writeError(msg, response, e);
        }
        return this.writeResult(msg, response, ResultCode.SUCCESS);
    }
}
