/*
 * Holds the mutable state of one tracked face across frames: track and database indices,
 * similarity, attribute, liveness and feature results with their set and changed flags, geometry,
 * pose and debug timings. All of these are public fields that outside code reads and writes. The
 * constructor puts a new track into its starting state. The two static helpers treat an array of
 * tracks as slots: getIdxInArray finds a free (null) slot, and disableArray marks occupied slots
 * unused.
 */
package com.brivilin.facesdk;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class mipsFaceInfoTrack {
    public int flgInUse;
    public int flgSetAttr;
    public int flgAttrChanged;
    public int flgSetVIP;
public int flgSetIDPro;
    public int flgIDProChanged;
    public int flgVerifyChanged;
    public int flgMirror;
    public int attrActive;
    public int FaceTRrackID;
    public int FaceIdxDB;
    public float mfaceSimilarity;
    public long appearFirstTime;
    public int isMale;
    public int age;
    public int race;
    public int topOneId;
    public String name;
    public String similaritySet;
    public int serchFaceCount;
    public Rect faceRectLastFrame;
    public Rect faceRect;
    public Rect frameRect;
    public int flgFaceMotionless;
    public int moveDetectCnt;
    public int mTaskidFeature;
    public float mfaceScore;
    public long allTimeDebug;
    public long vipTimeDebug;
    public long faceattrTimeDebug;
    public long detectTimeDebug;
    public int flgSetLiveness;
    public int flgLivenessChanged;
    public int flgLiveness;
    public int livenessDetecting;
    public long LivenessTimeDebug;
    public int flgSetFaceFeature;
    public int flgFaceFeatureChanged;
    public List<mipsFaceCandidate> faceCandidates;
    public mipsFaceFeature mfaceFeature;
    /**
     * Static and non-final, so a change by any code applies to all instances.
     */
    public static int MAX_FACE_CNT_ONEfRAME = 32;
    public Bitmap mBitmapFace;
    public Bitmap mBitmapFaceIR;
    public Bitmap mBitmapFaceRGB;

    public float livenessScore;
    public float mhacknessScore;

    public PointF[] facePoint;
    public long mFeatureTimeDebug;

    public float mEyeDist;
    public float mPitch;
    public float mYaw;
    public float mRoll;
    public float mScore;

    public int isMoutnOpen;
    public int isEyeOpen;
    public int isDisgust;

    public int isSad;
    public int isAngry;
    public int isSuprised;
    public int isConfused;
    public int isCalm;
    public int isScared;
    public int isSquint;
    public int isSmile;

    public int isHappy;
    public double isColorPaper;
    public double isGreyPaper;

    public int isEyeGlass;
    public int isSunGlass;
    public int isMask;
    public int isBeard;
    public int isScream;

    public long mVipSearchTimeDebug;

    public long LivenessTimeDebugGrey;
    public long LivenessTimeDebugColor;
    public long LivenessTimeDebugDetect;

    public int livenessDetectedCnt;
    public int livenessIrDetectedCnt;
    public int vipVerifiedCnt;

    public int mDebugFaceIdxDB;
    public float mDebugFaceSimilarity;
    public int mDebugMirrorTopOneFaceId;
    public float mDebugMirrorTopOneFaceSimilarity;

    public mipsFaceInfoTrack(int trackID, int vipIDX, float similarity) {
        FaceTRrackID = trackID;
        FaceIdxDB = vipIDX;
        mfaceSimilarity = similarity;

        // A new track starts in use, with no attribute, VIP or verification result set yet.
        flgInUse = 1;
        flgSetAttr = 0;
        flgSetVIP = 0;
        flgAttrChanged = 0;
        flgVerifyChanged = 0;

        // Wall-clock milliseconds, so the value shifts if the system clock is changed.
        appearFirstTime = System.currentTimeMillis();

        // Both rects start as empty, non-null objects, while frameRect stays null until assigned.
        faceRect = new Rect();
        // -1 marks age and gender as not yet known, since 0 could be a real value.
        age = -1;
        isMale = -1;

        faceRectLastFrame = new Rect();
        flgFaceMotionless = 0;
        // -1 is the no-task starting value for the feature task id.
        mTaskidFeature = -1;
        moveDetectCnt = 0;

        vipTimeDebug = 0;
        faceattrTimeDebug = 0;
        allTimeDebug = 0;

        mTaskidFeature = -1;


        mfaceScore = 0;

        flgSetLiveness = 0;
        flgLivenessChanged = 0;
        flgLiveness = 0;
        flgLivenessChanged = 0;
        livenessDetecting = 0;

        mfaceFeature = null;
        LivenessTimeDebug = 0;

        flgSetFaceFeature = 0;
        flgFaceFeatureChanged =0;
        // An initial capacity of 5 is not a limit; the list grows past it.
        faceCandidates = new ArrayList<>(5);

        facePoint = null;

        // Unlike the other timings, these start at -1, which keeps an unmeasured value apart from
        // a measured 0.
        mVipSearchTimeDebug = -1;


        LivenessTimeDebugGrey = -1;
        LivenessTimeDebugColor = -1;
        LivenessTimeDebugDetect = -1;

        livenessDetectedCnt = 0;
        livenessIrDetectedCnt = 0;
        vipVerifiedCnt = 0;
    }


    /**
     * @param nBestVipArrCnt
     * @param mfaceInfoTracks
     * @brief: 将VIP数组前nBestVipArrCnt位中非空的项设为不可用
     */
    public static void disableArray(int nBestVipArrCnt, mipsFaceInfoTrack[] mfaceInfoTracks) {
        // Only clears flgInUse; the slots stay non-null, so getIdxInArray won't hand them out
        // again until the caller nulls them. nBestVipArrCnt must not exceed the array length, or
        // indexing throws.
        for (int i = 0; i < nBestVipArrCnt; i++) {
            if (mfaceInfoTracks[i] != null)
                mfaceInfoTracks[i].flgInUse = 0;
        }
    }

    /**
     * @param nBestVipArrCnt
     * @param mfaceInfoTracks
     * @return 第一个空闲的VIPIDX, 没有则返回-1
     * @brief: 获得第一个空闲的VIPIDX
     */
    public static int getIdxInArray(int nBestVipArrCnt, mipsFaceInfoTrack[] mfaceInfoTracks) {
        // Returns the lowest null index: for [track, null, track] and a count of 3 it returns 1,
        // and with a count of 1 it returns -1.
        for (int i = 0; i < nBestVipArrCnt; i++) {
            if (mfaceInfoTracks[i] == null) {
                return i;
            }
        }
        return -1;
    }
}
