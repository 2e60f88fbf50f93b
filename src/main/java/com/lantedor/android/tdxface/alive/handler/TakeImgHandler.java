/*
 * Requests a remote photo for an existing person. After the signature and free-space checks, the
 * person id from the plain-string "data" field is looked up in PersonCache, and an
 * EvtRemoteTakePhoto carrying that PersonInfo is posted. The SUCCESS reply only reports that the
 * event was posted, not that a photo was taken or stored.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StorageUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.event.EvtRemoteTakePhoto;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 远程拍照
 */
public class TakeImgHandler extends BaseHandler {
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.TAKE_IMG_RESP,
                (String) map.get("seqId"));
        try {
            if (!verifySign(map)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }
            // This is the same free-space check with 600 that face-add uses; it runs before the
            // person lookup, so a full device answers DEVICE_REMAIN_SPACE_ALARM first.
            if (!StorageUtils.hasEnoughSpace(600)) {
                return writeResult(msg, response, ResultCode.DEVICE_REMAIN_SPACE_ALARM);
            }
            String personId = (String) map.get("data");
            if (StringUtils2.isEmpty(personId)) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }
            PersonInfo personInfo = PersonCache.getInstance().getPerson(personId);
            // An unknown id gets BAD_REQUEST with a message rather than a plain code.
            if (personInfo == null) {
                return writeCodeMessage(msg, response, ResultCode.BAD_REQUEST.getCode(), "该人员不存在");
            }
            EventBus.getDefault().post(new EvtRemoteTakePhoto(personInfo, null));
        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }
        return writeResult(msg, response, ResultCode.SUCCESS);
    }
}
