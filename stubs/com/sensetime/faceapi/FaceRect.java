// Stand-in for the SenseTime face SDK's face box (the SDK is not served by any registry): the
// edges of a face in image pixels.
package com.sensetime.faceapi;

public class FaceRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public FaceRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "[" + left + "," + top + "," + right + "," + bottom + "]";
    }
}
