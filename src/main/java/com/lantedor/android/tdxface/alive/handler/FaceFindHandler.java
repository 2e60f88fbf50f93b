/*
 * Lists every stored face of the person id sent as the plain-string "data" field. Each FaceInfo
 * becomes a FaceDto carrying its ids, a server URL for the image and, when the file can be read,
 * the image as base64. The list is set as reply data with SUCCESS; a bad signature, an empty id or
 * an exception ends the request earlier.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.google.android.collect.Lists;
import com.lantedor.android.core.util.Base64Utils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.util.PathManager;
import com.lantedor.android.tdxface.web.dto.FaceDto;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.List;
import java.util.Map;

/**
 * 获取人员对应的所有人脸
 */
public class FaceFindHandler extends BaseHandler {
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.FACE_FIND_RESP,
                (String) map.get("seqId"));
        try {
            if (!verifySign(map)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }
            String personId = (String) map.get("data");
            if (StringUtils2.isEmpty(personId)) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }
            // A null list from the cache returns SUCCESS with no data set, while an empty list
            // returns SUCCESS with an empty list as data.
            List<FaceInfo> entityList = FaceInfoCache.getInstance().listByPersonId(personId);
            List<FaceDto> dtoList = Lists.newArrayList();
            if (entityList == null) {
                return writeResult(msg, response, ResultCode.SUCCESS);
            }
            for (FaceInfo entity : entityList) {
                FaceDto dto = new FaceDto();
                dto.setFaceId(entity.getFaceId());
                dto.setPersonId(entity.getPersonId());
                // The stored local path is converted with PathManager.toServerUrl for the path
                // field; the raw local path itself is not sent.
                dto.setPath(PathManager.getInstance().toServerUrl(entity.getImgPath()));
                // Each file is read in full during this call, so the reply grows with every face.
                // When readBytes yields null, imgBase64 stays unset and the entry is still added.
                byte[] content = FileUtils.readBytes(entity.getImgPath());
                if (content != null) {
                    dto.setImgBase64(Base64Utils.encode(content));
                }
                dtoList.add(dto);
            }
            response.setData(dtoList);
        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }
        return writeResult(msg, response, ResultCode.SUCCESS);
    }
}
