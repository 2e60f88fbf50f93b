/*
 * Reacts to the server's answer to a login. When its code field is "000", the shared ServiceHolder
 * status becomes LOGINED; any other code leaves the status unchanged.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.tdxface.alive.AliveStatus;
import com.lantedor.android.tdxface.alive.ServiceHolder;
import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

/**
 * 登录的结果
 *
 */
public class LoginResultHandler extends BaseHandler {

    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {

        Map<String, Object> responseMap = JsonUtils.toMap((String) msg);
        String code = (String) responseMap.get("code");
        if ("000".equals(code)) {
            // 登录成功
            ServiceHolder.getInstance().setStatus(AliveStatus.LOGINED);
        }

        // No response object is built for this message; the handler returns null.
        return null;

    }

}
