package com.cv.faceapi;

/**
 * Shared base for the native face engines. It holds the native handle (0 when none was created), a
 * reusable pixel buffer, and a one-slot status array that native calls write; checkResult turns
 * any status other than CV_OK into a RuntimeException.
 */
public abstract class FaceEngine {
    long handle;
    protected byte[] buffer;
    protected int[] resultCode = new int[1];

    public FaceEngine() {
    }

    protected void checkResult(int resultCode) {
        if(resultCode != CvResultCode.CV_OK.getCode()) {
            throw new RuntimeException("Calling native method failed! ResultCode=" + resultCode);
        }
    }

    protected boolean isHandleValid() {
        return this.handle != 0L;
    }

    protected byte[] allocateBuffer(int width, int height) {
        int size = width * height * 4;
        if(this.buffer == null || this.buffer.length != size) {
            this.buffer = new byte[size];
        }

        return this.buffer;
    }

    protected void checkLastResult() {
        this.checkResult(this.resultCode[0]);
    }
}
