/*
 * Tracks faces across successive raw image frames with a native tracker handle. The track
 * overloads default channels to 3 and supply the remaining arguments before calling trackBytes.
 * trackBytes converts the type with DetectConfig.convert, calls the native tracker and throws if
 * the status is not CV_OK.
 */
package com.cv.faceapi;

import android.util.Log;

public class FaceTracker extends FaceEngine {
    public FaceTracker() {
        this(null, 1114120);
    }

    public FaceTracker(int config) {
        this.createHandle(null, config);
    }

    public FaceTracker(String model, int config) {
        this.createHandle(model, config);
    }

    private void createHandle(String model, int config) {
        this.handle = CvFaceLibrary.cvFaceCreateTracker(model, config);
    }

    public c_2[] track(byte[] imgBuff, int width, int height, int type) {
        return this.track(imgBuff, 3, width, height, type);
    }

    public c_2[] track(byte[] imgBuff, int channels, int width, int height, int type) {
        return this.trackBytes(imgBuff, channels, width, height, width, type);
    }

    public c_2[] trackBytes(byte[] imgBuff, int channels, int width, int height, int stride, int type) {
        int detectConfig = DetectConfig.convert(type);
        c_2[] faces = CvFaceLibrary.cvFaceTrackBytes(this.handle, imgBuff, channels, width, height, stride, detectConfig, this.resultCode);
        this.checkLastResult();
        return faces;
    }

    public void setFaceLimit(int limit) {
        // With no native handle it only logs an error and changes nothing.
        if(!this.isHandleValid()) {
            Log.e("CvFaceTrack", "setFaceLimit Handle not Initialized");
        } else {
            // Non-positive limits are sent as -1, e.g. 0 becomes -1 while 5 stays 5; a non-OK
            // status throws.
            this.checkResult(CvFaceLibrary.cvFaceTrackSetDetectFaceCntLimit(this.handle, limit <= 0?-1:limit));
        }

    }
}
