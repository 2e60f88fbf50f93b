/*
 * Exposes device operations to the web layer: door control, the identification-mode settings,
 * factory reset and device mode. Every public method first passes the pass argument to checkCode
 * from ApiAuthBase and returns any non-empty error JSON unchanged. Responses are JSON strings
 * built by HttpResultUtils. In the methods guarded by try, exceptions are logged and returned as
 * INTERNAL_SERVER_ERROR with the exception message. Follow-up actions are scheduled with
 * ThreadUtils.executeDelayed: closing the door after the configured delay, and restarting the app
 * two seconds after new settings are saved.
 */
package com.lantedor.android.tdxface.web.controller;

import android.support.annotation.Nullable;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.InputValidator;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.device.DeviceApi;
import com.lantedor.android.tdxface.device.DeviceFactory;
import com.lantedor.android.tdxface.face2.FaceSdkHolder;
import com.lantedor.android.tdxface.model.IdentifyModelConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.PathManager;
import com.lantedor.android.tdxface.web.dto.IdentifyModelConfigDto;
import com.lantedor.android.tdxface.web.support.HttpResultUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

import java.util.concurrent.TimeUnit;

public class DeviceApiController extends ApiAuthBase
{

    /**
     * 暂不实现
     *
     * @param pass   通行密码
     * @param opType 操作类型
     */
    public String controlDoor(
            String pass,
            int opType)
    {
        // checkCode returns a ready-made error response when the pass is rejected; only an empty
        // result lets the call continue.
        String errorJson = checkCode(pass);
        if (StringUtils2.isNotEmpty(errorJson)) return errorJson;
        return HttpResultUtils.successJson("暂不实现");
    }

