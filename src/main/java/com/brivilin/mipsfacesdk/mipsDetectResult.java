/*
 * Holds one detection as plain public fields that the constructor sets and the getters return
 * unchanged; nothing is computed here.
 */
package com.brivilin.mipsfacesdk;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * One face found by the engine's track/detect calls: its box, track id, score, pose angles and
 * key points.
 */
public class mipsDetectResult {
    public Rect mRect;
    public int mId;
    public float mScore;
    public float mYaw;
    public float mPitch;
    public float mRoll;
    /**
     * Starts as an empty list, so a result built with null points still gives a list from
     * getPointsArray.
     */
    public List<PointF> mPoints = new ArrayList<>();

    public mipsDetectResult(Rect rect, int id, float score, float yaw, float pitch, float roll, List<PointF> points) {
        mRect = rect;
        mId = id;
        mScore = score;
        mYaw = yaw;
        mPitch = pitch;
        mRoll = roll;
        if (points != null) {
            // The caller's list is kept, not copied, so later changes to it show through
            // getPointsArray.
            mPoints = points;
        }
    }

    public Rect getRect() {
        return mRect;
    }

    public int getId() {
        return mId;
    }

    public float getScore() {
        return mScore;
    }

    public float getYaw() {
        return mYaw;
    }

    public float getPitch() {
        return mPitch;
    }

    public float getRoll() {
        return mRoll;
    }

    public List<PointF> getPointsArray() {
        return mPoints;
    }

    @Override
    public String toString() {
        // The key points are not included.
        return "id=" + mId + " rect=" + mRect + " score=" + mScore + " yaw=" + mYaw + " pitch=" + mPitch + " roll=" + mRoll;
    }
}
