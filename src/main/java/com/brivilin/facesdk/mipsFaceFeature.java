/*
 * Carries a face's extracted feature, as bytes or floats, together with its Rect, an optional face
 * Bitmap, and liveness and pose values. The constructors set only the feature and the rect; every
 * other value is filled through public fields.
 */
package com.brivilin.facesdk;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class mipsFaceFeature {
    public byte[] mfaceFeature;
    public float[] mfaceFeaturef;
    public Rect mfaceRect;

    public Bitmap mBitmapFace;
    public int mLiveness;

    public double isGrey;

    public int ID;

    public float mPitch;
    public float mYaw;
    public float mRoll;
    public float mScore;

    public mipsFaceFeature(byte[] faceFeature,Rect facerect)
    {
        mfaceFeature    = faceFeature;
        mfaceRect       = facerect;
        mBitmapFace     = null;
        isGrey          = 0.00001;
    }

    /**
     * Leaves both feature arrays null, so a caller must fill mfaceFeature or mfaceFeaturef before
     * reading them; isGrey keeps Java's default of 0.
     */
    public mipsFaceFeature(Rect facerect)
    {
        mfaceFeature    = null;
        mfaceFeaturef   = null;
        mfaceRect       = facerect;
    }

}