    /**
     * Chooses an action by opType. A value of 1 or below, including 0 and negatives, opens the
     * door and schedules it to close. A value of 3 sends content to the device. Any other value,
     * such as 2, does nothing on the device and still returns success.
     */
    public String openDoorControl(String pass,
                                  int opType,
                                  String content)
    {
        try
        {
            String errorJson = checkCode(pass);
            if (StringUtils2.isNotEmpty(errorJson)) return errorJson;

            if (opType <= 1)//打开门禁
            {

                DeviceFactory.getInstance().openDoor();
                // Closing is scheduled instead of waited on, so the request returns at once.
                // doInBackground does no work, and onSuccess calls closeDoor after the configured
                // delay, read in milliseconds: a stored 3000 closes the door about three seconds
                // later.
                ThreadUtils.executeDelayed(new ThreadUtils.Callback2<String>()
                {
                    @Override
                    public String doInBackground()
                    {

                        return "ok";
                    }

                    @Override
                    public void onSuccess(@Nullable String result)
                    {
                        DeviceFactory.getInstance().closeDoor();
                    }
                }, DeviceUtils.getDeviceConfig().getDelayTimeForCloseDoor().intValue(), TimeUnit.MILLISECONDS);
            }
            // This is a separate if, not an else. Because 3 is above 1, at most one of the two
            // branches runs for any opType.
            if (opType == 3)
            {
                //验证content的合法性
                if (StringUtils2.isEmpty(content) || !InputValidator.matches("^[0-9]*$", content))
                {
                    // Reached when content is empty or has a non-digit. The regex alone would
                    // accept an empty string, so the isEmpty test is what requires at least one
                    // digit. For example, "0451" passes, while "45a" gets BAD_REQUEST with this
                    // message.
                    return HttpResultUtils.toJsonWithData(ResultCode.BAD_REQUEST, "content输入有误");
                }

                final DeviceApi factory = DeviceFactory.getInstance();
                factory.sendData(content);

            }
            return HttpResultUtils.successJson((Object) null);

        } catch (Exception e)
        {
            Logger.withTag("DeviceApiController").errorException(e, "openDoorControl error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Parses settings into an IdentifyModelConfigDto and validates it. It then copies the
     * recognition-mode fields onto the stored IdentifyModelConfig, saves it and schedules an app
     * restart. The success response carries the submitted dto.
     */
    public String setIdentifyModel(String pass, String settings)
    {
        try
        {
            String errorJson = checkCode(pass);
            if (StringUtils2.isNotEmpty(errorJson)) return errorJson;

            if (StringUtils2.isEmpty(settings)) return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);

            IdentifyModelConfigDto dto = JsonUtils.fromJson(settings, IdentifyModelConfigDto.class);

            if (dto == null) return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);

            //验证dto的合法性

            String check = dto.validator();
            if (StringUtils2.isNotEmpty(check))
            {
                // A non-empty message from validator means the dto was rejected; that message
                // becomes the error text under the BAD_REQUEST code.
                return HttpResultUtils.errorJson(ResultCode.BAD_REQUEST.getCode(), check);
            }

            // Starts from the stored config and overwrites only the fields set below, so any other
            // field of IdentifyModelConfig keeps its saved value.
            IdentifyModelConfig identifyModelConfig = DeviceUtils.getIdentifyModelConfig();
            identifyModelConfig.setRecCardFaceValue(dto.getRecCardFaceValue());
            identifyModelConfig.setRecModeFaceEnable(dto.getRecModeFaceEnable());
            identifyModelConfig.setRecModeCardEnable(dto.getRecModeCardEnable());
            identifyModelConfig.setRecModeCardHardware(dto.getRecModeCardHardware());
            identifyModelConfig.setRecModeCardIntf(dto.getRecModeCardIntf());
            identifyModelConfig.setRecModeCardFaceEnable(dto.getRecModeCardFaceEnable());
            identifyModelConfig.setRecModeCardFaceHardware(dto.getRecModeCardFaceHardware());
            identifyModelConfig.setRecModeCardFaceIntf(dto.getRecModeCardFaceIntf());
            identifyModelConfig.setRecModeIdcardFaceEnable(dto.getRecModeIdcardFaceEnable());
            identifyModelConfig.setRecModeIdcardFaceHardware(dto.getRecModeIdcardFaceHardware());
            identifyModelConfig.setRecModeIdcardFaceIntf(dto.getRecModeIdcardFaceIntf());

            identifyModelConfig.setRecModeQrcodeEnable(dto.getRecModeQrcodeEnable());

            // Clear must run before save; the reverse order would wipe the values just written.
            DeviceUtils.clearIdentifyModelConfig();
            DeviceUtils.saveIdentifyModelConfig(identifyModelConfig);

            //延时2秒重启
            ThreadUtils.executeDelayed(new ThreadUtils.Callback2<String>()
            {
                @Override
                public String doInBackground()
                {
                    return "ok";
                }

                @Override
                public void onSuccess(@Nullable String result)
                {
                    // Runs two seconds after scheduling, so this method has already returned its
                    // success response when the restart is requested.
                    AppContextHolder.restart(true);
                }
            }, 2, TimeUnit.SECONDS);

            return HttpResultUtils.successJson(dto);
        } catch (Exception e)
        {
            Logger.withTag("DeviceApiController").errorException(e, "setIdentifyModel error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Wipes local data in a fixed order: recreates the database tables, clears the face SDK
     * holder, deletes the stored paths and both config records, then reboots. An exception at any
     * step stops the remaining steps and skips the reboot. Earlier steps stay done, and the call
     * returns INTERNAL_SERVER_ERROR.
     */
    public String reset(String pass, boolean testData)
    {
        try
        {
            String errorJson = checkCode(pass);
            if (StringUtils2.isNotEmpty(errorJson)) return errorJson;

            DatabaseManager.getInstance().recreateTables(AppContextHolder.getApp().getApplicationContext());
            FaceSdkHolder.getInstance().clear();
            FileUtils.deleteFile(PathManager.getInstance().getSmdtPath());
            FileUtils.deleteFile(PathManager.getInstance().getDbPath());
            DeviceUtils.clearIdentifyModelConfig();
            DeviceUtils.clearDeviceConfig();
            FileUtils.deleteFile(PathManager.getInstance().getWebDirPath());
            FileUtils.deleteFile(PathManager.getInstance().getRootDbPath());
            // Written with the full package name because the imported tdxface DeviceUtils has the
            // same simple name.
            com.lantedor.android.core.util.DeviceUtils.reboot("DeviceApiController reset");

        } catch (Exception e)
        {
            Logger.withTag("DeviceApiController").errorException(e, "reset error");
            return HttpResultUtils.toJsonWithData(ResultCode.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return HttpResultUtils.successJson((Object) null);
    }

    /**
     * 暂不实现
     *
     * @param pass 通行密码
     */
    public String setDeviceMode(String pass,
                                String mode)
    {
        String errorJson = checkCode(pass);
        if (StringUtils2.isNotEmpty(errorJson)) return errorJson;

        // An empty mode is rejected with BAD_REQUEST; any non-empty value gets the placeholder
        // success reply.
        if (StringUtils2.isEmpty(mode)) return HttpResultUtils.toJson(ResultCode.BAD_REQUEST);

        return HttpResultUtils.successJson("暂不实现");
    }
}
