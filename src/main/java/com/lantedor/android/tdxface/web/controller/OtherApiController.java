/*
 * Serves a device's remote HTTP API. Each public handler takes request parameters, validates them
 * and returns a JSON string built by HttpResultUtils. Most handlers first pass the caller's code
 * to the inherited checkCode and return its result unchanged when it is non-empty. After that a
 * handler does one of four things: it registers an uploaded face through FaceSdkHolder and
 * FaceInfoCache, pages through or deletes rows via FaceRecognitionRecordManager, overwrites a
 * stored config through DeviceUtils, or posts an event on the default EventBus for subscribers to
 * apply. The class keeps no fields, so all shared state lives in those singletons and stores.
 */
package com.lantedor.android.tdxface.web.controller;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.google.android.collect.Lists;
import com.google.android.collect.Maps;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.BitmapUtils;
import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.core.util.IdGenerator;
import com.lantedor.android.core.util.InputValidator;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.ShellUtils;
import com.lantedor.android.core.util.StorageUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.app.DeviceProfile;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.FaceRecognitionRecord;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.FaceRecognitionRecordManager;
import com.lantedor.android.tdxface.event.EvtFeatureNum;
import com.lantedor.android.tdxface.event.DeviceConfigEvent;
import com.lantedor.android.tdxface.event.EvtNetworkConfig;
import com.lantedor.android.tdxface.event.EvtSetTime;
import com.lantedor.android.tdxface.event.EvtWifiConfig;
import com.lantedor.android.tdxface.face2.FaceSdkHolder;
import com.lantedor.android.tdxface.model.DeviceConfig;
import com.lantedor.android.tdxface.model.MaskConfig;
import com.lantedor.android.tdxface.model.TemperatureConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.dto.DeviceConfigDto;
import com.lantedor.android.tdxface.web.dto.FaceRecognitionRecordDto;
import com.lantedor.android.tdxface.web.dto.MaskConfigDto;
import com.lantedor.android.tdxface.web.dto.PageInfoDto;
import com.lantedor.android.tdxface.web.dto.TemperatureConfigDto;
import com.lantedor.android.tdxface.web.dto.WiFiConfigDto;
import com.lantedor.android.tdxface.web.support.HttpResultUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * checkCode is inherited from ApiAuthBase. The config setters share one sequence: read the stored
 * object, overwrite fields, clear it, save it. Three of them (mask, temperature and device config)
 * then schedule a delayed task that sets AppContextHolder's flush-on-background flag.
 */
public class OtherApiController extends ApiAuthBase {

