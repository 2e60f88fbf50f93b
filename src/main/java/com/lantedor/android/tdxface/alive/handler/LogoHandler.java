/*
 * Replaces the device logo with the data string of a signed command. It saves the updated
 * DeviceConfig and posts a DeviceConfigEvent so that subscribers can refresh; the LOGO_SET_RESP
 * carries no data.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.event.DeviceConfigEvent;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.tdxface.model.DeviceConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 请求示例：
 * <pre>
 * {
 *      "seqId": 12,
 *      "sign": "123",
 *      "data": "base64"
 * }
 * </pre>
 */
public class LogoHandler extends BaseHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {

        Map<String, Object> requestMap = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.LOGO_SET_RESP, (String) requestMap.get("seqId"));
        try {

            if (!verifySign(requestMap)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            // The data field is not checked for emptiness, so a request without it sets the logo
            // to null before saving.
            String data = (String) requestMap.get("data");
            DeviceConfig deviceConfig = DeviceUtils.getDeviceConfig();
            deviceConfig.setLogo(data);
            // The config is cleared and saved again with the new logo, and only then is the event
            // posted, so the event follows the save.
            DeviceUtils.clearDeviceConfig();
            DeviceUtils.saveDeviceConfig(deviceConfig);
            EventBus.getDefault().post(new DeviceConfigEvent());

        } catch (Exception e) {
            e.printStackTrace();
            return writeError(msg, response, e);
        }

        return writeResult(msg, response, ResultCode.SUCCESS);

    }

}
