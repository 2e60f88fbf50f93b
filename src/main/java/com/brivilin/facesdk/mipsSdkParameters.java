/*
 * Bundles SDK settings: type, liveness mode, verify-area switch and rectangle, and two threshold
 * sets, one for live VIP matching and one for picture checks. The constructor copies each argument
 * into its field, and all fields are public so they can be changed afterwards.
 */
package com.brivilin.facesdk;

import android.graphics.Rect;

public class mipsSdkParameters {

    /**
     * Arguments are positional and many share a type, so swapping roll, yaw and pitch, or the VIP
     * and picture sets, still compiles; each set runs roll, yaw, pitch, width, score.
     */
    public mipsSdkParameters(int sdktype,
                                       int liveness,
                                       int verifyAreaEnabled,
                                       Rect verifyRect,
                                       float vipRollDegree,
                                       float vipYawDegree,
                                       float vipPitchDegree,
                                       int vipWidthPix,
                                       float vipScore,
                                       float picRollDegree,
                                       float picYawDegree,
                                       float picPitchDegree,
                                       int picWidth,
                                       float picScore)
    {
        sdkType = sdktype;
        livenessType = liveness;
        verifyAreaStatus = verifyAreaEnabled;
        verifyAreaRect = verifyRect;
        vipRollThreshold = vipRollDegree;
        vipYawThreshold = vipYawDegree;
        vipPitchThreshold = vipPitchDegree;
        vipFaceWidthThreshold = vipWidthPix;
        vipFaceScoreThreshold = vipScore;
        picRollThreshold = picRollDegree;
        picYawThreshold = picYawDegree;
        picPitchThreshold = picPitchDegree;
        picFaceWidthThreshold = picWidth;
        picFaceScoreThreshold = picScore;
    }
    public int sdkType;
    public int livenessType;
    public int verifyAreaStatus;
    public Rect verifyAreaRect;
    public float vipRollThreshold;
    public float vipYawThreshold;
    public float vipPitchThreshold;
    public int vipFaceWidthThreshold;
    public float vipFaceScoreThreshold;
    public float picRollThreshold;
    public float picYawThreshold;
    public float picPitchThreshold;
    public int picFaceWidthThreshold;
    public float picFaceScoreThreshold;
}
