/*
 * Applies a device-configuration request. After the signature check, the "data" object is mapped
 * onto DeviceConfigDto and rejected when the result is null or validator() returns a message.
 * Otherwise it is merged into the stored DeviceConfig, which then replaces the saved one, and the
 * company name and logo are also written to shared preferences. The accepted dto is sent back as
 * reply data, and a background task raises AppContextHolder's need-restart flag.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.app.DeviceProfile;
import com.lantedor.android.tdxface.model.DeviceConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.dto.DeviceConfigDto;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

public class DeviceConfigHandler extends BaseHandler {

    /**
     * Runs on the shared executor after a successful save and only sets the need-restart flag.
     */
    private static void reloadConfig() {
        AppContextHolder.setNeedRestart(true);
    }

    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.CONFIG_SET_RESP,
                (String) map.get("seqId"));
        try {
            if (!verifySign(map)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }
            // Round-tripping through JSON turns the untyped "data" value into a typed dto.
            DeviceConfigDto dto = JsonUtils.fromJson(JsonUtils.toJson(map.get("data")), DeviceConfigDto.class);
            if (dto == null) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }
            // A non-empty string from validator() is the error text returned with BAD_REQUEST.
            String validator = dto.validator();
            if (StringUtils2.isNotEmpty(validator)) {
                return writeCodeMessage(msg, response, ResultCode.BAD_REQUEST.getCode(), validator);
            }
            DeviceConfig config = DeviceUtils.getDeviceConfig();
            // Company name, intro and slogan are overwritten only when sent non-empty; the fields
            // below are copied from whatever the dto holds.
            if (StringUtils2.isNotEmpty(dto.getCompanyName())) {
                config.setCompanyName(dto.getCompanyName());
            }
            if (StringUtils2.isNotEmpty(dto.getIntro())) {
                config.setIntro(dto.getIntro());
            }
            if (StringUtils2.isNotEmpty(dto.getSlogan())) {
                config.setSlogan(dto.getSlogan());
            }
            config.setIdentifyScores(dto.getIdentifyScores());
            config.setIdentifyDistance(dto.getIdentifyDistance());
            config.setSaveIdentifyTime(dto.getSaveIdentifyTime());
            config.setRecStrangerType(dto.getRecStrangerType());
            config.setRecStrangerTimesThreshold(dto.getRecStrangerTimesThreshold());
            // Without DeviceProfile.highRecRank the rank is capped at 2: a requested 3 is stored
            // as 2, while a requested 1 stays 1.
            config.setRecRank(DeviceProfile.highRecRank ? dto.getRecRank() : (Integer.valueOf(dto.getRecRank() < 2 ? dto.getRecRank() : 2)));
            config.setTtsModType(dto.getTtsModType());
            config.setTtsModContent(dto.getTtsModContent());
            config.setTtsModStrangerType(dto.getTtsModStrangerType());
            config.setTtsModStrangerContent(dto.getTtsModStrangerContent());
            config.setDisplayModType(dto.getDisplayModType());
            config.setDisplayModContent(dto.getDisplayModContent());
            config.setComModType(dto.getComModType());
            config.setComModContent(dto.getComModContent());
            config.setMultiplayerDetection(dto.getMultiplayerDetection());
            config.setWg(dto.getWg());
            config.setWhitelist(dto.getWhitelist());
            // The light delay is always set to 5, whatever the request contains.
            config.setDelay4light(5);
            //关门延时
            if (dto.getDelayTimeForCloseDoor() != null) {
                // Only a non-null delay replaces the stored value.
                config.setDelayTimeForCloseDoor(dto.getDelayTimeForCloseDoor());
            }
            config.setSaveIdentifyMode(dto.getSaveIdentifyMode());
            config.setOnLightStartTime(dto.getOnLightStartTime());
            config.setOnLightEndTime(dto.getOnLightEndTime());

            // The merged object was built from the old config, so clearing it here loses nothing
            // that was kept above.
            DeviceUtils.clearDeviceConfig();
            DeviceUtils.saveDeviceConfig(config);
            // Company name and logo are mirrored into these preference keys; the logo is the
            // stored one, because this request does not change it.
            GsonSpUtils.putObject("sp_key_company_name", config.getCompanyName());
            GsonSpUtils.putObject("sp_key_company_logo", config.getLogo());
            response.setData(dto);

            // This task is scheduled only after the save succeeds, and the SUCCESS reply is
            // returned without waiting for it.
            ThreadUtils.getExecutor().execute(DeviceConfigHandler::reloadConfig);
        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }
        return writeResult(msg, response, ResultCode.SUCCESS);
    }
}
