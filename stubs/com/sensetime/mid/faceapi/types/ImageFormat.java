// Stand-in for the SenseTime "mid" face SDK's pixel formats (not served by any registry), with the
// engine's format numbers.
package com.sensetime.mid.faceapi.types;

public enum ImageFormat {
    GRAY8(0), YUV420P(1), NV12(2), NV21(3), BGRA8888(4), BGR888(5), RGBA8888(6), RGB888(7);

    private final int value;

    ImageFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
