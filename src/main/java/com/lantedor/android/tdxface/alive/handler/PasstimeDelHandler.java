/*
 * Deletes every pass-time window stored for one person, whose id is the data string of a signed
 * command. An empty id gets BAD_REQUEST, and the PASSTIME_DEL_RESP carries no data.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

/**
 * 请求示例：
 * <pre>
 * {
 *      "seqId": 12,
 *      "sign": "123",
 *      "data": "personId"
 * }
 * </pre>
 */
public class PasstimeDelHandler extends BaseHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {

        Map<String, Object> requestMap = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.PASSTIME_DEL_RESP, (String) requestMap.get("seqId"));
        try {

            if (!verifySign(requestMap)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            String personId = (String) requestMap.get("data");
            // The id goes to deletePasstimes as a single value; unlike person deletion, there is
            // no comma splitting and no "-1" wildcard here.
            if (StringUtils2.isEmpty(personId)) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            // PasstimeAddHandler makes the same call before saving new windows, so sending this
            // command alone leaves the person with no stored windows.
            PersonCache.getInstance().deletePasstimes(personId);

        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }

        return writeResult(msg, response, ResultCode.SUCCESS);
    }

}
