/*
 * Splits the inbound byte stream into frames made of a 4-byte big-endian length followed by that
 * many UTF-8 bytes, and emits each body as a String. A partial frame leaves the buffer as it was,
 * so Netty calls decode again when more bytes arrive. A negative or oversized length drops every
 * buffered byte and throws.
 */
package com.lantedor.android.tdxface.alive.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.TooLongFrameException;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class StringFrameDecoder extends ByteToMessageDecoder {

    /** 单个消息体的最大长度 */
    static final int MAX_FRAME_LENGTH = 10 * 1024 * 1024;

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        // 标记缓冲区初始位置
        in.markReaderIndex();

        // 不足4字节，直接返回
        if (in.readableBytes() < 4) {
            return;
        }

        // 获取消息长度（数据包长度）拿到长度值，不移动读指针位置
        int len = in.getInt(in.readerIndex());
        if (len < 0) {
            // The readable bytes are discarded before throwing so that the same bad header is not
            // read again on the next call.
            in.skipBytes(in.readableBytes());
            throw new CorruptedFrameException("negative frame length: " + len);
        }
        if (len > MAX_FRAME_LENGTH) {
            in.skipBytes(in.readableBytes());
            throw new TooLongFrameException("frame length " + len + " exceeds " + MAX_FRAME_LENGTH);
        }

        // 剩余数据不足时，重置读指针，等待后续数据
        if (in.readableBytes() - 4 < len) {
            in.resetReaderIndex();
            return;
        }
        in.skipBytes(4); //跳过长度字段 读指针向后移动4位

        // 读取消息体
        byte[] data = new byte[len];
        in.readBytes(data);

        // 解码为字符串并添加到输出列表
        String msg = new String(data, StandardCharsets.UTF_8);
        out.add(msg);
    }
}
