/*
 * Deletes the people named in a signed command's data string. The value "-1" removes everyone
 * returned by PersonCache.loadAll; any other string is split on commas, and each id is deleted in
 * turn. Both paths then post EvtPersonNum and EvtFeatureNum events before a SUCCESS reply.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.event.EvtFeatureNum;
import com.lantedor.android.tdxface.event.EvtPersonNum;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 请求示例：
 * <pre>
 * {
 *      "seqId": 12,
 *      "sign": "123",
 *      "data": "personId" # personId=-1表示删除所有
 * }
 * </pre>
 */
public class PersonDelHandler extends BaseHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {

        Map<String, Object> requestMap = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.PERSON_DEL_RESP, (String) requestMap.get("seqId"));
        try {

            if (!verifySign(requestMap)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            String personId = (String) requestMap.get("data");
            if (StringUtils2.isEmpty(personId)) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            // 如果-1：表示删除所有
            if ("-1".equals(personId)) {
                // Deleting everyone is done one person at a time with deletePerson. A null or
                // empty list deletes nothing, yet the request still reaches the events and the
                // SUCCESS reply.
                List<PersonInfo> personInfos = PersonCache.getInstance().loadAll();
                if (personInfos != null && personInfos.size() > 0) {
                    for (PersonInfo pi : personInfos) {
                        PersonCache.getInstance().deletePerson(pi.getPersonId());
                    }
                }

            } else {
                // "a,b" deletes a and then b, and a single id without commas becomes a one-element
                // list. A string made only of commas splits into no ids and gets BAD_REQUEST.
                String[] personIds = personId.split(",");
                if (personIds.length < 1) {
                    return writeResult(msg, response, ResultCode.BAD_REQUEST);
                }
                for (String pid : personIds) {
                    PersonCache.getInstance().deletePerson(pid);
                }
            }

            // Both counts are announced after either path, including a "-1" request on an empty
            // store.
            EventBus.getDefault().post(new EvtPersonNum(0L));
            EventBus.getDefault().post(new EvtFeatureNum(0L));

        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }

        return writeResult(msg, response, ResultCode.SUCCESS);

    }

}
