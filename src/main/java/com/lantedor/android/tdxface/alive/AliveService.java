/*
 * Keeps one Netty TCP client to a management server on a single event-loop thread. When the link
 * comes up, channelActive sends a login frame. Write idleness triggers heartbeat frames, and each
 * incoming string frame goes to CommandRouter, with any reply written back. A failed connect or a
 * lost link schedules connect again after reconnectSeconds on the same loop. shutdown sets stopped
 * so that later callbacks neither reconnect nor report status, and status changes go to
 * ServiceHolder.
 */
package com.lantedor.android.tdxface.alive;

import android.content.Context;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.tdxface.alive.codec.StringFrameDecoder;
import com.lantedor.android.tdxface.alive.codec.StringFrameEncoder;
import com.lantedor.android.tdxface.alive.command.handler.CommandHandler;
import com.lantedor.android.tdxface.alive.command.handler.CommandRouter;
import com.lantedor.android.tdxface.alive.command.handler.CommandType;
import com.lantedor.android.tdxface.alive.protocol.req.LoginRequest;
import com.lantedor.android.tdxface.util.DeviceUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * 与管理服务器的TCP长连接：连上后先发登录帧，空闲时发心跳帧，断开后重连；
 * 收到的每一帧交给CommandRouter处理，处理结果写回服务器
 */
public class AliveService {

    private static final String TAG = "AliveService";
    /**
     * Read when each channel's pipeline is built, so a change takes effect on the next connection.
     */
    static int heartbeatSeconds = 30;
    static int reconnectSeconds = 5;

    /**
     * One thread runs every handler callback and every scheduled reconnect.
     */
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final Bootstrap bootstrap;
    /**
     * Gives each login or heartbeat frame the next number, starting at 1.
     */
    private final AtomicLong seqId = new AtomicLong();
    /**
     * Written by the thread that calls shutdown and read on the event-loop thread, hence volatile.
     */
    private volatile boolean stopped;
    private volatile Channel channel;

    public static void start(Context context) {
        ServiceHolder.getInstance().start();
    }

    public static void stop(Context context) {
        ServiceHolder.getInstance().stop();
    }

    AliveService(String host, int port) {
        bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
                .remoteAddress(host, port)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Reader and all-idle checks are 0, meaning off, so an IdleStateEvent
                        // reaches the handler when nothing has been written for heartbeatSeconds.
                        // The handler sits last so that its writes pass outward through the
                        // encoder.
                        ch.pipeline().addLast(new IdleStateHandler(0, heartbeatSeconds, 0),
                                new StringFrameDecoder(),
                                new StringFrameEncoder(),
                                new AliveHandler());
                    }
                });
    }

    void connect() {
        if (stopped) {
            return;
        }
        setStatus(AliveStatus.CONNECTING);
        // Success only records the channel, because login is sent from channelActive. Failure
        // schedules a retry, and later link drops are handled by channelInactive.
        bootstrap.connect().addListener((ChannelFutureListener) future -> {
            if (future.isSuccess()) {
                channel = future.channel();
            } else {
                Logger.withTag(TAG).debug("connect failed: " + future.cause());
                reconnectLater();
            }
        });
    }

    void shutdown() {
        stopped = true;
        Channel ch = channel;
        if (ch != null) {
            // Closing triggers channelInactive, whose reconnectLater returns early because stopped
            // is already true.
            ch.close();
        }
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    private void reconnectLater() {
        if (stopped) {
            return;
        }
        setStatus(AliveStatus.DISCONNECTED);
        try {
            // Scheduling on a group that is shutting down can be rejected. The failure is logged
            // and no retry follows.
            group.schedule(this::connect, reconnectSeconds, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.withTag(TAG).debug("reconnect not scheduled: " + e);
        }
    }

    private void setStatus(AliveStatus status) {
        // Skipped after shutdown so a late callback cannot overwrite the DISCONNECTED status that
        // ServiceHolder.stop sets.
        if (!stopped) {
            ServiceHolder.getInstance().setStatus(status);
        }
    }

    /**
     * 登录帧与心跳帧：cmd、seqId、deviceKey、loginHost及长连接密钥token
     */
    private String frame(CommandType type) {
        return JsonUtils.toJson(new LoginRequest(type.getCommandName(), String.valueOf(seqId.incrementAndGet()),
                DeviceUtils.getDeviceKey(), DeviceUtils.getSecret2()));
    }

    private class AliveHandler extends SimpleChannelInboundHandler<String> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            setStatus(AliveStatus.CONNECTED);
            ctx.writeAndFlush(frame(CommandType.LOGIN));
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) {
            Logger.withTag(TAG).debug("received: " + msg);
            CommandHandler handler = CommandRouter.resolve(msg);
            if (handler == null) {
                // Frames with no matching handler are dropped without a reply.
                return;
            }
            try {
                Object reply = handler.handle(ctx, msg);
                if (reply != null) {
                    ctx.writeAndFlush(reply);
                }
            } catch (Exception e) {
                // A failing command is logged and the link stays open.
                Logger.withTag(TAG).error("command failed: " + e);
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                ctx.writeAndFlush(frame(CommandType.HEARTBEAT));
            } else {
                super.userEventTriggered(ctx, evt);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            Logger.withTag(TAG).debug("link lost");
            reconnectLater();
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Logger.withTag(TAG).error("alive link error: " + cause);
            // Closing leads to channelInactive and from there to a reconnect.
            ctx.close();
        }
    }
}
