/*
 * Looks up one person by id and returns their details. The message is parsed to a map and a
 * PERSON_FIND_RESP response is prepared with the request's seqId. After verifySign passes, the id
 * in data is resolved through PersonCache.getByPersonId. The found PersonInfo is copied field by
 * field into a PersonDto, which is set as the response data and sent by writeResult with SUCCESS.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.web.dto.PersonDto;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

public class PersonFindHandler extends BaseHandler {
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);

        final BaseJsonResponse response = this.createResponse(CommandType.PERSON_FIND_RESP,
                (String) map.get("seqId"));

        try {
            // 签名验证，
            if (!this.verifySign(map)) {
                return this.writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            // 用户是否正确
            String personId = (String) map.get("data");
            // A null or empty id gets BAD_REQUEST without a message.
            if (StringUtils2.isEmpty(personId)) {
                return this.writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            PersonInfo info = PersonCache.getInstance().getByPersonId(personId);
            // An unknown id is also reported under the BAD_REQUEST code, but with a message saying
            // the person does not exist.
            if (null == info) {
                return this.writeCodeMessage(msg, response, ResultCode.BAD_REQUEST.getCode(), "该人员不存在");
            }

            // The DTO renames two fields: personId becomes id and idCard becomes idcardNum; the
            // expiry and creation times are passed through unchanged.
            final PersonDto person = new PersonDto();
            person.setId(info.getPersonId());
            person.setName(info.getName());
            person.setIdcardNum(info.getIdCard());
            person.setExpireTime(info.getExpireTime());
            person.setCreateTime(info.getCreateTime());

            // The data set here only reaches the client on the success path, where writeResult
            // below sends it.
            response.setData(person);

        } catch (Exception e) {
            e.printStackTrace();
            return this.writeError(msg, response, e);
        }
        return this.writeResult(msg, response, ResultCode.SUCCESS);
    }
}
