/*
 * Implements the face endpoints of the device's embedded HTTP API. Each public method first
 * validates the pass through checkCode from ApiAuthBase, then reads or changes face records in
 * FaceInfoCache and the face SDK, and returns a JSON string built by HttpResultUtils. Enrolment
 * and update share one sequence: decode a bitmap, register it with FaceSdkHolder.addFace to get a
 * token, bind that token, write the JPEG under PathManager's face directory, and persist a
 * FaceInfo linking personId, faceId, token and image path. Each successful change posts
 * EvtFeatureNum to EventBus. Errors are mostly returned as JSON rather than thrown.
 */
package com.lantedor.android.tdxface.web.controller;

import android.graphics.Bitmap;
import android.util.Pair;

import com.google.android.collect.Lists;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.Base64Utils;
import com.lantedor.android.core.util.BitmapUtils;
import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.IdGenerator;
import com.lantedor.android.core.util.ShellUtils;
import com.lantedor.android.core.util.StorageUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.event.EvtFeatureNum;
import com.lantedor.android.tdxface.event.EvtRemoteTakePhoto;
import com.lantedor.android.tdxface.face2.FaceSdkHolder;
import com.lantedor.android.tdxface.util.HttpClient;
import com.lantedor.android.tdxface.util.PathManager;
import com.lantedor.android.tdxface.web.dto.FaceDto;
import com.lantedor.android.tdxface.web.support.HttpResultUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FaceController extends ApiAuthBase {

    /**
     * All three save helpers write the bitmap as JPEG at quality 80 on the 0–100 scale through
     * BitmapUtils.saveBitmap.
     */
    private static void saveJpeg(Bitmap bitmap, String fn) {
        BitmapUtils.saveBitmap(bitmap, fn, Bitmap.CompressFormat.JPEG, 80);
    }

    private static void saveDownloadedJpeg(Bitmap bitmap, String fn) {
        BitmapUtils.saveBitmap(bitmap, fn, Bitmap.CompressFormat.JPEG, 80);
    }

    private static void saveEncodedJpeg(Bitmap bitmap, String fn) {
        BitmapUtils.saveBitmap(bitmap, fn, Bitmap.CompressFormat.JPEG, 80);
    }

    /**
     * Puts both paths in canonical form and requires the candidate's parent to equal the face
     * directory. The directory is resolved through a dummy child, face.jpg, whose canonical parent
     * is the directory itself. Example: personId "../x" builds faceDir/../x_7.jpg, whose canonical
     * parent is faceDir's parent, so the result is false; personId "a/b" gives parent faceDir/a,
     * also false. getCanonicalFile may throw IOException.
     */
    private static boolean isInFaceDir(String path) throws IOException {
        String faceDir = PathManager.getInstance().getFaceDir();
        File dir = new File(faceDir + File.separator + "face.jpg").getCanonicalFile().getParentFile();
        File parent = new File(path).getCanonicalFile().getParentFile();
        return dir != null && dir.equals(parent);
    }

    /**
     * 暂不实现
     */
    public String createNotImplemented(String pass, String personId) {
        // Returns a success message for a valid pass and a non-empty personId without touching any
        // storage.
        String validate = this.checkCode(pass);
        if (StringUtils2.isNotEmpty(validate)) {
            return validate;
        }
        if (StringUtils2.isEmpty(personId)) {
            return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
        }
        return HttpResultUtils.successJson("暂不实现");
    }

    /**
     * 人脸注册
     */
    public String createByBase64(String pass,
                                 String personId,
                                 String faceId,
                                 String imgBase64,
                                 boolean isEasyWay) {
        try {
            // A non-empty string from checkCode is already an error JSON and is returned
            // unchanged; an empty string means the pass was accepted. Every public method begins
            // with this step.
            String validate = this.checkCode(pass);
            if (StringUtils2.isNotEmpty(validate)) {
                return validate;
            }
            //存储空间不足
            if (!StorageUtils.hasEnoughSpace(600)) {
                return HttpResultUtils.toJson(ResultCode.DEVICE_REMAIN_SPACE_ALARM);
            }
            // This runs after the pass and storage checks, so a caller with a wrong pass sees the
            // pass error even when personId is missing.
            if (StringUtils2.isEmpty(personId) || StringUtils2.isEmpty(imgBase64)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            //先查询是否注册最大
            if (FaceInfoCache.getInstance().isPersonFull(personId)) {
                return HttpResultUtils.toJsonWithData(ResultCode.BAD_REQUEST, App.getContext().getString(R.string.api_max_three_face_count));
            }
            //查询该人脸id是否已存在，存在直接返回
            if (StringUtils2.isNotBlank(faceId)) {
                // The capacity check runs before this lookup, so re-sending an existing faceId for
                // a full person returns the max-count error rather than the already-exists
                // success. Because isNotBlank is used, a whitespace-only faceId falls through to
                // the else branch and gets a generated id.
                FaceInfo faceInfo = FaceInfoCache.getInstance().getByFaceId(faceId);
                if (faceInfo != null) {
                    // This counts as success, but the data is a message rather than the faceId,
                    // and no image is processed.
                    return HttpResultUtils.successJson("faceId: " + faceId + " 已存在");
                }
            } else {
                faceId = IdGenerator.nextId();
            }

            // The file name is personId_faceId.jpg, for example faceDir/p1_42.jpg. Both parts come
            // from the request, which is why isInFaceDir is checked before anything is decoded or
            // written.
            final String path = PathManager.getInstance().getFaceDir() + File.separator + personId + "_" + faceId + ".jpg";
            if (!isInFaceDir(path)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }

            Bitmap bitmap = BitmapUtils.decodeBase64(imgBase64);
            if (bitmap == null) {
                return HttpResultUtils.errorJson(ResultCode.FACE_CREATE_FAILED.getCode(), "param imgBase64 can't to bitmap");
            }

            //注册人脸
            Pair<Boolean, String> addRet = FaceSdkHolder.getInstance().addFace(bitmap);
            // second holds the token on success and the failure message otherwise. It is read
            // before the check but is used as a token only after the check passes.
            final String faceToken = addRet.second;
            //注册失败
            if (!addRet.first) {
                return HttpResultUtils.errorJson(ResultCode.FACE_CREATE_FAILED.getCode(), personId + ", " + addRet.second);
            }
            Logger.withTag("FaceApiController").debug("facepass addFace -> " + addRet.second, new Object[0]);

            //向sdk发起人脸注册同步
            FaceSdkHolder.getInstance().bindFaceToken(faceToken);
            saveEncodedJpeg(bitmap, path);
            FaceInfo faceInfo = new FaceInfo();
            faceInfo.setPersonId(personId);
            faceInfo.setFaceId(faceId);
            faceInfo.setFaceToken(faceToken);
            faceInfo.setImgPath(path);
            faceInfo.setCreateTime(DateUtils.now());
            // first reports whether the save succeeded and second carries a message, which is
            // echoed after personId in the error.
            Pair<Boolean, String> ret = FaceInfoCache.getInstance().saveFace(faceInfo);
            if (!ret.first) {
                return HttpResultUtils.errorJson(ResultCode.FACE_CREATE_FAILED.getCode(), personId + ", " + ret.second);
            }
            //同步
            ShellUtils.execCommand("sync", false);
            // The shell sync call flushes filesystem buffers before EvtFeatureNum subscribers are
            // notified; its result is not checked.
            EventBus.getDefault().post(new EvtFeatureNum(0L));
        } catch (Exception e) {
            Logger.withTag("FaceApiController").errorException(e, "face create error");
            // Any exception, including an IOException from isInFaceDir, becomes FACE_CREATE_FAILED
            // with personId and the exception message.
            return HttpResultUtils.errorJson(ResultCode.FACE_CREATE_FAILED.getCode(), personId + ", " + e.getMessage());
        }
        // faceId here is either the caller's value or the id generated above.
        return HttpResultUtils.successJson(faceId);
    }

    /**
     * 远程拍照
     */
    public String takeImg(String pass,
                          String personId) {
        try {
            String validate = this.checkCode(pass);
            if (StringUtils2.isNotEmpty(validate)) {
                return validate;
            }
            if (StringUtils2.isEmpty(personId)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            //先查询注册人信息
            PersonInfo personInfo = PersonCache.getInstance().getByPersonId(personId);
            // An unknown personId returns the BAD_REQUEST code with a localized message, not
            // FACE_NOT_EXISTS.
            if (personInfo == null) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), App.getContext().getString(R.string.api_person_id_not_exist));
            }

            // This only posts the request to EventBus with the PersonInfo and a null second
            // argument. The response is sent immediately and carries no photo.
            EventBus.getDefault().post(new EvtRemoteTakePhoto(personInfo, null));
        } catch (Exception e) {
            Logger.withTag("FaceApiController").errorException(e, "takeImg error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson((Object) null);
    }

    /**
     * 人脸注册通过Url
     */
    public String createByUrl(String pass,
                              String personId,
                              String faceId,
                              String imgUrl,
                              boolean isEasyWay) {
        // Unlike in createByBase64, the validation steps sit outside the try block and only
        // IOException is caught. A runtime exception from checkCode, the caches, the SDK or
        // decoding therefore escapes to CreateByUrlHandler.
        String validate = this.checkCode(pass);
        if (StringUtils2.isNotEmpty(validate)) {
            return validate;
        }
        //存储空间不足
        if (!StorageUtils.hasEnoughSpace(600)) {
            return HttpResultUtils.toJson(ResultCode.DEVICE_REMAIN_SPACE_ALARM);
        }
        if (StringUtils2.isEmpty(personId) || StringUtils2.isEmpty(imgUrl)) {
            return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
        }
        //先查询是否注册最大
        if (FaceInfoCache.getInstance().isPersonFull(personId)) {
            return HttpResultUtils.toJsonWithData(ResultCode.BAD_REQUEST, App.getContext().getString(R.string.api_max_three_face_count));
        }
        //查询该人脸id是否已存在，存在直接返回
        if (StringUtils2.isNotBlank(faceId)) {
            FaceInfo faceInfo = FaceInfoCache.getInstance().getByFaceId(faceId);
            if (faceInfo != null) {
                return HttpResultUtils.successJson("faceId: " + faceId + " 已存在");
            }
        } else {
            faceId = IdGenerator.nextId();
        }

        try {
            final String path = PathManager.getInstance().getFaceDir() + File.separator + personId + "_" + faceId + ".jpg";
            if (!isInFaceDir(path)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }

            // The download finishes on the calling thread before decoding starts; a null bitmap
            // yields FACE_CREATE_FAILED.
            Bitmap bitmap = BitmapUtils.decode(HttpClient.getInstance().download(imgUrl));
            if (bitmap == null) {
                return HttpResultUtils.errorJson(ResultCode.FACE_CREATE_FAILED.getCode(), "param imgUrl can't to bitmap");
            }

            //注册人脸
            Pair<Boolean, String> addRet = FaceSdkHolder.getInstance().addFace(bitmap);
            final String faceToken = addRet.second;
            //注册失败
            if (!addRet.first) {
                // Error messages here leave out the personId prefix that createByBase64 adds.
                return HttpResultUtils.errorJson(ResultCode.FACE_CREATE_FAILED.getCode(), addRet.second);
            }
            //向sdk发起人脸注册同步
            FaceSdkHolder.getInstance().bindFaceToken(faceToken);
            saveDownloadedJpeg(bitmap, path);
            FaceInfo faceInfo = new FaceInfo();
            faceInfo.setPersonId(personId);
            faceInfo.setFaceId(faceId);
            faceInfo.setFaceToken(faceToken);
            faceInfo.setImgPath(path);
            faceInfo.setCreateTime(DateUtils.now());
            Pair<Boolean, String> ret = FaceInfoCache.getInstance().saveFace(faceInfo);
            if (!ret.first) {
                return HttpResultUtils.errorJson(ResultCode.FACE_CREATE_FAILED.getCode(), ret.second);
            }
            //同步
            ShellUtils.execCommand("sync", false);
            EventBus.getDefault().post(new EvtFeatureNum(0L));
        } catch (IOException e) {
            Logger.withTag("FaceApiController").errorException(e, "face createByUrl error");
            // I/O errors map to INTERNAL_SERVER_ERROR here, whereas createByBase64 maps every
            // exception to FACE_CREATE_FAILED.
            return HttpResultUtils.errorJson(ResultCode.INTERNAL_SERVER_ERROR.getCode(), e.getMessage());
        }
        return HttpResultUtils.successJson(faceId);
    }


    /**
     * 更新人脸
     */
    public String update(String pass,
                         String personId,
                         String faceId,
                         String imgBase64,
                         boolean isEasyWay) {
        try {
            String validate = this.checkCode(pass);
            if (StringUtils2.isNotEmpty(validate)) {
                return validate;
            }
            //存储空间不足
            if (!StorageUtils.hasEnoughSpace(600)) {
                return HttpResultUtils.toJson(ResultCode.DEVICE_REMAIN_SPACE_ALARM);
            }
            // faceId is required here, and no capacity check or lookup of the existing face is
            // made before it is replaced.
            if (StringUtils2.isEmpty(personId) || StringUtils2.isEmpty(faceId) || StringUtils2.isEmpty(imgBase64)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }

            Bitmap bitmap = BitmapUtils.decodeBase64(imgBase64);
            if (bitmap == null) {
                return HttpResultUtils.errorJson(ResultCode.FACE_UPDATE_FAILED.getCode(), "param imgBase64 can't to bitmap");
            }

            //注册人脸
            Pair<Boolean, String> addRet = FaceSdkHolder.getInstance().addFace(bitmap);
            final String faceToken = addRet.second;
            //注册失败
            if (!addRet.first) {
                return HttpResultUtils.errorJson(ResultCode.FACE_UPDATE_FAILED.getCode(), personId + ", " + addRet.second);
            }

            //再删除该人脸
            FaceInfoCache.getInstance().deleteByFaceId(faceId);

            // addFace runs before the old record is deleted, so a failed registration leaves the
            // old face in place. The record is then recreated under the same faceId with the new
            // token.
            FaceSdkHolder.getInstance().bindFaceToken(faceToken);
            // The file name comes only from the current time in milliseconds, so no request value
            // enters the path and no isInFaceDir check is made.
            final String path = PathManager.getInstance().getFaceDir() + File.separator + System.currentTimeMillis() + ".jpg";
            // The JPEG is written on ThreadUtils' executor, so saveFace and the response can
            // complete before the file exists. The lambda holds bitmap until the write runs.
            ThreadUtils.getExecutor().execute(() -> {
                saveJpeg(bitmap, path);
            });
            FaceInfo faceInfo = new FaceInfo();
            faceInfo.setPersonId(personId);
            faceInfo.setFaceId(faceId);
            faceInfo.setFaceToken(faceToken);
            faceInfo.setImgPath(path);
            faceInfo.setCreateTime(DateUtils.now());
            Pair<Boolean, String> ret = FaceInfoCache.getInstance().saveFace(faceInfo);
            if (!ret.first) {
                return HttpResultUtils.errorJson(ResultCode.FACE_UPDATE_FAILED.getCode(), personId + ", " + ret.second);
            }

            // Unlike the create methods, update runs no shell sync before posting the event.
            EventBus.getDefault().post(new EvtFeatureNum(0L));
        } catch (Exception e) {
            Logger.withTag("FaceApiController").errorException(e, "face update error");
            return HttpResultUtils.errorJson(ResultCode.FACE_UPDATE_FAILED.getCode(), personId + ", " + e.getMessage());
        }
        return HttpResultUtils.successJson(faceId);
    }

    public String find(String pass,
                       String personId) {
        List<FaceDto> faces;
        try {
            String validate = this.checkCode(pass);
            if (StringUtils2.isNotEmpty(validate)) {
                return validate;
            }
            if (StringUtils2.isEmpty(personId)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            List<FaceInfo> faceInfos = FaceInfoCache.getInstance().listByPersonId(personId);
            // A null list from the cache gives FACE_NOT_EXISTS. An empty list falls through and
            // returns success with an empty array.
            faces = Lists.newArrayList();
            if (faceInfos == null) {
                return HttpResultUtils.toJson(ResultCode.FACE_NOT_EXISTS);
            }
            for (FaceInfo faceInfo : faceInfos) {
                FaceDto faceDto = new FaceDto();
                faceDto.setFaceId(faceInfo.getFaceId());
                faceDto.setPersonId(faceInfo.getPersonId());
                // path is the URL form of the stored file from PathManager.toUrlPath. imgBase64 is
                // set only when readBytes returns bytes, so an entry can be listed without image
                // data.
                faceDto.setPath(PathManager.getInstance().toUrlPath(faceInfo.getImgPath()));
                byte[] buffer = FileUtils.readBytes(faceInfo.getImgPath());
                if (buffer != null) {
                    faceDto.setImgBase64(Base64Utils.encode(buffer));
                }
                faces.add(faceDto);
            }
        } catch (Exception e) {
            Logger.withTag("FaceApiController").errorException(e, "find error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(faces);
    }

    /**
     * 删除人脸
     */
    public String delete(String pass,
                         String faceId) {

        try {
            String validate = this.checkCode(pass);
            if (StringUtils2.isNotEmpty(validate)) {
                return validate;
            }

            if (StringUtils2.isEmpty(faceId)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            // There is no existence check, so deleting an unknown faceId still returns success.
            FaceInfoCache.getInstance().deleteByFaceId(faceId);
            EventBus.getDefault().post(new EvtFeatureNum(0L));
        } catch (Exception e) {
            Logger.withTag("FaceApiController").errorException(e, "delete error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        return HttpResultUtils.successJson((Object) null);
    }

    /**
     * 删除注册人下的所有人脸
     */
    public String deletePerson(String pass,
                               String personId) {

        try {
            String validate = this.checkCode(pass);
            if (StringUtils2.isNotEmpty(validate)) {
                return validate;
            }

            if (StringUtils2.isEmpty(personId)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            // Removes every face of the person in one call through FaceInfoCache; an unknown
            // personId also returns success.
            FaceInfoCache.getInstance().deleteByPersonId(personId);
            EventBus.getDefault().post(new EvtFeatureNum(0L));
        } catch (Exception e) {
            Logger.withTag("FaceApiController").errorException(e, "deletePerson error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        return HttpResultUtils.successJson((Object) null);
    }

}
