/*
 * Plain record of one face detection: score, yaw, pitch and roll, width, frame resolution, a
 * return code and the face Rect, all copied into public fields by the constructor.
 */
package com.brivilin.facesdk;

import android.graphics.Rect;

public class mipsFaceDetailedInfo {
    public float mYaw;
    public float mPitch;
    public float mRoll;

    public int mResolutionX;
    public int mResolutionY;

    public Rect mfaceRect;
    public float mScore;
    public int ret;

    public float mWidth;

    public mipsFaceDetailedInfo(float score, float yaw, float pitch, float roll, float width,
                                int resolutionX, int resolutionY, int ret, Rect facerect)
    {
        mScore      = score;
        mYaw        = yaw;
        mPitch      = pitch;
        mRoll       = roll;
        mWidth      = width;
        mResolutionX= resolutionX;
        mResolutionY= resolutionY;
        // Stores the caller's Rect by reference, so later changes to it show here.
        mfaceRect   = facerect;
        this.ret    = ret;
    }

}
