/*
 * Implements the three advertising endpoints: delete ads by id, create an ad from an uploaded
 * image or video, and replace the stored display config. Each public method first calls the
 * inherited checkCode and returns its message unchanged when it is non-empty. It then validates
 * input, changes state through AdInfoCache or DeviceUtils, posts an EvtAdUpdate on the EventBus on
 * success, and returns JSON built by HttpResultUtils. Any Exception inside is logged and returned
 * as INTERNAL_SERVER_ERROR JSON carrying the exception message, so it does not propagate.
 */
package com.lantedor.android.tdxface.web.api;

import android.graphics.Bitmap;
import android.util.Pair;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.BitmapUtils;
import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.IdGenerator;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.db.AdInfo;
import com.lantedor.android.tdxface.db.dao2.AdInfoCache;
import com.lantedor.android.tdxface.event.EvtAdUpdate;
import com.lantedor.android.tdxface.model.AdConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.PathManager;
import com.lantedor.android.tdxface.web.controller.ApiAuthBase;
import com.lantedor.android.tdxface.web.dto.AdConfigDto;
import com.lantedor.android.tdxface.web.support.HttpResultUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 广告设置
 */
public class AdvertisingController extends ApiAuthBase {

    /**
     * Re-encodes the decoded bitmap as JPEG at quality 80, so any format BitmapUtils can decode is
     * stored as JPEG under the .jpg name.
     */
    private static void saveJpeg(Bitmap bitmap , String path){
        BitmapUtils.saveBitmap(bitmap,path, Bitmap.CompressFormat.JPEG, 80);
    }

    /**
     * Copies the uploaded bytes to disk as they are; used for type 2 uploads.
     */
    private static void saveStream(String filePath , InputStream inputStream ){
        FileUtils.writeToFile(filePath, inputStream);
    }

    /**
     * True only if filePath, after resolving ".." and links, lies under dirPath. The separator is
     * added so a sibling such as /data/ads2 does not match /data/ads. For example, with dirPath
     * /data/ads and adId "../x", /data/ads/../x.jpg resolves to /data/x.jpg and fails. An
     * IOException from getCanonicalPath ends up in createAd's catch as a server error.
     */
    private static boolean isInsideDir(String dirPath, String filePath) throws IOException {
        String base = new File(dirPath + File.separator).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return new File(filePath).getCanonicalPath().startsWith(prefix);
    }

    /**
     * 删除广告
     *
     * @param pass  暗号
     * @param adIds 广告ID
     * @return Json
     */
    public String deleteAd(String pass, String adIds) {
        try {
            String msg = checkCode(pass);
            if (StringUtils2.isNotEmpty(msg)) {
                return msg;
            }
            if (StringUtils2.isEmpty(adIds)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }
            // EvtAdUpdate is posted only if this call returns normally; an exception returns
            // INTERNAL_SERVER_ERROR without posting.
            AdInfoCache.getInstance().deleteByIds(adIds);
        } catch (Exception e) {
            Logger.withTag("AdvertisingApiV2Controller").errorException(e, "delete error");
            return HttpResultUtils.errorJson(ResultCode.INTERNAL_SERVER_ERROR.getCode(), e.getMessage());
        }
        EventBus.getDefault().post(new EvtAdUpdate());
        return HttpResultUtils.successJson(null);
    }


