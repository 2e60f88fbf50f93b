/*
 * Applies a signed command that changes the mask-detection settings. The data object becomes a
 * MaskConfigDto and is validated. Its mask switch, voice switch and voice text are copied onto the
 * current MaskConfig, which is then cleared and saved. A background task then flags the app for
 * restart, and the response echoes the DTO.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.model.MaskConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.dto.MaskConfigDto;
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
public class MaskConfigHandler extends BaseHandler {

    /**
     * Only flags AppContextHolder as needing a restart. It runs on the ThreadUtils executor, so
     * the handler replies without waiting for it.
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
        BaseJsonResponse response = createResponse(CommandType.MASK_CONFIG_SET_RESP, (String) requestMap.get("seqId"));
        try {

            if (!verifySign(requestMap)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            // A round trip through JSON converts the generic data map into a MaskConfigDto; a null
            // result is rejected with BAD_REQUEST.
            MaskConfigDto maskConfigDto = JsonUtils.fromJson(JsonUtils.toJson(requestMap.get("data")), MaskConfigDto.class);

            if (maskConfigDto == null) {
                return writeResult(msg, response, ResultCode.BAD_REQUEST);
            }

            String hasError = maskConfigDto.validator();
            if (StringUtils2.isNotEmpty(hasError)) {
                // The validator's message is sent to the caller as the response message, together
                // with the BAD_REQUEST code.
                return writeCodeMessage(msg, response, ResultCode.BAD_REQUEST.getCode(), hasError);
            }

            // 先保存到内存
            MaskConfig maskConfig = DeviceUtils.getMaskConfig();
            // Only these three fields change; every other value on the loaded MaskConfig is saved
            // as it was.
            maskConfig.setIsMaskOpen(maskConfigDto.getIsMaskOpen());
            maskConfig.setIsVoiceOpen(maskConfigDto.getIsVoiceOpen());
            maskConfig.setVoiceContext(maskConfigDto.getVoiceContext());

            DeviceUtils.clearMaskConfig();
            DeviceUtils.saveMaskConfig(maskConfig);

            response.setData(maskConfigDto);

            ThreadUtils.getExecutor().execute(MaskConfigHandler::reload);

        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }

        return writeResult(msg, response, ResultCode.SUCCESS);

    }

}
