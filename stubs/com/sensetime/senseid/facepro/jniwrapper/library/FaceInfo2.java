// Stand-in for the SenseTime SenseID face SDK (com.sensetime.senseid, not served by any registry; its JNI engine is a device library):
// one tracked or detected face: box, score, pose angles, eye distance, track id and key points
// (eyes, nose and mouth corners placed in the box).
package com.sensetime.senseid.facepro.jniwrapper.library;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class FaceInfo2 {
    private final Rect rect;
    private final float score;
    private final int id;

    public FaceInfo2(Rect rect, float score, int id) {
        this.rect = rect;
        this.score = score;
        this.id = id;
    }

    public Rect getRect() {
        return rect;
    }

    public float getScore() {
        return score;
    }

    public float getYaw() {
        return 0;
    }

    public float getPitch() {
        return 0;
    }

    public float getRoll() {
        return 0;
    }

    public float getEyeDistance() {
        return rect.width() * 0.4f;
    }

    public int getId() {
        return id;
    }

    public List<PointF> getPoints() {
        float[][] rel = {{0.3f, 0.35f}, {0.7f, 0.35f}, {0.5f, 0.55f}, {0.35f, 0.75f}, {0.65f, 0.75f}};
        List<PointF> points = new ArrayList<>();
        for (float[] p : rel) {
            points.add(new PointF(rect.left + p[0] * rect.width(), rect.top + p[1] * rect.height()));
        }
        return points;
    }
}
