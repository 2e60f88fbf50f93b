/*
 * Handles the command that blanks the device's stored callback URLs once the request signature is
 * checked. The reply echoes the request's seqId under the clear-response type. A bad signature
 * yields UNAUTHORIZED, and any exception is answered through writeError.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

public class ClearCallbackUrlsHandler extends BaseHandler {
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.CALLBACK_URL_CLEAR_RESP,
                (String) map.get("seqId"));
        try {
            if (!verifySign(map)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }
            // Reads the saved server config, sets the heartbeat, identify, image-registration and
            // QR-code callback URLs to empty strings, and saves it back; other fields keep their
            // values.
            ServerConfig serverConfig = DeviceUtils.getServerConfig();
            serverConfig.setHeartbeatUrl("");
            serverConfig.setIdentifyCallbackUrl("");
            serverConfig.setImgRegUrl("");
            serverConfig.setQrcodeCallbackUrl("");
            DeviceUtils.saveServerConfig(serverConfig);
        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }
        return writeResult(msg, response, ResultCode.SUCCESS);
    }
}
