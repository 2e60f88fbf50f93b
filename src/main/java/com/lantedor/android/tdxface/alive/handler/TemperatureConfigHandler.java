/*
 * Applies a temperature-detection configuration. After the signature check, "data" is converted to
 * TemperatureConfigDto, checked with validator(), and copied into the stored TemperatureConfig,
 * which replaces the saved one. The dto is returned as reply data, and the need-restart flag is
 * then raised on the shared executor, the same sequence DeviceConfigHandler uses.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.model.TemperatureConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.dto.TemperatureConfigDto;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

/**
 * 体温检测设置
 */
public class TemperatureConfigHandler extends BaseHandler {

    /**
     * Only sets AppContextHolder's need-restart flag; it is scheduled after a successful save.
     */
    private static void reloadConfig() {
        AppContextHolder.setNeedRestart(true);
    }

    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        Map<String, Object> map = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.TEMPERATURE_CONFIG_SET_RESP,
                (String) map.get("seqId"));
        try {
            if (!verifySign(map)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }
            // A null result yields BAD_REQUEST, and non-empty validator() text is sent as the
            // BAD_REQUEST message.
            TemperatureConfigDto dto = JsonUtils.fromJson(JsonUtils.toJson(map.get("data")), TemperatureConfigDto.class);
            if (dto == null) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }
            String errMsg = dto.validator();
            if (StringUtils2.isNotEmpty(errMsg)) {
                return writeCodeMessage(msg, response, ResultCode.BAD_REQUEST.getCode(), errMsg);
            }

            TemperatureConfig config = DeviceUtils.getTemperatureConfig();
            // All seven fields are copied unconditionally, unlike the company fields in
            // DeviceConfigHandler. A field left out of the request replaces the stored value with
            // whatever the dto holds for it.
            config.setIsTemperatureOpen(dto.getIsTemperatureOpen());
            config.setIsVoiceOpen(dto.getIsVoiceOpen());
            config.setVoiceContext(dto.getVoiceContext());
            config.setErrorTemperature(dto.getErrorTemperature());
            config.setReadTemperatureType(dto.getReadTemperatureType());
            config.setDeviceStyle(dto.getDeviceStyle());
            config.setOverlapValue(dto.getOverlapValue());

            // The config is cleared and then saved with the object that was read and updated
            // above.
            DeviceUtils.clearTemperatureConfig();
            DeviceUtils.saveTemperatureConfig(config);
            response.setData(dto);

            // The reply does not wait for this task.
            ThreadUtils.getExecutor().execute(TemperatureConfigHandler::reloadConfig);
        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }
        return writeResult(msg, response, ResultCode.SUCCESS);
    }
}
