/*
 * Registers one face image for a person. After the signature, free-space and field checks, it
 * extracts a face token from the base64 image, binds that token in the face SDK, writes the image
 * as a JPEG in the background and stores a FaceInfo record through FaceInfoCache. The reply data
 * is the face id, either the one supplied or a new one from IdGenerator. A rejection before
 * extraction leaves no state behind, and a supplied id that already exists returns the SUCCESS
 * code with a message and changes nothing.
 */
package com.lantedor.android.tdxface.alive.handler;

import android.graphics.Bitmap;
import android.util.Pair;

import com.lantedor.android.core.util.BitmapUtils;
import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.IdGenerator;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StorageUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.event.EvtFeatureNum;
import com.lantedor.android.tdxface.face2.FaceSdkHolder;
import com.lantedor.android.tdxface.util.PathManager;
import com.lantedor.android.tdxface.web.dto.FaceDto;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Map;

/**
 * 增加人脸
 */
public class FaceAddHandler extends BaseHandler {

    /**
     * Saves as JPEG at quality 80; it runs on the executor so that the reply does not wait for
     * disk I/O.
     */
    private static void saveBitmap(Bitmap bitmap, String filepath) {
        BitmapUtils.saveBitmap(bitmap, filepath, Bitmap.CompressFormat.JPEG, 80);
    }

    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.FACE_ADD_RESP,
                (String) map.get("seqId"));
        if (!verifySign(map)) {
            return writeResult(msg, response, ResultCode.UNAUTHORIZED);
        }
        // This is checked before the body is parsed, so a full device answers
        // DEVICE_REMAIN_SPACE_ALARM even to malformed requests.
        if (!StorageUtils.hasEnoughSpace(600)) {
            return writeResult(msg, response, ResultCode.DEVICE_REMAIN_SPACE_ALARM);
        }
        FaceDto faceDto = JsonUtils.fromJson(JsonUtils.toJson(map.get("data")), FaceDto.class);
        // Person id and image are required; faceId is optional.
        if (faceDto == null || StringUtils2.isEmpty(faceDto.getPersonId()) || StringUtils2.isEmpty(faceDto.getImgBase64())) {
            return writeResult(msg, response, ResultCode.BAD_REQUEST);
        }
        //如果该人员已经存在3个人脸了，就不允许添加了
        if (FaceInfoCache.getInstance().isPersonFull(faceDto.getPersonId())) {
            return writeCodeMessage(msg, response, ResultCode.BAD_REQUEST.getCode(), "每个人员只能添加3个人脸");
        }
        //如果传入了faceId，就要查询是否已存在
        //如果没传，就新生成一个
        String faceId;
        if (StringUtils2.isNotBlank(faceDto.getFaceId())) {
            faceId = faceDto.getFaceId();
            FaceInfo exist = FaceInfoCache.getInstance().getByFaceId(faceId);
            if (exist != null) {
                return writeCodeMessage(msg, response, ResultCode.SUCCESS.getCode(), "faceId: " + faceId + " 已存在");
            }
        } else {
            faceId = IdGenerator.nextId();
        }
        String fileName = faceDto.getPersonId() + "_" + faceId + ".jpg";
        // The name must have no directory part. Person "p1" with face "f9" gives "p1_f9.jpg",
        // which passes. A person id of "a/b" gives a getName of "b_f9.jpg", which differs, so the
        // request gets BAD_REQUEST.
        if (!fileName.equals(new File(fileName).getName())) {
            return writeResult(msg, response, ResultCode.BAD_REQUEST);
        }

        //这一步开始，提特征+写文件+入库
        try {
            Bitmap bitmap = BitmapUtils.decodeBase64(faceDto.getImgBase64());
            //提取特征
            Pair<Boolean, String> result = FaceSdkHolder.getInstance().addFace(bitmap);
            // On failure the second element is the error text sent with FACE_CREATE_FAILED; on
            // success it is the face token.
            if (!result.first) {
                return writeCodeMessage(msg, response, ResultCode.FACE_CREATE_FAILED.getCode(), result.second);
            }
            //注册到算法
            FaceSdkHolder.getInstance().bindFaceToken(result.second);

            // The same path is written asynchronously and also stored in the record, so the record
            // can be saved before the file exists.
            String filePath = PathManager.getInstance().getApkImgsPath() +
                    File.separator +
                    fileName;
            //写文件
            ThreadUtils.getExecutor().execute(() -> saveBitmap(bitmap, filePath));

            //入库
            FaceInfo faceInfo = new FaceInfo();
            faceInfo.setPersonId(faceDto.getPersonId());
            faceInfo.setFaceId(faceId);
            faceInfo.setFaceToken(result.second);
            faceInfo.setImgPath(filePath);
            faceInfo.setCreateTime(DateUtils.now());

            Pair<Boolean, String> saveRes = FaceInfoCache.getInstance().saveFace(faceInfo);
            if (!saveRes.first) {
                return writeCodeMessage(msg, response, ResultCode.FACE_CREATE_FAILED.getCode(), saveRes.second);
            }
            response.setData(faceId);

            // Posted only on the success path, after the record is saved.
            EventBus.getDefault().post(new EvtFeatureNum(0L));
        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }
        return writeResult(msg, response, ResultCode.SUCCESS);
    }
}
