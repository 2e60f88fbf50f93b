/*
 * Handles a remote reboot request. After verifySign passes, DeviceUtils.reboot from the core util
 * package is called with the handler name, and its boolean result decides between
 * DEVICE_REBOOT_FAILED and SUCCESS. On success, runReboot is queued on the ThreadUtils executor,
 * and the reply is written without waiting for it to run.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.DeviceUtils;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

public class RebootReqHandler extends BaseHandler {
    /**
     * Runs on the executor thread and only logs the handler name through DeviceUtils.log.
     */
    private static void runReboot() {
        DeviceUtils.log("RebootReqHandler");
    }

    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);

        final BaseJsonResponse response = this.createResponse(CommandType.REBOOT_RESP,
                (String) map.get("seqId"));

        try {
            // 签名验证
            if (!this.verifySign(map)) {
                return this.writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            boolean result = DeviceUtils.reboot("RebootReqHandler");

            // A false result returns at once, so runReboot is never scheduled.
            if (!result) {
                return this.writeResult(msg, response, ResultCode.DEVICE_REBOOT_FAILED);
            } else {
                ThreadUtils.getExecutor().execute(() -> runReboot());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return this.writeError(msg, response, e);
        }
        return this.writeResult(msg, response, ResultCode.SUCCESS);
    }
}
