/*
 * Ignores the incoming message and returns null, so this handler produces no response object.
 */
package com.lantedor.android.tdxface.alive.handler;

import com.lantedor.android.tdxface.alive.command.handler.BaseHandler;

import io.netty.channel.ChannelHandlerContext;

public class EmptyHandler extends BaseHandler {
    @Override
    public Object handle(ChannelHandlerContext ctx, Object msg) {
        return null;
    }
}
