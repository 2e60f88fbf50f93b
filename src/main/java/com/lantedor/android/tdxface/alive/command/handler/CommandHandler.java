/*
 * Handlers take the channel context and raw request, and return a reply.
 */
package com.lantedor.android.tdxface.alive.command.handler;

import io.netty.channel.ChannelHandlerContext;

public interface CommandHandler {
	Object handle(final ChannelHandlerContext ctx,final Object request);
}
