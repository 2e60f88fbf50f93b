/*
 * Handles a request that sets an expiry time on one person held in PersonCache. The JSON text is
 * parsed to a map, and a PERSON_EXPIRE_TIME_ADD_RESP response is built with the request's seqId.
 * The map must then pass verifySign. Its data field is bound to PersonExpireTimeDto, validated,
 * and its expireTime parsed before the cache is updated. Each rejection or caught exception
 * returns early through a BaseHandler write method; otherwise SUCCESS is written.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.web.dto.PersonExpireTimeDto;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.Date;
import java.util.Map;

public class PersonExpireTimeAddHandler extends BaseHandler {
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);

        // Parsing and response creation run before the try, so a message that cannot be parsed
        // throws to the caller instead of producing an error reply.
        final BaseJsonResponse response = this.createResponse(CommandType.PERSON_EXPIRE_TIME_ADD_RESP,
                (String) map.get("seqId"));
        try {
            // 签名验证，
            if (!this.verifySign(map)) {
                return this.writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            // 用户是否正确
            PersonExpireTimeDto param = JsonUtils.fromJson(JsonUtils.toJson(map.get("data")),
                    PersonExpireTimeDto.class);
            // The data value is re-serialised to JSON and bound to the DTO; if binding yields null
            // the reply is BAD_REQUEST with no message.
            if (null == param) {
                return this.writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            String err = param.validator();

            // A non-empty string from validator() is sent back as the message, alongside the
            // BAD_REQUEST code.
            if (StringUtils2.isNotEmpty(err)) {
                return this.writeCodeMessage(msg, response, ResultCode.BAD_REQUEST.getCode(), err);
            }

            Date expireTime = DateUtils.parse(param.getExpireTime());
            // DateUtils.parse gives null for text it cannot read, and that case gets its own fixed
            // message.
            if (null == expireTime) {
                return this.writeCodeMessage(msg, response, ResultCode.BAD_REQUEST.getCode(),
                        "param expireTime format error");
            }

            PersonCache.getInstance().setExpireTime(param.getPersonId(), expireTime);

        } catch (Exception e) {
            // Any exception after the signature check, including a cast or parse failure, becomes
            // an error reply via writeError.
            e.printStackTrace();
            return this.writeError(msg, response, e);
        }
        return this.writeResult(msg, response, ResultCode.SUCCESS);
    }
}
