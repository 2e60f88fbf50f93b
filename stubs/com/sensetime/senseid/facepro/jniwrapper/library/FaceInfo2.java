// Stand-in for the SenseTime SenseID face SDK (com.sensetime.senseid, not served by any registry; its JNI engine is a device library):
// one tracked or detected face: box, score, pose angles, eye distance, track id and key points
// (eyes, nose and mouth corners placed in the box).
package com.sensetime.senseid.facepro.jniwrapper.library;

import android.graphics.PointF;
import android.graphics.Rect;

import com.brivilin.mipsfacesdk.StandInFaceEngine;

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
        List<PointF> points = new ArrayList<>();
        for (float[] p : StandInFaceEngine.keyPoints(new int[]{rect.left, rect.top, rect.right, rect.bottom})) {
            points.add(new PointF(p[0], p[1]));
        }
        return points;
    }
}
