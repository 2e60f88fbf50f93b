/*
 * Implements the device endpoints reached through DeviceApiRouter's handlers. Every method first
 * calls the inherited checkCode, and a non-empty result is returned as the response in place of
 * any further work. Past that check, methods read or rewrite the stored ServerConfig through
 * DeviceUtils, or post an EvtShowMessage on the default EventBus, and build their reply with
 * HttpResultUtils. Methods wrapped in try blocks turn exceptions into INTERNAL_SERVER_ERROR JSON
 * carrying the exception message. The three getters have no try, so their exceptions propagate to
 * the caller.
 */
package com.lantedor.android.tdxface.web.api;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.event.EvtShowMessage;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.web.controller.ApiAuthBase;
import com.lantedor.android.tdxface.web.support.HttpResultUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

import org.greenrobot.eventbus.EventBus;

public class DeviceApiV2Controller extends ApiAuthBase {

    /**
     * 设置二维码回调链接
     */
    public String setQrcodeCallback(String code, String url) {
        try {
            // A non-empty return from checkCode is already the complete error response, so it is
            // passed back as-is.
            String authResult = checkCode(code);
            if (StringUtils2.isNotEmpty(authResult)) {
                return authResult;
            }

            // SetQrcodeCallbackHandler throws on an empty url before calling this method, so this
            // branch matters only for other callers.
            if (StringUtils2.isEmpty(url)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }

            DeviceUtils.saveQrcodeCallbackUrl(url);

        } catch (Exception e) {
            Logger.withTag("DeviceApiV2Controller").errorException(e, "setQrcodeCallback error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        // On success the saved url is echoed back as the response data.
        return HttpResultUtils.successJson(url);
    }

    /**
     * 页面显示特定信息
     *
     * @param code    接口调用码
     * @param content 要显示的信息
     * @param speak   如果设置为true，内容会转换成语音，默认false
     * @return ok
     */
    public String showMessage(String code, String content, String speak) {
        try {
            String authResult = checkCode(code);
            if (StringUtils2.isNotEmpty(authResult)) {
                return authResult;
            }

            if (StringUtils2.isEmpty(content)) {
                return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);
            }

            // An empty speak defaults to false. parseBoolean gives true only for "true" in any
            // letter case, so for example "TRUE" enables speech while "yes" or "1" do not.
            if (StringUtils2.isEmpty(speak)) {
                speak = "false";
            }

            // Success means the event was posted on the bus, not that any subscriber displayed or
            // spoke it.
            EventBus.getDefault().post(new EvtShowMessage(content, Boolean.parseBoolean(speak)));

        } catch (Exception e) {
            Logger.withTag("DeviceApiV2Controller").errorException(e, "showMessage error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(null);
    }

    /**
     * 获取识别模型配置
     *
     * @param code 接口调用码
     * @return 识别模型相关配置
     */
    public String getIdentifyModelConfig(String code) {
        String authResult = checkCode(code);
        if (StringUtils2.isNotEmpty(authResult)) {
            return authResult;
        }
        // Unlike the methods with try blocks, an exception from DeviceUtils here propagates out to
        // the handler.
        return HttpResultUtils.successJson(DeviceUtils.getIdentifyModelConfig());
    }

    /**
     * 获取设备参数
     *
     * @param code 接口调用码
     * @return 设备相关参数
     */
    public String getDeviceConfig(String code) {
        String authResult = checkCode(code);
        if (StringUtils2.isNotEmpty(authResult)) {
            return authResult;
        }
        // Same pattern as getIdentifyModelConfig: check the code, then wrap the DeviceUtils result
        // as success data without catching exceptions.
        return HttpResultUtils.successJson(DeviceUtils.getDeviceConfig());
    }

    /**
     * 清除所有回调链接
     *
     * @param code 接口调用码
     * @return ok
     */
    public String clearCallbackUrl(String code) {
        try {
            String authResult = checkCode(code);
            if (StringUtils2.isNotEmpty(authResult)) {
                return authResult;
            }
            // The four callback URLs are blanked together and the whole config is saved back;
            // other ServerConfig fields are saved as they were loaded.
            ServerConfig serverConfig = DeviceUtils.getServerConfig();
            serverConfig.setHeartbeatUrl("");
            serverConfig.setIdentifyCallbackUrl("");
            serverConfig.setImgRegUrl("");
            serverConfig.setQrcodeCallbackUrl("");
            DeviceUtils.saveServerConfig(serverConfig);
        } catch (Exception e) {
            Logger.withTag("DeviceApiV2Controller").errorException(e, "clearCallbackUrl error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson(null);
    }

    /**
     * 获取服务器端回调
     *
     * @param code 接口调用码
     * @return 回调链接
     */
    public String getCallbackUrls(String code) {
        String authResult = checkCode(code);
        if (StringUtils2.isNotEmpty(authResult)) {
            return authResult;
        }

        // The whole ServerConfig object becomes the response data, so every field it serializes
        // appears in the reply, not only the URLs.
        ServerConfig config = DeviceUtils.getServerConfig();
        return HttpResultUtils.successJson(config);
    }
}
