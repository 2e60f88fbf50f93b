/*
 * Handles a remote reset request. Once verifySign accepts the parsed message, all caches are
 * cleared synchronously through the tdxface DeviceUtils. runReset is then handed to the
 * ThreadUtils executor, and SUCCESS is written under RESET_RESP.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

public class ResetReqHandler extends BaseHandler {
    /**
     * Uses the core util DeviceUtils, a different class from the tdxface DeviceUtils imported
     * above, to log the handler name.
     */
    private static void runReset() {
        com.lantedor.android.core.util.DeviceUtils.log("ResetReqHandler");
    }

    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);

        final BaseJsonResponse response = this.createResponse(CommandType.RESET_RESP,
                (String) map.get("seqId"));

        try {
            // 签名验证，
            if (!this.verifySign(map)) {
                return this.writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            DeviceUtils.clearAllCaches();

            // The reply is written right after queueing, without waiting for runReset to run.
            ThreadUtils.getExecutor().execute(() -> runReset());

        } catch (Exception e) {
            e.printStackTrace();
            return this.writeError(msg, response, e);
        }
        return this.writeResult(msg, response, ResultCode.SUCCESS);
    }
}
