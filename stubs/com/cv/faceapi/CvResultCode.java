// Stand-in for the CV face SDK's result codes (com.cv.faceapi, not served by any registry): the
// success code its native calls return.
package com.cv.faceapi;

public enum CvResultCode {
    CV_OK(0);

    private final int code;

    CvResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
