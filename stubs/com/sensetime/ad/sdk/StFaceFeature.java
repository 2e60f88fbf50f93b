// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// a face feature, kept as its serialised bytes (little-endian floats).
package com.sensetime.ad.sdk;

import com.brivilin.mipsfacesdk.StandInFaceEngine;

public class StFaceFeature {
    private byte[] bytes;

    private StFaceFeature(byte[] bytes) {
        this.bytes = bytes;
    }

    public static StFaceFeature createStFaceFeature(byte[] bytes) {
        return bytes == null ? null : new StFaceFeature(bytes);
    }

    public static StFaceFeature of(float[] feature) {
        return new StFaceFeature(StandInFaceEngine.toBytes(feature));
    }

    public float[] values() {
        return StandInFaceEngine.toFloats(bytes);
    }

    public byte[] getByteFeature() {
        return bytes;
    }

    public void recycle() {
        bytes = new byte[0];
    }
}
