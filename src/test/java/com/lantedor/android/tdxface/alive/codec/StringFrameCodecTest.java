/*
 * Checks the frame codec: StringFrameEncoder writes each string as a 4-byte length and its UTF-8
 * bytes. StringFrameDecoder rebuilds whole strings from reads split anywhere and refuses frames
 * announced longer than MAX_FRAME_LENGTH.
 */
package com.lantedor.android.tdxface.alive.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.TooLongFrameException;

public class StringFrameCodecTest {

    @Test
    public void frameRoundTripAcrossSplitReads() {
        String msg = "{\"cmd\":\"show_msg_req\",\"data\":\"欢迎\"}";
        EmbeddedChannel out = new EmbeddedChannel(new StringFrameEncoder());
        out.writeOutbound(msg, msg);
        ByteBuf wire = Unpooled.wrappedBuffer((ByteBuf) out.readOutbound(), (ByteBuf) out.readOutbound());
        // The prefix counts UTF-8 bytes, not chars: each of the two Chinese characters takes three
        // bytes.
        assertEquals(msg.getBytes(java.nio.charset.StandardCharsets.UTF_8).length, wire.getInt(0));

        EmbeddedChannel in = new EmbeddedChannel(new StringFrameDecoder());
        // Six bytes are the 4-byte length plus two body bytes, too few for a frame, so nothing is
        // decoded yet.
        in.writeInbound(wire.readRetainedSlice(6));
        assertNull(in.readInbound());
        in.writeInbound(wire.readRetainedSlice(wire.readableBytes()));
        assertEquals(msg, in.readInbound());
        assertEquals(msg, in.readInbound());
        assertNull(in.readInbound());
    }

    @Test(expected = TooLongFrameException.class)
    public void frameLongerThanTheLimitIsRefused() {
        EmbeddedChannel in = new EmbeddedChannel(new StringFrameDecoder());
        // Only the header and one byte are sent, so the frame is refused from its announced length
        // alone.
        in.writeInbound(Unpooled.buffer().writeInt(StringFrameDecoder.MAX_FRAME_LENGTH + 1).writeByte('x'));
    }
}
