/*
 * Updates the recognition-mode settings from a signed command. The data object is turned into an
 * IdentifyModelConfigDto and validated. Its fields are then copied onto the config returned by
 * DeviceUtils.getIdentifyModelConfig, which is cleared and saved again. Afterwards a background
 * task marks the app as needing a restart, and the response echoes the DTO.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.model.IdentifyModelConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.dto.IdentifyModelConfigDto;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

/**
 * 请求示例：
 * <pre>
 * {
 *      "seqId": 12,
 *      "sign": "123",
 *      "data": {}
 * }
 * </pre>
 */
public class IdentifyModelConfigHandler extends BaseHandler {

    /**
     * Runs on the ThreadUtils executor after a successful save, and only sets the needRestart flag
     * on AppContextHolder.
     */
    private static void reload() {
        AppContextHolder.setNeedRestart(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {

        Map<String, Object> requestMap = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.IDENTIFY_MODEL_CONFIG_SET_RESP, (String) requestMap.get("seqId"));
        try {

            if (!verifySign(requestMap)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            // The data field arrives as a generic map, so it is serialized back to JSON and parsed
            // into the typed DTO. A null result means there is no usable object, and the reply is
            // BAD_REQUEST.
            IdentifyModelConfigDto identifyModelConfigDto = JsonUtils.fromJson(JsonUtils.toJson(requestMap.get("data")), IdentifyModelConfigDto.class);

            if (identifyModelConfigDto == null) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            // The validator returns an error message, or an empty one when the DTO is acceptable.
            // A non-empty message is sent to the caller with the BAD_REQUEST code, and nothing is
            // saved.
            String hasError = identifyModelConfigDto.validator();
            if (StringUtils2.isNotEmpty(hasError)) {
                return writeCodeMessage(msg, response, ResultCode.BAD_REQUEST.getCode(), hasError);
            }

            // 先保存到内存
            IdentifyModelConfig identifyModelConfig = DeviceUtils.getIdentifyModelConfig();

            // Twelve fields are copied from the DTO. Anything else on the loaded config keeps the
            // value that getIdentifyModelConfig returned.
            identifyModelConfig.setRecCardFaceValue(identifyModelConfigDto.getRecCardFaceValue());

            identifyModelConfig.setRecModeFaceEnable(identifyModelConfigDto.getRecModeFaceEnable());

            identifyModelConfig.setRecModeCardEnable(identifyModelConfigDto.getRecModeCardEnable());
            identifyModelConfig.setRecModeCardHardware(identifyModelConfigDto.getRecModeCardHardware());
            identifyModelConfig.setRecModeCardIntf(identifyModelConfigDto.getRecModeCardIntf());

            identifyModelConfig.setRecModeCardFaceEnable(identifyModelConfigDto.getRecModeCardFaceEnable());
            identifyModelConfig.setRecModeCardFaceHardware(identifyModelConfigDto.getRecModeCardFaceHardware());
            identifyModelConfig.setRecModeCardFaceIntf(identifyModelConfigDto.getRecModeCardFaceIntf());

            identifyModelConfig.setRecModeIdcardFaceEnable(identifyModelConfigDto.getRecModeIdcardFaceEnable());
            identifyModelConfig.setRecModeIdcardFaceHardware(identifyModelConfigDto.getRecModeIdcardFaceHardware());
            identifyModelConfig.setRecModeIdcardFaceIntf(identifyModelConfigDto.getRecModeIdcardFaceIntf());

            identifyModelConfig.setRecModeQrcodeEnable(identifyModelConfigDto.getRecModeQrcodeEnable());

            // Clearing and then saving replaces the persisted config with the edited object.
            DeviceUtils.clearIdentifyModelConfig();

            DeviceUtils.saveIdentifyModelConfig(identifyModelConfig);

            response.setData(identifyModelConfigDto);

            // The restart flag is scheduled only after the new config has been saved, so any
            // restart it triggers follows the save. The handler does not wait for this task before
            // replying.
            ThreadUtils.getExecutor().execute(IdentifyModelConfigHandler::reload);

        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }

        return writeResult(msg, response, ResultCode.SUCCESS);

    }

}
