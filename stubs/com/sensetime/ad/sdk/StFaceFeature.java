// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// a face feature, kept as its serialised bytes (little-endian floats).
package com.sensetime.ad.sdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StFaceFeature {
    private byte[] bytes;

    private StFaceFeature(byte[] bytes) {
        this.bytes = bytes;
    }

    public static StFaceFeature createStFaceFeature(byte[] bytes) {
        return bytes == null ? null : new StFaceFeature(bytes);
    }

    public static StFaceFeature of(float[] feature) {
        ByteBuffer buf = ByteBuffer.allocate(feature.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (float v : feature) {
            buf.putFloat(v);
        }
        return new StFaceFeature(buf.array());
    }

    public float[] values() {
        float[] f = new float[bytes.length / 4];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(f);
        return f;
    }

    public byte[] getByteFeature() {
        return bytes;
    }

    public void recycle() {
        bytes = new byte[0];
    }
}
