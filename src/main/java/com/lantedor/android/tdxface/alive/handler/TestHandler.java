/*
 * Answers a test command with SUCCESS when the request's signature verifies and UNAUTHORIZED
 * otherwise, echoing its seqId under the test-response type; it changes no state.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

public class TestHandler extends BaseHandler {
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.TEST_RESP, (String) map.get("seqId"));

        // Unlike the other handlers there is no try block, so an exception from parsing or
        // verifySign propagates to the caller instead of going through writeError.
        if (!verifySign(map)) {
            return writeResult(msg, response, ResultCode.UNAUTHORIZED);
        }
        return writeResult(msg, response, ResultCode.SUCCESS);
    }
}
