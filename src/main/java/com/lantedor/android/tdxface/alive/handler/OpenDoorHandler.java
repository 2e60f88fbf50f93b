/*
 * Opens the door on a signed command and schedules it to close after the delay configured in
 * DeviceConfig. The SUCCESS reply is written as soon as the close is scheduled, not when the door
 * actually closes.
 */
package com.lantedor.android.tdxface.alive.handler;

import android.support.annotation.Nullable;

import com.lantedor.android.core.util.ThreadUtils;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.BaseJsonResponse;
import com.lantedor.android.tdxface.device.DeviceFactory;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.support.ResultCode;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 请求示例：
 * <pre>
 * {
 *      "seqId": 12,
 *      "sign": "123"
 * }
 * </pre>
 */
public class OpenDoorHandler extends BaseHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {

        Map<String, Object> requestMap = JsonUtils.toMap((String) msg);
        BaseJsonResponse response = createResponse(CommandType.OPEN_DOOR_RESP, (String) requestMap.get("seqId"));
        try {

            if (!verifySign(requestMap)) {
                return writeResult(msg, response, ResultCode.UNAUTHORIZED);
            }

            // 打开
            DeviceFactory.getInstance().openDoor();

            // 配置的时间后,关闭
            ThreadUtils.executeDelayed(new ThreadUtils.Callback2() {

                // The background step only yields the string "ok". onSuccess hands that string to
                // closeDoor, which ignores it and calls DeviceFactory.closeDoor.
                @Override
                public Object doInBackground() {
                    return getOkMessage();
                }

                @Override
                public void onSuccess(@Nullable Object result) {
                    // This runs once the delayed task finishes. The delay is
                    // getDelayTimeForCloseDoor read as milliseconds, so a value of 3000 closes the
                    // door about three seconds after openDoor.
                    closeDoor((String) result);
                }

                public void closeDoor(@Nullable String s) {
                    DeviceFactory.getInstance().closeDoor();
                }

                public String getOkMessage() {
                    return "ok";
                }
            }, DeviceUtils.getDeviceConfig().getDelayTimeForCloseDoor().intValue(), TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from openDoor, from reading the delay or from scheduling are reported
            // through writeError with the same seqId.
            return writeError(msg, response, e);
        }

        return writeResult(msg, response, ResultCode.SUCCESS);

    }

}
