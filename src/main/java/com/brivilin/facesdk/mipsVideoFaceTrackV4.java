/*
 * Tracks faces in video with St* engines: mipsDetectOneFrame rotates each frame, tracks faces,
 * admits new ones through score, width and angle gates, and keeps one mipsFaceInfoTrack per face
 * in the faceTracks slot table under trackRwLock. Faces still needing work are queued in
 * detectedFaces, with the frame copied to lastFrameData. The worker thread started by mipsInit
 * computes attributes and searches the face library, writing back into the slots. The library is
 * held in featureItems, featureList and featureArray, kept parallel under verifyLock. mipsInit
 * must succeed before any processing, initFaceDB before library calls, and mipsUninit stops the
 * worker through killed and exitLatch before releasing the engines.
 */
package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.sensetime.ad.core.StFaceAttribute;
import com.sensetime.ad.core.StFaceDetect;
import com.sensetime.ad.core.StFaceException;
import com.sensetime.ad.core.StFaceImage;
import com.sensetime.ad.core.StFaceLiveness;
import com.sensetime.ad.core.StFaceTrack;
import com.sensetime.ad.core.StFaceVerify;
import com.sensetime.ad.core.StImageUtils;
import com.sensetime.ad.sdk.StAttributeResult;
import com.sensetime.ad.sdk.StFace;
import com.sensetime.ad.sdk.StFaceFeature;
import com.sensetime.ad.sdk.StFeatureSearchResult;
import com.sensetime.ad.sdk.StImage;
import com.sensetime.ad.sdk.StLibrary;
import com.sensetime.ad.sdk.StRect;
import com.sensetime.faceapi.FaceLicense;
import com.sensetime.faceapi.FaceSearcher;
import com.sensetime.mid.faceapi.types.FaceInfo2;
import com.sensetime.mid.faceapi.b.a_2;
import com.sensetime.mid.faceapi.LicenseManager;
import com.brivilin.deviceauth.Auth;
import com.brivilin.mipsfacesdk.mipsDetectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class mipsVideoFaceTrackV4 extends mipsVideoFaceTrackBase {
    /**
     * Stays -1 until mipsAt24Init sees a passing license check, then becomes 5; mipsAt24Init
     * returns it unchanged on every later call.
     */
    private static int at24Status = -1;
    /**
     * Set together with at24Status, so the license check in mipsAt24Init succeeds at most once per
     * process and is not repeated afterwards.
     */
    private static boolean at24Initialized;
    static boolean staticFlag;
    private static String licenseFileName = "license.lic";
    /**
     * Written by checkLibraryVersion: 2 when the system library file exists, 1 otherwise. The
     * initial 2 holds until that method runs.
     */
    private static int libraryVersion = 2;
    /**
     * Static and shared by initLicense and mipsAt24CheckLic. Once either check passes, both skip
     * their license step for the rest of the process.
     */
    private static boolean licenseInitialized;
    public static int fps;
    static final String logTag = "mipsVideoFaceTrackV4";

    private Thread trackThread;
    private byte[] frameBuffer;
    private Bitmap sourceBitmap;
    StFaceAttribute faceAttribute;
    private int detectPaused;
    private String faceDbPath;
    StAttributeResult lastAttrResult;
    private Bitmap faceBitmap;
    private FaceSearcher faceApiInstance;
    private List<FeatureInfoItem2> featureItems;
    private Thread verifyThread;
    Thread notifyThread;
    private Object pauseLock;
    private boolean paused;
    int lastFrameWidth;
    private Rect verifyArea;
    private StFaceFeature[] featureArray;
    private ArrayList<StFaceFeature> featureList;
    private StImageUtils imageUtils;
    private StImage stImage;
    int lastFrameHeight;
    /**
     * Fixed table of MAX_FACE_CNT_ONEfRAME slots, one record per tracked face; a null slot is
     * free. The slot index (trackIdx) is not the tracker's face id, which is kept in FaceTRrackID
     * and mapped back by findTrackIndex. Readers take trackRwLock's read lock and writers take its
     * write lock. mipsGetFaceInfoDetected hands out this same array.
     */
    mipsFaceInfoTrack[] faceTracks;
    /**
     * Return value of mipsDetectOneFrame, reset to 0 per frame. It becomes 1 for any face that
     * takes the full update path, for fast-path faces only when refreshRectEnabled is 1, and when
     * the face count changes or the worker has posted new results.
     */
    int faceUpdated;
    int maxDetectCount;
    int frameCount;
    Bitmap[] faceBitmaps;

    private StFaceTrack faceTracker = null;
    /**
     * Selects the frame rotation in mipsDetectOneFrame and the rect mapping in rectrot: 1 none, 2
     * by 180 degrees, 3 by 90, 4 by 270. The mipsSetTrack* methods set it.
     */
    private int trackOrientation = 1;
    /**
     * Added to each face's roll before the roll limits are applied to a new face; with 0 the raw
     * roll is tested.
     */
    int rollOffset = 0;
    /**
     * When 1, every age written by the attribute updaters is raised by 2. resetAgeAdjust sets it
     * to 0 during mipsInit.
     */
    private int ageAdjust = 0;
    /**
     * mipsVerifyID asks FileUtil.getValidState only while this is 0. setValidState makes it 1 in
     * mipsInit, after which the state counts as valid without asking.
     */
    private int validStateFlag = 0;
    /**
     * Set by killTread; it makes mipsDetectOneFrame return -1 and ends the worker loop.
     */
    boolean killed = false;
    private boolean initialized = false;
    private StFaceDetect faceDetector = null;
    /**
     * Frame snapshot the worker reads when it computes attributes and features. Every StFace in
     * detectedFaces carries coordinates of this frame, so a new frame is copied in only when the
     * queue is empty and the worker is idle.
     */
    byte[] lastFrameData = null;
    /**
     * 1 while the worker processes its snapshot of detectedFaces. During that time
     * mipsDetectOneFrame neither queues faces nor touches lastFrameData, so the frame cannot
     * change under the worker.
     */
    volatile int workerBusy = 0;
    private byte[] tempBuffer = null;
    private int pendingCount = 0;
    private int pendingLimit = 0;
    private int pendingIndex = 0;
    /**
     * Size of lastFrameData's frame after rotation. The ID-crop code in mipsGetFeature also clamps
     * crop rects to these bounds.
     */
    int lastFrameDataWidth = 0;
    int lastFrameDataHeight = 0;
    StFaceVerify faceVerifier = null;
    StFaceLiveness livenessDetector = null;
    StFaceImage faceImage = null;
    /**
     * Scratch array that rectrot fills as left, top, right, bottom. It is shared, and its only
     * caller runs under trackRwLock's write lock.
     */
    int[] faceRectBuffer = new int[4];
    private int unusedCountA = 0;
    /**
     * Number of faces handled in the current frame, reported by mipsGetFaceCnt. It is compared
     * with lastDetectedCount to flag a change in face count.
     */
    private int detectedCount = 0;
    private int trackedCount = 0;
    private int unusedCountD = 0;
    private int lastDetectedCount = 0;
    /**
     * 0 by default, so the worker's library search stays off until mipsEnableVipFaceVerify is
     * called.
     */
    int vipVerifyEnabled = 0;
    /**
     * 1 by default, so the worker computes attributes for new tracks unless mipsDisableFaceAttr is
     * called.
     */
    int attrEnabled = 1;
    private int updateKeyPointEnabled = 0;
    /**
     * A library search score at or above this counts as a match in the worker, in mipsVerifyID and
     * in both mipsVerifyInFaceDB overloads; a score of exactly 0.7 matches.
     */
    float similarityThreshold = 0.7f;

    /**
     * Serializes faceVerifier and guards the face library (featureItems, featureList,
     * featureArray), whose entries must stay in the same order.
     */
    Lock verifyLock = new ReentrantLock();
    /**
     * Serializes faceDetector, which all the still-image paths share.
     */
    private Lock detectorLock = new ReentrantLock();
    /**
     * Serializes faceTracker between mipsDetectOneFrame and the tracking overload of
     * mipsGetFeature.
     */
    private Lock trackerLock = new ReentrantLock();
    /**
     * Serializes faceAttribute calls and the shared lastAttrResult field.
     */
    Lock attrLock = new ReentrantLock();
    /**
     * Guards the faceTracks slots, which both the worker and the frame caller update. Helpers that
     * hold the write lock also take the read lock through getVipFlag, getFaceAttrFlag or
     * updateMotionState; a ReentrantReadWriteLock allows this for the writing thread.
     */
    private ReadWriteLock trackRwLock = new ReentrantReadWriteLock();

    /**
     * Refresh switches. With refreshRectEnabled, every matched face sets faceUpdated.
     * refreshAttrEnabled and refreshVipEnabled make the worker recompute attributes or rerun the
     * search on tracks that already have them.
     */
    int refreshRectEnabled = 0;
    int refreshAttrEnabled = 0;
    int refreshVipEnabled = 0;
    StFaceFeature cachedFeature = null;
    byte[] cachedBytes = null;
    byte[] cachedBytesAlt = null;
    /**
     * Length of the faceBitmaps array built by allocTrackArrays.
     */
    int faceBitmapCap = 10000;
    /**
     * Number of attempts initLicense makes, 10 ms apart, before giving up with -6.
     */
    int licenseRetryCount = 5;
    int collectFrames = 0;

    /**
     * Pose limits applied to new faces in mipsDetectOneFrame and to faces in mipsImageAttribute.
     * Each negative bound is reset to the negated positive bound by its setter.
     */
    private float yawLimit = 30.0f;
    private float yawLimitNeg = -30.0f;
    private float pitchLimit = 25.0f;
    private float pitchLimitNeg = -25.0f;
    private float rollLimit = 30.0f;
    private float rollLimitNeg = -30.0f;
    /**
     * Minimum tracker score to admit a face in mipsDetectOneFrame and in the tracking overload of
     * mipsGetFeature.
     */
    private float faceScoreThreshold = 0.3f;
    private float blurThreshold = 9.9f;
    private float clarityThreshold = 0.99f;
    /**
     * Pose limits for enrolment candidates in verifyVipImage; the setters keep the negative bounds
     * mirrored.
     */
    float vipYawLimit = 25.0f;
    float vipYawLimitNeg = -25.0f;
    float vipPitchLimit = 20.0f;
    float vipPitchLimitNeg = -20.0f;
    float vipRollLimit = 20.0f;
    float vipRollLimitNeg = -20.0f;
    float vipFaceScoreThreshold = 0.8f;
    private float vipBlurThreshold = 9.9f;
    private float vipClarityThreshold = 0.99f;
    /**
     * Minimum detector score for faces found in still images: mipsGetFeature on raw frames,
     * mipsImageAttribute, addOneFaceToDB and verifyVipImage.
     */
    private float verifyScoreThreshold = 0.5f;
    /**
     * Only reported by mipsGetMaxFaceTrackCnt; mipsSetMaxFaceTrackCnt leaves it as it is.
     */
    private int maxFaceTrackCnt = 4;
    private int trackCapacity = 80;
    /**
     * Face width floors. vipFaceWidth is a strict lower bound in two mipsGetFeature overloads,
     * picFaceWidth gates enrolment images, and faceWidthThreshold gates new tracks and still-image
     * faces.
     */
    int vipFaceWidth = 90;
    private int picFaceWidth = 90;
    private int faceWidthThreshold = 90;
    /**
     * Hand-off queue from mipsDetectOneFrame to the worker, and the monitor both sides use for it.
     * The worker copies it, processes the copy, then clears it.
     */
    List<StFace> detectedFaces = new ArrayList<>();
    private int[] configA = new int[] { 25771 };
    private int[] configB = new int[] { 3141 };
    /**
     * 1 makes library changes go through FaceSearchDBManager at faceDbPath as well as memory; 0
     * keeps the library only in memory. Set by initFaceDB.
     */
    private int dbMode = 0;
    private int trackConfig = 1114624;
    private int detectorConfig = 4608;

    /**
     * Counted down once, when the worker loop ends. mipsUninit waits on it so that no engine is
     * released while the worker may still call it.
     */
    final CountDownLatch exitLatch = new CountDownLatch(1);

    /**
     * Motion gate for the library search. updateMotionState compares each new rect with the
     * previous one against moveThreshold, in face sizes or pixels depending on moveRatioMode. It
     * marks a face motionless after more than moveTimer still updates. moveDetectEnabled 0 opens
     * the gate.
     */
    private float moveThreshold = 20.0f;
    private int moveDetectEnabled = 0;
    private int moveRatioMode = 1;
    private int moveTimer = 5;
    /**
     * When idCropEnabled is 1, the mipsGetFeature overloads add a crop of lastFrameData around the
     * face. The crop is enlarged by idCropBorder split evenly: 100 pixels per side at the default
     * of 200.
     */
    int idCropEnabled = 0;
    int idCropBorder = 200;
    /**
     * verifyAreaEnabled turns on the area checks. verifyAreaAuto 1 lets a face that leaves the
     * area after its liveness flag was set make the tracker drop its targets.
     */
    int verifyAreaEnabled = 0;
    /**
     * Set when checkFaceInVerifyArea reports such a face. The next mipsDetectOneFrame feeds the
     * tracker a zeroed frame instead of the real one and clears this flag.
     */
    private int trackPending = 0;
    private int verifyAreaAuto = 0;
    /**
     * Zeroed frame used for that reset, together with the size it was allocated for.
     */
    private byte[] frameCopy = null;
    int frameWidthSaved = 0;
    int frameHeightSaved = 0;
    /**
     * Pose limits for images added by addOneFaceToDB.
     */
    private float picYawLimit = 15.0f;
    private float picYawLimitNeg = -15.0f;
    private float picPitchLimit = 15.0f;
    private float picPitchLimitNeg = -15.0f;
    private float picRollLimit = 15.0f;
    private float picRollLimitNeg = -15.0f;
    /**
     * Number of library searches a track must have had before the fast path in mipsDetectOneFrame
     * stops queueing it.
     */
    private int vipVerifyCntThreshold = 2;
    /**
     * Number of candidates asked of searchFeature; only the first candidate returned is used.
     */
    private int searchTopN = 1;
    private int vipFastMode = 1;

    /**
     * Tests for the library file at a fixed system path. It records 2 when the file is present and
     * 1 when it is absent, in the static libraryVersion, which it also returns.
     */
    private static int checkLibraryVersion() {
        File f2 = new File("/system/lib/libjni_mid_cvface_api.so");
        if (f2.exists()) {
            libraryVersion = 2;
        }
        else {
            libraryVersion = 1;
        }
        return libraryVersion;
    }

    /**
     * Keeps the first three bytes of every four-byte pixel and drops the fourth. The output length
     * is length*3/4, and the loop covers length_new/3 pixels. For example, 8 input bytes give 6;
     * 10 input bytes give 7, of which only the first 6 are filled, leaving the last one 0.
     */
    public static byte[] BGRA2BGR(byte[] paramArrayOfByte)
    {
        int length_new = paramArrayOfByte.length * 3 / 4;
        byte[] new_byte = new byte[length_new];
        for (int i = 0; i < length_new / 3; i++) {
            new_byte[(i * 3)] = paramArrayOfByte[(i * 4)];
            new_byte[(i * 3 + 1)] = paramArrayOfByte[(i * 4 + 1)];
            new_byte[(i * 3 + 2)] = paramArrayOfByte[(i * 4 + 2)];
        }
        return new_byte;
    }

    /**
     * Wraps both byte arrays in new StFaceFeature objects and compares them under verifyLock.
     * Returns 0.0001 when either array is null or compareFeature throws, so a failure reads as a
     * near-zero score rather than an error code.
     */
    private float computeSimilarity(byte[] feature1, byte[] feature2) {
        if ((feature1 == null) || (feature2 == null)) {
            return 0.0001f;
        }
        StFaceFeature stFaceFeature1 = StFaceFeature.createStFaceFeature(feature1);
        StFaceFeature stFaceFeature2 = StFaceFeature.createStFaceFeature(feature2);
        float similarity = 0.0001f;
        verifyLock.lock();
        try {
            similarity = faceVerifier.compareFeature(stFaceFeature1, stFaceFeature2);
            stFaceFeature1.recycle();
            stFaceFeature2.recycle();
        } catch (StFaceException e) {
            Log.d(logTag, "mipsCompareFeature: verify.compareFeature" + e.getLocalizedMessage());
        }
        verifyLock.unlock();
        return similarity;
    }

    /**
     * Linear scan of featureItems returning the first index whose user id matches, or -1.
     * deleteOneFaceFrDB calls it with verifyLock held and repeats the call to remove duplicates.
     */
    private int findIndexByUserId(int id) {
        for (int i = 0; i < featureItems.size(); i++) {
            int userId = featureItems.get(i).getFeatureUserID();
            if (id == userId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps a tracker face id to its slot by scanning the first count slots under the read lock.
     * Returns -1 when count is not positive or no slot holds the id. Callers pass
     * MAX_FACE_CNT_ONEfRAME, so the whole table is searched.
     */
    private int findTrackIndex(int trackId, int count) {
        int mFacenumTmp;
        trackRwLock.readLock().lock();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if ((faceTracks[i] != null) && (trackId == faceTracks[i].FaceTRrackID)) {
                    mFacenumTmp = i;
                    trackRwLock.readLock().unlock();
                    return mFacenumTmp;
                }
            }
        }
        mFacenumTmp = -1;
        trackRwLock.readLock().unlock();
        return mFacenumTmp;
    }

    /**
     * Writes only the age (plus 2 when ageAdjust is 1) and sets flgSetAttr and flgAttrChanged.
     * Returns -1 when the index is out of range, the slot is empty, or the slot now holds another
     * tracker id.
     */
    private int updateAttrByTrackId(int trackIdx, int trackId, StAttributeResult PointGots) {
        trackRwLock.writeLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            trackRwLock.writeLock().unlock();
            return -1;
        }
        if (faceTracks[trackIdx] == null) {
            Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: null");
            trackRwLock.writeLock().unlock();
            return -1;
        }
        if (trackId != faceTracks[trackIdx].FaceTRrackID) {
            Log.i(logTag, "face not exist" + "trackID: " + trackId + "FaceTRrackID: " + faceTracks[trackIdx].FaceTRrackID);
            trackRwLock.writeLock().unlock();
            return -1;
        }
        faceTracks[trackIdx].age = PointGots.getAge();
        if (ageAdjust == 1) {
            faceTracks[trackIdx].age += 2;
        }
        faceTracks[trackIdx].flgSetAttr = 1;
        faceTracks[trackIdx].flgAttrChanged = 1;
        trackRwLock.writeLock().unlock();
        return 0;
    }

    /**
     * Worker-side write of an attribute result. The id check rejects results for a slot that was
     * freed and reused by another face since this face was queued. Gender is scaled by 100. Glass
     * code 1 sets isEyeGlass and 2 sets isSunGlass; emotion 1 sets isCalm and 3 sets isHappy.
     * Other codes leave both flags 0.
     */
    private int updateAttrWithTime(int trackIdx, int trackId, StAttributeResult PointGots, long time) {
        trackRwLock.writeLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            trackRwLock.writeLock().unlock();
            return -1;
        }
        if (faceTracks[trackIdx] == null) {
            Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: null");
            trackRwLock.writeLock().unlock();
            return -1;
        }
        if (trackId != faceTracks[trackIdx].FaceTRrackID) {
            Log.i(logTag, "face not exist" + "trackID: " + trackId + "FaceTRrackID: " + faceTracks[trackIdx].FaceTRrackID);
            trackRwLock.writeLock().unlock();
            return -1;
        }
        faceTracks[trackIdx].age = PointGots.getAge();
        if (ageAdjust == 1) {
            faceTracks[trackIdx].age += 2;
        }
        faceTracks[trackIdx].isMale = (PointGots.getGender() * 100);
        faceTracks[trackIdx].attrActive = PointGots.getAttrActive();

        faceTracks[trackIdx].isEyeGlass = (PointGots.getGlass() == 1 ? 1 : 0);
        faceTracks[trackIdx].isSunGlass = (PointGots.getGlass() == 2 ? 1 : 0);

        faceTracks[trackIdx].isSmile = PointGots.getSmileScore();

        faceTracks[trackIdx].isMask = PointGots.getMask();
        faceTracks[trackIdx].isCalm = (PointGots.getEmotion() == 1 ? 1 : 0);
        faceTracks[trackIdx].isHappy = (PointGots.getEmotion() == 3 ? 1 : 0);
        faceTracks[trackIdx].flgSetAttr = 1;
        faceTracks[trackIdx].flgAttrChanged = 1;
        faceTracks[trackIdx].faceattrTimeDebug = time;
        // The face's total time since appearFirstTime is recorded once both results are in. Here
        // that means the library search has already matched or is disabled; setVipInfoWithTime
        // does the same from the other side.
        if (((getVipFlag(trackIdx) == 1) && (vipVerifyEnabled == 1)) || (vipVerifyEnabled == 0)) {
            faceTracks[trackIdx].allTimeDebug = (System.currentTimeMillis() - faceTracks[trackIdx].appearFirstTime);
            Log.i(logTag, "allTimeDebug:" + faceTracks[trackIdx].allTimeDebug);
        }
        trackRwLock.writeLock().unlock();
        return 0;
    }

    /**
     * Returns 0 only in auto-reset mode with an area set, when the slot's liveness flag is 1 and
     * rectsIntersect finds no overlap between the face and the area. Every other case gives -1. A
     * 0 makes mipsDetectOneFrame set trackPending.
     */
    private int checkFaceInVerifyArea(int trackIdx, Rect faceRect) {
        if ((verifyAreaEnabled == 0) || (verifyArea == null) || (verifyAreaAuto != 1)) {
            return -1;
        }
        if (trackIdx < 0) {
            return -1;
        }
        if (faceTracks[trackIdx] == null) {
            return -1;
        }
        boolean ret = false;
        trackRwLock.readLock().lock();
        if ((faceTracks[trackIdx].flgSetLiveness == 1) && (!rectsIntersect(faceRect, verifyArea))) {
            ret = true;
        }
        trackRwLock.readLock().unlock();

        if (ret) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Moves the current rect into faceRectLastFrame, copies the tracker's rect as is, then lets
     * updateMotionState compare the two. The order matters: copying first would make both rects
     * equal and every face look still.
     */
    private int updateFaceRect(int trackIdx, StFace facePoin) {
        trackRwLock.writeLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]");
            trackRwLock.writeLock().unlock();
            return -1;
        }
        if (faceTracks[trackIdx] == null) {
            Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: null");
            trackRwLock.writeLock().unlock();
            return -1;
        }
        Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: transport msg");
        faceTracks[trackIdx].faceRectLastFrame.top = faceTracks[trackIdx].faceRect.top;
        faceTracks[trackIdx].faceRectLastFrame.bottom = faceTracks[trackIdx].faceRect.bottom;
        faceTracks[trackIdx].faceRectLastFrame.left = faceTracks[trackIdx].faceRect.left;
        faceTracks[trackIdx].faceRectLastFrame.right = faceTracks[trackIdx].faceRect.right;
        faceTracks[trackIdx].faceRect.top = facePoin.getFaceRect().top;
        faceTracks[trackIdx].faceRect.bottom = facePoin.getFaceRect().bottom;
        faceTracks[trackIdx].faceRect.left = facePoin.getFaceRect().left;
        faceTracks[trackIdx].faceRect.right = facePoin.getFaceRect().right;
        updateMotionState(trackIdx);
        trackRwLock.writeLock().unlock();
        return 0;
    }

    /**
     * Same shift as updateFaceRect, but the tracker's rect is first mapped through rectrot with
     * trackOrientation and the given frame size. mipsDetectOneFrame passes the rotated frame's
     * size here.
     */
    private int updateFaceRectRotated(int trackIdx, StFace facePoin, int width, int height) {
        trackRwLock.writeLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]");
            trackRwLock.writeLock().unlock();
            return -1;
        }
        if (faceTracks[trackIdx] == null) {
            Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: null");
            trackRwLock.writeLock().unlock();
            return -1;
        }
        Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: transport msg");
        faceTracks[trackIdx].faceRectLastFrame.top = faceTracks[trackIdx].faceRect.top;
        faceTracks[trackIdx].faceRectLastFrame.bottom = faceTracks[trackIdx].faceRect.bottom;
        faceTracks[trackIdx].faceRectLastFrame.left = faceTracks[trackIdx].faceRect.left;
        faceTracks[trackIdx].faceRectLastFrame.right = faceTracks[trackIdx].faceRect.right;
        rectrot(facePoin, trackOrientation, width, height, faceRectBuffer);
        faceTracks[trackIdx].faceRect.top = faceRectBuffer[1];
        faceTracks[trackIdx].faceRect.bottom = faceRectBuffer[3];
        faceTracks[trackIdx].faceRect.left = faceRectBuffer[0];
        faceTracks[trackIdx].faceRect.right = faceRectBuffer[2];
        updateMotionState(trackIdx);
        trackRwLock.writeLock().unlock();
        return 0;
    }

    /**
     * Stores the feature on the slot under the write lock; returns -1 for an out-of-range index or
     * an empty slot. Unlike the attribute and VIP setters, it does not compare tracker ids.
     */
    private int setFaceFeature(int trackIdx, mipsFaceFeature faceFeature) {
        trackRwLock.writeLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            trackRwLock.writeLock().unlock();
            return -1;
        }
        if (faceTracks[trackIdx] == null) {
            Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: null");
            trackRwLock.writeLock().unlock();
            return -1;
        }
        faceTracks[trackIdx].mfaceFeature = faceFeature;
        trackRwLock.writeLock().unlock();
        return 0;
    }

    /**
     * Builds the tracker from three common model files. Returns -2 when construction throws or
     * yields null, and mipsInit returns that code unchanged.
     */
    private int initFaceTracker(Context context) {
        try {
            faceTracker = new StFaceTrack(
                    FileUtil.getCommonModelPath(context, 1),
                    FileUtil.getCommonModelPath(context, 3),
                    FileUtil.getCommonModelPath(context, 2), 0);
        } catch (StFaceException e) {
            e.printStackTrace();
            Log.d(logTag, "mipsInit: new StFaceTrack , " + e);
            return -2;
        }
        if (faceTracker == null) {
            return -2;
        }
        return 0;
    }

    /**
     * Copies the license file into external storage if needed, then reads it from /system/smdt/
     * and returns -5 when that read gives null. Without a prior success it calls
     * FaceLicense.initLicense up to licenseRetryCount times, 10 ms apart. It returns -6 after the
     * last failure, or 0 on the first success, which also sets licenseInitialized. Once that flag
     * is set it returns 0 without checking.
     */
    private int initLicense(Context context, String fileName) {
        FileUtil.copyFileIfNeed(context, fileName, Environment.getExternalStorageDirectory());

        String licenseContent = FileUtil.readFileFromSDCard2("/system/smdt/" + fileName);
        if (licenseContent == null) {
            return -5;
        }

        if (!licenseInitialized) {
            int checkLicense = -1;
            for (int i = 0; i < licenseRetryCount; i++) {
                checkLicense = FaceLicense.initLicense(licenseContent);
                if (checkLicense == 0) {
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d(logTag, "mipsInit: initLicense failed! tyr again");
            }

            if (checkLicense != 0) {
                return -6;
            } else {
                licenseInitialized = true;
                return 0;
            }
        }
        return 0;
    }

    /**
     * Copies age, activity, smile score and the rect into a standalone record; mipsImageAttribute
     * uses it for faces that have no slot. Returns -1 for a null record.
     */
    private int fillTrackAttr(mipsFaceInfoTrack sPointGot, StAttributeResult PointGots, Rect faceRect) {
        if (sPointGot == null) {
            Log.i(logTag, "update_face_rect: null");
            return -1;
        }
        sPointGot.age = PointGots.getAge();
        sPointGot.attrActive = PointGots.getAttrActive();
        sPointGot.isSmile = PointGots.getSmileScore();
        sPointGot.faceRect.top = faceRect.top;
        sPointGot.faceRect.bottom = faceRect.bottom;
        sPointGot.faceRect.left = faceRect.left;
        sPointGot.faceRect.right = faceRect.right;
        return 0;
    }

    /**
     * Returns 0 when LicenseManager accepts the path without a secondary license, and -1 (after
     * logging the code) otherwise.
     */
    private int verifyLicense(String licensePath) {
        int iret = LicenseManager.initLicenseWithoutSecondary(licensePath);
        if (iret != 0) {
            Log.i(logTag, "mipsLicenseVerify: failed: " + iret);
            return -1;
        }

        Log.i(logTag, "mipsLicenseVerify:success");
        return 0;
    }

    /**
     * Crops the face from a frame laid out as a full-size Y plane followed by interleaved chroma
     * rows at half height, with the same layout and arithmetic as crop_face. Returns null for an
     * empty or inverted rect, a null buffer, or a row that would run past either buffer.
     */
    private Bitmap cropFaceFromRect(byte[] sourceBytes, FaceInfo2 faceInfo, int sourceWidth, int sourceHeight) {
        if ((faceInfo.bounds.left >= faceInfo.bounds.right) || (faceInfo.bounds.top >= faceInfo.bounds.bottom)) {
            return null;
        }
        if (sourceBytes == null) {
            return null;
        }

        // The clamping below writes into faceInfo.bounds itself, so the caller's rect is left clipped
        // to the frame.
        Rect faceRect = faceInfo.bounds;
        if (faceRect.right > sourceWidth) {
            faceRect.right = sourceWidth;
        }
        if (faceRect.bottom > sourceHeight) {
            faceRect.bottom = sourceHeight;
        }

        if (faceRect.left < 0) {
            faceRect.left = 0;
        }
        if (faceRect.top < 0) {
            faceRect.top = 0;
        }

        // Left and top are rounded down and right and bottom rounded up to even values, so the
        // window starts and ends on a whole chroma sample; left 101 and right 251 become 100 and
        // 252.
        int windowLeft = faceRect.left / 2 * 2;
        int windowRight = (1 + faceRect.right) / 2 * 2;
        int windowTop = faceRect.top / 2 * 2;
        int windowBottom = (1 + faceRect.bottom) / 2 * 2;

        int finalWidth = windowRight - windowLeft;
        int finalHeight = windowBottom - windowTop;
        // sizeSrc is twice the frame's pixel count and serves only to bound the row copies. The
        // crop buffer likewise holds twice the window's pixel count, with the chroma rows starting
        // right after the Y rows.
        int srcYOffset = sourceHeight * sourceWidth;
        int sizeSrc = srcYOffset * 2;
        int destSize = finalWidth * finalHeight;
        int sizeDst = destSize * 2;
        byte[] tempBytes = new byte[sizeDst];

        // Y plane
        int srcYIndex = windowTop * sourceWidth + windowLeft;
        int dstYIndex = 0;
        for (int i = 0; i < finalHeight; i++) {
            if ((srcYIndex > sizeSrc) || (finalWidth + srcYIndex > sizeSrc) || (dstYIndex > sizeDst)
                    || (finalWidth + dstYIndex > sizeDst)) {
                Log.e(logTag, "addrBaseSrc:" + srcYIndex
                    + " sizeSrc:" + sizeSrc + " dstWidth:" + finalWidth + " addrBaseDst:"
                    + dstYIndex + " sizeDst:" + sizeDst);
                Log.e(logTag, "rectFace.left:" + faceRect.left + " rectFace.right:" + faceRect.right
                    + " rectFace.top:" + faceRect.top + " rectFace.bottom:" + faceRect.bottom);
                return null;
            }
            System.arraycopy(sourceBytes, srcYIndex, tempBytes, dstYIndex, finalWidth);
            srcYIndex += sourceWidth;
            dstYIndex += finalWidth;
        }

        // interleaved chroma plane
        int srcUVIndex = srcYOffset + windowTop / 2 * sourceWidth + windowLeft;
        // Chroma row r of the frame starts at pixelCount + r*width, and the window's first chroma
        // row is windowTop/2. Half as many chroma rows as the window is tall are copied.
        int dstUVIndex = destSize;
        for (int i = 0; i < finalHeight / 2; i++) {
            if ((srcUVIndex > sizeSrc) || (finalWidth + srcUVIndex > sizeSrc) || (dstUVIndex > sizeDst)
                    || (finalWidth + dstUVIndex > sizeDst)) {
                Log.e(logTag, "addrBaseSrc:" + srcUVIndex
                    + " sizeSrc:" + sizeSrc + " dstWidth:" + finalWidth + " addrBaseDst:"
                    + dstUVIndex + " sizeDst:" + sizeDst);
                Log.e(logTag, "rectFace.left:" + faceRect.left + " rectFace.right:" + faceRect.right
                    + " rectFace.top:" + faceRect.top + " rectFace.bottom:" + faceRect.bottom);
                return null;
            }
            System.arraycopy(sourceBytes, srcUVIndex, tempBytes, dstUVIndex, finalWidth);
            srcUVIndex += sourceWidth;
            dstUVIndex += finalWidth;
        }

        // The window's Y and chroma bytes are handed with its width and height to a_2.a, whose
        // result is returned.
        return a_2.a(tempBytes, finalWidth, finalHeight);
    }

    /**
     * Builds arrays of library features and user ids from featureItems on every call, searches for
     * searchTopN candidates, and maps the first candidate's index back to its user id. Returns
     * null for a null query, an empty or missing library, a throwing search or no candidates. It
     * takes no lock itself.
     */
    private SearchResult searchFaceInList(StFaceFeature faceFeature) {
        StFeatureSearchResult result;
        result = null;
        if ((faceFeature == null) || (featureItems == null) || (featureItems.size() == 0)) {
            return null;
        }

        StFaceFeature[] facelibrary = null;
        int[] faceuserid = null;
        facelibrary = new StFaceFeature[featureItems.size()];
        faceuserid = new int[featureItems.size()];

        for (int i = 0; i < featureItems.size(); i++) {
            facelibrary[i] = featureItems.get(i).getSTFeature();
            faceuserid[i] = featureItems.get(i).getFeatureUserID();
        }

        int resultCount = 0;
        try {
            result = faceVerifier.searchFeature(faceFeature, facelibrary, searchTopN);
            if (result != null) {
                resultCount = result.getResultSize();
            }
        }
        catch (StFaceException e) {
            Log.d(logTag, "searchInFaceDB: searchFaceFromList" + e.getLocalizedMessage() + "("
                    + e.getMessage() + ")");
        }

        if (resultCount > 0) {
            return new SearchResult(faceuserid[result.getIndexes()[0]], result.getScores()[0]);
        }
        return null;
    }

    /**
     * Byte-array form of searchFaceInList. It wraps the bytes in a temporary StFaceFeature,
     * searches, and recycles that feature before returning. It takes no lock itself.
     */
    private SearchResult searchFaceBytes(byte[] faceFeatureBytes) {
        int[] faceuseridTopN = null;
        float[] floatfaceScoreThreholdTop = null;
        faceuseridTopN = new int[searchTopN];
        floatfaceScoreThreholdTop = new float[searchTopN];

        StFaceFeature faceFeature = null;
        faceFeature = StFaceFeature.createStFaceFeature(faceFeatureBytes);
        StFeatureSearchResult result;
        result = null;

        if (faceFeatureBytes == null) {
            return null;
        }

        StFaceFeature[] facelibrary = null;
        int[] faceuserid = null;
        facelibrary = new StFaceFeature[featureItems.size()];
        faceuserid = new int[featureItems.size()];

        for (int i = 0; i < featureItems.size(); i++) {
            facelibrary[i] = featureItems.get(i).getSTFeature();
            faceuserid[i] = featureItems.get(i).getFeatureUserID();
        }

        int resultCount = 0;
        try {
            result = faceVerifier.searchFeature(faceFeature, facelibrary, searchTopN);
            if (result != null) {
                resultCount = result.getResultSize();
            }
        }
        catch (StFaceException e) {
            Log.d(logTag, "searchInFaceDB: searchFaceFromList" + e.getLocalizedMessage() + "("
                    + e.getMessage() + ")");
        }

        SearchResult searchResult = null;
        if (resultCount > 0) {
            searchResult = new SearchResult(faceuserid[result.getIndexes()[0]], result.getScores()[0]);
        }
        faceFeature.recycle();
        return searchResult;
    }

    /**
     * Records a search result on the slot if it still holds trackId. A mismatch only logs, so
     * results for a face whose slot was reused are dropped. Sets flgVerifyChanged so the next
     * frame reports an update.
     */
    private void setVipInfo(int trackIdx, int vipFlag, int vipUserId, int trackId, float vipScore) {
        trackRwLock.writeLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            trackRwLock.writeLock().unlock();
            return;
        }
        if (faceTracks[trackIdx] == null) {
            trackRwLock.writeLock().unlock();
            return;
        }
        if (trackId != faceTracks[trackIdx].FaceTRrackID) {
            Log.i(logTag, "[setflgSetVIP]face not exist" + "trackID: " + trackId
                    + "FaceTRrackID: " + faceTracks[trackIdx].FaceTRrackID);
        } else {
            faceTracks[trackIdx].flgSetVIP = vipFlag;
            faceTracks[trackIdx].FaceIdxDB = vipUserId;
            faceTracks[trackIdx].flgVerifyChanged = 1;
            faceTracks[trackIdx].mfaceSimilarity = vipScore;
        }
        trackRwLock.writeLock().unlock();
    }

    /**
     * Worker-side version of setVipInfo. It also stores the search time and, when attributes are
     * already set or disabled, the face's total time since it appeared. It is called with
     * verifyLock held.
     */
    final void setVipInfoWithTime(int trackIdx, int vipFlag, int vipUserId, int trackId, float vipScore, long time) {
        trackRwLock.writeLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            trackRwLock.writeLock().unlock();
            return;
        }
        if (faceTracks[trackIdx] == null) {
            trackRwLock.writeLock().unlock();
            return;
        }
        if (trackId != faceTracks[trackIdx].FaceTRrackID) {
            Log.i(logTag, "[setflgSetVIP]face not exist" + "trackID: " + trackId + "FaceTRrackID: " + faceTracks[trackIdx].FaceTRrackID);
        } else {
            faceTracks[trackIdx].flgSetVIP = vipFlag;
            faceTracks[trackIdx].FaceIdxDB = vipUserId;
            faceTracks[trackIdx].flgVerifyChanged = 1;
            faceTracks[trackIdx].mfaceSimilarity = vipScore;
            faceTracks[trackIdx].vipTimeDebug = time;
            if (((getFaceAttrFlag(trackIdx) == 1) && (attrEnabled == 1)) || (attrEnabled == 0)) {
                faceTracks[trackIdx].allTimeDebug = (System.currentTimeMillis() - faceTracks[trackIdx].appearFirstTime);
                Log.i(logTag, "allTimeDebug:" + faceTracks[trackIdx].allTimeDebug);
            }
        }
        trackRwLock.writeLock().unlock();
    }

    /**
     * Writes the bitmap as "<path>.png" under external storage, deleting any existing file first.
     * I/O errors are printed, not thrown.
     */
    private void saveBitmapPng(Bitmap bmpsave, String saveBmpPath) {
        File file = new File(Environment.getExternalStorageDirectory(), saveBmpPath + ".png");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmpsave.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the text as "<path>.txt" under external storage using the platform default charset,
     * deleting any existing file first. Errors are printed, not thrown.
     */
    private void saveTextFile(String text, String saveTextPath) {
        File file = new File(Environment.getExternalStorageDirectory(), saveTextPath + ".txt");
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(text.getBytes());
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides overlap with four corner tests: each rect's top-left and bottom-right corners are
     * checked against the other rect via Rect.contains, which treats the right and bottom edges as
     * outside. A=(0,0,100,100) and B=(50,50,150,150) count as overlapping because A contains
     * (50,50). A cross such as A=(0,40,100,60) and B=(40,0,60,100) passes none of the tests and
     * returns false. The result is also false while the verify area is disabled or either rect is
     * null.
     */
    private boolean rectsIntersect(Rect rectA, Rect rectB) {
        if ((verifyAreaEnabled == 0) || (rectB == null) || (rectA == null)) {
            return false;
        }
        if (rectA.contains(rectB.left, rectB.top)) {
            return true;
        }
        if (rectA.contains(rectB.right, rectB.bottom)) {
            return true;
        }
        if (rectB.contains(rectA.left, rectA.top)) {
            return true;
        }
        if (rectB.contains(rectA.right, rectA.bottom)) {
            return true;
        }
        return false;
    }

    /**
     * Maps a rect through trackOrientation using the rotated frame's width and height. For width
     * 640, height 480 and rect (100,50,200,150): case 2 gives (440,330,540,430), case 3 gives
     * (50,440,150,540), and case 4 gives (330,100,430,200). Any other value keeps the rect
     * unchanged. The result goes into resultRect, which is also returned.
     */
    private int[] rectrot(StFace faceRect, int trackOrientation, int width, int height, int[] resultRect) {
        int left = faceRect.getFaceRect().left;
        int top = faceRect.getFaceRect().top;
        int right = faceRect.getFaceRect().right;
        int bottom = faceRect.getFaceRect().bottom;
        switch (trackOrientation) {
            case 2:
                left = width - faceRect.getFaceRect().right;
                top = height - faceRect.getFaceRect().bottom;
                right = width - faceRect.getFaceRect().left;
                bottom = height - faceRect.getFaceRect().top;
                break;
            case 3:
                left = faceRect.getFaceRect().top;
                top = width - faceRect.getFaceRect().right;
                right = faceRect.getFaceRect().bottom;
                bottom = width - faceRect.getFaceRect().left;
                break;
            case 4:
                left = height - faceRect.getFaceRect().bottom;
                top = faceRect.getFaceRect().left;
                right = height - faceRect.getFaceRect().top;
                bottom = faceRect.getFaceRect().right;
        }
        resultRect[0] = left;
        resultRect[1] = top;
        resultRect[2] = right;
        resultRect[3] = bottom;
        return resultRect;
    }

    /**
     * Returns the slot's flgSetAttr, or -1 for an out-of-range index or empty slot. Callers
     * compare the result with 1, so -1 reads as not set.
     */
    private int getFaceAttrFlag(int trackIdx) {
        int mFaceAttrFlgTmp;
        trackRwLock.readLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            mFaceAttrFlgTmp = -1;
        }
        else if (faceTracks[trackIdx] == null) {
            mFaceAttrFlgTmp = -1;
        }
        else {
            mFaceAttrFlgTmp = faceTracks[trackIdx].flgSetAttr;
        }
        trackRwLock.readLock().unlock();
        return mFaceAttrFlgTmp;
    }

    /**
     * Builds the verifier from two common model files; returns -5 on failure, which mipsInit
     * returns unchanged.
     */
    private int initFaceVerify(Context context) {
        try {
            faceVerifier = new StFaceVerify(FileUtil.getCommonModelPath(context, 3),
                    FileUtil.getCommonModelPath(context, 4));
        } catch (StFaceException e2) {
            Log.d(logTag, "initFaceVerify: failed , " + e2);
            return -5;
        }
        if (faceVerifier != null) {
            return 0;
        }
        return -5;
    }

    /**
     * Searches the prebuilt featureArray instead of rebuilding arrays, so a result index is used
     * directly as an index into featureItems. That holds only while both are changed together
     * under verifyLock, as the add and delete paths do. Returns null when the query or library is
     * missing or nothing is found.
     */
    private SearchResult searchFaceInArray(StFaceFeature faceFeature) {
        SearchResult searchResult = null;
        if ((faceFeature != null) && (featureItems != null) && (featureItems.size() != 0)) {
            StFeatureSearchResult result = null;
            int resultCount = 0;
            try {
                result = faceVerifier.searchFeature(faceFeature, featureArray, searchTopN);
                if (result != null) {
                    resultCount = result.getResultSize();
                }
            } catch (StFaceException e) {
                Log.d(logTag, "searchInFaceDB: searchFaceFromList" + e.getLocalizedMessage() + "("
                        + e.getMessage() + ")");
            }
            if (resultCount > 0) {
                searchResult = new SearchResult(featureItems.get(result.getIndexes()[0]).getFeatureUserID(),
                        result.getScores()[0]);
            }
        }
        return searchResult;
    }

    /**
     * Byte-array form of searchFaceInArray that recycles its temporary feature; mipsVerifyInFaceDB
     * calls it with verifyLock held. Unlike searchFaceInArray, it does not check for an empty
     * library.
     */
    private SearchResult searchFaceArrayBytes(byte[] faceFeatureBytes) {
        StFaceFeature faceFeature = StFaceFeature.createStFaceFeature(faceFeatureBytes);
        if (faceFeatureBytes == null) {
            return null;
        }
        StFeatureSearchResult result = null;
        int resultCount = 0;
        try {
            result = faceVerifier.searchFeature(faceFeature, featureArray, searchTopN);
            if (result != null) {
                resultCount = result.getResultSize();
            }
        } catch (StFaceException e) {
            Log.d(logTag, "searchInFaceDB: searchFaceFromList" + e.getLocalizedMessage() + "("
                    + e.getMessage() + ")");
        }
        SearchResult searchResult = null;
        if (resultCount > 0) {
            searchResult = new SearchResult(featureItems.get(result.getIndexes()[0]).getFeatureUserID(),
                    result.getScores()[0]);
        }
        faceFeature.recycle();
        return searchResult;
    }

    /**
     * Creates the slot table with every slot free, plus an empty faceBitmaps array of
     * faceBitmapCap entries. mipsInit runs it before starting the worker.
     */
    private void allocTrackArrays() {
        faceTracks = new mipsFaceInfoTrack[mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME];
        faceBitmaps = new Bitmap[faceBitmapCap];
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++) {
            faceTracks[i] = null;
        }
    }

    /**
     * Puts a new record for trackId in the slot, replacing whatever was there. Out-of-range
     * indices are ignored.
     */
    private void createTrack(int trackIdx, int trackId) {
        trackRwLock.writeLock().lock();
        if ( ( trackIdx >= 0 ) && ( trackIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) )
        {
            faceTracks[trackIdx] = new mipsFaceInfoTrack(trackId, -1, 0.0f);
        }
        trackRwLock.writeLock().unlock();
    }

    /**
     * Copies srcPath to dstPath in 1444-byte chunks when the source exists, and does nothing
     * otherwise. Exceptions are printed, not thrown.
     */
    private void copyFile(String srcPath, String dstPath) {
        try {
            File oldfile = new File(srcPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(srcPath);
                FileOutputStream fs = new FileOutputStream(dstPath);
                byte[] buffer = new byte[1444];
                int length = 0;
                while ((length = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, length);
                }
                inStream.close();
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Lists the folder and passes each regular file whose text after the last dot is exactly "lic"
     * to Auth.startAuthList, stopping at the first call that returns true. "a.lic" is tried;
     * "a.lic.bak" and "a." are not. Returns false when the folder cannot be listed or no file
     * passes.
     */
    private boolean hasLicenseFile(String pathFolder) {
        File f = new File(pathFolder);
        File[] files = f.listFiles();
        boolean status = false;
        if (files == null) {
            return status;
        }
        for (int i = 0; i < files.length; i++) {
            String subPathString = files[i].getName();
            if (!subPathString.equals(".")) {
                if (!subPathString.equals("..")) {
                    if (!files[i].isDirectory()) {
                        int mIndex = subPathString.lastIndexOf('.');
                        if ((mIndex > -1) && (mIndex < subPathString.length() - 1) &&
                            (subPathString.substring(mIndex + 1).equals("lic"))) {
                            String fullPath = files[i].getAbsolutePath();
                            status = Auth.startAuthList(fullPath);
                            if (status) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return status;
    }

    /**
     * Returns the slot's flgSetVIP, or -1 for an out-of-range index or empty slot.
     */
    private int getVipFlag(int trackIdx) {
        int mVipFlgTmp;
        trackRwLock.readLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            mVipFlgTmp = -1;
        }
        else if (faceTracks[trackIdx] == null) {
            mVipFlgTmp = -1;
        }
        else {
            mVipFlgTmp = faceTracks[trackIdx].flgSetVIP;
        }
        trackRwLock.readLock().unlock();
        return mVipFlgTmp;
    }

    /**
     * Builds the still-image detector from three common model files; returns -6 on failure.
     */
    private int initFaceDetector(Context context) {
        try {
            faceDetector  = new StFaceDetect(FileUtil.getCommonModelPath(context, 7),
                    FileUtil.getCommonModelPath(context, 3), FileUtil.getCommonModelPath(context, 2), 0);
        }
        catch (StFaceException e)
        {
            e.printStackTrace();
            Log.e(logTag, "mipsInit: new StFaceDetect failed,"+e);
            return -6;
        }
        if (faceDetector != null) {
            return 0;
        }
        return -6;
    }

    /**
     * Recycles every feature held by featureItems and featureList, empties both lists and drops
     * featureArray. The library is left empty but still usable.
     */
    private void clearFaceDb() {
        if (featureItems != null) {
            for (int i = 0; i < featureItems.size(); i++) {
                if (featureItems.get(i).getSTFeature() != null) {
                    featureItems.get(i).mstFeature.recycle();
                }
            }
            featureItems.clear();
        }

        if (featureList != null) {
            for (StFaceFeature stFaceFeature: featureList) {
                if (stFaceFeature != null) {
                    stFaceFeature.recycle();
                }
            }
            featureList.clear();
        }
        featureArray = null;
    }

    private void discardFrame(byte[] frame) {}

    /**
     * Copies the bitmap's raw pixels into a heap buffer of getByteCount bytes and returns its
     * backing array; rewind does not affect array(). The still-image paths pass the result to
     * BGRA2BGR, which assumes four bytes per pixel.
     */
    public static byte[] convertBitmapToByteArrayUncompressed(Bitmap bitmap)
    {
        ByteBuffer localByteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(localByteBuffer);
        localByteBuffer.rewind();
        return localByteBuffer.array();
    }

    /**
     * Clears each slot's flgAttrChanged and flgVerifyChanged and returns 1 if any was set. Each
     * worker result therefore makes one later call of mipsDetectOneFrame report an update.
     */
    private int checkChangedFlags() {
        trackRwLock.readLock().lock();
        boolean flgIsChanged = false;
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++) {
            if (faceTracks[i] != null) {
                if (faceTracks[i].flgAttrChanged == 1) {
                    faceTracks[i].flgAttrChanged = 0;
                    flgIsChanged = true;
                }
                if (faceTracks[i].flgVerifyChanged == 1) {
                    faceTracks[i].flgVerifyChanged = 0;
                    flgIsChanged = true;
                }
            }
        }
        trackRwLock.readLock().unlock();
        if (flgIsChanged) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns the slot's FaceIdxDB, -2 for an out-of-range index, or -1 for an empty slot.
     * mipsDetectOneFrame treats a value of 0 or more as a stored match.
     */
    private int getFaceIdxDb(int trackIdx) {
        int mFaceIdxDbTmp;
        trackRwLock.readLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            mFaceIdxDbTmp = -2;
        }
        else if (faceTracks[trackIdx] == null) {
            mFaceIdxDbTmp = -1;
        }
        else {
            mFaceIdxDbTmp = faceTracks[trackIdx].FaceIdxDB;
        }
        trackRwLock.readLock().unlock();
        return mFaceIdxDbTmp;
    }

    /**
     * Builds the attribute engine from two common model files; returns -8 on failure.
     */
    private int initFaceAttribute(Context context) {
        try {
            faceAttribute = new StFaceAttribute(FileUtil.getCommonModelPath(context, 5),
                    FileUtil.getCommonModelPath(context, 3));
        } catch (StFaceException e2) {
            e2.printStackTrace();
            Log.e(logTag, "mipsInit: new mCvFaceAttribute failed,"+e2);
            return -8;
        }
        if (faceAttribute != null) {
            return 0;
        }
        return -8;
    }

    /**
     * Compares the top and left of the current and previous rects. In ratio mode 0 each shift is
     * divided by the current height or width; otherwise it is taken in pixels. A step below
     * moveThreshold on both axes increments moveDetectCnt, and the face turns motionless once the
     * pre-increment count exceeds moveTimer: with moveTimer 5, the seventh still update sets the
     * flag. Any larger step zeroes both. The method runs inside the write lock held by the rect
     * updaters, and its result is always -1.
     */
    private int updateMotionState(int trackIdx) {
        Rect faceLast;
        Rect face;
        int moveY;
        int moveX;
        float moveYRatio;
        float moveXRatio;
        trackRwLock.readLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            trackRwLock.readLock().unlock();
            return -1;
        }
        if (faceTracks[trackIdx] == null) {
            trackRwLock.readLock().unlock();
            return -1;
        }
        if (faceTracks[trackIdx].faceRectLastFrame == null) {
            trackRwLock.readLock().unlock();
            return -1;
        }
        if (faceTracks[trackIdx].faceRect == null) {
            trackRwLock.readLock().unlock();
            return -1;
        }
        faceLast = faceTracks[trackIdx].faceRectLastFrame;
        face = faceTracks[trackIdx].faceRect;
        moveY = Math.abs(face.top - faceLast.top);
        moveX = Math.abs(face.left - faceLast.left);
        // A zero-height or zero-width rect makes the ratio infinite or NaN, which fails the
        // below-threshold test and resets the counter. With the default threshold of 20, ratio
        // mode needs a shift of more than 20 face sizes to count as movement.
        if (moveRatioMode == 0) {
            moveYRatio = (float) moveY / face.height();
            moveXRatio = (float) moveX / face.width();
            if ((moveYRatio < moveThreshold) && (moveXRatio < moveThreshold)) {
                if (faceTracks[trackIdx].moveDetectCnt++ > moveTimer) {
                    faceTracks[trackIdx].flgFaceMotionless = 1;
                }
            } else {
                faceTracks[trackIdx].moveDetectCnt = 0;
                faceTracks[trackIdx].flgFaceMotionless = 0;
            }
        }
        else {
            if ((moveY < moveThreshold) && (moveX < moveThreshold)) {
                if (faceTracks[trackIdx].moveDetectCnt++ > moveTimer) {
                    faceTracks[trackIdx].flgFaceMotionless = 1;
                }
            } else {
                faceTracks[trackIdx].moveDetectCnt = 0;
                faceTracks[trackIdx].flgFaceMotionless = 0;
            }
        }
        Log.i(logTag, "moveX:" + moveX + ",moveY:" + moveY + ",FaceMoveRitio_THRESHOLD:" + moveThreshold);
        trackRwLock.readLock().unlock();
        return -1;
    }

    /**
     * Builds the liveness engine from two common model files; returns -9 on failure.
     */
    private int initLiveness(Context context) {
        try {
            livenessDetector = new StFaceLiveness(FileUtil.getCommonModelPath(context, 6),
                    FileUtil.getCommonModelPath(context, 3));
        } catch (StFaceException e2) {
            e2.printStackTrace();
            Log.e(logTag, "mipsInit: new stFaceLiveness failed,"+e2);
            return -9;
        }
        if (livenessDetector != null) {
            return 0;
        }
        return -9;
    }

    /**
     * Frees every slot whose flgInUse is 0. mipsDetectOneFrame runs it after handling the frame's
     * faces, having set flgInUse to 1 on each existing track it kept.
     */
    private void removeUnusedTracks() {
        trackRwLock.writeLock().lock();
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++) {
            if ((faceTracks[i] != null) && (faceTracks[i].flgInUse == 0)) {
                faceTracks[i] = null;
            }
        }
        trackRwLock.writeLock().unlock();
    }

    /**
     * Returns 1 when motion detection is off, which keeps the worker's search gate open. Otherwise
     * it returns the slot's motionless flag, or -1 when the slot or its rects are missing.
     */
    private int getMotionlessFlag(int trackIdx) {
        int mMotionlessFlgTmp;
        if (moveDetectEnabled == 0) {
            return 1;
        }
        trackRwLock.readLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            mMotionlessFlgTmp = -1;
        }
        else if (faceTracks[trackIdx] == null) {
            mMotionlessFlgTmp = -1;
        } else if (faceTracks[trackIdx].faceRectLastFrame == null) {
            mMotionlessFlgTmp = -1;
        } else if (faceTracks[trackIdx].faceRect == null) {
            mMotionlessFlgTmp = -1;
        }
        else {
            mMotionlessFlgTmp = faceTracks[trackIdx].flgFaceMotionless;
        }
        trackRwLock.readLock().unlock();
        return mMotionlessFlgTmp;
    }

    /**
     * Builds the face-image engine from one common model file; returns -10 on failure.
     */
    private int initFaceImage(Context context) {
        try {
            faceImage = new StFaceImage(FileUtil.getCommonModelPath(context, 3));
        } catch (StFaceException e2) {
            e2.printStackTrace();
            Log.e(logTag, "mipsInit: new StFaceDetector failed,"+e2);
            return -10;
        }
        if (faceImage != null) {
            return 0;
        }
        return -10;
    }

    /**
     * Returns the number of search attempts made for the slot so far, or 0 for an out-of-range
     * index or empty slot.
     */
    private int getVipVerifiedCnt(int trackIdx) {
        int mVipVerifiedCntTmp;
        trackRwLock.writeLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            trackRwLock.writeLock().unlock();
            return 0;
        }
        if (faceTracks[trackIdx] == null) {
            Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: null");
            trackRwLock.writeLock().unlock();
            return 0;
        }
        mVipVerifiedCntTmp = faceTracks[trackIdx].vipVerifiedCnt;
        trackRwLock.writeLock().unlock();
        return mVipVerifiedCntTmp;
    }

    /**
     * Sets up the monitor used by pauseThreads, resumeThreads, waitIfPaused and isPaused. mipsInit
     * calls it, and those methods need the monitor to be non-null.
     */
    private void initPauseLock() {
        pauseLock = new Object();
        paused = false;
    }

    private void resetAgeAdjust(Context context) {
        ageAdjust = 0;
    }

    /**
     * Counts one search attempt on the slot, whether it matched or not. Returns -1 for an
     * out-of-range index or empty slot.
     */
    private int incVipVerifiedCnt(int trackIdx) {
        trackRwLock.writeLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            trackRwLock.writeLock().unlock();
            return -1;
        }
        if (faceTracks[trackIdx] == null) {
            Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: null");
            trackRwLock.writeLock().unlock();
            return -1;
        }
        faceTracks[trackIdx].vipVerifiedCnt += 1;
        trackRwLock.writeLock().unlock();
        return 0;
    }

    /**
     * Sets the paused flag under pauseLock. A thread that then reaches waitIfPaused blocks until
     * resumeThreads is called.
     */
    private void pauseThreads() {
        synchronized (pauseLock) {
            paused = true;
            return;
        }
    }

    private void setValidState(Context context) {
        validStateFlag = 1;
    }

    /**
     * Clears the slot's liveness flags, counters and timings. Returns 0 on success and -1 for an
     * out-of-range index or empty slot.
     */
    private int resetLiveness(int trackIdx) {
        trackRwLock.writeLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            // out of range: nothing to reset
        } else if (faceTracks[trackIdx] == null) {
            Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: null");
        } else {
            faceTracks[trackIdx].flgSetLiveness = 0;
            faceTracks[trackIdx].flgLivenessChanged = 0;
            faceTracks[trackIdx].flgLiveness = 0;
            faceTracks[trackIdx].LivenessTimeDebug = 0L;
            faceTracks[trackIdx].LivenessTimeDebugGrey = -1L;
            faceTracks[trackIdx].LivenessTimeDebugColor = -1L;
            faceTracks[trackIdx].LivenessTimeDebugDetect = -1L;
            faceTracks[trackIdx].livenessDetectedCnt = 0;
            faceTracks[trackIdx].livenessIrDetectedCnt = 0;
            faceTracks[trackIdx].livenessDetecting = 0;
            trackRwLock.writeLock().unlock();
            return 0;
        }
        trackRwLock.writeLock().unlock();
        return -1;
    }

    /**
     * Clears the paused flag and wakes every thread waiting in waitIfPaused.
     */
    private void resumeThreads() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
            return;
        }
    }

    /**
     * Clears the slot's search state and sets FaceTRrackID to -1. After that, findTrackIndex no
     * longer finds the slot by the old id, so the tracker's next report of that face is handled as
     * a new face through the gates. Pending worker results for the old id fail the id checks.
     */
    private int resetVipState(int trackIdx) {
        trackRwLock.writeLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            // out of range: nothing to reset
        } else if (faceTracks[trackIdx] == null) {
            Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: null");
        } else {
            faceTracks[trackIdx].FaceTRrackID = -1;
            faceTracks[trackIdx].flgSetVIP = 0;
            faceTracks[trackIdx].flgVerifyChanged = 0;
            faceTracks[trackIdx].mfaceFeature = null;
            faceTracks[trackIdx].mVipSearchTimeDebug = -1L;
            faceTracks[trackIdx].vipVerifiedCnt = 0;
            faceTracks[trackIdx].flgMirror = 0;
            faceTracks[trackIdx].mDebugFaceIdxDB = -1;
            faceTracks[trackIdx].mDebugFaceSimilarity = 0.0F;
            faceTracks[trackIdx].mDebugMirrorTopOneFaceId = -1;
            faceTracks[trackIdx].mDebugMirrorTopOneFaceSimilarity = 0.0F;
            trackRwLock.writeLock().unlock();
            return 0;
        }
        trackRwLock.writeLock().unlock();
        return -1;
    }

    /**
     * Waits once on pauseLock while paused. An interrupt is logged and the method returns.
     */
    private void waitIfPaused() {
        synchronized (pauseLock) {
            if (paused) {
                try {
                    pauseLock.wait();
                } catch (Exception e) {
                    Log.v("thread", "fails");
                }
            }
        }
    }

    /**
     * Clears the slot's ID-feature flags, stored feature and timing. Returns -1 for an
     * out-of-range index or empty slot.
     */
    private int resetIdProState(int trackIdx) {
        trackRwLock.writeLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            trackRwLock.writeLock().unlock();
            return -1;
        }
        if (faceTracks[trackIdx] == null) {
            Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: null");
            trackRwLock.writeLock().unlock();
            return -1;
        }
        faceTracks[trackIdx].flgIDProChanged = 0;
        faceTracks[trackIdx].flgSetIDPro = 0;
        faceTracks[trackIdx].mfaceFeature = null;
        faceTracks[trackIdx].mFeatureTimeDebug = 0;
        trackRwLock.writeLock().unlock();
        return 0;
    }

    private boolean isPaused() {
        synchronized (pauseLock) {
            if (!paused) {
                return false;
            }
            return true;
        }
    }

    /**
     * Builds a one-line status text for the slot covering search and liveness state, with liveness
     * mode, fast mode and threshold fixed at -1. Returns null for an out-of-range index or empty
     * slot.
     */
    private String getTrackerStatusString(int trackIdx) {
        String ss;
        trackRwLock.writeLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            trackRwLock.writeLock().unlock();
            return null;
        }
        if (faceTracks[trackIdx] != null) {
            ss = "{ MIPSFaceSDK Status:    " + "trackId:" + trackIdx + " " + "[Vip: " + "time:" + faceTracks[trackIdx].mVipSearchTimeDebug + " , " + "times:" + faceTracks[trackIdx].vipVerifiedCnt + " , " + "flag:" + faceTracks[trackIdx].flgSetVIP + " , " + "vipid:" + faceTracks[trackIdx].FaceIdxDB + " ," + "debug_id:" + faceTracks[trackIdx].mDebugFaceIdxDB + " , " + "topSimilarity:" + faceTracks[trackIdx].mDebugFaceSimilarity + " , " + "mirror:" + faceTracks[trackIdx].flgMirror + " , " + "mirrorId:" + faceTracks[trackIdx].mDebugMirrorTopOneFaceId + " , " + "mirrorScore:" + faceTracks[trackIdx].mDebugMirrorTopOneFaceSimilarity + " , " + "threshold:" + similarityThreshold + " ]   " + "[Liveness: " + "time:" + faceTracks[trackIdx].LivenessTimeDebug + " , " + "times:" + faceTracks[trackIdx].livenessDetectedCnt + " , " + "flag:" + faceTracks[trackIdx].flgSetLiveness + " ," + "mode:-1 , " + "fastMode:-1 ," + "liveness:" + faceTracks[trackIdx].flgLiveness + " , " + "score:" + faceTracks[trackIdx].livenessScore + " , " + "threshold:-1 " + "] }";
        }
        else {
            Log.i(logTag, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: null");
            ss = null;
        }
        trackRwLock.writeLock().unlock();
        return ss;
    }

    /**
     * Fills featureList with the same StFaceFeature objects that featureItems holds, in the same
     * order, so index i of one matches index i of the other. An empty library leaves featureList
     * as it was.
     */
    private void buildFeatureList() {
        int mFaceDbCnt = 0;
        if (this.featureItems == null) return ;

        mFaceDbCnt = this.featureItems.size();
        if (mFaceDbCnt > 0) {
            this.featureList = new ArrayList<>();
            for (int i = 0; i < mFaceDbCnt; i++) this.featureList.add(this.featureItems.get(i).mstFeature);
        }
    }

    /**
     * Formats the local time as "yyyyMMdd-HH:mm:ss"; this is stored with each library entry that
     * is added.
     */
    private String currentTimeString() {
        Date tDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
        return sdf.format(tDate);
    }

    /**
     * Reads the license from the general_models folder under /system/smdt/ and returns -1 if that
     * read fails. Unless licenseInitialized is already set, it makes two attempts 10 ms apart; on
     * a product whose name contains "3399" it first selects I2C bus 4. Returns -1 after both
     * attempts fail, or 0 on success, which also sets licenseInitialized.
     */
    public static int mipsAt24CheckLic(Context context, String licenseFile) {
        String licenseContent = FileUtil.readFileFromSDCard2("/system/smdt/general_models/" + licenseFile);

        if (licenseContent == null) {
            return -1;
        }

        if (!licenseInitialized) {
            int checkLicense = -1;
            for (int i = 0; i < 2; i++) {
                if (Build.PRODUCT.contains("3399")) {
                    StLibrary.setClipperI2CBusNum(4);
                }
                checkLicense = StLibrary.checkLicenseWithClipper("SenseInsight", licenseContent);
                if (checkLicense == 0) {
                    break;
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d(logTag, "mipsInit: initLicense failed! tyr again");
            }

            if (checkLicense != 0) {
                return -1;
            } else {
                licenseInitialized = true;
                return 0;
            }
        }
        return 0;
    }

    /**
     * Checks the license only while at24Initialized is unset and the status is still negative. On
     * success the status becomes 5. Returns -1 until then and 5 on every later call.
     */
    public static int mipsAt24Init(Context context) {
        if (!at24Initialized && (at24Status < 0) && (mipsAt24CheckLic(context, licenseFileName) >= 0)) {
            at24Status = 5;
            at24Initialized = true;
        }
        return at24Status;
    }

    public static int mipsFaceSdkCheck(Context paramContext, String s) {
        return 0;
    }

    public static String mipsFaceSdkCheck(Context context) {
        return "MIPS_AI_Basic_V4";
    }

    /**
     * Returns the device info from Auth with a trailing newline, or null when Auth throws.
     */
    public static String mipsGetDeviceInfo(Context context) {
        String deviceInfo = null;
        try {
            deviceInfo = Auth.mipsGetDeviceInfo() + "\n";
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Enrols one image. It decodes the file, detects faces, keeps the widest face that passes
     * picFaceWidth, verifyScoreThreshold and the pic pose limits, extracts that face's feature and
     * appends it to the library. Returns 0 on success; -1 for an unreadable image, a missing
     * detector or no passing face; -2 without a verifier; -3 for a negative id; -10 once the
     * library holds 20000 entries; -4 when no feature is produced or the database insert fails.
     */
    @Override
    public int addOneFaceToDB(Context context, mipsFaceVipDB vipFeatureDB) {
        Bitmap bitmap = BitmapFactory.decodeFile(vipFeatureDB.imagePath);
        Log.i(logTag, "read file:" + vipFeatureDB.imagePath);

        if (bitmap == null) {
            Log.i(logTag, "erro file:" + vipFeatureDB.imagePath);
            return -1;
        }

        if (faceDetector == null) {
            Log.i(logTag, "detector is null");
            return -1;
        }

        if (faceVerifier == null) {
            Log.i(logTag, "verify is null");
            return -2;
        }

        if (vipFeatureDB.idxInFaceDB < 0) {
            Log.i(logTag, "idxInFaceDB < 0:" + vipFeatureDB.idxInFaceDB);
            return -3;
        }

        // The cap here counts featureItems, while the byte overload counts featureList; the two
        // stay equal as long as they are changed together.
        if ((featureItems != null) && (featureItems.size() >= 20000)) {
            return -10;
        }

        byte[] bgr2 = null;
        detectorLock.lock();

        StFace[] faces = null;

        try {
            // The bitmap's pixels are reduced to three bytes each and passed to detection and
            // feature extraction with the same format code that every bitmap path uses; camera
            // frames use 3.
            bgr2 = convertBitmapToByteArrayUncompressed(bitmap);
            bgr2 = BGRA2BGR(bgr2);
            faces = faceDetector.detect(bgr2, 5, bitmap.getWidth(), bitmap.getHeight(), 1);
        } catch (StFaceException e) {
            e.printStackTrace();
            Log.d(logTag, "verifyVipImage: detector.detect failed");
        }

        detectorLock.unlock();

        if (faces == null) {
            Log.i(logTag, "faces == null");
            return -1;
        }

        int idx = -1;
        if (faces.length > 0) {
            int maxWidth = 0;

            for (int i = 0; i < faces.length; i++) {
                Log.i(logTag, "add one face to db , width:" + (faces[i].getFaceRect().right - faces[i].getFaceRect().left) + " , roll:" + faces[i].getRoll() + " , pitch:" + faces[i].getPitch() + ",yaw:" + faces[i].getYaw() + ", score:" + faces[i].getScore());
                // A face must pass every limit to compete. Among the faces that do, only a
                // strictly wider face replaces the current pick, so the first of several equally
                // wide faces is kept.
                if ((faces[i].getFaceRect().right - faces[i].getFaceRect().left) >= picFaceWidth &&
                        (!(faces[i].getScore() < verifyScoreThreshold)) &&
                        (!(faces[i].getRoll() > picRollLimit)) &&
                        (!(faces[i].getRoll() < picRollLimitNeg)) &&
                        (!(faces[i].getYaw() > picYawLimit)) &&
                        (!(faces[i].getYaw() < picYawLimitNeg)) &&
                        (!(faces[i].getPitch() > picPitchLimit)) &&
                        (!(faces[i].getPitch() < picPitchLimitNeg))) {

                    if ((faces[i].getFaceRect().right - faces[i].getFaceRect().left) >  maxWidth) {
                        maxWidth = (faces[i].getFaceRect().right - faces[i].getFaceRect().left);
                        idx = i;
                    }
                }
            }

            if (idx < 0) {
                Log.i(logTag, "addOneFaceToDB erro: idx < 0");
                return -1;
            }
        } else {
            Log.i(logTag, "faces.length <= 0:" + faces.length);
            return -1;
        }

        // verifyLock is held from extraction through the library update, so a search never sees
        // featureItems and featureList at different lengths.
        StFaceFeature stFaceFeatureFaceInfo = null;
        verifyLock.lock();
        boolean res = false;

        try {
            stFaceFeatureFaceInfo = faceVerifier.getFeature(bgr2, 5, bitmap.getWidth(), bitmap.getHeight(), faces[idx]);
            if (stFaceFeatureFaceInfo == null) {
                verifyLock.unlock();
                return -4;
            }

            if (featureList == null) {
                featureList = new ArrayList<>();
            }

            String strUserName = null;
            if (FileUtil.fileIsExists(vipFeatureDB.imagePath)) {
                strUserName = FileUtil.baseName(vipFeatureDB.imagePath);
            } else {
                strUserName = String.valueOf(vipFeatureDB.idxInFaceDB);
            }
            String dataTime = currentTimeString();

            FeatureInfoItem2 faceInfo = new FeatureInfoItem2(stFaceFeatureFaceInfo.getByteFeature(), vipFeatureDB.idxInFaceDB, 1, "[]", strUserName, dataTime);

            // With dbMode 1 the entry is also inserted through FaceSearchDBManager. The in-memory
            // lists are updated whether or not that insert reports success; only the return code
            // shows a failed insert.
            if (dbMode == 1) {
                res = FaceSearchDBManager.getInstance(context, faceDbPath).insertFeatureInfos2(faceInfo);
                featureItems.add(faceInfo);
                // featureList gets its own StFaceFeature built from the bytes, so recycling the
                // extracted feature below leaves the stored one intact. featureArray is rebuilt on
                // every add.
                featureList.add(StFaceFeature.createStFaceFeature(stFaceFeatureFaceInfo.getByteFeature()));
                featureArray = featureList.toArray(new StFaceFeature[featureList.size()]);
            } else {
                res = true;
                featureItems.add(faceInfo);
                featureList.add(StFaceFeature.createStFaceFeature(stFaceFeatureFaceInfo.getByteFeature()));
                featureArray = featureList.toArray(new StFaceFeature[featureList.size()]);
            }
        }
        catch (StFaceException e)
        {
            Log.d(logTag, "addOneFaceToDB: verify.getFeature :" + e.getLocalizedMessage());
        }

        verifyLock.unlock();
        if (stFaceFeatureFaceInfo != null) {
            stFaceFeatureFaceInfo.recycle();
        }
        if (res) {
            return 0;
        } else {
            return -4;
        }
    }

    /**
     * Enrols a precomputed feature under idxInFaceDB without running detection. Returns -1 without
     * a verifier, -2 for a null feature, -3 for a negative id, -10 once featureList holds 20000
     * entries, -4 when the database insert fails, and 0 otherwise. Duplicate ids are accepted; a
     * later delete removes all of them.
     */
    @Override
    public int addOneFaceToDB(Context context, byte[] faceFeature, int idxInFaceDB) {
        if (faceVerifier == null) {
            Log.i(logTag, "verify is null");
            return -1;
        }

        if (faceFeature == null) {
            Log.i(logTag, "feature is null");
            return -2;
        }

        if (idxInFaceDB < 0) {
            Log.i(logTag, "idxInFaceDB < 0:" + idxInFaceDB);
            return -3;
        }

        verifyLock.lock();
        if (featureList == null) {
            featureList = new ArrayList<>();
        } else {
            if (featureList.size() >= 20000) {
                verifyLock.unlock();
                return -10;
            }
        }

        String dataTime = currentTimeString();
        boolean res = false;
        FeatureInfoItem2 fInfoItem = new FeatureInfoItem2(faceFeature, idxInFaceDB, 1, "[]", Integer.toString(idxInFaceDB), dataTime);

        if (dbMode == 1) {
            res = FaceSearchDBManager.getInstance(context, faceDbPath).insertFeatureInfos2(fInfoItem);
            featureItems.add(fInfoItem);
            featureList.add(StFaceFeature.createStFaceFeature(faceFeature));
            featureArray = featureList.toArray(new StFaceFeature[featureList.size()]);
        } else {
            featureItems.add(fInfoItem);
            featureList.add(StFaceFeature.createStFaceFeature(faceFeature));
            featureArray = featureList.toArray(new StFaceFeature[featureList.size()]);
            res = true;
        }
        verifyLock.unlock();
        if (res) {
            return 0;
        } else {
            return -4;
        }
    }

    @Override
    public void capturePictures(String captureLabel) {
    }

    /**
     * Crops rectFace from a frame stored as a width x height Y plane followed by interleaved
     * chroma rows. The rect is first clamped in place to the frame, so the caller's Rect is
     * changed. Returns null for an empty or inverted rect, a null buffer, or a row copy that would
     * leave either buffer.
     */
    @Override
    public Bitmap crop_face(byte[] bgrdata, Rect rectFace, int width, int height) {
        if ((rectFace.left >= rectFace.right) || (rectFace.top >= rectFace.bottom)) {
            return null;
        }

        if (bgrdata == null) {
            return null;
        }

        if (rectFace.right > width) {
            rectFace.right = width;
        }
        if (rectFace.bottom > height) {
            rectFace.bottom = height;
        }

        if (rectFace.left < 0) {
            rectFace.left = 0;
        }
        if (rectFace.top < 0) {
            rectFace.top = 0;
        }

        // Rounding to even keeps the window on whole chroma samples. For a 640x480 frame and rect
        // (101,51,250,200), the window is (100,50,250,200), 150x150 pixels. Y rows start at
        // 50*640+100 = 32100 and chroma rows at 307200 + 25*640 + 100 = 323300. The 45000-byte
        // output holds 22500 Y bytes followed by 75 chroma rows.
        int lastLeft = rectFace.left / 2 * 2;
        int lastRight = (1 + rectFace.right) / 2 * 2;
        int lastTop = rectFace.top / 2 * 2;
        int lastBottom = (1 + rectFace.bottom) / 2 * 2;

        int cropRectWidth = lastRight - lastLeft;
        int cropRectHeight = lastBottom - lastTop;

        // limit is twice the frame's pixel count and serves only as the bound for the copies.
        int bufferSize = height * width;
        int limit = bufferSize * 2;
        int cropSize = cropRectWidth * cropRectHeight;
        int destFrameSize = cropSize * 2;
        byte[] buffer = new byte[destFrameSize];

        // Y plane
        int addrBaseSrc = lastTop * width + lastLeft;
        int addrBaseDst = 0;
        for (int i = 0; i < cropRectHeight; i++) {
            if ((addrBaseSrc > limit) || (cropRectWidth + addrBaseSrc > limit) || (addrBaseDst > destFrameSize)
                    || (cropRectWidth + addrBaseDst > destFrameSize)) {
                Log.e(logTag, "addrBaseSrc:"+addrBaseSrc+" sizeSrc:"+limit+" dstWidth:"+cropRectWidth+" addrBaseDst:"+addrBaseDst+" sizeDst:"+destFrameSize);
                Log.e(logTag, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right
                        + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(bgrdata, addrBaseSrc, buffer, addrBaseDst, cropRectWidth);
            addrBaseSrc += width;
            addrBaseDst += cropRectWidth;
        }

        // interleaved chroma plane
        addrBaseSrc = bufferSize + (lastTop / 2 * width) + lastLeft;
        addrBaseDst = cropSize;
        for (int i = 0; i < cropRectHeight / 2; i++) {
            if ((addrBaseSrc > limit) || (cropRectWidth + addrBaseSrc > limit) || (addrBaseDst > destFrameSize)
                    || (cropRectWidth + addrBaseDst > destFrameSize)) {
                Log.e(logTag, "addrBaseSrc:"+addrBaseSrc+" sizeSrc:"+limit+" dstWidth:"+cropRectWidth+" addrBaseDst:"+addrBaseDst+" sizeDst:"+destFrameSize);
                Log.e(logTag, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right
                        + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(bgrdata, addrBaseSrc, buffer, addrBaseDst, cropRectWidth);
            addrBaseSrc += width;
            addrBaseDst += cropRectWidth;
        }
        // The cropped bytes are handed with the window's width and height to a_2.a, and its result
        // is returned.
        return a_2.a(buffer, cropRectWidth, cropRectHeight);
    }

    /**
     * Empties the database (in dbMode 1) and the in-memory library under verifyLock; always
     * returns 0.
     */
    @Override
    public int deleteAllFaceFrDB(Context context) {
        verifyLock.lock();
        if (dbMode == 1) {
            FaceSearchDBManager.getInstance(context, faceDbPath).removeAllFeatureInfo();
        }
        clearFaceDb();
        verifyLock.unlock();
        return 0;
    }

    /**
     * Removes every library entry with this user id, rebuilding featureArray after each removal;
     * the loop is bounded by the library's starting size. Returns 0 if at least one entry was
     * removed, and -1 for no verifier, a negative id or no match. In dbMode 1 the database row is
     * removed first, whatever the in-memory lists hold.
     */
    @Override
    public int deleteOneFaceFrDB(Context context, int idxInFaceDB) {
        if (faceVerifier == null) {
            Log.i(logTag, "verify is null");
            return -1;
        }

        verifyLock.lock();
        if (idxInFaceDB < 0) {
            verifyLock.unlock();
            return -1;
        }

        if (dbMode == 1) {
            FaceSearchDBManager.getInstance(context, faceDbPath).removeFeatureInfo(idxInFaceDB);
        }

        int count = featureItems.size();
        boolean errCode = true;
        int i = 0;
        while (i < count) {
            int idx = findIndexByUserId(idxInFaceDB);
            if (idx < 0) {
                break;
            }
            FeatureInfoItem2 removedItem = featureItems.remove(idx);
            StFaceFeature removedFeature = featureList.remove(idx);
            featureArray = featureList.toArray(new StFaceFeature[featureList.size()]);
            // When featureList shares the item's object, as it does after buildFeatureList, the
            // identity test stops the same feature from being recycled twice.
            if ((removedItem.mstFeature != null) && (removedItem.mstFeature != removedFeature)) {
                removedItem.mstFeature.recycle();
            }
            if (removedFeature != null) {
                removedFeature.recycle();
            }
            i++;
            errCode = false;
        }
        verifyLock.unlock();
        if (errCode) {
            return -1;
        }
        return 0;
    }

    /**
     * Sets dbMode and loads the library. In mode 1 it reads every stored entry from the database
     * at dbPath, builds featureList and featureArray from them, and keeps dbPath for later writes;
     * otherwise it starts with an empty featureItems. Returns 1 when mode 1 found an existing
     * database file, 0 otherwise, and -1 when loading gave null.
     */
    @Override
    public int initFaceDB(Context context, String dbPath, String mst_model_path, int dbMode) {
        int initCnt = 0;

        this.dbMode = dbMode;
        if (dbMode == 1) {
            if (FileUtil.fileIsExists(dbPath)) {
                initCnt = 1;
            }
            featureItems = FaceSearchDBManager.getInstance(context, dbPath).getAllFeatureInfos2();
            buildFeatureList();
            if (featureList != null) {
                featureArray = featureList.toArray(new StFaceFeature[featureList.size()]);
            }
            faceDbPath = dbPath;
        } else {
            featureItems = new ArrayList<>();
        }

        if (featureItems == null) {
            return -1;
        } else {
            return initCnt;
        }
    }

    /**
     * Returns true when the area check is off or no area is set. Otherwise the face rect must lie
     * fully inside the area, edges included: with area (100,100,500,500), face (100,120,300,320)
     * is inside and (90,120,300,320) is not.
     */
    public boolean isInVerifyArea(Rect faceRect) {
        if ((verifyAreaEnabled == 0) || (verifyArea == null)) {
            return true;
        }
        boolean ret = (faceRect.top >= verifyArea.top) && (faceRect.left >= verifyArea.left) &&
                (faceRect.right <= verifyArea.right) &&
                (faceRect.bottom <= verifyArea.bottom);
        return ret;
    }

    /**
     * Sets killed and notifies under notifyThread's own monitor, the one the worker waits on, so a
     * waiting worker wakes, sees the flag and exits.
     */
    @Override
    public void killTread() {
        killed = true;
        if (notifyThread != null) {
            synchronized (notifyThread) {
                notifyThread.notify();
            }
        }
    }

    @Override
    public List<mipsDeleteResult> mipsBulkDeleteFaces(Context context, int[] userIds) {
        return null;
    }

    /**
     * Scans the library for the user id under verifyLock; returns false for a missing or empty
     * library.
     */
    @Override
    public boolean mipsCheckVipIdValid(int userId) {
        boolean res = false;
        verifyLock.lock();
        if ((featureItems != null) && (featureItems.size() > 0)) {
            Iterator<FeatureInfoItem2> it = featureItems.iterator();
            while (it.hasNext()) {
                FeatureInfoItem2 tmpItem = it.next();
                if (tmpItem.getFeatureUserID() == userId) {
                    res = true;
                    break;
                }
            }
        }
        verifyLock.unlock();
        return res;
    }

    @Override
    public List<mipsDetectResult> mipsDetectFaces(byte[] bytes, int width, int height) {
        return null;
    }

    @Override
    public int mipsDetectOneFrame(byte[] bgrdata, int frameWidth, int frameHeight) {
        return 0;
    }

    /**
     * Main per-frame entry. Returns -1 when killed, paused or given no frame; otherwise 1 when
     * anything visible changed and 0 when nothing did. Each call either feeds the tracker a zeroed
     * frame (when trackPending is set) or rotates the frame per trackOrientation and tracks it. It
     * then reconciles the tracker's faces with the slot table and queues faces for the worker.
     */
    @Override
    public int mipsDetectOneFrame(byte[] bgrdata, int frameWidth, int frameHeight, int mirror) {
        if ((killed) || (detectPaused != 0) || (bgrdata == null)) {
            return -1;
        }
        Long timeStart = System.currentTimeMillis();
        StFace[] faces;

        if (trackPending == 1) {
            // feed a blank frame so the tracker drops its current targets
            if ((frameCopy == null) || (frameWidthSaved * frameHeightSaved < frameWidth * frameHeight)) {
                // The zeroed buffer is reallocated only when the new frame has more pixels than
                // the saved size, so a smaller frame reuses the larger buffer. The real frame
                // passed to this call is not tracked.
                frameCopy = new byte[frameWidth * frameHeight * 2];
                frameWidthSaved = frameWidth;
                frameHeightSaved = frameHeight;
                for (int i = 0; i < frameCopy.length; i++) {
                    frameCopy[i] = 0;
                }
            }

            trackerLock.lock();
            try {
                faces = faceTracker.track(frameCopy, 3, frameWidth, frameHeight, 1);
            } catch (StFaceException e2) {
                e2.printStackTrace();
                faces = null;
            }
            trackerLock.unlock();
            trackPending = 0;
        } else {
            trackerLock.lock();
            try {
                // stImage is reused for every frame. For 90 and 270 degrees the rotated frame
                // swaps width and height. Those rotated values flow into lastFrameWidth,
                // lastFrameHeight, rectrot and lastFrameData, so the worker sees the same
                // orientation the tracker did.
                stImage.setImageData(bgrdata);
                stImage.setWidth(frameWidth);
                stImage.setHeight(frameHeight);
                StImage rotated;
                switch (trackOrientation) {
                    case 2:
                        bgrdata = imageUtils.rotate(stImage, 3, 180).getImageData();
                        break;
                    case 3:
                        rotated = imageUtils.rotate(stImage, 3, 90);
                        bgrdata = rotated.getImageData();
                        frameWidth = rotated.getWidth();
                        frameHeight = rotated.getHeight();
                        break;
                    case 4:
                        rotated = imageUtils.rotate(stImage, 3, 270);
                        bgrdata = rotated.getImageData();
                        frameWidth = rotated.getWidth();
                        frameHeight = rotated.getHeight();
                        break;
                    default:
                        break;
                }
                faces = faceTracker.track(bgrdata, 3, frameWidth, frameHeight, 1);
            }
            catch (StFaceException e1) {
                e1.printStackTrace();
                Log.d(logTag, "mipsDetectOneFrame: tracker.track");
                faces = null;
            }
            trackerLock.unlock();
        }

        mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
        // Per-frame counters restart here; faceUpdated can only rise from this point.
        faceUpdated = 0;
        detectedCount = 0;
        lastFrameWidth = frameWidth;
        lastFrameHeight = frameHeight;
        if (faces != null) {
            Log.e(logTag, "mipsDetectOneFrame: detect face:" + faces.length);
        }
        if ((faces != null) && (faces.length > 0)) {
            trackedCount = faces.length;
            for (int i = 0; i < trackedCount; i++) {
                // Existing tracks are found by tracker id. A face with no slot is new and must
                // pass the gates below.
                int idx = findTrackIndex(faces[i].getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                if (idx < 0) {
                    // New-face gates, each skipping the face for this frame only: a score below
                    // faceScoreThreshold, a width below faceWidthThreshold, roll plus rollOffset,
                    // yaw or pitch outside the limits, or no free slot. A skipped face is tested
                    // again on its next frame.
                    if (faces[i].getScore() < faceScoreThreshold) {
                        Log.i("trackdbg", "faces[i].score:" + faces[i].getScore());
                        continue;
                    }
                    if (faces[i].getFaceRect().right - faces[i].getFaceRect().left < faceWidthThreshold) {
                        Log.i("trackdbg", "faces[i].width:" + (faces[i].getFaceRect().right - faces[i].getFaceRect().left));
                        continue;
                    }
                    if ((faces[i].getRoll() + rollOffset > rollLimit) || (faces[i].getRoll() + rollOffset < rollLimitNeg)
                            || (faces[i].getYaw() > yawLimit) || (faces[i].getYaw() < yawLimitNeg)
                            || (faces[i].getPitch() > pitchLimit) || (faces[i].getPitch() < pitchLimitNeg)) {
                        Log.i("trackdbg", "faces[i] angle err:" + faces[i].getRoll() + " , " + faces[i].getPitch()
                                + " , " + faces[i].getYaw());
                        continue;
                    }
                    idx = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                    if (idx < 0) {
                        Log.i("trackdbg", "faces[i] max out  ");
                        continue;
                    }
                    Log.i("trackdbg", "mallocFaceInfoTrack  idx = " + idx + " ,i = " + i + ",faces[i].getId()="
                            + faces[i].getId());
                    createTrack(idx, faces[i].getId());
                } else {
                    StRect faceRect = faces[i].getFaceRect();
                    // Only auto-reset mode can trigger this. The zeroed frame goes to the tracker
                    // on the next call, not this one.
                    if (checkFaceInVerifyArea(idx, new Rect(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom)) >= 0) {
                        trackPending = 1;
                    }
                    Log.i(logTag, "faces[i].score:" + faces[i].getScore() + ",idx=" + idx);
                    // A low-scoring existing face is skipped before flgInUse is set, so
                    // removeUnusedTracks can free its slot at the end of this frame.
                    if (faces[i].getScore() < faceScoreThreshold) {
                        continue;
                    }
                    faceTracks[idx].flgInUse = 1;
                    if (refreshRectEnabled == 1) {
                        faceUpdated = 1;
                    }
                    // face already verified (and attributes known): only refresh its rect
                    if (((getVipFlag(idx) == 1 && vipVerifyEnabled == 1 && refreshVipEnabled == 0) || vipVerifyEnabled == 0
                            || (refreshVipEnabled == 1 && getFaceIdxDb(idx) >= 0 && vipVerifyEnabled == 1))
                            && ((getFaceAttrFlag(idx) == 1 && refreshAttrEnabled == 0 && attrEnabled == 1) || attrEnabled == 0)
                            && refreshVipEnabled == 1 && getVipVerifiedCnt(idx) >= vipVerifyCntThreshold) {
                        // Reached only when refreshVipEnabled is 1 and the track has had at least
                        // vipVerifyCntThreshold searches. The track must also have a stored match
                        // (or search disabled), and attributes set with refreshing off (or
                        // attributes disabled). Example: refresh on, search on, FaceIdxDB 7,
                        // flgSetAttr 1, refreshAttrEnabled 0, and two searches against the default
                        // threshold of 2. Such a face gets its rect updated and counted but is not
                        // queued.
                        Log.i("trackdbg", "update_face_rect haha ");
                        updateFaceRectRotated(idx, faces[i], frameWidth, frameHeight);
                        detectedCount++;
                        continue;
                    }
                }
                // New faces and faces that still need work get their rect updated and are offered
                // to the worker.
                updateFaceRectRotated(idx, faces[i], frameWidth, frameHeight);
                synchronized (detectedFaces) {
                // Faces are queued only while the worker is idle; a face skipped here is offered
                // again on a later frame.
                if (workerBusy == 0) {
                    // lastFrameData is reallocated whenever the pixel count changes, at two bytes
                    // per pixel.
                    if ((lastFrameData == null) || (lastFrameDataWidth * lastFrameDataHeight != frameWidth * frameHeight)) {
                        lastFrameData = new byte[frameWidth * frameHeight * 2];
                        lastFrameDataWidth = frameWidth;
                        lastFrameDataHeight = frameHeight;
                    }
                    if (detectedFaces.size() == 0) {
                        // The frame is copied only for the first face queued, so all queued faces
                        // share one frame snapshot. bgrdata here is the rotated frame.
                        System.arraycopy(bgrdata, 0, lastFrameData, 0, bgrdata.length);
                    }
                    detectedFaces.add(faces[i]);
                }
                }
                detectedCount++;
                faceUpdated = 1;
                // Measures the time since the previous face was handled, or since the frame began
                // for the first face.
                faceTracks[idx].detectTimeDebug = System.currentTimeMillis() - timeStart;
                timeStart = System.currentTimeMillis();
            }
        }
        // Slots not marked in use this frame are freed before the change checks run.
        removeUnusedTracks();
        // A change in face count or any new worker result also reports an update;
        // checkChangedFlags clears those flags while checking them.
        if ((lastDetectedCount != detectedCount) || (checkChangedFlags() == 1)) {
            faceUpdated = 1;
        }
        // The worker is woken only when faces were queued and it is idle. notify must run inside
        // notifyThread's monitor.
        if ((workerBusy == 0) && (detectedFaces.size() > 0)) {
            synchronized (notifyThread) {
                notifyThread.notify();
            }
        }
        // Carries this frame's count into the next call's comparison.
        lastDetectedCount = detectedCount;
        return faceUpdated;
    }

    @Override
    public int mipsDetectOneFrame(byte[] bgrdata, int frameWidth, int frameHeight, byte[] irdata, int irWidth, int irHeight) {
        return 0;
    }

    @Override
    public int mipsDetectOneFrame(byte[] bgrdata, int frameWidth, int frameHeight, byte[] irdata, int irWidth, int irHeight, int mirror) {
        return 0;
    }

    @Override
    public void mipsDisableFaceAttr() {
        attrEnabled = 0;
    }

    @Override
    public void mipsDisableFaceFeature() {}

    @Override
    public void mipsDisableFaceLiveness() {}

    @Override
    public void mipsDisableFaceMoveDetect() {
        moveDetectEnabled = 0;
    }

    @Override
    public void mipsDisableFaceVerifyArea() {
        verifyAreaEnabled = 0;
    }

    @Override
    public void mipsDisableIDFeature() {}

    @Override
    public void mipsDisableIDFeatureCropFace() {
        idCropEnabled = 0;
    }

    @Override
    public void mipsDisableMirrorFrame() {}

    @Override
    public void mipsDisableRefreshFaceAttr() {}

    @Override
    public void mipsDisableRefreshFaceLiveness() {}

    @Override
    public void mipsDisableRefreshFaceRect() {
        refreshRectEnabled = 0;
    }

    @Override
    public void mipsDisableRefreshFaceVIP() {
        refreshVipEnabled = 0;
    }

    @Override
    public void mipsDisableUpdataKeyPoint() {
        updateKeyPointEnabled = 0;
    }

    @Override
    public void mipsDisableVipFaceVerify() {
        vipVerifyEnabled = 0;
    }

    @Override
    public void mipsDisableVipFastMod() {
        vipFastMode = 0;
    }

    @Override
    public void mipsEnableFaceAttr() {
        attrEnabled = 1;
    }

    @Override
    public void mipsEnableFaceFeature() {}

    @Override
    public int mipsEnableFaceLiveness() {
        return 0;
    }

    @Override
    public void mipsEnableFaceMoveDetect() {
        moveDetectEnabled = 1;
    }

    @Override
    public void mipsEnableFaceVerifyArea() {
        verifyAreaEnabled = 1;
    }

    @Override
    public void mipsEnableIDFeature() {}

    @Override
    public void mipsEnableIDFeatureCropFace() {
        idCropEnabled = 1;
    }

    @Override
    public void mipsEnableMirrorFrame() {}

    @Override
    public void mipsEnableRefreshFaceAttr() {
        refreshAttrEnabled = 1;
    }

    @Override
    public void mipsEnableRefreshFaceLiveness() {}

    @Override
    public void mipsEnableRefreshFaceRect() {
        refreshRectEnabled = 1;
    }

    @Override
    public void mipsEnableRefreshFaceVIP() {
        refreshVipEnabled = 1;
    }

    @Override
    public void mipsEnableUpdataKeyPoint() {
        updateKeyPointEnabled = 1;
    }

    @Override
    public void mipsEnableVipFaceVerify() {
        vipVerifyEnabled = 1;
    }

    @Override
    public void mipsEnableVipFastMod() {
        vipFastMode = 1;
    }

    @Override
    public void mipsFaceVerifyAreaAutoReset() {
        verifyAreaAuto = 1;
    }

    @Override
    public void mipsFaceVerifyAreaManuReset() {
        verifyAreaAuto = 0;
    }

    @Override
    public String mipsGetAlgorithmInfo() {
        return "SenseTime Insight V1";
    }

    @Override
    public int mipsGetDbFaceCnt() {
        return featureItems.size();
    }

    @Override
    public int mipsGetFaceAttrState() {
        return attrEnabled;
    }

    @Override
    public Bitmap[] mipsGetFaceBitmap() {
        return faceBitmaps;
    }

    @Override
    public int mipsGetFaceCnt() {
        return detectedCount;
    }

    @Override
    public int mipsGetFaceFeatureState() {
        return 0;
    }

    @Override
    public mipsFaceInfoTrack[] mipsGetFaceInfoDetected() {
        return faceTracks;
    }

    @Override
    public int mipsGetFaceLivenessState() {
        return 0;
    }

    @Override
    public int mipsGetFaceMoveDetectRatioMode() {
        return moveRatioMode;
    }

    @Override
    public int mipsGetFaceMoveDetectState() {
        return moveDetectEnabled;
    }

    @Override
    public int mipsGetFaceMoveDetectTimer() {
        return moveTimer;
    }

    @Override
    public float mipsGetFaceMoveRitio_THRESHOLD() {
        return moveThreshold;
    }

    @Override
    public float mipsGetFaceScoreThrehold() {
        return faceScoreThreshold;
    }

    @Override
    public float mipsGetFaceScoreThreholdVIP() {
        return vipFaceScoreThreshold;
    }

    @Override
    public Rect mipsGetFaceVerifyArea() {
        return verifyArea;
    }

    @Override
    public int mipsGetFaceVerifyAreaState() {
        return verifyAreaEnabled;
    }

    @Override
    public int mipsGetFaceWidthThrehold() {
        return faceWidthThreshold;
    }

    /**
     * Picks the widest face strictly wider than picFaceWidth, with no score or pose test, and
     * extracts its feature. Returns null for a null bitmap or when no face qualifies; a failed
     * extraction still returns a result with null feature bytes. With idCropEnabled, the crop is
     * cut from lastFrameData, the last frame queued for the worker, using this bitmap's face rect.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap bitmap) {
        byte[] featureBytes = null;
        if (bitmap == null) {
            return null;
        }
        byte[] bgr = BGRA2BGR(convertBitmapToByteArrayUncompressed(bitmap));
        if (bgr == null) {
            Log.e(logTag, "mipsGetFeature: convert bitmap failed");
        }
        detectorLock.lock();
        StFace[] faces;
        try {
            faces = faceDetector.detect(bgr, 5, bitmap.getWidth(), bitmap.getHeight(), 1);
        } catch (StFaceException e) {
            e.printStackTrace();
            Log.d(logTag, "mipsGetFeature: detector.detect failed");
            faces = null;
        }
        detectorLock.unlock();
        if ((faces != null) && (faces.length > 0)) {
            int maxWidth = 0;
            int idx = -1;
            for (int i = 0; i < faces.length; i++) {
                if ((faces[i].getFaceRect().right - faces[i].getFaceRect().left > maxWidth)
                        && (faces[i].getFaceRect().right - faces[i].getFaceRect().left > picFaceWidth)) {
                    maxWidth = faces[i].getFaceRect().right - faces[i].getFaceRect().left;
                    idx = i;
                }
            }
            if (idx >= 0) {
                verifyLock.lock();
                try {
                    StFaceFeature stFeature = faceVerifier.getFeature(bgr, 5, bitmap.getWidth(), bitmap.getHeight(), faces[idx]);
                    if (stFeature != null) {
                        featureBytes = stFeature.getByteFeature();
                        stFeature.recycle();
                    }
                } catch (StFaceException e) {
                    Log.d(logTag, "mipsGetFeature: verify.getFeature" + e.getLocalizedMessage());
                }
                verifyLock.unlock();
                StRect faceRect = faces[idx].getFaceRect();
                mipsFaceFeature feature = new mipsFaceFeature(featureBytes,
                        new Rect(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom));
                feature.mScore = faces[idx].getScore();
                feature.ID = faces[idx].getId();
                feature.mYaw = faces[idx].getYaw();
                feature.mPitch = faces[idx].getPitch();
                feature.mRoll = faces[idx].getRoll();
                if (idCropEnabled == 1) {
                    Rect rect = new Rect();
                    rect.top = faceRect.top - idCropBorder / 2 < 0 ? 0 : faceRect.top - idCropBorder / 2;
                    rect.left = faceRect.left - idCropBorder / 2 >= 0 ? faceRect.left - idCropBorder / 2 : 0;
                    rect.bottom = faceRect.bottom + idCropBorder / 2 > lastFrameDataHeight ? lastFrameDataHeight
                            : faceRect.bottom + idCropBorder / 2;
                    rect.right = faceRect.right + idCropBorder / 2 > lastFrameDataWidth ? lastFrameDataWidth
                            : faceRect.right + idCropBorder / 2;
                    feature.mBitmapFace = crop_face(lastFrameData, rect, lastFrameDataWidth, lastFrameDataHeight);
                }
                return feature;
            }
        }
        return null;
    }

    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap bitmap, boolean flag) {
        return mipsGetFeature(bitmap);
    }

    /**
     * Detects faces on a raw frame and keeps the widest face whose score is at least
     * verifyScoreThreshold and whose width is at least faceWidthThreshold and strictly above
     * vipFaceWidth. At the defaults of 90, a 90-pixel face fails and a 91-pixel one passes.
     * Returns null when no face qualifies.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(byte[] bgrdata, int width, int height) {
        if (bgrdata == null) {
            return null;
        }
        detectorLock.lock();
        StFace[] faces;
        try {
            faces = faceDetector.detect(bgrdata, 3, width, height, 1);
        } catch (StFaceException e) {
            e.printStackTrace();
            Log.d(logTag, "mipsGetFeature: detector.detect failed");
            faces = null;
        }
        detectorLock.unlock();
        if ((faces != null) && (faces.length > 0)) {
            int idx = -1;
            int maxWidth = 0;
            for (int i = 0; i < faces.length; i++) {
                int faceWidth = faces[i].getFaceRect().right - faces[i].getFaceRect().left;
                if (!(faces[i].getScore() < verifyScoreThreshold) && (faceWidth >= faceWidthThreshold)
                        && (faceWidth > maxWidth) && (faceWidth > vipFaceWidth)) {
                    maxWidth = faceWidth;
                    idx = i;
                }
            }
            if (idx >= 0) {
                verifyLock.lock();
                byte[] featureBytes = null;
                try {
                    StFaceFeature stFeature = faceVerifier.getFeature(bgrdata, 3, width, height, faces[idx]);
                    if (stFeature != null) {
                        featureBytes = stFeature.getByteFeature();
                        stFeature.recycle();
                    } else {
                        featureBytes = null;
                    }
                } catch (StFaceException e) {
                    Log.d(logTag, "mipsGetFeature: verify.getFeature" + e.getLocalizedMessage());
                }
                verifyLock.unlock();
                StRect faceRect = faces[idx].getFaceRect();
                mipsFaceFeature feature = new mipsFaceFeature(featureBytes,
                        new Rect(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom));
                feature.mScore = faces[idx].getScore();
                feature.ID = faces[idx].getId();
                feature.mYaw = faces[idx].getYaw();
                feature.mPitch = faces[idx].getPitch();
                feature.mRoll = faces[idx].getRoll();
                if (idCropEnabled == 1) {
                    Rect rect = new Rect();
                    rect.top = faceRect.top - idCropBorder / 2 < 0 ? 0 : faceRect.top - idCropBorder / 2;
                    rect.left = faceRect.left - idCropBorder / 2 >= 0 ? faceRect.left - idCropBorder / 2 : 0;
                    rect.bottom = faceRect.bottom + idCropBorder / 2 > lastFrameDataHeight ? lastFrameDataHeight
                            : faceRect.bottom + idCropBorder / 2;
                    rect.right = faceRect.right + idCropBorder / 2 > lastFrameDataWidth ? lastFrameDataWidth
                            : faceRect.right + idCropBorder / 2;
                    feature.mBitmapFace = crop_face(lastFrameData, rect, lastFrameDataWidth, lastFrameDataHeight);
                }
                return feature;
            }
        }
        return null;
    }

    /**
     * Runs the shared tracker on this frame, so it advances the same tracker state that
     * mipsDetectOneFrame uses. It keeps the widest face with a score of at least
     * faceScoreThreshold and a width above both width floors. featureMode 0 also extracts the
     * feature and, with idCropEnabled, a crop from lastFrameData; any other mode returns the
     * geometry with null feature bytes.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(byte[] bgrdata, int width, int height, int featureMode) {
        if (bgrdata == null) {
            return null;
        }
        trackerLock.lock();
        StFace[] faces;
        try {
            faces = faceTracker.track(bgrdata, 3, width, height, 1);
        } catch (StFaceException e) {
            e.printStackTrace();
            Log.d(logTag, "mipsGetFeature: tracker.track");
            faces = null;
        }
        trackerLock.unlock();
        if ((faces != null) && (faces.length > 0)) {
            int idx = -1;
            int maxWidth = 0;
            for (int i = 0; i < faces.length; i++) {
                int faceWidth = faces[i].getFaceRect().right - faces[i].getFaceRect().left;
                if (!(faces[i].getScore() < faceScoreThreshold) && (faceWidth >= faceWidthThreshold)
                        && (faceWidth > maxWidth) && (faceWidth > vipFaceWidth)) {
                    maxWidth = faceWidth;
                    idx = i;
                }
            }
            if (idx >= 0) {
                StRect faceRect = faces[idx].getFaceRect();
                mipsFaceFeature feature = new mipsFaceFeature(null,
                        new Rect(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom));
                feature.mScore = faces[idx].getScore();
                feature.ID = faces[idx].getId();
                feature.mYaw = faces[idx].getYaw();
                feature.mPitch = faces[idx].getPitch();
                feature.mRoll = faces[idx].getRoll();
                if (featureMode == 0) {
                    verifyLock.lock();
                    byte[] featureBytes = null;
                    try {
                        StFaceFeature stFeature = faceVerifier.getFeature(bgrdata, 3, width, height, faces[idx]);
                        if (stFeature != null) {
                            if (idCropEnabled == 1) {
                                Rect rect = new Rect();
                                rect.top = faceRect.top - idCropBorder / 2 < 0 ? 0
                                        : faceRect.top - idCropBorder / 2;
                                rect.left = faceRect.left - idCropBorder / 2 >= 0
                                        ? faceRect.left - idCropBorder / 2 : 0;
                                rect.bottom = faceRect.bottom + idCropBorder / 2 > lastFrameDataHeight ? lastFrameDataHeight
                                        : faceRect.bottom + idCropBorder / 2;
                                rect.right = faceRect.right + idCropBorder / 2 > lastFrameDataWidth ? lastFrameDataWidth
                                        : faceRect.right + idCropBorder / 2;
                                feature.mBitmapFace = crop_face(lastFrameData, rect, lastFrameDataWidth, lastFrameDataHeight);
                            }
                            featureBytes = stFeature.getByteFeature();
                            stFeature.recycle();
                        } else {
                            featureBytes = null;
                        }
                    } catch (StFaceException e) {
                        Log.d(logTag, "mipsGetFeature: verify.getFeature" + e.getLocalizedMessage());
                    }
                    verifyLock.unlock();
                    feature.mfaceFeature = featureBytes;
                }
                return feature;
            }
        }
        return null;
    }

    /**
     * Returns a feature holding the stored bytes for the user id, with no rect; with duplicate ids
     * the last entry wins. Returns null when there is no library or no match.
     */
    @Override
    public mipsFaceFeature mipsGetFeatureFrDB(int userId) {
        if (featureItems == null) {
            return null;
        }
        verifyLock.lock();
        mipsFaceFeature feature = null;
        for (int i = 0; i < featureItems.size(); i++) {
            if (userId == featureItems.get(i).getFeatureUserID()) {
                feature = new mipsFaceFeature(featureItems.get(i).getFeature(), null);
            }
        }
        verifyLock.unlock();
        return feature;
    }

    @Override
    public int mipsGetIDFeatureCropFaceState() {
        return idCropEnabled;
    }

    @Override
    public int mipsGetIDFeatureState() {
        return 0;
    }

    @Override
    public int mipsGetIDProCropFaceBorderwidth() {
        return idCropBorder;
    }

    @Override
    public int mipsGetLivenessDetectCnt() {
        return 0;
    }

    @Override
    public int mipsGetLivenessFaceWidthThrehold() {
        return 0;
    }

    @Override
    public int mipsGetLivenessMode() {
        return 0;
    }

    @Override
    public float mipsGetLivenessScoreThrehold() {
        return 0.0F;
    }

    @Override
    public float mipsGetLivenessScoreThreholdBinocular() {
        return 0.0F;
    }

    @Override
    public int mipsGetLivenessType() {
        return 0;
    }

    @Override
    public int mipsGetMaxFaceTrackCnt() {
        return maxFaceTrackCnt;
    }

    @Override
    public int mipsGetMirrorFrameNum() {
        return 0;
    }

    @Override
    public int mipsGetPicFaceWidthThrehold() {
        return picFaceWidth;
    }

    @Override
    public float mipsGetPicPitchAngle() {
        return picPitchLimit;
    }

    @Override
    public float mipsGetPicRollAngle() {
        return picRollLimit;
    }

    @Override
    public float mipsGetPicYawAngle() {
        return picYawLimit;
    }

    @Override
    public float mipsGetPitchAngle() {
        return pitchLimit;
    }

    @Override
    public int mipsGetRefreshFaceAttrState() {
        return refreshAttrEnabled;
    }

    @Override
    public int mipsGetRefreshFaceLivenessState() {
        return 0;
    }

    @Override
    public int mipsGetRefreshFaceVIPState() {
        return refreshVipEnabled;
    }

    @Override
    public float mipsGetRollAngle() {
        return rollLimit;
    }

    /**
     * The first two arguments are fixed at -1; the rest report the verify area and the VIP and
     * picture limits.
     */
    @Override
    public mipsSdkParameters mipsGetSdkParameters() {
        return new mipsSdkParameters(-1, -1, verifyAreaEnabled, verifyArea, vipRollLimit, vipYawLimit, vipPitchLimit,
                vipFaceWidth, vipFaceScoreThreshold, picRollLimit, picYawLimit, picPitchLimit, picFaceWidth,
                verifyScoreThreshold);
    }

    @Override
    public float mipsGetSimilarityThrehold() {
        return similarityThreshold;
    }

    @Override
    public float mipsGetSimilarityThreholdMask() {
        return 0.01F;
    }

    /**
     * Maps the tracker id to its slot first; an unknown id yields -1, and so null.
     */
    @Override
    public String mipsGetTrackerStatus(int trackId) {
        return getTrackerStatusString(findTrackIndex(trackId, mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME));
    }

    @Override
    public int mipsGetVIPDetectFaceWidthThrehold() {
        return vipFaceWidth;
    }

    @Override
    public float mipsGetVIPPitchAngle() {
        return vipPitchLimit;
    }

    public float mipsGetVIPPitchAngleThrehold() {
        return vipPitchLimit;
    }

    @Override
    public float mipsGetVIPRollAngle() {
        return vipRollLimit;
    }

    public float mipsGetVIPRollAngleThrehold() {
        return vipRollLimit;
    }

    @Override
    public float mipsGetVIPYawAngle() {
        return vipYawLimit;
    }

    public float mipsGetVIPYawAngleThrehold() {
        return vipYawLimit;
    }

    @Override
    public float mipsGetVerifyScoreThrehold() {
        return verifyScoreThreshold;
    }

    @Override
    public int mipsGetVipFaceVerifyState() {
        return vipVerifyEnabled;
    }

    @Override
    public int mipsGetVipFastMod() {
        return vipFastMode;
    }

    @Override
    public int mipsGetVipVerifyCntThrehold() {
        return vipVerifyCntThreshold;
    }

    @Override
    public float mipsGetYawAngle() {
        return yawLimit;
    }

    /**
     * Detects faces in the bitmap and computes attributes for each face that passes
     * verifyScoreThreshold, faceWidthThreshold and the tracking pose limits. Results are
     * standalone records with tracker id -1. Returns null for a missing detector or bitmap or when
     * no face is found, and an empty list when none passes.
     */
    @Override
    public List<mipsFaceInfoTrack> mipsImageAttribute(Bitmap bitmap) {
        List<mipsFaceInfoTrack> list = new ArrayList<>();
        if (faceDetector == null) {
            Log.i(logTag, "detector is null");
            return null;
        }
        if (bitmap == null) {
            Log.i(logTag, "sourceBitmapFace == null " + frameCount);
            return null;
        }
        byte[] bgr = BGRA2BGR(convertBitmapToByteArrayUncompressed(bitmap));
        detectorLock.lock();
        StFace[] faces;
        try {
            faces = faceDetector.detect(bgr, 5, bitmap.getWidth(), bitmap.getHeight(), 1);
        } catch (StFaceException e) {
            e.printStackTrace();
            Log.d(logTag, "mipsImageAttribute: detector.detect failed");
            faces = null;
        }
        detectorLock.unlock();
        if (faces == null) {
            Log.i(logTag, "faces == null " + frameCount);
            return null;
        }
        if (faces.length <= 0) {
            Log.i(logTag, "faces.length <= 0 " + frameCount);
            return null;
        }
        for (int i = 0; i < faces.length; i++) {
            if (!(faces[i].getScore() < verifyScoreThreshold)
                    && faces[i].getFaceRect().right - faces[i].getFaceRect().left >= faceWidthThreshold
                    && !(faces[i].getRoll() > rollLimit) && !(faces[i].getRoll() < rollLimitNeg)
                    && !(faces[i].getYaw() > yawLimit) && !(faces[i].getYaw() < yawLimitNeg)
                    && !(faces[i].getPitch() > pitchLimit) && !(faces[i].getPitch() < pitchLimitNeg)) {
                attrLock.lock();
                try {
                    lastAttrResult = faceAttribute.attribute(bgr, 5, bitmap.getWidth(), bitmap.getHeight(), faces[i]);
                } catch (StFaceException e) {
                    e.printStackTrace();
                    lastAttrResult = null;
                }
                attrLock.unlock();
                if (lastAttrResult != null) {
                    mipsFaceInfoTrack track = new mipsFaceInfoTrack(-1, -1, 0.0F);
                    fillTrackAttr(track, lastAttrResult,
                            new Rect(faces[i].getFaceRect().left, faces[i].getFaceRect().top,
                            faces[i].getFaceRect().right, faces[i].getFaceRect().bottom));
                    list.add(track);
                }
            }
        }
        return list;
    }

    /**
     * Raw-frame form of the bitmap overload, using the format code that camera frames use.
     */
    @Override
    public List<mipsFaceInfoTrack> mipsImageAttribute(byte[] bgrdata, int width, int height) {
        List<mipsFaceInfoTrack> list = new ArrayList<>();
        if (faceDetector == null) {
            Log.i(logTag, "detector is null");
            return null;
        }
        if (bgrdata == null) {
            Log.i(logTag, "sourceBitmapFace == null " + frameCount);
            return null;
        }
        detectorLock.lock();
        StFace[] faces;
        try {
            faces = faceDetector.detect(bgrdata, 3, width, height, 1);
        } catch (StFaceException e) {
            e.printStackTrace();
            Log.d(logTag, "mipsImageAttribute: detector.detect failed");
            faces = null;
        }
        detectorLock.unlock();
        if (faces == null) {
            Log.i(logTag, "faces == null " + frameCount);
            return null;
        }
        if (faces.length <= 0) {
            Log.i(logTag, "faces.length <= 0 " + frameCount);
            return null;
        }
        for (int i = 0; i < faces.length; i++) {
            if (!(faces[i].getScore() < verifyScoreThreshold)
                    && faces[i].getFaceRect().right - faces[i].getFaceRect().left >= faceWidthThreshold
                    && !(faces[i].getRoll() > rollLimit) && !(faces[i].getRoll() < rollLimitNeg)
                    && !(faces[i].getYaw() > yawLimit) && !(faces[i].getYaw() < yawLimitNeg)
                    && !(faces[i].getPitch() > pitchLimit) && !(faces[i].getPitch() < pitchLimitNeg)) {
                attrLock.lock();
                try {
                    lastAttrResult = faceAttribute.attribute(bgrdata, 3, width, height, faces[i]);
                } catch (StFaceException e) {
                    e.printStackTrace();
                    lastAttrResult = null;
                }
                attrLock.unlock();
                if (lastAttrResult != null) {
                    mipsFaceInfoTrack track = new mipsFaceInfoTrack(-1, -1, 0.0F);
                    fillTrackAttr(track, lastAttrResult,
                            new Rect(faces[i].getFaceRect().left, faces[i].getFaceRect().top,
                            faces[i].getFaceRect().right, faces[i].getFaceRect().bottom));
                    list.add(track);
                }
            }
        }
        return list;
    }

    /**
     * Copies the common model files, then builds the tracker, verifier, detector, attribute,
     * liveness and face-image engines in that order. It stops at the first failure and returns its
     * code: the copy result if negative, or -2, -5, -6, -8, -9 or -10. It then creates the image
     * helpers, the slot table and the pause monitor, starts the worker, and returns 0.
     */
    @Override
    public int mipsInit(Context context, int width, int height, String licensePath, int mode) {
        int copyResult = FileUtil.copyCommonModelFile(context);
        if (copyResult < 0) {
            return copyResult;
        }
        int ret = initFaceTracker(context);
        if (ret < 0) {
            return ret;
        }
        resetAgeAdjust(context);
        setValidState(context);
        ret = initFaceVerify(context);
        if (ret < 0) {
            return ret;
        }
        ret = initFaceDetector(context);
        if (ret < 0) {
            return ret;
        }
        ret = initFaceAttribute(context);
        if (ret < 0) {
            return ret;
        }
        ret = initLiveness(context);
        if (ret < 0) {
            return ret;
        }
        ret = initFaceImage(context);
        if (ret < 0) {
            return ret;
        }
        imageUtils = new StImageUtils();
        stImage = new StImage();
        allocTrackArrays();
        initPauseLock();
        // Worker: computes attributes and searches the face DB for faces queued by mipsDetectOneFrame.
        notifyThread = new Thread() {
            @Override
            public void run() {
                // Each pass sleeps while the queue is empty, takes a copy of the queue, processes
                // every face in it, and then clears the queue.
                while (!killed) {
                    synchronized (notifyThread) {
                        try {
                            // Checking the queue before waiting, under the same monitor that
                            // notify uses, keeps a wake-up sent earlier from being lost.
                            if (detectedFaces.isEmpty() && !killed) {
                                notifyThread.wait();
                            }
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    if (killed) {
                        break;
                    }
                    List<StFace> faces;
                    synchronized (detectedFaces) {
                        // workerBusy is set under the queue's monitor, so once the copy is taken
                        // mipsDetectOneFrame stops adding faces and leaves lastFrameData alone.
                        workerBusy = 1;
                        faces = new ArrayList<>(detectedFaces);
                    }
                    for (StFace face : faces) {
                        int trackId = face.getId();
                        // The face's slot is looked up again; a track freed since it was queued is
                        // skipped.
                        int trackIdx = findTrackIndex(trackId, mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        if (trackIdx < 0) {
                            continue;
                        }
                        // Attributes are computed when enabled and the slot has none yet, or every
                        // time when refreshing is on.
                        if ((attrEnabled == 1) && ((getFaceAttrFlag(trackIdx) != 1) || (refreshAttrEnabled == 1))) {
                            long attrStart = System.currentTimeMillis();
                            StAttributeResult attrResult = null;
                            attrLock.lock();
                            try {
                                attrResult = faceAttribute.attribute(lastFrameData, 3, lastFrameDataWidth,
                                        lastFrameDataHeight, face);
                            } catch (StFaceException e) {
                                e.printStackTrace();
                            }
                            attrLock.unlock();
                            if (attrResult != null) {
                                updateAttrWithTime(trackIdx, trackId, attrResult, System.currentTimeMillis() - attrStart);
                            }
                        }
                        // The search runs when it is enabled, the face is motionless (or motion
                        // detection is off), and the slot has no match yet or refreshing is on.
                        if ((vipVerifyEnabled == 1) && (getMotionlessFlag(trackIdx) == 1)
                                && ((getVipFlag(trackIdx) != 1) || (refreshVipEnabled == 1))) {
                            long vipStart = System.currentTimeMillis();
                            verifyLock.lock();
                            try {
                                StFaceFeature stFeature = faceVerifier.getFeature(lastFrameData, 3, lastFrameDataWidth,
                                        lastFrameDataHeight, face);
                                if (stFeature != null) {
                                    StRect faceRect = face.getFaceRect();
                                    setFaceFeature(trackIdx, new mipsFaceFeature(stFeature.getByteFeature(),
                                            new Rect(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom)));
                                    // The feature is stored on the slot before searching, and the
                                    // attempt is counted whatever the outcome; this count is what
                                    // the fast path's vipVerifiedCnt test measures.
                                    SearchResult result = searchFaceInArray(stFeature);
                                    incVipVerifiedCnt(trackIdx);
                                    if ((result != null) && (result.score >= similarityThreshold)) {
                                        setVipInfoWithTime(trackIdx, 1, result.userID, trackId, result.score,
                                                System.currentTimeMillis() - vipStart);
                                    } else {
                                        // A miss stores flag 0, user id -1 and the best score
                                        // found, or 0 when the search returned nothing. A slot
                                        // left at flag 0 is searched again when it is next queued.
                                        setVipInfoWithTime(trackIdx, 0, -1, trackId,
                                                result != null ? result.score : 0.0F,
                                                System.currentTimeMillis() - vipStart);
                                    }
                                    stFeature.recycle();
                                }
                            } catch (StFaceException e) {
                                Log.d(logTag, "searchInFaceDB: verify.getFeature" + e.getLocalizedMessage());
                            }
                            verifyLock.unlock();
                        }
                    }
                    // Clearing the queue and resetting workerBusy together under the monitor
                    // reopens the queue for mipsDetectOneFrame.
                    synchronized (detectedFaces) {
                        detectedFaces.clear();
                        workerBusy = 0;
                    }
                }
                // Reached after the loop ends by killed or by an interrupt, which releases
                // mipsUninit.
                exitLatch.countDown();
            }
        };
        notifyThread.start();
        return 0;
    }

    @Override
    public int mipsInit(Context context, String licensePath) {
        return 0;
    }

    @Override
    public int mipsInit(Context context, String licensePath, int mode) {
        return 0;
    }

    /**
     * Resolves the slot once; an unknown tracker id turns every requested reset into a no-op. Each
     * flag equal to 1 runs its matching reset.
     */
    @Override
    public void mipsResetTracker(int trackId, int resetLivenessFlag, int resetVipFlag, int resetIdProFlag, int extraFlag) {
        int trackIdx = findTrackIndex(trackId, mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
        if (resetLivenessFlag == 1) {
            resetLiveness(trackIdx);
        }
        if (resetVipFlag == 1) {
            resetVipState(trackIdx);
        }
        if (resetIdProFlag == 1) {
            resetIdProState(trackIdx);
        }
    }

    @Override
    public void mipsSetDetectorConfig(int detectorConfig) {
        this.detectorConfig = detectorConfig;
    }

    @Override
    public void mipsSetDetectorConfig106() {
        detectorConfig = 4608;
    }

    @Override
    public void mipsSetDetectorConfig21() {
        detectorConfig = 4352;
    }

    @Override
    public void mipsSetFaceMoveDetectRatioMode(int moveRatioMode) {
        this.moveRatioMode = moveRatioMode;
    }

    @Override
    public void mipsSetFaceMoveDetectTimer(int moveTimer) {
        this.moveTimer = moveTimer;
    }

    @Override
    public void mipsSetFaceMoveRitio_THRESHOLD(float moveThreshold) {
        this.moveThreshold = moveThreshold;
    }

    @Override
    public void mipsSetFaceScoreThrehold(float faceScoreThreshold) {
        this.faceScoreThreshold = faceScoreThreshold;
    }

    @Override
    public void mipsSetFaceScoreThreholdVIP(float vipFaceScoreThreshold) {
        this.vipFaceScoreThreshold = vipFaceScoreThreshold;
    }

    @Override
    public void mipsSetFaceVerifyArea(Rect rect) {
        verifyArea = new Rect(rect);
    }

    @Override
    public void mipsSetFaceWidthThrehold(int faceWidthThreshold) {
        this.faceWidthThreshold = faceWidthThreshold;
    }

    @Override
    public void mipsSetIDProCropFaceBorderwidth(int idCropBorder) {
        this.idCropBorder = idCropBorder;
    }

    @Override
    public void mipsSetLivenessFaceWidthThrehold(int width) {}

    @Override
    public void mipsSetLivenessMode(int mode) {}

    @Override
    public void mipsSetLivenessScoreThrehold(float threshold) {}

    @Override
    public void mipsSetLivenessScoreThreholdBinocular(float threshold) {}

    @Override
    public void mipsSetLivenessType(int type) {}

    @Override
    public void mipsSetMaxFaceTrackCnt(int count) {}

    @Override
    public void mipsSetMaxLivenessDetectCnt(int count) {}

    /**
     * Written under trackerLock.
     */
    @Override
    public void mipsSetMaxVipVerifyCntThrehold(int vipVerifyCntThreshold) {
        trackerLock.lock();
        this.vipVerifyCntThreshold = vipVerifyCntThreshold;
        trackerLock.unlock();
    }

    @Override
    public void mipsSetMirrorFrameNum(int num) {}

    @Override
    public void mipsSetPicFaceWidthThrehold(int picFaceWidth) {
        this.picFaceWidth = picFaceWidth;
    }

    /**
     * Each pose setter also sets the matching negative bound, so the limits stay symmetric around
     * 0: a value of 15 gives the range -15 to 15.
     */
    @Override
    public void mipsSetPicPitchAngle(float picPitchLimit) {
        this.picPitchLimit = picPitchLimit;
        picPitchLimitNeg = -picPitchLimit;
    }

    @Override
    public void mipsSetPicRollAngle(float picRollLimit) {
        this.picRollLimit = picRollLimit;
        picRollLimitNeg = -picRollLimit;
    }

    @Override
    public void mipsSetPicYawAngle(float picYawLimit) {
        this.picYawLimit = picYawLimit;
        picYawLimitNeg = -picYawLimit;
    }

    @Override
    public void mipsSetPitchAngle(float pitchLimit) {
        this.pitchLimit = pitchLimit;
        pitchLimitNeg = -pitchLimit;
    }

    @Override
    public void mipsSetRollAngle(float rollLimit) {
        this.rollLimit = rollLimit;
        rollLimitNeg = -rollLimit;
    }

    @Override
    public void mipsSetSimilarityThrehold(float similarityThreshold) {
        this.similarityThreshold = similarityThreshold;
    }

    @Override
    public void mipsSetSimilarityThreholdMask(float threshold) {}

    @Override
    public void mipsSetTrackConfig(int trackConfig) {
        this.trackConfig = trackConfig;
    }

    @Override
    public void mipsSetTrackConfig106() {
        trackConfig = 1114624;
    }

    @Override
    public void mipsSetTrackConfig21() {
        trackConfig = 1114368;
    }

    /**
     * Orientation setters take effect on the next mipsDetectOneFrame; existing slots keep rects
     * computed under the old orientation.
     */
    @Override
    public void mipsSetTrackLandscape() {
        trackOrientation = 1;
    }

    @Override
    public void mipsSetTrackPeriod(int period) {}

    @Override
    public void mipsSetTrackPortrait() {
        trackOrientation = 3;
    }

    @Override
    public void mipsSetTrackReverseLandscape() {
        trackOrientation = 2;
    }

    @Override
    public void mipsSetTrackReversePortrait() {
        trackOrientation = 4;
    }

    @Override
    public void mipsSetVIPDetectFaceWidthThrehold(int vipFaceWidth) {
        this.vipFaceWidth = vipFaceWidth;
    }

    @Override
    public void mipsSetVIPPitchAngle(float vipPitchLimit) {
        this.vipPitchLimit = vipPitchLimit;
        vipPitchLimitNeg = -vipPitchLimit;
    }

    public void mipsSetVIPPitchAngleThrehold(float vipPitchLimit) {
        this.vipPitchLimit = vipPitchLimit;
        vipPitchLimitNeg = -vipPitchLimit;
    }

    @Override
    public void mipsSetVIPRollAngle(float vipRollLimit) {
        this.vipRollLimit = vipRollLimit;
        vipRollLimitNeg = -vipRollLimit;
    }

    public void mipsSetVIPRollAngleThrehold(float vipRollLimit) {
        this.vipRollLimit = vipRollLimit;
        vipRollLimitNeg = -vipRollLimit;
    }

    @Override
    public void mipsSetVIPYawAngle(float vipYawLimit) {
        this.vipYawLimit = vipYawLimit;
        vipYawLimitNeg = -vipYawLimit;
    }

    public void mipsSetVIPYawAngleThrehold(float vipYawLimit) {
        this.vipYawLimit = vipYawLimit;
        vipYawLimitNeg = -vipYawLimit;
    }

    @Override
    public void mipsSetVerifyScoreThrehold(float verifyScoreThreshold) {
        this.verifyScoreThreshold = verifyScoreThreshold;
    }

    @Override
    public void mipsSetYawAngle(float yawLimit) {
        this.yawLimit = yawLimit;
        yawLimitNeg = -yawLimit;
    }

    /**
     * Sets killed, wakes the worker and waits for exitLatch, then releases the engines.
     */
    @Override
    public void mipsUninit() {
        killTread();
        if (notifyThread != null) {
            try {
                exitLatch.await();
            } catch (InterruptedException e) {
                Log.d(logTag, "mipsUninit: latch.await()");
            }
        }
        // Engines are released only after the worker has signalled exitLatch, since the worker
        // calls the attribute and verify engines. The library is cleared last, after the verifier
        // is gone.
        if (faceTracker != null) {
            faceTracker.release();
        }
        if (faceAttribute != null) {
            faceAttribute.release();
        }
        if (faceDetector != null) {
            faceDetector.release();
        }
        if (faceVerifier != null) {
            faceVerifier.release();
        }
        if (cachedFeature != null) {
            cachedFeature.recycle();
        }
        if (faceImage != null) {
            faceImage.release();
        }
        if (livenessDetector != null) {
            livenessDetector.release();
        }
        livenessDetector = null;
        faceTracker = null;
        faceAttribute = null;
        faceDetector = null;
        faceVerifier = null;
        cachedFeature = null;
        clearFaceDb();
    }

    /**
     * Returns the similarity of two stored features, or -1 when either feature or its bytes is
     * null; 0.0001 signals a failed comparison.
     */
    @Override
    public float mipsVerifyID(mipsFaceFeature feature1, mipsFaceFeature feature2) {
        if ((feature1 != null) && (feature1.mfaceFeature != null) && (feature2 != null) && (feature2.mfaceFeature != null)) {
            return computeSimilarity(feature1.mfaceFeature, feature2.mfaceFeature);
        }
        return -1.0F;
    }

    /**
     * Compares the main face of a raw frame with that of a bitmap. Returns -1 for null input, -2
     * when the frame has no usable face, -3 when the bitmap has none, 1 when the similarity
     * reaches similarityThreshold and the valid state holds, and 0 otherwise.
     */
    @Override
    public int mipsVerifyID(byte[] bgrdata, int width, int height, Bitmap bitmap) {
        if ((bgrdata != null) && (bitmap != null)) {
            boolean valid = validStateFlag == 0 ? FileUtil.getValidState() : true;
            mipsFaceFeature frameFeature = mipsGetFeature(bgrdata, width, height);
            if (frameFeature == null) {
                return -2;
            }
            mipsFaceFeature bitmapFeature = mipsGetFeature(bitmap);
            if (bitmapFeature == null) {
                return -3;
            }
            if ((computeSimilarity(frameFeature.mfaceFeature, bitmapFeature.mfaceFeature) >= similarityThreshold) && valid) {
                return 1;
            }
            return 0;
        }
        return -1;
    }

    /**
     * Returns the matched user id when the best library score reaches similarityThreshold, and -3
     * when it does not or nothing is found. Returns -1 for a missing feature and -2 for missing
     * bytes. The add checks keep user ids non-negative, so any negative result is a failure.
     */
    @Override
    public int mipsVerifyInFaceDB(mipsFaceFeature feature) {
        if (feature == null) {
            return -1;
        }
        if (feature.mfaceFeature == null) {
            return -2;
        }
        verifyLock.lock();
        SearchResult result = searchFaceArrayBytes(feature.mfaceFeature);
        verifyLock.unlock();
        if ((result != null) && (result.score >= similarityThreshold)) {
            return result.userID;
        }
        return -3;
    }

    /**
     * Extracts the frame's main face with mipsGetFeature and searches the library. Returns the
     * user id on a match, -1 for a null frame, -2 when no face qualifies, and -3 for no match.
     */
    @Override
    public int mipsVerifyInFaceDB(byte[] bgrdata, int width, int height) {
        if (bgrdata == null) {
            return -1;
        }
        mipsFaceFeature feature = mipsGetFeature(bgrdata, width, height);
        if (feature == null) {
            return -2;
        }
        verifyLock.lock();
        SearchResult result = searchFaceArrayBytes(feature.mfaceFeature);
        verifyLock.unlock();
        if ((result != null) && (result.score >= similarityThreshold)) {
            return result.userID;
        }
        return -3;
    }

    @Override
    public void mipsVerifyInit() {}

    @Override
    public void mipssDisableRefreshFaceAttr() {
        refreshAttrEnabled = 0;
    }

    /**
     * Returns -1 until mipsInit has built the verifier, then 0.
     */
    @Override
    public int saveFaceDB(String path) {
        if (faceVerifier == null) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns the index of the best enrolment image, or -1. An image counts only when exactly one
     * face reaches verifyScoreThreshold and that face passes the VIP pose limits and picFaceWidth;
     * the highest such score wins. Example: image 0 with one face at 0.9 becomes best, image 1
     * with two faces at or above 0.5 is rejected, and image 2 with one face at 0.95 replaces image
     * 0. count is capped at the array length, and null entries and unreadable files are skipped.
     */
    @Override
    public int verifyVipImage(String[] imagePaths, int count) {
        if (imagePaths == null) {
            Log.i(logTag, "imagePath is null");
            return -1;
        }
        if (faceDetector == null) {
            Log.i(logTag, "detector is null");
            return -1;
        }
        if (imagePaths.length < count) {
            count = imagePaths.length;
        }
        StFace[] faces = null;
        int bestIdx = -1;
        float bestScore = 1e-06F;
        for (int i = 0; i < count; i++) {
            Log.i(logTag, String.valueOf(imagePaths[i]));
            if (imagePaths[i] == null) {
                Log.i(logTag, "imagePath[" + i + "]=null");
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(imagePaths[i]);
            if (bitmap == null) {
                Log.i(logTag, "sourceBitmapFace == null " + i);
                continue;
            }
            detectorLock.lock();
            try {
                byte[] bgr = BGRA2BGR(convertBitmapToByteArrayUncompressed(bitmap));
                faces = faceDetector.detect(bgr, 5, bitmap.getWidth(), bitmap.getHeight(), 1);
            } catch (StFaceException e) {
                e.printStackTrace();
                faces = null;
                Log.d(logTag, "verifyVipImage: detector.detect failed");
            }
            detectorLock.unlock();
            if (faces == null) {
                Log.i(logTag, "faces == null " + i);
                continue;
            }
            if (faces.length <= 0) {
                Log.i(logTag, "faces.length <= 0 " + i);
                continue;
            }
            int faceVerifyPassCnt = 0;
            int faceIdx = -1;
            float faceScore = 0.001F;
            for (int j = 0; j < faces.length; j++) {
                Log.i(logTag, "faces.mScore " + faces[j].getScore());
                if (faces[j].getScore() >= verifyScoreThreshold) {
                    faceScore = faces[j].getScore();
                    faceVerifyPassCnt++;
                    faceIdx = j;
                }
            }
            if ((faceVerifyPassCnt == 1) && (faceIdx >= 0)) {
                if (!(faces[faceIdx].getRoll() > vipRollLimit) && !(faces[faceIdx].getRoll() < vipRollLimitNeg)
                        && !(faces[faceIdx].getYaw() > vipYawLimit) && !(faces[faceIdx].getYaw() < vipYawLimitNeg)
                        && !(faces[faceIdx].getPitch() > vipPitchLimit) && !(faces[faceIdx].getPitch() < vipPitchLimitNeg)
                        && (faces[faceIdx].getFaceRect().right - faces[faceIdx].getFaceRect().left >= picFaceWidth)
                        && (bestScore < faceScore)) {
                    bestIdx = i;
                    bestScore = faceScore;
                }
                continue;
            }
            Log.i(logTag, "faceVerifyPassCnt: " + faceVerifyPassCnt);
        }
        return bestIdx;
    }

    @Override
    public mipsFaceVerifyInfo verifyVipImage(Bitmap bitmap) {
        return null;
    }
}
