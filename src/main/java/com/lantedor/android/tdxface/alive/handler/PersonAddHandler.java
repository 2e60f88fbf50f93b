/*
 * Adds a person from a signed command. After a free-space check, data is parsed into a PersonDto,
 * validated, and copied into a new PersonInfo stamped with the current time, which is saved
 * through PersonCache. The id returned by the save replaces the one that was sent. The saved
 * PersonInfo is echoed in the response, and an EvtPersonNum event is posted.
 */
package com.lantedor.android.tdxface.alive.handler;

import android.util.Pair;

import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StorageUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.event.EvtPersonNum;
import com.lantedor.android.tdxface.web.dto.PersonDto;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 请求示例：
 * <pre>
 * {
 *      "seqId": 12,
 *      "sign": "123",
 *      "data": {
 *          "id": "",
 *          "name": "",
 *          "expireTime": 0,
 *          "idcardNum": ""
 *      }
 * }
 * </pre>
 */
public class PersonAddHandler extends BaseHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {

        Map<String, Object> requestMap = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.PERSON_ADD_RESP, (String) requestMap.get("seqId"));
        try {

            if (!verifySign(requestMap)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            // This check runs before parsing, so a storage shortage is reported with
            // DEVICE_REMAIN_SPACE_ALARM whatever the request holds.
            if (!StorageUtils.hasEnoughSpace(600)) {
                return writeResult(msg, response, ResultCode.DEVICE_REMAIN_SPACE_ALARM);
            }

            PersonDto personDto = JsonUtils.fromJson(JsonUtils.toJson(requestMap.get("data")), PersonDto.class);

            if (personDto == null) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            // A non-empty message from the validator is returned with the BAD_REQUEST code, and no
            // PersonInfo is created or saved.
            String hasError = personDto.validator();
            if (StringUtils2.isNotEmpty(hasError)) {
                return writeCodeMessage(msg, response, ResultCode.BAD_REQUEST.getCode(), hasError);
            }

            PersonInfo personInfo = new PersonInfo();
            personInfo.setPersonId(personDto.getId());
            personInfo.setName(personDto.getName());
            personInfo.setIdCard(personDto.getIdcardNum());
            personInfo.setExpireTime(personDto.getExpireTime());
            personInfo.setCreateTime(DateUtils.now());

            // 保存
            Pair<Boolean, String> saveResult = PersonCache.getInstance().savePerson(personInfo);
            // savePerson reports success in first and an id in second. On failure the reply is
            // INTERNAL_SERVER_ERROR, and no event is posted.
            if (!saveResult.first) {
                return writeResult(msg, response, ResultCode.INTERNAL_SERVER_ERROR);
            }

            // The caller receives the id from the save, not personDto.getId(), so any id that
            // PersonCache assigns reaches the response.
            personInfo.setPersonId(saveResult.second);
            response.setData(personInfo);

            // The event is posted only after a successful save, and before the SUCCESS reply is
            // written.
            EventBus.getDefault().post(new EvtPersonNum(0L));

        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }

        return writeResult(msg, response, ResultCode.SUCCESS);

    }

}
