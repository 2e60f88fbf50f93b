/*
 * Writes each outgoing String as a 4-byte length followed by its UTF-8 bytes, the layout
 * StringFrameDecoder reads back.
 */
package com.lantedor.android.tdxface.alive.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.charset.StandardCharsets;

/**
 * 字符串帧编码器
 */
public class StringFrameEncoder extends MessageToByteEncoder<Object> {

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) {
        String str = (String) msg;
        byte[] data = str.getBytes(StandardCharsets.UTF_8);

        // 写入数据包长度
        out.writeInt(data.length);

        // 写入数据
        out.writeBytes(data);
    }
}
