/*
 * Holds one shared mipsVideoFaceTrack so the code that sets it and the code that uses it reach the
 * same object. The nested holder creates the manager on the first getInstance; the tracker is null
 * until set, as hasVideoFaceTrack reports.
 */
package com.lantedor.android.tdxface.device2;

import com.brivilin.facesdk.mipsVideoFaceTrack;

public class VideoFaceTrackManager {
    private mipsVideoFaceTrack videoFaceTrack;

    private VideoFaceTrackManager() {
    }

    private static class SingletonHolder {
        private static final VideoFaceTrackManager INSTANCE = new VideoFaceTrackManager();
    }

    public static VideoFaceTrackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setVideoFaceTrack(mipsVideoFaceTrack videoFaceTrack) {
        this.videoFaceTrack = videoFaceTrack;
    }

    public mipsVideoFaceTrack getVideoFaceTrack() {
        return videoFaceTrack;
    }

    public boolean hasVideoFaceTrack() {
        return videoFaceTrack != null;
    }
}
