// Stand-in for the CV face SDK's face record (com.cv.faceapi, not served by any registry): box,
// key points, confidence, pose angles and track id of one face.
package com.cv.faceapi;

import android.graphics.PointF;
import android.graphics.Rect;

public class FaceInfo2 {
    public Rect rect;
    public PointF[] points;
    public float confidence;
    public float yaw;
    public float pitch;
    public float roll;
    public float eyeDistance;
    public int faceId;

    public FaceInfo2(Rect rect, PointF[] points, float confidence, int faceId) {
        this.rect = rect;
        this.points = points;
        this.confidence = confidence;
        this.faceId = faceId;
    }

    public Rect getRect() {
        return rect;
    }
}