    /**
     * 创建广告
     *
     * @param pass    暗号
     * @param adId    广告ID(可为空)
     * @param adType  广告类型
     * @param file    文件
     * @param sort    广告排序
     * @return 广告ID
     */
    public String createAd(String pass, String adId, String adType, String sort, MultipartFile file) {
        try {
            String msg = checkCode(pass);
            if (StringUtils2.isNotEmpty(msg)) {
                return msg;
            }
            // Only "1" (decoded as a bitmap) and "2" (copied as .mp4) are accepted; anything else
            // returns BAD_REQUEST before the upload is read.
            if (StringUtils2.isEmpty(adType) || (!"1".equals(adType) && !"2".equals(adType))) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }

            if (file.isEmpty()) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "file is empty");
            }
            String filename = file.getFilename();
            if (StringUtils2.isEmpty(filename)) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "filename is error");
            }
            Logger.withTag("AdvertisingApiV2Controller").debug("file size -> " + file.getSize(), new Object[0]);

            // A blank adId is replaced by IdGenerator.nextId(). A supplied one becomes both the
            // file base name and the ad name, so reusing an id targets the same file path.
            if (StringUtils2.isBlank(adId)) {
                adId = IdGenerator.nextId();
            }

            String path;
            if ("1".equals(adType)) {
                // Decoding runs synchronously, so an undecodable image is rejected before anything
                // is written or stored.
                Bitmap saveBitmap = BitmapUtils.decodeStream(file.getStream());
                if (saveBitmap == null) {
                    return HttpResultUtils.errorJson(ResultCode.AD_CREATE_FAILED.getCode(), "the file can't to bitmap");
                }
                path = PathManager.getInstance().getAdsPath() + File.separator + adId + ".jpg";
                if (!isInsideDir(PathManager.getInstance().getAdsPath(), path)) {
                    return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "adId is error");
                }

                String string = path;
                // The write runs on the shared executor, so saveAd and the EvtAdUpdate post below
                // can happen before the file is fully on disk.
                ThreadUtils.getExecutor().execute(() -> saveJpeg(saveBitmap,string));
            } else {
                String newBaseName = adId + ".mp4";
                path = PathManager.getInstance().getAdsPath()+ File.separator + newBaseName;
                if (!isInsideDir(PathManager.getInstance().getAdsPath(), path)) {
                    return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), "adId is error");
                }
                String string = path;
                // The upload stream is obtained here but read later on the executor thread.
                InputStream inputStream = file.getStream();
                ThreadUtils.getExecutor().execute(() -> saveStream(string, inputStream));
            }

            int sortValue;
            try{
                // Integer.parseInt throws for "" or text such as "abc", so a missing or
                // non-numeric sort becomes 10, while "3" gives 3.
                sortValue = Integer.parseInt(sort);
            }catch (NumberFormatException e){
                e.printStackTrace();
                sortValue = 10;
            }

            AdInfo adInfo = new AdInfo();
            adInfo.setName(adId);
            // adType is already limited to "1" or "2", so this parse cannot fail.
            adInfo.setType(Integer.valueOf(Integer.parseInt(adType)));
            adInfo.setSort(sortValue);
            adInfo.setImgPath(path);
            adInfo.setCreateTime(DateUtils.now());

            Pair<Boolean, String> pair = AdInfoCache.getInstance().saveAd(adInfo);
            // saveAd reports failure through the pair rather than by throwing; its message is
            // returned after the adId.
            if(!pair.first){
                return HttpResultUtils.errorJson(ResultCode.AD_CREATE_FAILED.getCode(), adId + ", " + pair.second);
            }

            EventBus.getDefault().post(new EvtAdUpdate());
            // The success payload is the adId, which the caller needs when the server generated
            // it.
            return HttpResultUtils.successJson(adId);
        } catch (Exception e) {
            Logger.withTag("AdvertisingApiV2Controller").errorException(e, "advertising config set error");
            return HttpResultUtils.errorJson(ResultCode.INTERNAL_SERVER_ERROR.getCode(), e.getMessage());
        }
    }


    /**
     * 更新配置
     *
     * @param pass         暗号
     * @param isOpen       开关
     * @param splitScreen  分屏
     * @param type         类型
     * @param showTime     停留时间
     * @param showClock    是否显示时钟
     * @return Json
     */
    public String updateConfig(String pass, String isOpen, String splitScreen, String type, String showTime, String showClock) {
        try {
            String msg = checkCode(pass);
            if (StringUtils2.isNotEmpty(msg)) {
                return msg;
            }

            AdConfigDto dto = new AdConfigDto();
            // Each value is parsed only when non-blank. A non-numeric one such as "abc" throws
            // NumberFormatException, which the outer catch turns into INTERNAL_SERVER_ERROR rather
            // than BAD_REQUEST.
            if (StringUtils2.isNotBlank(isOpen)) {
                dto.setIsOpen(Integer.parseInt(isOpen));
            }
            if (StringUtils2.isNotBlank(splitScreen)) {
                dto.setSplitScreen(Integer.parseInt(splitScreen));
            }
            if (StringUtils2.isNotBlank(type)) {
                dto.setType(Integer.parseInt(type));
            }
            if (StringUtils2.isNotBlank(showTime)) {
                dto.setShowTime(Integer.parseInt(showTime));
            }
            if (StringUtils2.isNotBlank(showClock)) {
                dto.setShowClock(Integer.parseInt(showClock));
            }
            // A non-empty message from the dto's validator is returned as BAD_REQUEST, and nothing
            // is saved.
            String validator = dto.validator();
            if (StringUtils2.isNotEmpty(validator)) {
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), validator);
            }

            AdConfig config = DeviceUtils.getAdConfig();
            // All five stored fields are overwritten from the dto, including those the request
            // left blank, which take whatever value the dto holds when unset.
            config.setIsOpen(dto.getIsOpen());
            config.setSplitScreen(dto.getSplitScreen());
            config.setType(dto.getType());
            config.setShowTime(dto.getShowTime());
            config.setShowClock(dto.getShowClock());
            DeviceUtils.clearAdConfig();
            DeviceUtils.saveAdConfig(config);

            EventBus.getDefault().post(new EvtAdUpdate());
            return HttpResultUtils.successJson(config);
        } catch (Exception e) {
            Logger.withTag("AdvertisingApiV2Controller").errorException(e, "advertising config set error");
            return HttpResultUtils.errorJson(ResultCode.INTERNAL_SERVER_ERROR.getCode(), e.getMessage());
        }
    }
}
