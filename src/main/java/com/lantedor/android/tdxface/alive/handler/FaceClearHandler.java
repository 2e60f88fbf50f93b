/*
 * Deletes every face stored for the person id sent as the plain-string "data" field, after the
 * signature check, and then posts EvtFeatureNum. An empty id yields BAD_REQUEST, and a non-string
 * "data" fails the cast and is answered through writeError.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.event.EvtFeatureNum;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 清空人员对应人脸
 */
public class FaceClearHandler extends BaseHandler {
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.FACE_CLEAR_RESP,
                (String) map.get("seqId"));
        try {
            if (!verifySign(map)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }
            // Here "data" carries the bare person id, not an object as in the face-add request.
            String personId = (String) map.get("data");
            if (StringUtils2.isEmpty(personId)) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }
            // The event is posted only if deleteByPersonId returns normally, and the reply is then
            // SUCCESS.
            FaceInfoCache.getInstance().deleteByPersonId(personId);
            EventBus.getDefault().post(new EvtFeatureNum(0L));
        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }
        return writeResult(msg, response, ResultCode.SUCCESS);
    }
}
