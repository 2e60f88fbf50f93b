// Stand-in for the SenseTime face SDK's key point (the SDK is not served by any registry): one
// face landmark in image pixels.
package com.sensetime.faceapi;

public class FacePoint {
    public float x;
    public float y;

    public FacePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