    /**
     * Writes the decoded upload to disk as JPEG. uploadFace calls it only after the face SDK has
     * accepted the bitmap and its token has been bound, so an image the SDK rejects is never
     * written.
     */
    private static void saveBitmap(Bitmap faceBitmap, String path) {
        BitmapUtils.saveBitmap(faceBitmap, path, Bitmap.CompressFormat.JPEG, 80);
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes "." and ".." segments and follows
     * symbolic links. A path whose text starts with base but escapes through ".." is therefore
     * rejected. The IOException that canonical resolution can throw lands in uploadFace's catch
     * and is answered as FACE_CREATE_FAILED.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        // The trailing separator makes the prefix test match whole directory names. For example,
        // "/data/imgs" becomes "/data/imgs/", so "/data/imgs/1_a.jpg" passes. A sibling
        // "/data/imgs2/1_a.jpg" fails, although a plain startsWith on "/data/imgs" would accept
        // it.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 获取设备key
     */
    public String getDeviceKey() {
        // Needs no code, unlike most handlers here. The device key from DeviceUtils goes straight
        // into a success body. Any exception while reading it is logged and returned as
        // INTERNAL_SERVER_ERROR carrying the exception message.
        try {
            return HttpResultUtils.successJson(DeviceUtils.getDeviceKey());
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "getDeviceKey error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * 注册
     *
     * @param code 通信密码
     * @param file MultipartFile
     */
    public String uploadFace(String code, MultipartFile file) {
        // The code check runs before the upload is touched, so a rejected caller gets checkCode's
        // response without the file being read. Registration then runs in a fixed order: space
        // check, per-person limit, duplicate faceId, path containment, decode, SDK addFace, token
        // bind, JPEG write, cache save, sync, event. Each step returns on failure, so a later step
        // runs only when every earlier one passed.
        String result = checkCode(code);
        if (StringUtils2.isNotEmpty(result)) {
            return result;
        }
        // An empty part is rejected before its name is parsed.
        if (file.isEmpty()) {
            return HttpResultUtils.toJsonWithData(ResultCode.BAD_REQUEST, "file is empty");
        }
        String filename = file.getFilename();
        // The name must contain a dot, because everything from the last dot on is stripped as the
        // extension. A missing name, or one like "1001" with no dot, gets BAD_REQUEST.
        if (StringUtils2.isEmpty(filename) || filename.lastIndexOf(".") < 0) {
            return HttpResultUtils.toJsonWithData(ResultCode.BAD_REQUEST, "filename is error");
        }
        // The stem encodes the identifiers as personId_faceId. "1001_abc.jpg" gives stem
        // "1001_abc" and parts ["1001", "abc"]. "1001.jpg" gives ["1001"], so faceId stays null
        // and is generated later. Only the last dot counts: "a.b_c.jpg" gives stem "a.b_c" and
        // personId "a.b".
        filename = filename.substring(0, filename.lastIndexOf("."));
        String[] nameParts = filename.split("_");
        // String.split drops trailing empty strings, so a stem made only of underscores, such as
        // "_" from "_.jpg", yields an empty array. This guard answers that case and keeps
        // nameParts[0] below in bounds.
        if (nameParts.length < 1) {
            return HttpResultUtils.toJsonWithData(ResultCode.BAD_REQUEST, "filename is error");
        }
        String personId = nameParts[0];
        String faceId = null;
        // Parts past the second are ignored, so "1001_abc_x.jpg" registers faceId "abc".
        if (nameParts.length > 1) {
            faceId = nameParts[1];
        }
        Logger.withTag("OtherApiController").info("file size -> " + file.getSize());
        try {
            // Checked before decoding or calling the face SDK, so a full store returns
            // DEVICE_REMAIN_SPACE_ALARM with nothing written. The value 600 is passed to
            // StorageUtils unchanged.
            if (!StorageUtils.hasEnoughSpace(600)) {
                return HttpResultUtils.toJson(ResultCode.DEVICE_REMAIN_SPACE_ALARM);
            }
            // FaceInfoCache decides when a person has no room for another face. The refusal text
            // comes from a string resource and is sent as BAD_REQUEST.
            if (FaceInfoCache.getInstance().isPersonFull(personId)) {
                return HttpResultUtils.toJsonWithData(ResultCode.BAD_REQUEST, App.getContext().getString(R.string.api_max_three_face_count));
            }
            // A client-supplied faceId that already exists ends the request with a success body.
            // Its data is a message naming the id rather than the bare faceId, and nothing is
            // stored again. A blank faceId, as from "1001_ .jpg", is replaced by
            // IdGenerator.nextId(). "1001_.jpg" splits to ["1001"] and reaches the same branch
            // with null.
            if (StringUtils2.isNotBlank(faceId)) {
                FaceInfo byFaceId = FaceInfoCache.getInstance().getByFaceId(faceId);
                if (byFaceId != null) {
                    return HttpResultUtils.successJson("faceId: " + faceId + " 已存在");
                }
            } else {
                faceId = IdGenerator.nextId();
            }
            // The image file name repeats both identifiers. With "/" as separator, personId "1001"
            // and faceId "abc" give imgsPath + "/1001_abc.jpg".
            final String imgsPath = com.lantedor.android.tdxface.util.PathManager.getInstance().getApkImgsPath();
            final String imgPath = imgsPath + File.separator + personId + "_" + faceId + ".jpg";
            // personId comes from the uploaded file name, so the built path is checked against
            // imgsPath. If its segments resolve outside that folder, the request gets BAD_REQUEST
            // before anything is decoded or stored.
            if (!isInsideFolder(new File(imgsPath + File.separator), new File(imgPath))) {
                return HttpResultUtils.toJsonWithData(ResultCode.BAD_REQUEST, "filename is error");
            }
            // A stream that BitmapUtils cannot decode yields null. That is reported as
            // FACE_CREATE_FAILED before the SDK is called.
            Bitmap bitmap = BitmapUtils.decodeStream(file.getStream());
            if (bitmap == null) {
                return HttpResultUtils.errorJson(ResultCode.FACE_CREATE_FAILED.getCode(), "the file can't to bitmap");
            }
            // The Pair carries a success flag and a string. On failure the string is the reason,
            // appended to the personId in the error. On success it is the face token, which is
            // bound, logged and stored in FaceInfo.
            Pair<Boolean, String> stringPair = FaceSdkHolder.getInstance().addFace(bitmap);
            if (!stringPair.first) {
                return HttpResultUtils.errorJson(ResultCode.FACE_CREATE_FAILED.getCode(), personId + ", " + stringPair.second);
            }
            Logger.withTag("OtherApiController").info("facepass addFace -> " + stringPair.second);
            // Binding follows addFace and comes before the file write and the cache save. The
            // token is therefore bound before the FaceInfo that refers to it is saved.
            FaceSdkHolder.getInstance().bindFaceToken(stringPair.second);
            saveBitmap(bitmap, imgPath);
            // The record links the two client identifiers with the SDK token and the on-disk image
            // path. This lets a later getByFaceId lookup, such as the duplicate check above, find
            // it.
            FaceInfo info = new FaceInfo();
            info.setPersonId(personId);
            info.setFaceId(faceId);
            info.setFaceToken(stringPair.second);
            info.setImgPath(imgPath);
            info.setCreateTime(DateUtils.now());
            // saveFace reports like addFace. On failure its second value is appended to the
            // personId in a FACE_CREATE_FAILED body.
            Pair<Boolean, String> addPair = FaceInfoCache.getInstance().saveFace(info);
            if (!addPair.first) {
                return HttpResultUtils.errorJson(ResultCode.FACE_CREATE_FAILED.getCode(), personId + ", " + addPair.second);
            }
            // 同步文件到存储
            ShellUtils.execCommand("sync", false);
            // Posted only after every registration step has succeeded and the sync command has
            // run. The 0L argument reaches subscribers unchanged.
            EventBus.getDefault().post(new EvtFeatureNum(0L));
        } catch (Exception e) {
            // Any exception inside the try is reported as FACE_CREATE_FAILED with the personId,
            // not as INTERNAL_SERVER_ERROR as in the other handlers. This includes IOException
            // from isInsideFolder and exceptions from the SDK or cache.
            Logger.withTag("OtherApiController").errorException(e, "face create error");
            return HttpResultUtils.errorJson(ResultCode.FACE_CREATE_FAILED.getCode(), personId + ", " + e.getMessage());
        }
        // The success data is the faceId in effect: either the one taken from the file name or the
        // generated one.
        return HttpResultUtils.successJson(faceId);
    }

    /**
     * 配置设备网络
     *
     * @param code        密码
     * @param isDHCPMod   是否DHCP连接 1=DHCP 2=静态IP
     * @param ip          静态IP
     * @param gateway     网关
     * @param subnetMask  子网掩码
     * @param DNS         DNS
     */
    public String setNetInfo(String code, int isDHCPMod, String ip, String gateway, String subnetMask, String DNS) {
        // Here the code check sits inside the try, so an exception from checkCode also becomes
        // INTERNAL_SERVER_ERROR. The handler only validates and posts an EvtNetworkConfig. A
        // success body means the event was posted; applying the settings is left to subscribers.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            // Mode 1 selects DHCP and 2 selects static addressing. Any other int, including 0, is
            // rejected before any address is looked at.
            if (isDHCPMod != 1 && isDHCPMod != 2) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "isDHCPMod 错误");
            }
            // The four address checks run only in mode 2, in the order ip, gateway, subnetMask,
            // DNS, so the error names the first invalid one. In mode 1 none are checked, and
            // whatever was sent, null included, is copied into the event.
            if (isDHCPMod == 2 && !InputValidator.isIp(ip)) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "ip 错误");
            }
            if (isDHCPMod == 2 && !InputValidator.isIp(gateway)) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "gateway 错误");
            }
            if (isDHCPMod == 2 && !InputValidator.isIp(subnetMask)) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "subnetMask 错误");
            }
            if (isDHCPMod == 2 && !InputValidator.isIp(DNS)) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "DNS 错误");
            }
            // Fields are copied one to one, with subnetMask going to setMask and DNS to setDns.
            // The mode int is passed unchanged, so subscribers see 1 or 2.
            EvtNetworkConfig evtNetworkConfig = new EvtNetworkConfig();
            evtNetworkConfig.setDhcpMod(isDHCPMod);
            evtNetworkConfig.setIp(ip);
            evtNetworkConfig.setGateway(gateway);
            evtNetworkConfig.setMask(subnetMask);
            evtNetworkConfig.setDns(DNS);
            EventBus.getDefault().post(evtNetworkConfig);
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "setNetInfo error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(null);
    }

    /**
     * 初始化/修改API密码
     */
    public String setPassword(String oldPassWord, String passWord) {
        // Calls no checkCode; instead, the supplied old password must match the stored one, except
        // on first setup. An empty oldPassWord or a blank passWord gets BAD_REQUEST. oldPassWord
        // is tested only for emptiness and passWord for blankness, so whitespace such as "   " is
        // refused as the new value.
        try {
            if (StringUtils2.isEmpty(oldPassWord) || StringUtils2.isBlank(passWord)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            String oldPass = DeviceUtils.getDeviceApiPass();
            // An empty stored password means first setup. With nothing to compare against, the
            // caller must send the same value twice: "abc" and "abc" saves "abc", while "abc" and
            // "abd" is refused. Once a password exists, oldPassWord must equal it exactly, since
            // String.equals is case-sensitive.
            if (StringUtils2.isEmpty(oldPass)) {
                // 首次设置密码
                if (!oldPassWord.equals(passWord)) {
                    return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "初次设置密码，新旧密码必须一致");
                }
            } else {
                if (!oldPass.equals(oldPassWord)) {
                    return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "原密码不正确");
                }
            }
            // Reached only when one of the two branches accepted the request. An exception while
            // reading or saving the password is logged and answered as INTERNAL_SERVER_ERROR.
            DeviceUtils.saveDeviceApiPass(passWord);
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "setPassWord error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson("password is: " + passWord);
    }

    /**
     * 分页获取识别记录
     *
     * @param code      密码
     * @param personId  人员id
     * @param pageSize  页大小
     * @param pageNum   页码
     * @param startTime 时间戳-开始 字符串类型
     * @param endTime   时间戳-结束 字符串类型
     */
    public String findRecords(String code, String personId, int pageSize, int pageNum, String startTime, String endTime) {
        // Lists face-mode recognition records for one person, either capped in one list or a page
        // at a time. personId is required, pageSize 0 and negative pageNum are rejected, and -1
        // selects the capped list. Every other pageSize, including other negatives, takes the
        // paged branch.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(personId) || pageSize == 0 || pageNum < 0) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            Long startTimeTemp = null;
            // An empty bound or "0" leaves the bound null, so the query is open on that side; any
            // other text goes through DateUtils.parseToMillis. endTime follows the same rule. If
            // parsing throws, the catch answers INTERNAL_SERVER_ERROR.
            if (StringUtils2.isNotEmpty(startTime) && !"0".equals(startTime)) {
                startTimeTemp = DateUtils.parseToMillis(startTime);
            }
            Long endTimeTemp = null;
            if (StringUtils2.isNotEmpty(endTime) && !"0".equals(endTime)) {
                endTimeTemp = DateUtils.parseToMillis(endTime);
            }
            // With pageSize -1 the data is a bare array, queried with a limit of 1000. The paged
            // branch instead returns a map with pageInfo and records, so clients receive two
            // different shapes.
            if (pageSize == -1) {
                // "face" selects records stored in face mode, as opposed to the "card_faceAndcard"
                // tag that findICRecords uses. Null time bounds leave the range open.
                List<FaceRecognitionRecord> faceRecognitionRecordList = FaceRecognitionRecordManager.getInstance().
                        queryRecordsByImgPath(personId, "face", startTimeTemp, endTimeTemp, 1000);
                if (faceRecognitionRecordList == null) {
                    faceRecognitionRecordList = Lists.newArrayList();
                }
                List<FaceRecognitionRecordDto> recordDtoList = Lists.newArrayList();
                for (FaceRecognitionRecord record : faceRecognitionRecordList) {
                    FaceRecognitionRecordDto dto = new FaceRecognitionRecordDto();
                    // The record id is converted with intValue() for the DTO. toServerUrl turns
                    // the stored image path into the URL sent in the response.
                    dto.setId(record.getId().intValue());
                    dto.setPersonId(record.getPersonId());
                    dto.setPath(com.lantedor.android.tdxface.util.PathManager.getInstance().toServerUrl(record.getImgPath()));
                    dto.setTime(record.getCreateTime());
                    dto.setTemperature(record.getTemperature());
                    // 温度状态 1=正常  2=异常
                    if (StringUtils2.isNotEmpty(record.getTemperature())) {
                        // The state compares the record's temperature with the current
                        // errorTemperature threshold, read again for each record. With threshold
                        // "37.3", a record of "37.3" is normal ("1") and "37.5" is abnormal ("2").
                        // A record without a temperature gets no state. Both strings go through
                        // Float.parseFloat, so non-numeric text fails the whole request through
                        // the catch.
                        String strErrorTemper = DeviceUtils.getTemperatureConfig().getErrorTemperature();
                        if (Float.parseFloat(record.getTemperature()) <= Float.parseFloat(strErrorTemper)) {
                            dto.setTemperatureState("1");
                        } else {
                            dto.setTemperatureState("2");
                        }
                    }
                    // 口罩状态
                    dto.setMask(record.getMask());
                    recordDtoList.add(dto);
                }
                return HttpResultUtils.successJson(recordDtoList);
            } else {
                // The paged branch queries twice: first with a null limit to count every match for
                // pageInfo, then with queryPageByImgPath for just the requested page.
                Map<String, Object> map = Maps.newHashMap();
                List<FaceRecognitionRecord> faceRecognitionRecordList = FaceRecognitionRecordManager.getInstance().
                        queryRecordsByImgPath(personId, "face", startTimeTemp, endTimeTemp, null);
                // A null first result is reported as total 0 with an empty records list. Since
                // there is nothing to convert, the empty entity list is put in directly.
                if (faceRecognitionRecordList == null) {
                    faceRecognitionRecordList = Lists.newArrayList();
                    map.put("pageInfo", new PageInfoDto(pageNum, pageSize, faceRecognitionRecordList.size()));
                    map.put("records", faceRecognitionRecordList);
                } else {
                    // size is taken from the unlimited query before the list is replaced by the
                    // page. pageInfo therefore carries the total match count, not the page length:
                    // 45 matches with pageSize 20 report a total of 45 next to one page of
                    // records.
                    int size = faceRecognitionRecordList.size();
                    faceRecognitionRecordList = FaceRecognitionRecordManager.getInstance().
                            queryPageByImgPath(personId, "face", startTimeTemp, endTimeTemp, pageNum, pageSize);
                    // A null page is treated as empty, while pageInfo still reports the total from
                    // the first query.
                    if (faceRecognitionRecordList == null) {
                        faceRecognitionRecordList = Lists.newArrayList();
                    }
                    List<FaceRecognitionRecordDto> recordDtoList = Lists.newArrayList();
                    for (FaceRecognitionRecord record : faceRecognitionRecordList) {
                        FaceRecognitionRecordDto dto = new FaceRecognitionRecordDto();
                        dto.setId(record.getId().intValue());
                        dto.setPersonId(record.getPersonId());
                        dto.setPath(com.lantedor.android.tdxface.util.PathManager.getInstance().toServerUrl(record.getImgPath()));
                        dto.setTime(record.getCreateTime());
                        dto.setTemperature(record.getTemperature());
                        // 温度状态 1=正常  2=异常
                        if (StringUtils2.isNotEmpty(record.getTemperature())) {
                            String strErrorTemper = DeviceUtils.getTemperatureConfig().getErrorTemperature();
                            if (Float.parseFloat(record.getTemperature()) <= Float.parseFloat(strErrorTemper)) {
                                dto.setTemperatureState("1");
                            } else {
                                dto.setTemperatureState("2");
                            }
                        }
                        // 口罩状态
                        dto.setMask(record.getMask());
                        recordDtoList.add(dto);
                    }
                    // pageNum and pageSize are echoed back as received, not adjusted to the data.
                    map.put("pageInfo", new PageInfoDto(pageNum, pageSize, size));
                    map.put("records", recordDtoList);
                }
                return HttpResultUtils.successJson(map);
            }
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "findRecords error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * 分页获取识别记录 新接口
     * @param code           密码
     * @param personId       人员id
     * @param pageSize       页大小 为-1时查最多1000条记录
     * @param pageNum        页码
     * @param startTime      时间戳-开始 字符串类型 为空/0时不限
     * @param endTime        时间戳-结束 字符串类型
     * @param recognizeType  识别类型
     * @param uploadStatus   上传状态
     */
    public String newFindRecords(String code, String personId, int pageSize, int pageNum, String startTime, String endTime,
                                 int recognizeType, int uploadStatus) {
        // Same flow and response shapes as findRecords, with two differences. Records are filtered
        // by recognizeType and uploadStatus through queryRecords and queryPage instead of by the
        // "face" tag. Each DTO also carries the record's attach value as idcard. Neither filter
        // value is validated here.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(personId) || pageSize == 0 || pageNum < 0) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            Long startTimeTemp = null;
            if (StringUtils2.isNotEmpty(startTime) && !"0".equals(startTime)) {
                startTimeTemp = DateUtils.parseToMillis(startTime);
            }
            Long endTimeTemp = null;
            if (StringUtils2.isNotEmpty(endTime) && !"0".equals(endTime)) {
                endTimeTemp = DateUtils.parseToMillis(endTime);
            }
            if (pageSize == -1) {
                List<FaceRecognitionRecord> faceRecognitionRecordList = FaceRecognitionRecordManager.getInstance().
                        queryRecords(personId, startTimeTemp, endTimeTemp, recognizeType, uploadStatus, 1000);
                if (faceRecognitionRecordList == null) {
                    faceRecognitionRecordList = Lists.newArrayList();
                }
                List<FaceRecognitionRecordDto> recordDtoList = Lists.newArrayList();
                for (FaceRecognitionRecord record : faceRecognitionRecordList) {
                    FaceRecognitionRecordDto dto = new FaceRecognitionRecordDto();
                    dto.setId(record.getId().intValue());
                    dto.setPersonId(record.getPersonId());
                    dto.setPath(com.lantedor.android.tdxface.util.PathManager.getInstance().toServerUrl(record.getImgPath()));
                    dto.setTime(record.getCreateTime());
                    // The attach value is exposed as idcard, a field findRecords leaves unset.
                    dto.setIdcard(record.getAttach());
                    dto.setTemperature(record.getTemperature());
                    // 温度状态 1=正常  2=异常
                    if (StringUtils2.isNotEmpty(record.getTemperature())) {
                        String strErrorTemper = DeviceUtils.getTemperatureConfig().getErrorTemperature();
                        if (Float.parseFloat(record.getTemperature()) <= Float.parseFloat(strErrorTemper)) {
                            dto.setTemperatureState("1");
                        } else {
                            dto.setTemperatureState("2");
                        }
                    }
                    // 口罩状态
                    dto.setMask(record.getMask());
                    recordDtoList.add(dto);
                }
                return HttpResultUtils.successJson(recordDtoList);
            } else {
                // As in findRecords, the pageInfo total comes from an unlimited queryRecords call
                // and the page from a second query.
                Map<String, Object> map = Maps.newHashMap();
                List<FaceRecognitionRecord> faceRecognitionRecordList = FaceRecognitionRecordManager.getInstance().
                        queryRecords(personId, startTimeTemp, endTimeTemp, recognizeType, uploadStatus, null);
                if (faceRecognitionRecordList == null) {
                    faceRecognitionRecordList = Lists.newArrayList();
                    map.put("pageInfo", new PageInfoDto(pageNum, pageSize, faceRecognitionRecordList.size()));
                    map.put("records", faceRecognitionRecordList);
                } else {
                    int size = faceRecognitionRecordList.size();
                    // queryPage takes uploadStatus last, after pageNum and pageSize, while
                    // queryRecords takes it before the limit. Keep each order when editing either
                    // call.
                    faceRecognitionRecordList = FaceRecognitionRecordManager.getInstance().
                            queryPage(personId, startTimeTemp, endTimeTemp, recognizeType, pageNum, pageSize, uploadStatus);
                    if (faceRecognitionRecordList == null) {
                        faceRecognitionRecordList = Lists.newArrayList();
                    }
                    List<FaceRecognitionRecordDto> recordDtoList = Lists.newArrayList();
                    for (FaceRecognitionRecord record : faceRecognitionRecordList) {
                        FaceRecognitionRecordDto dto = new FaceRecognitionRecordDto();
                        dto.setId(record.getId().intValue());
                        dto.setPersonId(record.getPersonId());
                        dto.setPath(com.lantedor.android.tdxface.util.PathManager.getInstance().toServerUrl(record.getImgPath()));
                        dto.setTime(record.getCreateTime());
                        dto.setIdcard(record.getAttach());
                        dto.setTemperature(record.getTemperature());
                        // 温度状态 1=正常  2=异常
                        if (StringUtils2.isNotEmpty(record.getTemperature())) {
                            String strErrorTemper = DeviceUtils.getTemperatureConfig().getErrorTemperature();
                            if (Float.parseFloat(record.getTemperature()) <= Float.parseFloat(strErrorTemper)) {
                                dto.setTemperatureState("1");
                            } else {
                                dto.setTemperatureState("2");
                            }
                        }
                        // 口罩状态
                        dto.setMask(record.getMask());
                        recordDtoList.add(dto);
                    }
                    map.put("pageInfo", new PageInfoDto(pageNum, pageSize, size));
                    map.put("records", recordDtoList);
                }
                return HttpResultUtils.successJson(map);
            }
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "newFindRecords error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * 暂不实现
     */
    public String pendingFeature(String code, String key, String value) {
        // Checks the code and that key and value are non-empty, then returns a fixed success
        // message; nothing is read or stored. There is no try here, so an exception from checkCode
        // reaches the caller.
        String result = checkCode(code);
        if (StringUtils2.isNotEmpty(result)) {
            return result;
        }
        if (StringUtils2.isEmpty(key) || StringUtils2.isEmpty(value)) {
            return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
        }
        return HttpResultUtils.successJson("暂不实现");
    }

    /**
     * 设置口罩提醒设置
     *
     * @param code     密码
     * @param isOpen   是否开启口罩识别
     * @param voiceOpen   是否开启语音播报
     * @param voiceContext 语音播报的内容
     */
    public String setMaskConfig(String code, String isOpen, String voiceOpen, String voiceContext) {
        // isOpen and voiceOpen must be integer text. Integer.parseInt throws NumberFormatException
        // on null or text such as "yes", and the catch answers that as INTERNAL_SERVER_ERROR
        // rather than BAD_REQUEST. voiceContext is taken as given.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }

            MaskConfigDto maskConfigDto = new MaskConfigDto();
            maskConfigDto.setIsMaskOpen(Integer.parseInt(isOpen));
            maskConfigDto.setIsVoiceOpen(Integer.parseInt(voiceOpen));
            maskConfigDto.setVoiceContext(voiceContext);
            // validator() returns a non-empty message when the DTO is unacceptable. That message
            // is sent as BAD_REQUEST and nothing is saved.
            String validator = maskConfigDto.validator();
            if (StringUtils2.isNotEmpty(validator)) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), validator);
            }

            // 获取口罩配置
            MaskConfig maskConfig = DeviceUtils.getMaskConfig();
            // Starting from the stored config keeps any MaskConfig fields this handler does not
            // set. Only the three requested fields are overwritten.
            maskConfig.setIsMaskOpen(maskConfigDto.getIsMaskOpen());
            maskConfig.setIsVoiceOpen(maskConfigDto.getIsVoiceOpen());
            maskConfig.setVoiceContext(maskConfigDto.getVoiceContext());

            // The clear must come before the save; the reverse order would erase the config just
            // written.
            DeviceUtils.clearMaskConfig();
            DeviceUtils.saveMaskConfig(maskConfig);

            // doInBackground does no work and returns a constant. The task is scheduled with a
            // 5-second delay, and its onSuccess sets AppContextHolder's flush-on-background flag.
            // The response is returned at once, before that flag is set.
            ThreadUtils.executeDelayed(new ThreadUtils.Callback2<String>() {
                @Nullable
                @Override
                public String doInBackground() {
                    return "ok";
                }

                @Override
                public void onSuccess(@Nullable String result) {
                    AppContextHolder.setFlushOnBackground(true);
                }
            }, 5, TimeUnit.SECONDS);

            // Echoes the validated DTO, not the stored MaskConfig.
            return HttpResultUtils.successJson(maskConfigDto);
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "setMaskConfig error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * 删除识别记录
     *
     * @param code      密码
     * @param personId  人员id
     * @param startTime 时间戳-开始
     * @param endTime   时间戳-结束
     * @param type      记录类型
     */
    public String deleteRecords(String code, String personId, String startTime, String endTime, int type) {
        // personId is required, and both time bounds follow the usual rule that empty or "0" means
        // open. type is handed to FaceRecognitionRecordManager unchecked. The reply text ends with
        // the count the manager returns, for example "删除识别记录数量：3" for three rows.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(personId)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            Long startTimeTemp = null;
            if (StringUtils2.isNotEmpty(startTime) && !"0".equals(startTime)) {
                startTimeTemp = DateUtils.parseToMillis(startTime);
            }

            Long endTimeTemp = null;
            if (StringUtils2.isNotEmpty(endTime) && !"0".equals(endTime)) {
                endTimeTemp = DateUtils.parseToMillis(endTime);
            }
            String mess = "删除识别记录数量：";
            int count = FaceRecognitionRecordManager.getInstance().deleteRecords(personId, startTimeTemp, endTimeTemp, type);
            mess = mess + count;
            return HttpResultUtils.successJson(mess);
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "newDeleteRecords error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * 设置测温提醒设置
     *
     * @param code             密码
     * @param isTemperatureOpen   是否开启测温
     * @param voiceOpen   是否开启语音播报
     * @param voiceContext 语音播报的内容
     * @param errorTemp     异常温度
     * @param readTemperatureType  读取温度方式
     * @param deviceStyle     设备样式
     * @param overlapValue 温度补偿
     */
    public String setTemperatureConfig(String code, String isTemperatureOpen, String voiceOpen, String voiceContext, String errorTemp, String readTemperatureType,
                                       String deviceStyle, String overlapValue) {
        // Every parameter arrives as text. The four numeric ones are parsed only when not blank,
        // so a blank value leaves that DTO field at its default. A non-numeric value throws and is
        // answered as INTERNAL_SERVER_ERROR. voiceContext, errorTemp and readTemperatureType are
        // kept unparsed.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            TemperatureConfigDto temperatureConfigDto = new TemperatureConfigDto();
            if (StringUtils2.isNotBlank(isTemperatureOpen)) {
                temperatureConfigDto.setIsTemperatureOpen(Integer.parseInt(isTemperatureOpen));
            }
            if (StringUtils2.isNotBlank(voiceOpen)) {
                temperatureConfigDto.setIsVoiceOpen(Integer.parseInt(voiceOpen));
            }
            temperatureConfigDto.setVoiceContext(voiceContext);
            temperatureConfigDto.setErrorTemperature(errorTemp);
            temperatureConfigDto.setReadTemperatureType(readTemperatureType);
            if (StringUtils2.isNotBlank(deviceStyle)) {
                temperatureConfigDto.setDeviceStyle(Integer.parseInt(deviceStyle));
            }
            if (StringUtils2.isNotBlank(overlapValue)) {
                temperatureConfigDto.setOverlapValue(Integer.parseInt(overlapValue));
            }
            // validator() checks the assembled DTO. A non-empty result becomes BAD_REQUEST before
            // the stored config is touched.
            String validator = temperatureConfigDto.validator();
            if (StringUtils2.isNotEmpty(validator)) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), validator);
            }

            // 获取测温配置
            TemperatureConfig temperatureConfig = DeviceUtils.getTemperatureConfig();
            // All seven fields are copied from the DTO, so a parameter left blank replaces the
            // stored value with the DTO's default rather than keeping it. The errorTemperature
            // written here is the threshold the record queries parse with Float.parseFloat when
            // they set temperatureState.
            temperatureConfig.setIsTemperatureOpen(temperatureConfigDto.getIsTemperatureOpen());
            temperatureConfig.setIsVoiceOpen(temperatureConfigDto.getIsVoiceOpen());
            temperatureConfig.setVoiceContext(temperatureConfigDto.getVoiceContext());
            temperatureConfig.setErrorTemperature(temperatureConfigDto.getErrorTemperature());
            temperatureConfig.setReadTemperatureType(temperatureConfigDto.getReadTemperatureType());
            temperatureConfig.setDeviceStyle(temperatureConfigDto.getDeviceStyle());
            temperatureConfig.setOverlapValue(temperatureConfigDto.getOverlapValue());

            // The clear comes before the save so the new values are what remains stored.
            DeviceUtils.clearTemperatureConfig();
            DeviceUtils.saveTemperatureConfig(temperatureConfig);

            // Same delayed flag as in setMaskConfig, scheduled 5 seconds after the save; the
            // response does not wait for it.
            ThreadUtils.executeDelayed(new ThreadUtils.Callback2<String>() {
                @Nullable
                @Override
                public String doInBackground() {
                    return "ok";
                }

                @Override
                public void onSuccess(@Nullable String result) {
                    AppContextHolder.setFlushOnBackground(true);
                }
            }, 5, TimeUnit.SECONDS);

            return HttpResultUtils.successJson(temperatureConfigDto);
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "setTemperatureConfig error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * 设备重启
     */
    public String restartDevice(String code) {
        // Uses the DeviceUtils from the core util package, written fully qualified because the
        // imported DeviceUtils is a different class. When canReboot() is false the reply is
        // DEVICE_REBOOT_FAILED and no reboot is attempted. The success body is built only if
        // reboot returns.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (!com.lantedor.android.core.util.DeviceUtils.canReboot()) {
                return HttpResultUtils.toJson(ResultCode.DEVICE_REBOOT_FAILED);
            }
            com.lantedor.android.core.util.DeviceUtils.reboot("OtherApiController restart");
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "restartDevice error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(null);
    }

    /**
     * 修改配置
     */
    public String setConfig(String code, String configJson) {
        // Takes the whole device config as one JSON string. An empty string, text for which
        // JsonUtils.fromJson returns null, or a non-empty validator() message all get BAD_REQUEST.
        // Otherwise the stored DeviceConfig is updated from the DTO and saved.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(configJson)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            DeviceConfigDto dto = JsonUtils.fromJson(configJson, DeviceConfigDto.class);
            if (dto == null) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }

            String validator = dto.validator();
            if (StringUtils2.isNotEmpty(validator)) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), validator);
            }

            DeviceConfig deviceConfig = DeviceUtils.getDeviceConfig();
            // Company name, intro and slogan are replaced only when the DTO value is non-empty, so
            // omitting them keeps the stored text. The fields after these are overwritten with
            // whatever the DTO holds.
            if (StringUtils2.isNotEmpty(dto.getCompanyName())) {
                deviceConfig.setCompanyName(dto.getCompanyName());
            }
            if (StringUtils2.isNotEmpty(dto.getIntro())) {
                deviceConfig.setIntro(dto.getIntro());
            }
            if (StringUtils2.isNotEmpty(dto.getSlogan())) {
                deviceConfig.setSlogan(dto.getSlogan());
            }
            // 设置相似度
            deviceConfig.setIdentifyScores(dto.getIdentifyScores());
            deviceConfig.setIdentifyDistance(dto.getIdentifyDistance());
            deviceConfig.setSaveIdentifyTime(dto.getSaveIdentifyTime());
            deviceConfig.setRecStrangerType(dto.getRecStrangerType());
            deviceConfig.setRecStrangerTimesThreshold(dto.getRecStrangerTimesThreshold());
            // The two listed models take recRank as sent; on any other model it is capped at 2, so
            // 5 becomes 2 while 1 stays 1. There is no lower bound here, so 0 or a negative value
            // passes unless validator() refused it.
            if (DeviceProfile.model == DeviceProfile.DeviceModel.TDX_YS || DeviceProfile.model == DeviceProfile.DeviceModel.SMDT) {
                deviceConfig.setRecRank(dto.getRecRank());
            } else {
                int tempRecRand = dto.getRecRank();
                deviceConfig.setRecRank(tempRecRand < 2 ? tempRecRand : 2);
            }

            //语音播报
            deviceConfig.setTtsModType(dto.getTtsModType());
            deviceConfig.setTtsModContent(dto.getTtsModContent());
            deviceConfig.setTtsModStrangerType(dto.getTtsModStrangerType());
            deviceConfig.setTtsModStrangerContent(dto.getTtsModStrangerContent());
            //显示屏设置
            deviceConfig.setDisplayModType(dto.getDisplayModType());
            deviceConfig.setDisplayModContent(dto.getDisplayModContent());
            //通行设置
            deviceConfig.setComModType(dto.getComModType());
            deviceConfig.setComModContent(dto.getComModContent());
            // 多人识别
            deviceConfig.setMultiplayerDetection(dto.getMultiplayerDetection());
            // 韦根
            deviceConfig.setWg(dto.getWg());

            deviceConfig.setWhitelist(dto.getWhitelist());

            // delay4light is always set to 5, whatever the request carries.
            deviceConfig.setDelay4light(5);

            // A null delayTimeForCloseDoor keeps the stored value instead of clearing it.
            if (dto.getDelayTimeForCloseDoor() != null) {
                deviceConfig.setDelayTimeForCloseDoor(dto.getDelayTimeForCloseDoor());
            }

            deviceConfig.setSaveIdentifyMode(dto.getSaveIdentifyMode());
            deviceConfig.setOnLightStartTime(dto.getOnLightStartTime());
            deviceConfig.setOnLightEndTime(dto.getOnLightEndTime());

            // The clear comes before the save, as in the other setters.
            DeviceUtils.clearDeviceConfig();
            DeviceUtils.saveDeviceConfig(deviceConfig);

            // 存储公司名 logo 到对应key中
            GsonSpUtils.putObject("sp_key_company_name", deviceConfig.getCompanyName());
            // The company name and logo are also written under their own keys. The logo comes from
            // the stored config, which this handler never changes.
            GsonSpUtils.putObject("sp_key_company_logo", deviceConfig.getLogo());

            // Same delayed flag as the mask and temperature setters, but scheduled after 2 seconds
            // instead of 5.
            ThreadUtils.executeDelayed(new ThreadUtils.Callback2<String>() {
                @Nullable
                @Override
                public String doInBackground() {
                    return "ok";
                }

                @Override
                public void onSuccess(@Nullable String result) {
                    AppContextHolder.setFlushOnBackground(true);
                }
            }, 2, TimeUnit.SECONDS);

            // Echoes the parsed DTO, so the recRank cap and the fixed delay4light do not appear in
            // the response.
            return HttpResultUtils.successJson(dto);
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "setConfig error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * 分页获取刷卡记录
     * @param code      密码
     * @param personId  人员id
     * @param pageSize  页大小
     * @param pageNum   页码
     * @param startTime 时间戳-开始 字符串类型
     * @param endTime   时间戳-结束 字符串类型
     */
    public String findICRecords(String code, String personId, int pageSize, int pageNum, String startTime, String endTime) {
        // Lists records stored under "card_faceAndcard" with the same validation, time rules and
        // paging as findRecords. Each DTO carries only the id, personId, image URL and time: no
        // temperature, state, mask or idcard.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(personId) || pageSize == 0 || pageNum < 0) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            Long startTimeTemp = null;
            if (StringUtils2.isNotEmpty(startTime) && !"0".equals(startTime)) {
                startTimeTemp = DateUtils.parseToMillis(startTime);
            }
            Long endTimeTemp = null;
            if (StringUtils2.isNotEmpty(endTime) && !"0".equals(endTime)) {
                endTimeTemp = DateUtils.parseToMillis(endTime);
            }
            if (pageSize == -1) {
                List<FaceRecognitionRecord> faceRecognitionRecordList = FaceRecognitionRecordManager.getInstance().
                        queryRecordsByImgPath(personId, "card_faceAndcard", startTimeTemp, endTimeTemp, 1000);
                if (faceRecognitionRecordList == null) {
                    faceRecognitionRecordList = Lists.newArrayList();
                }

                List<FaceRecognitionRecordDto> recordDtoList = Lists.newArrayList();
                for (FaceRecognitionRecord record : faceRecognitionRecordList) {
                    FaceRecognitionRecordDto dto = new FaceRecognitionRecordDto();
                    dto.setId(record.getId().intValue());
                    dto.setPersonId(record.getPersonId());
                    dto.setPath(com.lantedor.android.tdxface.util.PathManager.getInstance().toServerUrl(record.getImgPath()));
                    dto.setTime(record.getCreateTime());
                    recordDtoList.add(dto);
                }
                return HttpResultUtils.successJson(recordDtoList);
            } else {
                Map<String, Object> map = Maps.newHashMap();
                List<FaceRecognitionRecord> faceRecognitionRecordList = FaceRecognitionRecordManager.getInstance().
                        queryRecordsByImgPath(personId, "card_faceAndcard", startTimeTemp, endTimeTemp, null);
                if (faceRecognitionRecordList == null) {
                    faceRecognitionRecordList = Lists.newArrayList();
                    // For a null result, pageInfo is built from the total 0 alone; pageNum and
                    // pageSize are not passed as they are in the other branches.
                    map.put("pageInfo", new PageInfoDto(faceRecognitionRecordList.size()));
                    map.put("records", faceRecognitionRecordList);
                } else {
                    // The total comes from the unlimited query and the page from
                    // queryPageByImgPath, as in findRecords.
                    int size = faceRecognitionRecordList.size();
                    faceRecognitionRecordList = FaceRecognitionRecordManager.getInstance().
                            queryPageByImgPath(personId, "card_faceAndcard", startTimeTemp, endTimeTemp, pageNum, pageSize);
                    if (faceRecognitionRecordList == null) {
                        faceRecognitionRecordList = Lists.newArrayList();
                    }
                    List<FaceRecognitionRecordDto> recordDtoList = Lists.newArrayList();
                    for (FaceRecognitionRecord record : faceRecognitionRecordList) {
                        FaceRecognitionRecordDto dto = new FaceRecognitionRecordDto();
                        dto.setId(record.getId().intValue());
                        dto.setPersonId(record.getPersonId());
                        dto.setPath(com.lantedor.android.tdxface.util.PathManager.getInstance().toServerUrl(record.getImgPath()));
                        dto.setTime(record.getCreateTime());
                        recordDtoList.add(dto);
                    }
                    map.put("pageInfo", new PageInfoDto(pageNum, pageSize, size));
                    map.put("records", recordDtoList);
                }
                return HttpResultUtils.successJson(map);
            }
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "findICRecords error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * 暂不实现
     */
    public String pendingFeatureWithCode(String code, String key, String value, String code2, int uploadStatus) {
        // Only the code is checked. key, value, code2 and uploadStatus are never read, and the
        // reply is a fixed message.
        String result = checkCode(code);
        if (StringUtils2.isNotEmpty(result)) {
            return result;
        }
        return HttpResultUtils.successJson("暂不实现");
    }

    /**
     * 修改logo图片
     *
     * @param code 密码
     * @param logo logo路径
     */
    public String changeLogo(String code, String logo) {
        // The logo string is stored as sent, with no null or format check, into the stored
        // DeviceConfig, which is then cleared and re-saved. A payload-less DeviceConfigEvent is
        // posted afterwards. The "sp_key_company_logo" key is not updated here; only setConfig
        // writes it.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }

            DeviceConfig deviceConfig = DeviceUtils.getDeviceConfig();
            deviceConfig.setLogo(logo);

            DeviceUtils.clearDeviceConfig();
            DeviceUtils.saveDeviceConfig(deviceConfig);

            EventBus.getDefault().post(new DeviceConfigEvent());
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "changeLogo error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(null);
    }

    /**
     * 暂不实现
     */
    public String pendingAction(String code, String action) {
        // Checks the code and that action is non-empty. The reply is a fixed message and no action
        // is run.
        String result = checkCode(code);
        if (StringUtils2.isNotEmpty(result)) {
            return result;
        }
        if (StringUtils2.isEmpty(action)) {
            return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
        }
        return HttpResultUtils.successJson("暂不实现");
    }

    /**
     * 设置设备时间
     * @param code 密码
     * @param time 时间
     */
    public String setTime(String code, String time) {
        // The time string is not parsed here; it is handed to subscribers inside EvtSetTime, so
        // format rules and any failure to apply it rest with them. Success means only that the
        // event was posted.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(time)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            EventBus.getDefault().post(new EvtSetTime(time));
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "setTime error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(null);
    }

    /**
     * 配置设备WIFI
     * @param code 密码
     * @param configJson 设备WIFI配置
     */
    public String setWifi(String code, String configJson) {
        // SSID, password and the DHCPMod Boolean are all required. A null DHCPMod is refused
        // rather than given a default.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(configJson)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            WiFiConfigDto dto = JsonUtils.fromJson(configJson, WiFiConfigDto.class);
            if (StringUtils2.isEmpty(dto.getSsId()) || StringUtils2.isEmpty(dto.getPwd()) || dto.getDHCPMod() == null) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            // When DHCPMod is false, ip, gateway and dns are checked in that order and the first
            // invalid one is named. Unlike setNetInfo, no subnet mask is taken.
            if (!dto.getDHCPMod() && !InputValidator.isIp(dto.getIp())) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "ip 错误");
            }
            if (!dto.getDHCPMod() && !InputValidator.isIp(dto.getGateway())) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "gateway 错误");
            }
            if (!dto.getDHCPMod() && !InputValidator.isIp(dto.getDns())) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "dns 错误");
            }
            EvtWifiConfig evtWifiConfig = new EvtWifiConfig();
            // The Boolean becomes 1 for DHCP and 0 for static. setNetInfo passes 1 or 2 instead,
            // so the two events use different codes for static addressing.
            evtWifiConfig.setDhcpMod(dto.getDHCPMod() ? 1 : 0);
            evtWifiConfig.setSsid(dto.getSsId());
            evtWifiConfig.setPwd(dto.getPwd());
            evtWifiConfig.setIp(dto.getIp());
            evtWifiConfig.setGateway(dto.getGateway());
            evtWifiConfig.setDns(dto.getDns());
            EventBus.getDefault().post(evtWifiConfig);
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "setWifi error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(null);
    }

    /**
     * 设置认证结果回调地址
     * @param code 密码
     * @param url 认证结果发送地址
     */
    public String setIdentifyCallBack(String code, String url) {
        // Requires a non-empty string that InputValidator.isUrl accepts, stores it with
        // saveIdentifyCallbackUrl and echoes it back. The two setters that follow use the same
        // checks, each saving to its own store.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(url)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            if (!InputValidator.isUrl(url)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            DeviceUtils.saveIdentifyCallbackUrl(url);
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "setIdentifyCallBack error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(url);
    }

    /**
     * 设置录入结果回调地址（录入人脸后发送地址）
     * @param code 密码
     * @param url 录入结果发送地址
     */
    public String setImgRegCallBack(String code, String url) {
        // Same checks as setIdentifyCallBack; the URL is stored through saveImgRegUrl.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(url)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            if (!InputValidator.isUrl(url)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            DeviceUtils.saveImgRegUrl(url);
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "setImgRegCallBack error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(url);
    }

    /**
     * 设置设备状态心跳地址
     * @param code 密码
     * @param url 心跳发送地址
     */
    public String setDeviceHeartBeat(String code, String url) {
        // Same checks as setIdentifyCallBack; the URL is stored through saveHeartbeatUrl.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(url)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            if (!InputValidator.isUrl(url)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            DeviceUtils.saveHeartbeatUrl(url);
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "setDeviceHeartBeat error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(url);
    }

    /**
     * 删除指定时间之前的识别记录
     *
     * @param code      密码
     * @param time      时间
     */
    public String deleteRecordsByDate(String code, String time) {
        // time is parsed with DateUtils.parse, and a null result is answered with a format error.
        // Otherwise face-mode records before that date are removed through deleteRecordsBefore,
        // and the returned count is appended to the message.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(time)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            Date date = DateUtils.parse(time);
            if (date == null) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "time 格式错误");
            }
            String mess = "删除识别记录数量：";
            int count = FaceRecognitionRecordManager.getInstance().deleteRecordsBefore("face", date);
            mess = mess + count;
            return HttpResultUtils.successJson(mess);
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "deleteRecords error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * 删除指定时间之前的识别记录
     * @param code      密码
     * @param time     时间戳
     */
    public String deleteRecordsByUnixTime(String code, String time) {
        // The text must be a whole number, which is passed to DateUtils.fromMillis. Only
        // NumberFormatException is caught here: non-numeric text such as "abc" returns
        // INTERNAL_SERVER_ERROR, while any other exception leaves the method.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(time)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            Date fromMillis = DateUtils.fromMillis(Long.parseLong(time));
            String mess = "删除识别记录数量：";
            int count = FaceRecognitionRecordManager.getInstance().deleteRecordsBefore("face", fromMillis);
            mess = mess + count;
            return HttpResultUtils.successJson(mess);
        } catch (NumberFormatException e) {
            Logger.withTag("OtherApiController").errorException(e, "deleteRecordsByUnixTime error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * 删除指定时间之前 以刷卡形式保存 的识别记录
     *
     * @param code      密码
     * @param time      时间
     */
    public String deleteICRecordsByDate(String code, String time) {
        // Same as deleteRecordsByDate, except that the tag passed to deleteRecordsBefore is
        // "card_faceAndcard", the one findICRecords queries.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(time)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            Date date = DateUtils.parse(time);
            if (date == null) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "time 格式错误");
            }
            String mess = "删除识别记录数量：";
            int count = FaceRecognitionRecordManager.getInstance().deleteRecordsBefore("card_faceAndcard", date);
            mess = mess + count;
            return HttpResultUtils.successJson(mess);
        } catch (Exception e) {
            Logger.withTag("OtherApiController").errorException(e, "deleteICRecords error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * 删除指定时间之前 以刷卡形式保存 的识别记录
     * @param code      密码
     * @param time     时间戳
     */
    public String deleteICRecordsByUnixTime(String code, String time) {
        // Same as deleteRecordsByUnixTime, with the "card_faceAndcard" tag. Again, only
        // NumberFormatException is caught.
        try {
            String result = checkCode(code);
            if (StringUtils2.isNotEmpty(result)) {
                return result;
            }
            if (StringUtils2.isEmpty(time)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            Date fromMillis = DateUtils.fromMillis(Long.parseLong(time));
            String mess = "删除识别记录数量：";
            int count = FaceRecognitionRecordManager.getInstance().deleteRecordsBefore("card_faceAndcard", fromMillis);
            mess = mess + count;
            return HttpResultUtils.successJson(mess);
        } catch (NumberFormatException e) {
            Logger.withTag("OtherApiController").errorException(e, "deleteICRecordsByUnixTime error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }
}
