/*
 * Handles a request that removes the expiry time of one person in PersonCache. After verifySign
 * accepts the parsed map, the data field is read directly as a person id string and passed to
 * clearExpireTime. The reply carries the request's seqId under PERSON_EXPIRE_TIME_DEL_RESP.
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

public class PersonExpireTimeDelHandler extends BaseHandler {
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);

        final BaseJsonResponse response = this.createResponse(CommandType.PERSON_EXPIRE_TIME_DEL_RESP,
                (String) map.get("seqId"));
        try {
            // 签名验证，
            if (!this.verifySign(map)) {
                return this.writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            // 用户是否正确
            String personId = (String) map.get("data");
            // Null or empty data is rejected here. A non-string data value instead fails the cast
            // above with ClassCastException and is answered by writeError.
            if (StringUtils2.isEmpty(personId)) {
                return this.writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            // No existence check is made here, so the reply is SUCCESS whenever this call returns
            // without throwing.
            PersonCache.getInstance().clearExpireTime(personId);

        } catch (Exception e) {
            e.printStackTrace();
            return this.writeError(msg, response, e);
        }
        return this.writeResult(msg, response, ResultCode.SUCCESS);
    }
}
