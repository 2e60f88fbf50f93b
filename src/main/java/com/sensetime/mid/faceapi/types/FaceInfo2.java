/*
 * Mutable record of one detected face (bounds, landmark points, pitch and yaw, quality measures
 * and status), with a deep copy that copy and clone both return.
 */
package com.sensetime.mid.faceapi.types;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * @brief 人脸信息类
 */
public class FaceInfo2 {
    public Rect bounds;
    public PointF[] landmarks;
    public int orientation;
    public float score;
    public float pitch;
    public float yaw;
    public float blur;       // 模糊度
    public float brightness; // 亮度
    public float sharpness;  // 清晰度
    public float occlusion;  // 遮挡度
    public int status;

    public FaceInfo2 copy() {
        FaceInfo2 newInfo = new FaceInfo2();
        newInfo.bounds = new Rect();
        // Requires landmarks to be non-null; the bounds and each point go into new objects, so
        // edits to the copy never reach the original.
        newInfo.landmarks = new PointF[landmarks.length];

        newInfo.bounds.set(bounds);
        for (int i = 0; i < newInfo.landmarks.length; i++) {
            newInfo.landmarks[i] = new PointF();
            newInfo.landmarks[i].set(landmarks[i]);
        }

        newInfo.orientation = orientation;
        newInfo.score = score;
        newInfo.yaw = yaw;
        newInfo.pitch = pitch;
        newInfo.status = status;
        newInfo.blur = blur;
        newInfo.brightness = brightness;
        newInfo.occlusion = occlusion;
        newInfo.sharpness = sharpness;

        return newInfo;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    @Override
    public String toString() {
        // Only the bounds and the score appear in the text.
        return "FaceInfo(" + bounds + ", " + score + ")";
    }
}
