/*
 * Tracks faces in camera frames and, on a background thread, adds attributes such as age, gender
 * and expression and searches each face's feature against a list of enrolled features.
 * mipsDetectOneFrame runs the FaceTracker on every frame and keeps one mipsFaceInfoTrack per
 * tracker id in the faceTracks slot array. Faces that still need attribute or VIP work go into
 * pendingFaceList, and a copy of the frame goes into bigFrameBuffer; the feedThread worker drains
 * that queue and writes results back into the matching slots. Still-image methods call the
 * FaceDetector, AttributeDetector and FaceVerifier directly, and enrolment and deletion keep
 * featureList, optionally mirrored by FaceSearchDBManager, in step. Separate locks serialise each
 * native model and faceLock guards the slots. mipsInit must run before detection or feature calls,
 * initFaceDB before any featureList use, and mipsUninit stops the worker before closing the
 * models.
 */
package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;

import com.sensetime.faceapi.FaceAttributes;
import com.sensetime.faceapi.FaceInfo2;
import com.sensetime.faceapi.AttributeDetector;
import com.sensetime.faceapi.FaceDetector;
import com.sensetime.faceapi.FaceException;
import com.sensetime.faceapi.FaceFeature;
import com.sensetime.faceapi.FaceLicense;
import com.sensetime.faceapi.FaceSearcher;
import com.sensetime.faceapi.FaceTracker;
import com.sensetime.faceapi.FaceVerifier;
import com.sensetime.faceapi.FaceRect;
import com.brivilin.deviceauth.Auth;
import com.brivilin.mipsfacesdk.mipsDetectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class mipsVideoFaceTrackV3 extends mipsVideoFaceTrackBase{

    public static int fps;
    static boolean debugFlag;
    private static boolean licenseListChecked;

    /**
     * Created in mipsInit from trackConfig and shared by mipsDetectOneFrame and the tracker-based
     * mipsGetFeature; every track call holds trackLock, so both callers advance the same tracking
     * state.
     */
    private FaceTracker tracker = null;
    /**
     * Orientation code handed unchanged to FaceTracker.track and FaceDetector.detectBytes; the
     * mipsSetTrack* methods set it to 1, 4, 2 or 8.
     */
    private int trackOrientation = 1;
    /**
     * Added to each new face's roll before the roll window check in mipsDetectOneFrame; it starts
     * at 0, so the raw roll is compared.
     */
    private int angleOffset = 0;
    /**
     * Written by detectSdkVersion: 2 when the native library file is present, 1 otherwise.
     */
    private static int sdkVersion = 2;
    /**
     * When 1, updateFaceAttr and updateFaceAttrTimed add 2 to the reported age; resetAttrFlag sets
     * it to 0 during mipsInit.
     */
    private int ageOffsetFlag = 0;
    /**
     * With 0, mipsVerifyID asks FileUtil.getValidState whether the device is registered; mipsInit
     * sets it to 1 through enableValidState, after which registration is taken as given.
     */
    private int validStateMode = 0;
    private Thread workerThread;
    boolean killed = false;
    private byte[] frameData;
    private boolean started = false;
    private Bitmap lastBitmap;
    private Bitmap faceBitmap;
    /**
     * Still-image detector used by enrolment, the Bitmap and detector-based byte-array
     * mipsGetFeature variants, verifyVipImage and mipsImageAttribute; every call holds detectLock.
     */
    private FaceDetector detector = null;
    /**
     * Frame copy that the worker analyses; mipsDetectOneFrame reallocates it to 2 * width * height
     * bytes when the frame area changes and refills it only while saveFlag is 0.
     */
    byte[] bigFrameBuffer = null;
    /**
     * Set to 1 by the worker while it drains pendingFaceList and back to 0 afterwards, both under
     * the pendingFaceList monitor; while it is 1, mipsDetectOneFrame neither queues faces nor
     * overwrites bigFrameBuffer.
     */
    int saveFlag = 0;
    private byte[] tmpBuffer = null;
    private int trackSeq = 0;
    private int trackCount = 0;
    private int trackIndex = 0;
    /**
     * Width and height of the frame held in bigFrameBuffer; the worker passes bufferWidth as both
     * width and row stride, and the ID crop clamps its rectangle to these bounds.
     */
    int bufferWidth = 0;
    int bufferHeight = 0;
    /**
     * Extracts and compares features; calls hold featureLock. It stays null if the model fails to
     * load, and enrolment then returns an error code.
     */
    FaceVerifier verifier = null;
    /**
     * Built on top of verifier in createVerifyModel and used by both DB search helpers.
     */
    private FaceSearcher faceSearcher;
    private int unusedCount = 0;
    /**
     * Faces counted by the last mipsDetectOneFrame call, returned by mipsGetFaceCnt.
     */
    private int faceCount = 0;
    private int detectedCount = 0;
    private int afCounter = 0;
    /**
     * faceCount of the previous frame; a difference from the current count marks the frame as
     * changed.
     */
    private int lastFaceCount = 0;
    int vipVerifyEnabled = 0;
    int attrEnabled = 1;
    private int keyPointEnabled = 0;
    /**
     * Minimum comparison score for a DB match, for the worker's VIP flag and for mipsVerifyID;
     * default 0.7.
     */
    float similarityThreshold = 0.7f;
    /**
     * featureLock guards verifier calls and featureList, while detectLock, trackLock and attrLock
     * serialise calls into the detector, tracker and attribute model respectively.
     */
    Lock featureLock = new ReentrantLock();
    private Lock detectLock = new ReentrantLock();
    private Lock trackLock = new ReentrantLock();
    Lock attrLock = new ReentrantLock();
    /**
     * Guards the contents of faceTracks; updateFaceRect calls updateMoveState, which takes the
     * read lock while the write lock is still held, as ReentrantReadWriteLock allows.
     */
    private ReadWriteLock faceLock = new ReentrantReadWriteLock();
    /**
     * When 1, every known face kept in a frame sets that frame's change result.
     */
    int rectRefreshEnabled = 0;
    /**
     * attrRefreshEnabled and vipRefreshEnabled make faces that already have attributes or a VIP
     * result be queued again on every frame.
     */
    int attrRefreshEnabled = 0;
    int vipRefreshEnabled = 0;
    FaceFeature featureHolder = null;
    AttributeDetector attributeModel;
    FaceAttributes attrResult;
    byte[] cachedFeatureA = null;
    byte[] cachedFeatureB = null;
    /**
     * Length of the faceBitmaps array allocated by allocBuffers.
     */
    int maxBitmapCount = 10000;
    /**
     * Maximum number of FaceLicense.initLicense attempts in loadLicenseFile.
     */
    int initRetryCount = 5;
    int stateFlag = 0;
    /**
     * Static, so the AT24 level and license state are shared by every instance in the process;
     * once licenseLoaded is true, both license loaders skip initLicense.
     */
    private static boolean at24Ready = false;
    private static int at24Level = -1;
    private static boolean licenseLoaded = false;
    /**
     * Pose limits in degrees for still-image enrolment, mipsImageAttribute and new faces in video;
     * each setter stores the value and its negative, giving an inclusive window from -angle to
     * +angle.
     */
    private float yawThreshold = 30;
    private float minYawThreshold = -30;
    private float pitchThreshold = 25;
    private float minPitchThreshold = -25;
    private float rollThreshold = 30;
    private float minRollThreshold = -30;
    /**
     * mipsInit replaces faceScoreThreshold with defaultScoreThreshold and vipScoreThreshold with
     * defaultVipScoreThreshold, so a value set before mipsInit does not survive it.
     */
    private float faceScoreThreshold = 9.9f;
    private float scoreThresholdBackup = 9.9f;
    private float defaultScoreThreshold = 0.99f;
    /**
     * Pose window used only by verifyVipImage when choosing the best enrolment photo.
     */
    float vipYawThreshold = 25;
    float minVipYawThreshold = -25;
    float vipPitchThreshold = 20;
    float minVipPitchThreshold = -20;
    float vipRollThreshold = 20;
    float minVipRollThreshold = -20;
    float vipScoreThreshold = 9.9f;
    private float vipScoreBackup = 9.9f;
    private float defaultVipScoreThreshold = 0.99f;
    /**
     * Minimum detector score for faces found by the detector-based still-image and byte-frame
     * methods.
     */
    private float verifyScoreThreshold = 0.7f;
    /**
     * Passed to FaceTracker.setTrackCountLimit in mipsInit and by mipsSetMaxFaceTrackCnt.
     */
    private int maxFaceTrackCnt = 4;
    private int minFaceWidth = 80;
    /**
     * Widths are rect right minus left in pixels: picFaceWidthThreshold gates enrolment and photo
     * selection, faceWidthThreshold gates features and new video faces, and vipFaceWidthThreshold
     * is the strict lower bound in the byte-array feature methods.
     */
    int vipFaceWidthThreshold = 90;
    private int picFaceWidthThreshold = 90;
    private int faceWidthThreshold = 90;
    private static String licenseDirName = "mipsLic";
    private static String licenseFileName = "mipsAi.lic";
    private String licensePath = "/sdcard/mipsLic/mipsAi.lic";
    private static String gerLicenseFileName = "license_ger.lic";
    private static String license2FileName = "license2.lic";
    private static String attributeModelName = "attribute.model";
    private static String verifyModelName = "verify.model";
    private String mipsListLicensePath = "/system/smdt/mipslist1.lic";
    private String mipsListPathPrefix = "/system/smdt/mipslist";
    /**
     * Faces queued by mipsDetectOneFrame for the worker; additions and saveFlag changes happen
     * under this list's monitor, and the worker clears it after each pass.
     */
    List<FaceInfo2> pendingFaceList = new ArrayList<>();
    private List<FaceInfo2> unusedFaceList = new ArrayList<FaceInfo2>();
    private int[] idArrayA = {0x64AB};
    private int[] idArrayB = {0x0C45};
    private int dbMode = 0;
    /**
     * Creation parameters read only in mipsInit; changing them afterwards takes effect at the next
     * mipsInit.
     */
    private int trackConfig = 1114624;
    private int detectorConfig = 4608;
    /**
     * Counted down once when the worker leaves its loop; mipsUninit waits on it before closing the
     * models.
     */
    final CountDownLatch exitLatch = new CountDownLatch(1);
    /**
     * Movement limit for updateMoveState: a fraction of face size when moveRatioMode is 0, pixels
     * otherwise.
     */
    private float faceMoveThreshold = 20;
    private int moveDetectEnabled = 0;
    private int moveRatioMode = 1;
    /**
     * Number of still updates a face must exceed before it is flagged motionless.
     */
    private int moveDetectTimer = 5;
    private String dbPath;
    /**
     * Background worker started by mipsInit; its own monitor carries the wait and notify between
     * it, mipsDetectOneFrame and killTread.
     */
    Thread feedThread;
    /**
     * Copied by mipsSetFaceVerifyArea and consulted only while verifyAreaEnabled is nonzero.
     */
    private Rect verifyArea;
    int verifyAreaEnabled =0;
    /**
     * Monitor and flag for pauseWorker, resumeWorker and waitWhilePaused; initPauseState must run
     * first because those methods synchronise on pauseLock.
     */
    private Object pauseLock;
    private boolean paused;
    private Thread notifyThread;
    /**
     * A nonzero value in any of idFeatureFlag, livenessFlag, mirrorFlag, keyPointFlag or
     * refreshRectFlag makes mipsDetectOneFrame return -1 before tracking.
     */
    private int idFeatureFlag = 0;
    private int livenessFlag = 0;
    private int mirrorFlag = 0;
    private int keyPointFlag = 0;
    private int refreshRectFlag = 0;
    private int faceAttrFlag = 0;
    /**
     * Set to 1 when a face that passed liveness leaves the verify area; the next
     * mipsDetectOneFrame tracks a blank frame instead of the real one and clears it.
     */
    private int trackRequestFlag = 0;
    /**
     * When 1, a live face leaving the verify area triggers the blank-frame reset.
     */
    private int verifyAreaAutoReset = 0;
    /**
     * Zero-filled frame for that reset, sized 2 * bufferW * bufferH.
     */
    private byte[] trackBuffer = null;

    static final String TAG = mipsVideoFaceTrackV3.class.getSimpleName();


    int frameWidth;
    int frameHeight;
    /**
     * One slot per tracked face, indexed by position rather than tracker id; a slot keeps its
     * index while its tracker id keeps being seen and is set to null once the face is dropped.
     */
    mipsFaceInfoTrack[] faceTracks;
    /**
     * Result of the current mipsDetectOneFrame call: 1 changed, 0 unchanged.
     */
    int faceChanged;
    int faceDirty;
    /**
     * Only printed in log messages.
     */
    int scanCounter;
    Bitmap[] faceBitmaps;

    /**
     * When 1, the feature methods also crop the face plus idCropBorder / 2 pixels on each side
     * from bigFrameBuffer.
     */
    int idCropEnabled = 0;
    int idCropBorder = 200;
    int bufferW = 0;
    int bufferH = 0;

    /**
     * Number of candidates requested from FaceSearcher; only the first is used.
     */
    private int searchTopK = 1;
    /**
     * Enrolled features; null until initFaceDB, which every method that reads or changes the list
     * depends on.
     */
    private List<FeatureInfoItem> featureList;
    private int vipFastMode = 1;

    /**
     * Wraps both serialized features in native FaceFeature objects, compares them under
     * featureLock and releases them. It returns 0.0001 when either input is null or the comparison
     * throws, which stays below similarityThreshold at its 0.7 default, so callers read it as no
     * match.
     */
    private float compareFeature(byte[] feature1, byte[] feature2) {
        float score = 0.0001f;
        if( feature1 == null || feature2 == null) {
            return score;
        }

        FaceFeature f1 = new FaceFeature(feature1);
        FaceFeature f2 = new FaceFeature(feature2);
        featureLock.lock();
        try {
            score = verifier.compareFeatures(f1, f2);
        } catch (FaceException ex) {
            Log.d(TAG, "mipsCompareFeature: verify.compareFeature" + ex.getLocalizedMessage());
        }
        f1.release();
        f2.release();
        featureLock.unlock();
        return score;
    }

    /**
     * Linear scan for the first entry with the given user id, -1 if none; the caller holds
     * featureLock while the list can change.
     */
    private int findFaceIndexByUserId(int userID) {
        for(int i=0;i<featureList.size();i++) {
            if(userID == featureList.get(i).getFeatureUserID()) return i;
        }
        return -1;
    }

    /**
     * Scans the first detectedCount slots for the one carrying faceId as tracker id; both callers
     * pass MAX_FACE_CNT_ONEfRAME, so every slot is checked. The worker skips a face that returns
     * -1, and mipsDetectOneFrame treats it as new.
     */
    private int findTrackIndex(int faceId, int detectedCount) {
        faceLock.readLock().lock();
        if(detectedCount > 0) {
            for(int i=0;i<detectedCount;i++) {
                if(faceTracks[i] != null && faceId == faceTracks[i].FaceTRrackID) {
                    faceLock.readLock().unlock();
                    return i;
                }
            }
        }
        faceLock.readLock().unlock();
        return -1;
    }

    /**
     * Copies one attribute result into a slot only if the slot still carries faceID; a slot can be
     * freed and reused by another face between queuing and analysis, and then the result is
     * dropped with -1. flgSetAttr stops requeuing unless refresh is on, and flgAttrChanged is
     * consumed once by checkFaceChanged.
     */
    private int updateFaceAttr(int index, int faceID, FaceAttributes attr) {
        faceLock.writeLock().lock();
        if(index>=0 && index<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[index] == null) {
                Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + index + "]: null");
            }
            else if(faceID == faceTracks[index].FaceTRrackID) {
                faceTracks[index].age = attr.getAge();
                if(ageOffsetFlag == 1) faceTracks[index].age += 2;
                faceTracks[index].isMale = attr.getGenderMaleScore();
                faceTracks[index].attrActive = attr.getAttractive();
                faceTracks[index].isEyeGlass = attr.getEyeglassScore();
                faceTracks[index].isSunGlass = attr.getSunglassScore();
                faceTracks[index].isSmile = attr.getSmileScore();
                faceTracks[index].isMask = attr.getMaskScore();
                faceTracks[index].race = attr.getRace();
                faceTracks[index].isEyeOpen = attr.getEyeOpenScore();
                faceTracks[index].isMoutnOpen = attr.getMouthOpenScore();
                faceTracks[index].isBeard = attr.getBeardScore();
                faceTracks[index].isAngry = attr.getAngryScore();
                faceTracks[index].isCalm = attr.getCalmScore();
                faceTracks[index].isConfused = attr.getConfusedScore();
                faceTracks[index].isDisgust = attr.getDisgustScore();
                faceTracks[index].isHappy = attr.getHappyScore();
                faceTracks[index].isSad = attr.getSadScore();
                faceTracks[index].isScared = attr.getScaredScore();
                faceTracks[index].isSuprised = attr.getSurprisedScore();
                faceTracks[index].isSquint = attr.getSquintScore();
                faceTracks[index].isScream = attr.getScreamScore();
                faceTracks[index].flgSetAttr = 1;
                faceTracks[index].flgAttrChanged = 1;
                faceLock.writeLock().unlock();
                return 0;
            }
            else Log.i(TAG, "face not existtrackID: " + faceID + "FaceTRrackID: " + faceTracks[index].FaceTRrackID);
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    /**
     * Same as updateFaceAttr, and also records the analysis time t. allTimeDebug, the time since
     * the face first appeared, is written here only when the VIP step is done or disabled;
     * setVipFlagsTimed applies the mirror rule, so whichever stage finishes last stamps it.
     */
    private int updateFaceAttrTimed(int index, int faceID, FaceAttributes attr, long t) {
        faceLock.writeLock().lock();
        if(index>=0 && index<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[index] == null) {
                Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + index + "]: null");
            }
            else if(faceID == faceTracks[index].FaceTRrackID) {
                faceTracks[index].age = attr.getAge();
                if(ageOffsetFlag == 1) faceTracks[index].age += 2;
                faceTracks[index].isMale = attr.getGenderMaleScore();
                faceTracks[index].attrActive = attr.getAttractive();
                faceTracks[index].isEyeGlass = attr.getEyeglassScore();
                faceTracks[index].isSunGlass = attr.getSunglassScore();
                faceTracks[index].isSmile = attr.getSmileScore();
                faceTracks[index].isMask = attr.getMaskScore();
                faceTracks[index].race = attr.getRace();
                faceTracks[index].isEyeOpen = attr.getEyeOpenScore();
                faceTracks[index].isMoutnOpen = attr.getMouthOpenScore();
                faceTracks[index].isBeard = attr.getBeardScore();
                faceTracks[index].isAngry = attr.getAngryScore();
                faceTracks[index].isCalm = attr.getCalmScore();
                faceTracks[index].isConfused = attr.getConfusedScore();
                faceTracks[index].isDisgust = attr.getDisgustScore();
                faceTracks[index].isHappy = attr.getHappyScore();
                faceTracks[index].isSad = attr.getSadScore();
                faceTracks[index].isScared = attr.getScaredScore();
                faceTracks[index].isSuprised = attr.getSurprisedScore();
                faceTracks[index].isSquint = attr.getSquintScore();
                faceTracks[index].isScream = attr.getScreamScore();
                faceTracks[index].flgSetAttr = 1;
                faceTracks[index].flgAttrChanged = 1;
                faceTracks[index].faceattrTimeDebug = t;
                if ((getVipFlag(index) == 1 && vipVerifyEnabled == 1) || vipVerifyEnabled == 0) {
                    faceTracks[index].allTimeDebug = System.currentTimeMillis() - faceTracks[index].appearFirstTime;
                    Log.i(TAG,"allTimeDebug:" + faceTracks[index].allTimeDebug);
                }
                faceLock.writeLock().unlock();
                return 0;
            }
            else Log.i(TAG, "face not existtrackID: " + faceID + "FaceTRrackID: " + faceTracks[index].FaceTRrackID);
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    // returns 0 when a face that passed liveness has left the verify area, otherwise -1
    private int checkLivenessInArea(int index, Rect faceRect) {
        int rc = -1;
        // Only evaluated when the area is enabled, set and in auto-reset mode; because
        // rectsOverlap tests corners both ways, a face counts as gone only when neither rectangle
        // holds a corner of the other.
        if(verifyAreaEnabled != 0 && verifyArea != null && verifyAreaAutoReset == 1) {
            if(index < 0) return -1;
            if(faceTracks[index] == null) return -1;
            faceLock.readLock().lock();
            if(faceTracks[index].flgSetLiveness == 1 && !rectsOverlap(faceRect, verifyArea)) rc = 0;
            faceLock.readLock().unlock();
        }
        return rc;
    }

    /**
     * Moves the stored rectangle into faceRectLastFrame before writing the new one, so
     * updateMoveState compares consecutive frames; returns -1 for an out-of-range index or empty
     * slot.
     */
    private int updateFaceRect(int index, FaceInfo2 faceInfo) {
        faceLock.writeLock().lock();
        if(index>=0 && index<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[index] != null) {
                faceTracks[index].faceRectLastFrame.top = faceTracks[index].faceRect.top;
                faceTracks[index].faceRectLastFrame.bottom = faceTracks[index].faceRect.bottom;
                faceTracks[index].faceRectLastFrame.left = faceTracks[index].faceRect.left;
                faceTracks[index].faceRectLastFrame.right = faceTracks[index].faceRect.right;
                faceTracks[index].faceRect.top = faceInfo.getRect().top;
                faceTracks[index].faceRect.bottom = faceInfo.getRect().bottom;
                faceTracks[index].faceRect.left = faceInfo.getRect().left;
                faceTracks[index].faceRect.right = faceInfo.getRect().right;
                // Runs while the write lock is held, so the motionless counter advances exactly
                // once per rectangle update.
                updateMoveState(index);
                faceLock.writeLock().unlock();
                return 0;
            }
            else Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + index + "]: null");
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    /**
     * Stores the latest extracted feature in the slot without checking the tracker id, unlike the
     * attribute and VIP setters.
     */
    private int updateFaceFeature(int index, mipsFaceFeature feature) {
        faceLock.writeLock().lock();
        if(index>=0 && index<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[index] != null) {
                faceTracks[index].mfaceFeature = feature;
                faceLock.writeLock().unlock();
                return 0;
            }
            else Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + index + "]: null");
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    /**
     * Copies the license into external storage if needed, then reads its text from /system/smdt/
     * and returns -5 when that is missing. Otherwise it tries FaceLicense.initLicense up to
     * initRetryCount times, 10 ms apart; with the default 5, a fifth failure leaves i at 5 and
     * returns -6. Success sets the static licenseLoaded, so later calls return 0 at once.
     */
    private int loadLicenseFile(Context context, String licenseName) {
        FileUtil.copyFileIfNeed(context, licenseName, Environment.getExternalStorageDirectory());
        String licText = FileUtil.readFileFromSDCard2("/system/smdt/" + licenseName);
        if(licText == null) {
            return -5;
        }
        if(!licenseLoaded) {
            int i;
            for (i = 0; i < initRetryCount && FaceLicense.initLicense(licText) != 0; i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                Log.d(TAG, "mipsInit: initLicense failed! tyr again");
            }
            if (i >= initRetryCount) {
                return -6;
            }
            licenseLoaded = true;
        }
        return 0;
    }

    /**
     * Fills a fresh track from a still-image attribute result; unlike updateFaceAttr it applies no
     * age offset and sets no change flags, because the track is returned to the caller rather than
     * kept in faceTracks.
     */
    private int fillTrackFromAttr(mipsFaceInfoTrack track, FaceAttributes attr, Rect rect) {
        if(track == null) {
            Log.i(TAG, "update_face_rect: null");
            return -1;
        }
        track.age = attr.getAge();
        track.isMale = attr.getGenderMaleScore();
        track.attrActive = attr.getAttractive();
        track.isEyeGlass = attr.getEyeglassScore();
        track.isSunGlass = attr.getSunglassScore();
        track.isSmile = attr.getSmileScore();
        track.isMask = attr.getMaskScore();
        track.race = attr.getRace();
        track.isEyeOpen = attr.getEyeOpenScore();
        track.isMoutnOpen = attr.getMouthOpenScore();
        track.isBeard = attr.getBeardScore();
        track.isAngry = attr.getAngryScore();
        track.isCalm = attr.getCalmScore();
        track.isConfused = attr.getConfusedScore();
        track.isDisgust = attr.getDisgustScore();
        track.isHappy = attr.getHappyScore();
        track.isSad = attr.getSadScore();
        track.isScared = attr.getScaredScore();
        track.isSuprised = attr.getSurprisedScore();
        track.isSquint = attr.getSquintScore();
        track.isScream = attr.getScreamScore();
        track.faceRect.top = rect.top;
        track.faceRect.bottom = rect.bottom;
        track.faceRect.left = rect.left;
        track.faceRect.right = rect.right;
        return 0;
    }

    /**
     * Maps the license manager's result to 0 on success and -1 otherwise, logging the raw code.
     */
    private int verifyLicense(String licFileContent) {
        int ret = com.sensetime.mid.faceapi.LicenseManager.initLicenseWithoutSecondary(licFileContent);
        if (ret != 0) {
            Log.i(TAG, "mipsLicenseVerify: failed: " + ret);
            return -1;
        } else {
            Log.i(TAG, "mipsLicenseVerify:success");
            return 0;
        }
    }

    /**
     * Cuts a face out of a YUV frame laid out as a full Y plane of img_w * img_h bytes followed by
     * interleaved chroma rows, one per two Y rows. The clamping writes back into faceInfo.bounds.
     * Returns null for an empty rectangle, a null buffer, or any row that falls outside the
     * bounds.
     */
    private Bitmap cropFaceBitmap(byte[] bufYuv, com.sensetime.mid.faceapi.types.FaceInfo2 faceInfo, int img_w, int img_h) {
        if (!(faceInfo.bounds.left < faceInfo.bounds.right) || !(faceInfo.bounds.top < faceInfo.bounds.bottom)) {
            return null;
        }

        if (bufYuv == null) {
            return null;
        }

        Rect rectFace = faceInfo.bounds;

        if (rectFace.right > img_w) {
            rectFace.right = img_w;
        }
        if (rectFace.bottom > img_h) {
            rectFace.bottom = img_h;
        }
        if (rectFace.left < 0) {
            rectFace.left = 0;
        }
        if (rectFace.top < 0) {
            rectFace.top = 0;
        }

        // Edges are widened to even coordinates so Y and chroma samples stay paired. Example: left
        // 13, right 50, top 7, bottom 20 become 12, 50, 6 and 20, so Wid is 38 and Hgt is 14.
        int left4 = rectFace.left / 2 * 2;
        int right4 = (rectFace.right + 1) / 2 * 2;
        int top4 = rectFace.top / 2 * 2;
        int bottom4 = (rectFace.bottom + 1) / 2 * 2;

        int Hgt = bottom4 - top4;
        int Wid = right4 - left4;

        // The source limit is taken as twice the Y plane. The destination holds Wid * Hgt * 2
        // bytes while the loops fill Wid * Hgt of Y and Wid * Hgt / 2 of chroma; in the example,
        // 532 plus 266 of 1064.
        int size = img_w * img_h;
        int sizeSrc = size * 2;
        int sizeDst = Wid * Hgt * 2;
        byte[] YuvFaceBuffer = new byte[sizeDst];

        // copy the Y rows first, then the interleaved UV rows
        int addrBaseSrc = top4 * img_w + left4;
        int addrBaseDst = 0;
        for (int rowIdx = 0; rowIdx < Hgt; rowIdx++) {
            // Each row is checked against both buffers before copying; one out-of-range row
            // abandons the crop with null instead of throwing.
            if ((addrBaseSrc <= sizeSrc) && (addrBaseSrc + Wid <= sizeSrc)
                    && (addrBaseDst <= sizeDst) && (addrBaseDst + Wid)
                    <= sizeDst) {
                System.arraycopy(bufYuv, addrBaseSrc, YuvFaceBuffer, addrBaseDst, Wid);
                addrBaseSrc += img_w;
                addrBaseDst += Wid;
            } else {
                Log.e(TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc

                        + " dstWidth:" + Wid + " addrBaseDst:"

                        + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
        }
        // Chroma rows begin after the Y plane, one per two Y rows, so row top4 / 2 comes first;
        // with top4 6 and width 640 the copy starts 3 * 640 + left4 bytes into the chroma area.
        addrBaseSrc = size + top4 / 2 * img_w + left4;
        for (int rowIdx = 0; rowIdx < Hgt / 2; rowIdx++) {
            if ((addrBaseSrc <= sizeSrc) && (addrBaseSrc + Wid <= sizeSrc)
                    && (addrBaseDst <= sizeDst) && (addrBaseDst + Wid)
                    <= sizeDst) {
                System.arraycopy(bufYuv, addrBaseSrc, YuvFaceBuffer, addrBaseDst, Wid);
                addrBaseSrc += img_w;
                addrBaseDst += Wid;
            } else {
                Log.e(TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc

                        + " dstWidth:" + Wid + " addrBaseDst:"

                        + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;

            }
        }
        return com.sensetime.mid.faceapi.b.a_2.a(YuvFaceBuffer, Wid, Hgt);
    }


    /**
     * Copies featureList into parallel arrays of native features and user ids, asks FaceSearcher
     * for the top searchTopK matches and maps the first hit back to a user id. The index is
     * reduced by 1, so it is taken as counting from 1: with ids [7, 12, 30] and index 2 the result
     * is user 12. Returns null for a null feature, missing or empty list, thrown search or no hit;
     * callers hold featureLock.
     */
    private SearchResult searchFeatureInDB(FaceFeature faceFeature) {
        SearchResult resultObj;
        int[] faceIndices = new int[searchTopK];
        float[] scores = new float[searchTopK];
        resultObj = null;
        int foundCnt = 0;
        if(faceFeature == null) return resultObj;
        if(featureList == null) return resultObj;
        if(featureList.size() == 0) return resultObj;
        FaceFeature[] faceFeatureAttr = new FaceFeature[featureList.size()];
        int[] faceIDList = new int[featureList.size()];
        for(int i=0;i<featureList.size();i++) {
            faceFeatureAttr[i] = featureList.get(i).getSTFeature();
            faceIDList[i] = featureList.get(i).getFeatureUserID();
        }
        try {
            foundCnt = faceSearcher.search(faceFeatureAttr, faceFeature, searchTopK,faceIndices,scores);
        } catch (FaceException ex){
            Log.d(TAG, "searchInFaceDB: searchFaceFromList"+ ex.getLocalizedMessage()+"("+ex.getCode()+")");
        }
        if(foundCnt > 0) {
            resultObj = new SearchResult(faceIDList[faceIndices[0]-1], scores[0]);
        }
        return resultObj;
    }

    /**
     * Byte-array form of searchFeatureInDB: the bytes go into a temporary FaceFeature released
     * after the search. featureList is read without a null check, so initFaceDB must have run.
     */
    private SearchResult searchFaceBytesInDB(byte[] faceFeature) {
        SearchResult resultObj;
        int[] faceIndices = new int[searchTopK];
        float[] scores = new float[searchTopK];
        resultObj = null;
        int foundCnt = 0;
        if(faceFeature == null) return resultObj;
        FaceFeature feature = new FaceFeature(faceFeature);

        FaceFeature[] faceFeatureAttr = new FaceFeature[featureList.size()];
        int[] faceIDList = new int[featureList.size()];
        for(int i=0;i<featureList.size();i++) {
            faceFeatureAttr[i] = featureList.get(i).getSTFeature();
            faceIDList[i] = featureList.get(i).getFeatureUserID();
        }
        try {
            foundCnt = faceSearcher.search(faceFeatureAttr, feature, searchTopK,faceIndices,scores);
        } catch (FaceException ex){
            Log.d(TAG, "searchInFaceDB: searchFaceFromList"+ ex.getLocalizedMessage()+"("+ex.getCode()+")");
        }
        if(foundCnt > 0) {
            resultObj = new SearchResult(faceIDList[faceIndices[0]-1], scores[0]);
        }
        feature.release();
        return resultObj;
    }

    /**
     * Writes a VIP result into a slot only while it still carries faceID; flg 1 marks a match and
     * idx holds the matched user id, with -1 for no match. flgVerifyChanged is later consumed by
     * checkFaceChanged.
     */
    private void setVipFlags(int index, int flg, int idx,int faceID, float score) {
        faceLock.writeLock().lock();
        if(index>=0 && index<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME && faceTracks[index] != null) {
            if(faceID != faceTracks[index].FaceTRrackID) {
                Log.i(TAG, "[setflgSetVIP]face not existtrackID: " + faceID + "FaceTRrackID: " + faceTracks[index].FaceTRrackID);
            }
            else {
                faceTracks[index].flgSetVIP = flg;
                faceTracks[index].FaceIdxDB = idx;
                faceTracks[index].flgVerifyChanged = 1;
                faceTracks[index].mfaceSimilarity = score;
            }
        }
        faceLock.writeLock().unlock();
    }

    /**
     * Timed form of setVipFlags used by the worker; stamps allTimeDebug when attribute analysis is
     * done or disabled, the mirror of updateFaceAttrTimed.
     */
    final void setVipFlagsTimed(int index, int flg, int idx,int faceID, float score, long t) {
        faceLock.writeLock().lock();
        if(index>=0 && index<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME && faceTracks[index] != null) {
            if(faceID != faceTracks[index].FaceTRrackID) {
                Log.i(TAG, "[setflgSetVIP]face not existtrackID: " + faceID + "FaceTRrackID: " + faceTracks[index].FaceTRrackID);
            }
            else {
                faceTracks[index].flgSetVIP = flg;
                faceTracks[index].FaceIdxDB = idx;
                faceTracks[index].flgVerifyChanged = 1;
                faceTracks[index].mfaceSimilarity = score;
                faceTracks[index].vipTimeDebug = t;
                if ((getAttrFlag(index) == 1 && attrEnabled == 1) || attrEnabled == 0) {
                    faceTracks[index].allTimeDebug = System.currentTimeMillis() - faceTracks[index].appearFirstTime;
                    Log.i(TAG,"allTimeDebug:" + faceTracks[index].allTimeDebug);
                }
            }
        }
        faceLock.writeLock().unlock();
    }

    /**
     * On failure attributeModel stays null, and the worker then skips attribute analysis.
     */
    private void createAttributeModel(Context context) {
        try {
            attributeModel =
                    new AttributeDetector(FileUtil.getGerAttrModelPath(context));
        } catch (FaceException ex) {
            Log.d(TAG, "startAttributeIfNeed: failed");
        }
    }

    /*
* 方法描述:
* 保存为PNG文件
*
* @param bitmap 要保存的bitmap
* @param name 文件名称
*/
    private void saveBitmapPng(Bitmap bitmap,String name) { //保存图片
        // Replaces any file of that name in external storage; the quality argument has no effect
        // for PNG, which is lossless.
        File file = new File(Environment.getExternalStorageDirectory(),name + ".png");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void saveTextFile(String text, String name) {
        // Replaces any text file of that name; the bytes use the platform default charset.
        File file = new File(Environment.getExternalStorageDirectory(),name + ".txt");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes());
            out.flush();
            out.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false whenever the verify area is off. Otherwise two rectangles overlap when either
     * holds the other's top-left or bottom-right corner; Rect.contains excludes right and bottom
     * edges, so (0,0,100,100) and (100,0,200,100) do not overlap, while (0,0,100,100) and
     * (50,50,150,150) do.
     */
    private boolean rectsOverlap(Rect rect1, Rect rect2) {
        if(verifyAreaEnabled == 0) return false;
        if(rect2 == null || rect1 == null) return false;
        return rect1.contains(rect2.left, rect2.top) || rect1.contains(rect2.right, rect2.bottom)
                || rect2.contains(rect1.left, rect1.top) || rect2.contains(rect1.right, rect1.bottom);
    }



    /**
     * Returns the slot's flgSetAttr, or -1 for an out-of-range index or empty slot, so callers
     * testing for 1 treat a missing face as not yet analysed.
     */
    private int getAttrFlag(int index) {
        int flgTrackvalid = -1;
        faceLock.readLock().lock();
        if(index>=0 && index<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME && faceTracks[index] != null) {
            flgTrackvalid = faceTracks[index].flgSetAttr;
        }
        faceLock.readLock().unlock();
        return flgTrackvalid;
    }

    /**
     * Called by mipsInit; a second mipsInit discards every existing track.
     */
    private void allocBuffers() {
        faceTracks = new mipsFaceInfoTrack[mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME];
        faceBitmaps = new Bitmap[maxBitmapCount];
        for(int i=0;i<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME;i++) {
            faceTracks[i] = null;
        }
    }

    /**
     * Overwrites the slot with a fresh record for faceID, dropping whatever it held.
     */
    private void createTrack(int index, int faceID) {
        faceLock.writeLock().lock();
        if(index>=0 && index< mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            faceTracks[index] = new mipsFaceInfoTrack(faceID, -1, 0);
        }
        faceLock.writeLock().unlock();
    }

    /**
     * The searcher is built only after the verifier; if the verifier constructor throws, neither
     * field is assigned.
     */
    private void createVerifyModel(Context context) {
        try {
            verifier = new FaceVerifier(FileUtil.getGerVerifyModelPath(context));
            if(verifier != null) faceSearcher = new FaceSearcher(verifier);
            else return;
        } catch (FaceException ex) {
            Log.d(TAG, "initFaceVerify: failed");
        }
    }

    /**
     * Copies in 1444-byte chunks when the source exists and prints any error instead of throwing.
     */
    private void copyFile(String oldPath,String newPath) {
        InputStream inStream;
        FileOutputStream fs;
        try {
            int byteread ;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                inStream = new FileInputStream(oldPath);
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
            }
        }
        catch (Exception ex) {
            System.out.println("复制单个文件操作出错");
            ex.printStackTrace();
        }
    }

    /**
     * Tries each regular file ending in ".lic" with Auth.startAuthList and stops at the first
     * success. Names such as "lic" or "a." are skipped because the dot must exist and not be last;
     * a missing or unreadable directory gives false.
     */
    private boolean hasLicenseFile(String path){
        boolean bHasLic = false;
        File file = new File(path);
        File[] array = file.listFiles();
        if(array == null) return bHasLic;
        for(int i=0;i<array.length;i++) {
            String name = array[i].getName();
            if((name.equals(".")||name.equals("..")) || array[i].isDirectory()) continue;
            int index = name.lastIndexOf('.');
            if(index > -1 && index<name.length()-1) {
                String ext = name.substring(index + 1);
                if(ext.equals("lic")) {
                    bHasLic = Auth.startAuthList(array[i].getAbsolutePath());
                    if(bHasLic) break;
                }
            }
        }
        return bHasLic;
    }

    /**
     * Returns the slot's flgSetVIP, or -1 for an out-of-range index or empty slot.
     */
    private int getVipFlag(int index) {
        int flgVipValid = -1;
        faceLock.readLock().lock();
        if(index>=0 && index<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME && faceTracks[index] != null) {
            flgVipValid = faceTracks[index].flgSetVIP;
        }
        faceLock.readLock().unlock();
        return flgVipValid;
    }

    /**
     * Releases each native feature before clearing, so no entry is used afterwards.
     */
    private void clearFeatureList() {
        for (int i=0 ; i < featureList.size(); i++) {
            if (featureList.get(i).getSTFeature() != null) {
                featureList.get(i).mstFeature.release();
            }
        }
        featureList.clear();
    }

    private void resetAttrFlag(Context context) {
        // Turns the age offset off.
        ageOffsetFlag = 0;
    }

    /**
     * Consumes both change flags on every slot and returns 1 if any was set, so each worker update
     * is reported by exactly one mipsDetectOneFrame call.
     */
    private int checkFaceChanged() {
        int rc = 0;
        faceLock.readLock().lock();
        for(int i=0;i<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME;i++) {
            if (faceTracks[i] != null) {
                if(faceTracks[i].flgAttrChanged == 1) {
                    faceTracks[i].flgAttrChanged = 0;
                    rc = 1;
                }
                if(faceTracks[i].flgVerifyChanged == 1) {
                    faceTracks[i].flgVerifyChanged = 0;
                    rc = 1;
                }
            }
        }
        faceLock.readLock().unlock();
        return rc;
    }

    /**
     * Returns -2 for an out-of-range index, -1 for an empty slot, else the stored FaceIdxDB, which
     * setVipFlags sets to the matched user id or -1.
     */
    private int getFaceIdx(int index) {
        int faceIDxDB = -1;
        faceLock.readLock().lock();
        if(index>=0 && index<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[index] != null) faceIDxDB = faceTracks[index].FaceIdxDB;
            faceLock.readLock().unlock();
            return faceIDxDB;
        }
        faceLock.readLock().unlock();
        return -2;
    }

    private void enableValidState(Context context) {
        // Makes mipsVerifyID skip the registration check.
        validStateMode = 1;
    }

    /**
     * Compares current and previous top-left corners, as a fraction of face size in ratio mode 0
     * or in pixels otherwise. A still update increments moveDetectCnt and a larger move resets
     * counter and flag. With threshold 20 and timer 5, a 10 by 5 shift is still; from 0 the
     * post-increment test passes at count 6, the seventh still update. Returns -1 in every case.
     */
    private int updateMoveState(int index) {
        faceLock.readLock().lock();
        if(index>=0 && index<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME &&
                faceTracks[index] != null && faceTracks[index].faceRectLastFrame != null && faceTracks[index].faceRect != null) {
            Rect faceRectLast = faceTracks[index].faceRectLastFrame;
            Rect faceRectNow = faceTracks[index].faceRect;
            float ritioA = 0.0f;
            float ritioB = 0.0f;
            int deltaY = Math.abs(faceRectNow.top-faceRectLast.top);
            int deltaX = Math.abs(faceRectNow.left-faceRectLast.left);
            if(moveRatioMode == 0) {
                ritioA = (float)deltaX/(float)faceRectNow.width();
                ritioB = (float)deltaY/(float)faceRectNow.height();
                if(ritioA < faceMoveThreshold && ritioB < faceMoveThreshold) {
                    if(faceTracks[index].moveDetectCnt++ > moveDetectTimer){
                        faceTracks[index].flgFaceMotionless = 1;
                    }
                }
                else {
                    faceTracks[index].moveDetectCnt = 0;
                    faceTracks[index].flgFaceMotionless = 0;
                }

            }
            else {
                if(deltaY < faceMoveThreshold && deltaX < faceMoveThreshold) {
                    if(faceTracks[index].moveDetectCnt++ > moveDetectTimer) {
                        faceTracks[index].flgFaceMotionless = 1;
                    }
                }
                else {
                    faceTracks[index].moveDetectCnt = 0;
                    faceTracks[index].flgFaceMotionless = 0;
                }
            }
            Log.i(TAG, "moveX:" + deltaX + ",moveY:" + deltaY + ",FaceMoveRitio_THRESHOLD:" + faceMoveThreshold);
        }
        faceLock.readLock().unlock();
        return -1;

    }

    /**
     * Frees every slot whose flgInUse is 0, so a face not kept in this frame loses its slot and
     * all state in it.
     */
    private void removeUnusedTracks() {
        faceLock.writeLock().lock();
        for(int i=0;i<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME;i++) {
            if(faceTracks[i] != null) {
                if(faceTracks[i].flgInUse == 0) {
                    faceTracks[i] = null;
                }
            }
        }
        faceLock.writeLock().unlock();
    }

    private static int detectSdkVersion() {
        // Sets and returns 2 when the native library file exists, otherwise 1.
        File file = new File("/system/lib/libjni_mid_cvface_api.so");
        if(file.exists()) sdkVersion = 2;
        else sdkVersion = 1;
        return sdkVersion;
    }

    final int getMotionlessState(int index) {
        // Returns 1 when move detection is off, so callers treat every face as still; otherwise
        // the slot's flag, or -1 for an invalid slot.
        int flg = -1;
        if(moveDetectEnabled == 0) return 1;
        faceLock.readLock().lock();
        if(index >= 0 && index <mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME &&
                faceTracks[index] != null && faceTracks[index].faceRectLastFrame != null && faceTracks[index].faceRect != null) {
            flg = faceTracks[index].flgFaceMotionless;
        }
        faceLock.readLock().unlock();
        return flg;
    }

    private void initPauseState() {
        pauseLock = new Object();
        paused = false;
    }

    private void pauseWorker() {
        // Only sets the flag; the worker is not interrupted.
        synchronized (pauseLock) {
            paused = true;
        }

    }

    private void resumeWorker() {
        // Clears the flag and wakes every waiter on pauseLock.
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private void waitWhilePaused() {
        // Waits once if paused and returns after a notify, or returns at once when not paused.
        synchronized (pauseLock) {
            if (paused) {
                try {
                    pauseLock.wait();
                } catch (Exception ex) {
                    Log.v("thread", "fails");
                }
            }
        }
    }

    private boolean isWorkerPaused() {
        synchronized (pauseLock) {
            if(paused) return true;
            else return false;
        }
    }

    public static int mipsFaceSdkCheck(Context context, String byUser) {
        return 0;
    }

    public static int mipsAt24CheckLic(Context context, String licenseFileName) {
        // Static loader with two attempts 10 ms apart: -1 when the text is missing or both
        // attempts fail, 0 on success or when a license is already loaded.
        String licText = FileUtil.readFileFromSDCard2("/system/smdt/" + licenseFileName);
        if(licText == null) {
            return -1;
        }
        if(!licenseLoaded) {
            int i;
            for (i = 0; i < 2 && FaceLicense.initLicense(licText) != 0; i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                Log.d(TAG, "mipsInit: initLicense failed! tyr again");
            }
            if (i >= 2) {
                return -1;
            }
            licenseLoaded = true;
        }
        return 0;
    }

    public static int mipsAt24Init(Context context) {
        // The first successful check caches level 4 in static fields, and later calls return it
        // without rechecking; a failed check leaves at24Level at -1, so the next call checks
        // again.
        int r = -1;
        if(!at24Ready && at24Level < 0) {
            r = mipsAt24CheckLic(context, gerLicenseFileName);
            if(r >= 0) {
                at24Level = 4;
                r = at24Level;
                at24Ready = true;
            }
        }
        else r = at24Level;
        return r;
    }



    /**
     * 获取设备标识
     */
    public static String mipsGetDeviceInfo(Context context) {
        String deviceInfo = null;
        try {
            // A trailing newline is appended; the result is null if the lookup throws.
            deviceInfo = Auth.mipsGetDeviceInfo() + "\n";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deviceInfo;
    }

    public static String mipsFaceSdkCheck(Context context) {
        String sdkName = "MIPS_AI_Basic_V3";

        return sdkName;
    }

    /**
     * 添加VIP数据
     *
     * @param data 数据对象
     * @return 0: 成功; 负数: 失败
     */
    @Override
    public int addOneFaceToDB(Context context, mipsFaceVipDB data) {
        // Returns -1 for an unreadable image, a missing detector or no suitable face, -2 without a
        // verifier, -3 for a negative index and -4 when no feature is extracted or the database
        // insert fails.
        Bitmap sourceBitmapFace = BitmapFactory.decodeFile(data.imagePath);
        Log.i(TAG, "read file:" + data.imagePath);
        if(sourceBitmapFace == null) {
            Log.i(TAG, "erro file:" + data.imagePath);
            return  -1;
        }

        if(detector == null) {
            Log.i(TAG, "detector is null");
            return -1;
        }

        if(verifier == null) {
            Log.i(TAG, "verify is null");
            return -2;
        }
        if(data.idxInFaceDB < 0) {
            Log.i(TAG, "idxInFaceDB < 0:" + data.idxInFaceDB);
            return -3;
        }

        detectLock.lock();
        FaceInfo2[] faces = null;
        try {
            faces = detector.detect(sourceBitmapFace, 1);
        } catch (FaceException ex) {
            ex.printStackTrace();
            Log.d(TAG, "verifyVipImage: detector.detect failed");
        }
        detectLock.unlock();
        if(faces == null) {
            Log.i(TAG, "faces == null");
            return -1;
        }

        if(faces.length <= 0){
            Log.i(TAG, "faces.length <= 0:" + faces.length);
            return -1;
        }

        //handle multi faces
        int maxWidth = 0;
        int idx =  - 1;
        // Among faces passing width, score and pose, the widest is kept; of two passing faces 120
        // and 95 pixels wide, the 120-pixel one is used, and a width equal to
        // picFaceWidthThreshold still passes.
        for (int i = 0; i < faces.length; i++) {
            if(faces[i].getRect().right-faces[i].getRect().left < picFaceWidthThreshold) continue;
            if(faces[i].getScore() < verifyScoreThreshold) continue;
            if((faces[i].getRoll()) > rollThreshold || (faces[i].getRoll()) < minRollThreshold) continue;
            if((faces[i].getYaw()) > yawThreshold || (faces[i].getYaw()) < minYawThreshold) continue;
            if((faces[i].getPitch()) > pitchThreshold || (faces[i].getPitch()) < minPitchThreshold) continue;
            if(faces[i].getRect().right-faces[i].getRect().left > maxWidth) {
                maxWidth = faces[i].getRect().right-faces[i].getRect().left;
                idx = i;
            }
        }
        if(idx < 0) {
            Log.i(TAG, "addOneFaceToDB erro: idx < 0");
            return -1;
        }
        boolean dbResult = false;
        featureLock.lock();
        FaceFeature feature = null;
        try {
            feature = verifier.extractFeature(sourceBitmapFace, faces[idx]);
            if(feature != null) {
                FeatureInfoItem featureInfoItem = new FeatureInfoItem(data.idxInFaceDB,feature.serialize());
                // Database mode persists the item through FaceSearchDBManager and also adds it to
                // featureList, which the searches read; list mode keeps it in memory only.
                if(dbMode == 1) {
                    dbResult = FaceSearchDBManager.getInstance(context, dbPath).insertFeatureInfos(featureInfoItem, 1);
                    featureList.add(featureInfoItem);
                }
                else {
                    featureList.add(featureInfoItem);
                    dbResult = true;
                }
            }
        } catch (FaceException ex) {
            Log.d(TAG, "addOneFaceToDB: verify.getFeature :" + ex.getLocalizedMessage());
        }
        featureLock.unlock();
        // The native feature is released once its serialized bytes sit in the item.
        if(feature != null) feature.release();
        if(dbResult) return 0;
        return -4;
    }

    /**
     * Same YUV cut as cropFaceBitmap for a plain Rect; the clamping writes into the caller's
     * rectFace. Example: a 640 x 480 frame with rect (-10, 100, 700, 300) is clamped to (0, 100,
     * 640, 300) and yields a 640 x 200 crop. Returns null for an empty rectangle, null buffer or a
     * row outside the buffers.
     */
    @Override
    public  Bitmap crop_face(byte[] bufferYuv,
                             Rect rectFace, int width, int height) {

        if (!(rectFace.left < rectFace.right) || !(rectFace.top < rectFace.bottom)) {
            return null;
        }

        if (bufferYuv == null) {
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

        int left4 = rectFace.left / 2 * 2;
        int right4 = (rectFace.right + 1) / 2 * 2;
        int top4 = rectFace.top / 2 * 2;
        int bottom4 = (rectFace.bottom + 1) / 2 * 2;

        int Hgt = bottom4 - top4;
        int Wid = right4 - left4;

        int size = width * height;
        int sizeSrc = size * 2;
        int sizeDst = Wid * Hgt * 2;
        byte[] YuvFaceBuffer = new byte[sizeDst];

        // copy the Y rows first, then the interleaved UV rows
        int addrBaseSrc = top4 * width + left4;
        int addrBaseDst = 0;
        for (int rowIdx = 0; rowIdx < Hgt; rowIdx++) {
            if ((addrBaseSrc <= sizeSrc) && (addrBaseSrc + Wid <= sizeSrc)
                    && (addrBaseDst <= sizeDst) && (addrBaseDst + Wid)
                    <= sizeDst) {
                System.arraycopy(bufferYuv, addrBaseSrc, YuvFaceBuffer, addrBaseDst, Wid);
                addrBaseSrc += width;
                addrBaseDst += Wid;
            } else {
                Log.e(TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:"

                        + sizeSrc + " dstWidth:" + Wid + " addrBaseDst:"

                        + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;

            }
        }
        // Chroma starts at row top4 / 2 of the area after the Y plane, with the same even left
        // edge.
        addrBaseSrc = size + top4 / 2 * width + left4;
        for (int rowIdx = 0; rowIdx < Hgt / 2; rowIdx++) {
            if ((addrBaseSrc <= sizeSrc) && (addrBaseSrc + Wid <= sizeSrc)
                    && (addrBaseDst <= sizeDst) && (addrBaseDst + Wid)
                    <= sizeDst) {
                System.arraycopy(bufferYuv, addrBaseSrc, YuvFaceBuffer, addrBaseDst, Wid);
                addrBaseSrc += width;
                addrBaseDst += Wid;
            } else {
                Log.e(TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:"

                        + sizeSrc + " dstWidth:" + Wid + " addrBaseDst:"

                        + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;

            }
        }
        Bitmap bmpcropface = com.sensetime.mid.faceapi.b.a_2.a(YuvFaceBuffer, Wid, Hgt);
        return bmpcropface;
    }

    /**
     * 添加VIP数据
     *
     * @param feature         VIP特征数据
     * @param idxInDB 在数据库中的索引
     * @return 0: 成功; 负数: 失败
     */
    @Override
    public int addOneFaceToDB(Context context, byte[] feature, int idxInDB) {
        // Stores already serialized feature bytes under idxInDB; no duplicate check is made, and
        // deleteOneFaceFrDB later removes every entry with that id.
        if(verifier == null) {
            Log.i(TAG, "verify is null");
            return -1;
        }
        if(feature == null) {
            Log.i(TAG, "feature is null");
            return -2;
        }
        if(idxInDB < 0) {
            Log.i(TAG, "idxInFaceDB < 0:" + idxInDB);
            return -3;
        }
        featureLock.lock();
        FeatureInfoItem featureInfoItem = new FeatureInfoItem(idxInDB,feature);
        boolean dbResult = false;
        if(dbMode == 1) {
            dbResult = FaceSearchDBManager.getInstance(context, dbPath).insertFeatureInfos(featureInfoItem, 1);
            featureList.add(featureInfoItem);
        }
        else {
            featureList.add(featureInfoItem);
            dbResult = true;
        }
        featureLock.unlock();
        if(dbResult) return 0;
        return -4;
    }

    @Override
    public List<mipsDeleteResult> mipsBulkDeleteFaces(Context context,int[] userIdList) {
        return null;
    }

    /**
     * 删除VIP信息
     *
     * @param idxInDB VIP在数据库中的索引
     * @return 0: 成功; -1: 失败
     */
    @Override
    public int deleteOneFaceFrDB(Context context, int idxInDB) {
        // Returns -1 without a verifier, for a negative id or when no entry matched; for a
        // non-negative id, database mode requests the row removal before the list is searched.
        if(verifier == null) {
            Log.i(TAG, "verify is null");
            return -1;
        }
        featureLock.lock();
        int rc = -1;
        if(idxInDB < 0) {
            featureLock.unlock();
            return -1;
        }
        if(dbMode == 1) {
            FaceSearchDBManager.getInstance(context, dbPath).removeFeatureInfo(idxInDB);
        }
        // Removes every entry with that user id, one per pass, bounded by the original size.
        // Example: ids [5, 9, 5] and id 5 remove position 0, then position 1 (formerly 2), and the
        // third pass finds none and stops.
        int count = featureList.size();
        for (int i=0;i<count;i++) {
            int index  = findFaceIndexByUserId(idxInDB);
            if(index >= 0) {
                FeatureInfoItem removed = featureList.remove(index);
                if (removed.getSTFeature() != null) {
                    removed.mstFeature.release();
                }
                rc = 0;
            }
            else break;
        }
        featureLock.unlock();
        if(rc < 0) return -1;
        return 0;
    }

    /**
     * 根据VIP索引查找特征
     *
     * @param idxInDB VIP在数据库中的索引
     */
    @Override
    public mipsFaceFeature mipsGetFeatureFrDB(int idxInDB) {
        // When several entries share the id the last one wins; the returned feature carries no
        // rectangle.
        if(featureList == null) return null;
        featureLock.lock();
        mipsFaceFeature faceFeature = null;
        for(int i=0;i<featureList.size();i++) {
            if(idxInDB == featureList.get(i).getFeatureUserID()) faceFeature = new mipsFaceFeature(featureList.get(i).getFeature(), null);
        }
        featureLock.unlock();
        return faceFeature;
    }

    /**
     * 删除全部VIP信息
     */
    @Override
    public int deleteAllFaceFrDB(Context context) {
        // Clears the database table in database mode and releases every in-memory feature.
        featureLock.lock();
        if(dbMode == 1) {
            FaceSearchDBManager.getInstance(context, dbPath).removeAllFeatureInfo();
        }
        clearFeatureList();
        featureLock.unlock();
        return 0;
    }

    @Override
    public int initFaceDB(Context context, String path, String extraPath, int mode) {
        // Mode 1 loads every stored feature from the database at path and returns 1 if the file
        // already existed, 0 if not; other modes start an empty in-memory list and return 0.
        // Returns -1 if loading gives null. dbMode then steers enrolment and deletion.
        dbMode = mode;
        int fileIsExists;
        if(mode == 1) {
            fileIsExists = FileUtil.fileIsExists(path) ? 1 : 0;
            featureList = FaceSearchDBManager.getInstance(context, path).getAllFeatureInfos();
            dbPath = path;
        }
        else {
            featureList = new ArrayList<>();
            fileIsExists = 0;
        }
        if(featureList == null) return -1;
        return fileIsExists;
    }

    /**
     * Requires full containment of rect in the verify area, stricter than rectsOverlap; returns
     * true whenever the area is off or unset.
     */
    public boolean isInVerifyArea(Rect rect) {
        if(verifyAreaEnabled != 0 && verifyArea != null) {
            return rect.top >= verifyArea.top && rect.left >= verifyArea.left && rect.right <= verifyArea.right && rect.bottom <= verifyArea.bottom;
        }
        return true;
    }

    /**
     * 获取单张人脸特征（图形）
     *
     * @param bitmap 图形对象
     * @return mipsFaceFeature对象
     */
    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap bitmap) {
       // Selects the widest face with score at least verifyScoreThreshold, width at least
       // faceWidthThreshold and width strictly above picFaceWidthThreshold; with both at 90 a
       // 90-pixel face is rejected. If extraction fails, the object is still returned with null
       // feature bytes but valid geometry.
       if(bitmap == null) {
           return null;
       }
        detectLock.lock();
        FaceInfo2[] faces = null;
        try {
            faces = detector.detect(bitmap, 1);
        } catch (FaceException ex) {
            ex.printStackTrace();
            Log.d(TAG, "mipsGetFeature: detector.detect failed");
        }
        detectLock.unlock();
        if(faces == null) return null;
        if(faces.length > 0){
            //handle multi faces
            int maxWidth = 0;
            int idx =  - 1;
            for (int i = 0; i < faces.length; i++) {
                if((faces[i].getScore()) < verifyScoreThreshold) continue;
                if(((faces[i].getRect().right-faces[i].getRect().left) < faceWidthThreshold)) continue;
                if(((faces[i].getRect().right-faces[i].getRect().left) > maxWidth) && (faces[i].getRect().right-faces[i].getRect().left) > picFaceWidthThreshold) {
                    maxWidth = faces[i].getRect().right-faces[i].getRect().left;
                    idx = i;
                }
            }
            if(idx >= 0) {
                mipsFaceFeature faceFeature = null;
                featureLock.lock();
                byte[] temp = null;
                try {
                    FaceFeature feature = verifier.extractFeature(bitmap, faces[idx]);
                    if (feature != null) {
                        temp = feature.serialize();
                        feature.release();
                    }
                } catch (FaceException ex) {
                    Log.d(TAG, "mipsGetFeature: verify.getFeature" + ex.getLocalizedMessage());
                }
                featureLock.unlock();
                faceFeature = new mipsFaceFeature(temp,new Rect(faces[idx].getRect().left, faces[idx].getRect().top, faces[idx].getRect().right, faces[idx].getRect().bottom));
                faceFeature.mScore = faces[idx].getScore();
                faceFeature.ID = faces[idx].getId();
                faceFeature.mYaw = faces[idx].getYaw();
                faceFeature.mPitch = faces[idx].getPitch();
                faceFeature.mRoll = faces[idx].getRoll();
                // The crop comes from bigFrameBuffer, the latest frame copy held for the worker,
                // not from the bitmap argument. Each edge moves out by idCropBorder / 2 and is
                // clamped: with border 200 a top of 150 becomes 50 and a top of 60 becomes 0.
                if(idCropEnabled == 1) {
                    Rect rect = new Rect();
                    rect.top = faces[idx].getRect().top - idCropBorder/2 < 0 ? 0:faces[idx].getRect().top - idCropBorder/2;
                    rect.left = faces[idx].getRect().left - idCropBorder/2 < 0 ? 0:faces[idx].getRect().left - idCropBorder/2;
                    rect.bottom = faces[idx].getRect().bottom + idCropBorder/2 > bufferHeight ? bufferHeight:faces[idx].getRect().bottom + idCropBorder/2;
                    rect.right = faces[idx].getRect().right + idCropBorder/2 > bufferWidth ? bufferWidth:faces[idx].getRect().right + idCropBorder/2;
                    faceFeature.mBitmapFace = crop_face(bigFrameBuffer, rect, bufferWidth, bufferHeight);
                }
                return faceFeature;
            }
        }
        return null;
    }

    /**
     * With mIsVip true the score and faceWidthThreshold checks are skipped and only the strict
     * picFaceWidthThreshold test remains.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap bitmap, boolean mIsVip) {
        if(bitmap == null) {
            return null;
        }
        detectLock.lock();
        FaceInfo2[] faces = null;
        try {
            faces = detector.detect(bitmap, 1);
        } catch (FaceException ex) {
            ex.printStackTrace();
            Log.d(TAG, "mipsGetFeature: detector.detect failed");
        }
        detectLock.unlock();
        if(faces == null) return null;
        if(faces.length > 0){
            //handle multi faces
            int maxWidth = 0;
            int idx =  - 1;
            for (int i = 0; i < faces.length; i++) {
                if(!mIsVip){
                    if((faces[i].getScore()) < verifyScoreThreshold) continue;
                    if(((faces[i].getRect().right-faces[i].getRect().left) < faceWidthThreshold)) continue;
                }
                if(((faces[i].getRect().right-faces[i].getRect().left) > maxWidth) && (faces[i].getRect().right-faces[i].getRect().left) > picFaceWidthThreshold) {
                    maxWidth = faces[i].getRect().right-faces[i].getRect().left;
                    idx = i;
                }
            }
            if(idx >= 0) {
                mipsFaceFeature faceFeature = null;
                featureLock.lock();
                byte[] temp = null;
                try {
                    FaceFeature feature = verifier.extractFeature(bitmap, faces[idx]);
                    if (feature != null) {
                        temp = feature.serialize();
                        feature.release();
                    } else {
                        temp = null;
                    }
                } catch (FaceException ex) {
                    Log.d(TAG, "mipsGetFeature: verify.getFeature" + ex.getLocalizedMessage());
                }
                featureLock.unlock();
                faceFeature = new mipsFaceFeature(temp,new Rect(faces[idx].getRect().left, faces[idx].getRect().top, faces[idx].getRect().right, faces[idx].getRect().bottom));
                faceFeature.mScore = faces[idx].getScore();
                faceFeature.ID = faces[idx].getId();
                faceFeature.mYaw = faces[idx].getYaw();
                faceFeature.mPitch = faces[idx].getPitch();
                faceFeature.mRoll = faces[idx].getRoll();
                if(idCropEnabled == 1) {
                    Rect rect = new Rect();
                    rect.top = faces[idx].getRect().top - idCropBorder/2 < 0 ? 0:faces[idx].getRect().top - idCropBorder/2;
                    rect.left = faces[idx].getRect().left - idCropBorder/2 < 0 ? 0:faces[idx].getRect().left - idCropBorder/2;
                    rect.bottom = faces[idx].getRect().bottom + idCropBorder/2 > bufferHeight ? bufferHeight:faces[idx].getRect().bottom + idCropBorder/2;
                    rect.right = faces[idx].getRect().right + idCropBorder/2 > bufferWidth ? bufferWidth:faces[idx].getRect().right + idCropBorder/2;
                    faceFeature.mBitmapFace = crop_face(bigFrameBuffer, rect, bufferWidth, bufferHeight);
                }
                return faceFeature;
            }
        }
        return null;
    }

    /**
     * 获取单张人脸特征（字节数组数据）
     *
     * @param bitmap          图像数据
     * @param width
     * @param height
     * @return mipsFaceFeature对象
     */
    @Override
    public mipsFaceFeature mipsGetFeature(byte[] bitmap, int width, int height) {
        // Runs the detector on a raw frame in format code 3 with row stride equal to width, and
        // applies the strict vipFaceWidthThreshold test to pick the widest face.
        if(bitmap == null) {
            return null;
        }
        detectLock.lock();
        FaceInfo2[] faces = null;
        try {
            faces = detector.detectBytes(bitmap, 3, width, height, width, trackOrientation);
        } catch (FaceException ex) {
            ex.printStackTrace();
            Log.d(TAG, "mipsGetFeature: detector.detect failed");
        }
        detectLock.unlock();
        if(faces == null) return null;
        if(faces.length > 0){
            //handle multi faces
            int maxWidth = 0;
            int idx =  - 1;
            for (int i = 0; i < faces.length; i++) {
                if((faces[i].getScore()) < verifyScoreThreshold) continue;
                if(((faces[i].getRect().right-faces[i].getRect().left) < faceWidthThreshold)) continue;
                if(((faces[i].getRect().right-faces[i].getRect().left) > maxWidth) && (faces[i].getRect().right-faces[i].getRect().left) > vipFaceWidthThreshold) {
                    maxWidth = faces[i].getRect().right-faces[i].getRect().left;
                    idx = i;
                }
            }
            if(idx >= 0) {
                mipsFaceFeature faceFeature = null;
                featureLock.lock();
                byte[] temp = null;
                try {
                    FaceFeature feature = verifier.extractFeatureBytes(bitmap, 3, width, height, width, faces[idx]);
                    if (feature != null) {
                        temp = feature.serialize();
                        feature.release();
                    } else {
                        temp = null;
                    }
                } catch (FaceException ex) {
                    Log.d(TAG, "mipsGetFeature: verify.getFeature" + ex.getLocalizedMessage());
                }
                featureLock.unlock();
                faceFeature = new mipsFaceFeature(temp,new Rect(faces[idx].getRect().left, faces[idx].getRect().top, faces[idx].getRect().right, faces[idx].getRect().bottom));
                faceFeature.mScore = faces[idx].getScore();
                faceFeature.ID = faces[idx].getId();
                faceFeature.mYaw = faces[idx].getYaw();
                faceFeature.mPitch = faces[idx].getPitch();
                faceFeature.mRoll = faces[idx].getRoll();
                if(idCropEnabled == 1) {
                    Rect rect = new Rect();
                    rect.top = faces[idx].getRect().top - idCropBorder/2 < 0 ? 0:faces[idx].getRect().top - idCropBorder/2;
                    rect.left = faces[idx].getRect().left - idCropBorder/2 < 0 ? 0:faces[idx].getRect().left - idCropBorder/2;
                    rect.bottom = faces[idx].getRect().bottom + idCropBorder/2 > bufferHeight ? bufferHeight:faces[idx].getRect().bottom + idCropBorder/2;
                    rect.right = faces[idx].getRect().right + idCropBorder/2 > bufferWidth ? bufferWidth:faces[idx].getRect().right + idCropBorder/2;
                    faceFeature.mBitmapFace = crop_face(bigFrameBuffer, rect, bufferWidth, bufferHeight);
                }
                return faceFeature;
            }
        }
        return null;
    }

    /**
     * Uses the video tracker instead of the detector, so it advances the tracking state of
     * mipsDetectOneFrame and contends with it for trackLock. Faces must reach faceScoreThreshold.
     * With mIsVip nonzero only geometry is returned and the feature stays null; with 0 the feature
     * is extracted, and the optional crop is made only when extraction succeeds.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(byte[] bitmap, int width, int height, int mIsVip) {
        byte[] fea = null;
        if(bitmap == null) return null;
        trackLock.lock();
        FaceInfo2[] faces = null;
        try {
            faces = tracker.track(bitmap, 3, width, height, width, trackOrientation);
        } catch (FaceException ex) {
            ex.printStackTrace();
            Log.d(TAG, "mipsGetFeature: tracker.track");
        }
        trackLock.unlock();
        if(faces == null) return null;
        if(faces.length > 0){
            //handle multi faces
            int maxWidth = 0;
            int idx =  - 1;
            for (int i = 0; i < faces.length; i++) {
                if((faces[i].getScore()) < faceScoreThreshold) continue;
                if(((faces[i].getRect().right-faces[i].getRect().left) < faceWidthThreshold)) continue;
                if(((faces[i].getRect().right-faces[i].getRect().left) > maxWidth) && (faces[i].getRect().right-faces[i].getRect().left) > vipFaceWidthThreshold) {
                    maxWidth = faces[i].getRect().right-faces[i].getRect().left;
                    idx = i;
                }
            }
            if(idx >= 0) {
                mipsFaceFeature faceFeature = null;
                faceFeature = new mipsFaceFeature(fea,new Rect(faces[idx].getRect().left, faces[idx].getRect().top, faces[idx].getRect().right, faces[idx].getRect().bottom));
                faceFeature.mScore = faces[idx].getScore();
                faceFeature.ID = faces[idx].getId();
                faceFeature.mYaw = faces[idx].getYaw();
                faceFeature.mPitch = faces[idx].getPitch();
                faceFeature.mRoll = faces[idx].getRoll();
                if(mIsVip==0) {
                    featureLock.lock();
                    try {
                        FaceFeature feature = verifier.extractFeatureBytes(bitmap, 3, width, height, width, faces[idx]);
                        if (feature != null) {
                            if(idCropEnabled == 1) {
                                Rect rect = new Rect();
                                rect.top = faces[idx].getRect().top - idCropBorder/2 < 0 ? 0:faces[idx].getRect().top - idCropBorder/2;
                                rect.left = faces[idx].getRect().left - idCropBorder/2 < 0 ? 0:faces[idx].getRect().left - idCropBorder/2;
                                rect.bottom = faces[idx].getRect().bottom + idCropBorder/2 > bufferHeight ? bufferHeight:faces[idx].getRect().bottom + idCropBorder/2;
                                rect.right = faces[idx].getRect().right + idCropBorder/2 > bufferWidth ? bufferWidth:faces[idx].getRect().right + idCropBorder/2;
                                faceFeature.mBitmapFace = crop_face(bigFrameBuffer, rect, bufferWidth, bufferHeight);
                            }
                            fea = feature.serialize();
                            feature.release();
                        }
                    } catch (FaceException ex) {
                        Log.d(TAG, "mipsGetFeature: verify.getFeature" + ex.getLocalizedMessage());
                    }
                    featureLock.unlock();
                    faceFeature.mfaceFeature = fea;
                }
                return faceFeature;
            }
        }
        return null;
    }

    @Override
    public void mipsVerifyInit() {

    }

    /**
     * 快速比对人脸.
     *
     * @param f1
     * @param f2
     * @return
     */
    @Override
    public float mipsVerifyID(mipsFaceFeature f1,mipsFaceFeature f2) {
        // Returns -1 when either side has no feature bytes, else the compareFeature score.
        float score = -1;
        if(f1 == null || f1.mfaceFeature == null) return score;
        if(f2 == null || f2.mfaceFeature == null) return score;
        score = compareFeature(f1.mfaceFeature, f2.mfaceFeature);
        return score;
    }

    /**
     *在人脸库中进行人脸比对.
     *
     * @param feature
     * @return -3: 找不到最佳匹配id, -2: feature.mfaceFeature == null, -1: feature == null, 其他: 找到的最佳匹配id
     */
    @Override
    public int mipsVerifyInFaceDB(mipsFaceFeature feature) {
        // featureLock is held across the search because searchFaceBytesInDB reads featureList and
        // the searcher; a score below similarityThreshold counts as no match.
        if(feature == null) return -1;
        if(feature.mfaceFeature == null) return -2;
        SearchResult result;
        featureLock.lock();
        result = searchFaceBytesInDB(feature.mfaceFeature);
        featureLock.unlock();
        if(result == null || result.score < similarityThreshold) return -3;
        return result.userID;
    }

    /**
     * 在人脸库中进行人脸比对
     * @param bitmap
     * @param mWidth
     * @param mHeight
     * @return
     */
    @Override
    public int mipsVerifyInFaceDB(byte[] bitmap, int mWidth, int mHeight) {
        // Gives -2 when no qualifying face is found; a face whose extraction failed has null
        // bytes, the search then returns null and the result is -3.
        if(bitmap == null) return -1;
        mipsFaceFeature facefeature = mipsGetFeature(bitmap, mWidth, mHeight);
        if(facefeature == null) return -2;
        SearchResult result;
        featureLock.lock();
        result = searchFaceBytesInDB(facefeature.mfaceFeature);
        featureLock.unlock();
        if(result == null || result.score < similarityThreshold) return -3;
        return result.userID;
    }

    /**
     * 比对抓拍图像与证件照.
     * @param capPic
     * @param idPic
     * @return -1: 输入为空, -2: 抓拍图像无特征, -3: 证件照无特征, 1: 比对通过, 0: 比对未通过
     */
    @Override
    public int mipsVerifyID(byte[] capPic, int width, int height, Bitmap idPic) {
        // Returns 1 only when the two features score at least similarityThreshold and the device
        // counts as registered; after mipsInit, validStateMode is 1 and registration is assumed.
        boolean registed;
        boolean dbResult = false;
        if(capPic == null || idPic == null) return -1;
        if (validStateMode == 0) registed = FileUtil.getValidState();
        else registed = true;
        mipsFaceFeature capInfos = mipsGetFeature(capPic, width, height);
        if(capInfos == null) return -2;
        mipsFaceFeature idInfos = mipsGetFeature(idPic);
        if(idInfos == null) return -3;
        dbResult =  compareFeature(capInfos.mfaceFeature, idInfos.mfaceFeature) >= similarityThreshold;
        if( dbResult && registed) return 1;
        return 0;
    }

    @Override
    public boolean mipsCheckVipIdValid(int trackIdx) {
        return false;
    }

    @Override
    public void mipsSetPicYawAngle(float angle) {
    }

    @Override
    public float mipsGetPicYawAngle() {
        return 0;
    }

    @Override
    public void mipsSetPicRollAngle(float angle) {
    }

    @Override
    public float mipsGetPicRollAngle() {
        return 0;
    }

    @Override
    public void mipsSetPicPitchAngle(float angle) {
    }

    @Override
    public float mipsGetPicPitchAngle() {
        return 0;
    }

    /**
     * Sets killed, which makes mipsDetectOneFrame return -1, and wakes the worker through its
     * monitor so it sees the flag and leaves its loop.
     */
    @Override
    public void killTread() {
        killed = true;
        if(feedThread != null) {
            synchronized (feedThread){
                feedThread.notifyAll();
            }
        }
    }

    @Override
    public String mipsGetTrackerStatus(int frameWidth) {
        return null;
    }

    /**
     * 设置最大可检测人脸数量
     */
    @Override
    public void mipsSetMaxFaceTrackCnt(int faceCnt) {
        // Requires the tracker created by mipsInit; the new limit is stored and applied under
        // trackLock.
        trackLock.lock();
        maxFaceTrackCnt = faceCnt;
        try {
            tracker.setTrackCountLimit(maxFaceTrackCnt);
        } catch (FaceException ex) {
            ex.printStackTrace();
            Log.d(TAG, "mipsSetMaxFaceTrackCnt: setMaxFaceLimit");
        }
        trackLock.unlock();
    }

    /**
     * 设置是否开启VIP比对
     */
    @Override
    public void mipsEnableVipFaceVerify() {
        vipVerifyEnabled = 1;
    }

    @Override
    public void mipsDisableVipFaceVerify() {
        vipVerifyEnabled = 0;
    }

    @Override
    public int mipsGetVipFaceVerifyState() {
        return vipVerifyEnabled;
    }

    /**
     * 设置是否开启VIP快速模式
     */
    @Override
    public void mipsEnableVipFastMod() {
        vipFastMode = 1;
    }

    @Override
    public void mipsDisableVipFastMod() {
        vipFastMode = 0;
    }

    @Override
    public int mipsGetVipFastMod() {
        return vipFastMode;
    }

    /**
     * 修改辨识角度（人脸左右旋转）
     *
     * @param angle
     */
    @Override
    public void mipsSetYawAngle(float angle) {
        // Sets a symmetric window: angle 30 accepts yaw from -30 to 30 inclusive, and a negative
        // angle puts the lower bound above the upper, so no face passes.
        yawThreshold = angle;
        minYawThreshold = -angle;
    }

    /**
     * 修改辨识角度（人脸上下旋转角度）
     *
     * @param angle
     */
    @Override
    public void mipsSetPitchAngle(float angle) {
        // Same symmetric rule for pitch.
        pitchThreshold = angle;
        minPitchThreshold = -angle;
    }

    /**
     * 修改辨识角度（人脸倾斜角度）
     *
     * @param angle
     */
    @Override
    public void mipsSetRollAngle(float angle) {
        // Same symmetric rule for roll.
        rollThreshold = angle;
        minRollThreshold = -angle;
    }

    /**
     * 获取辨识角度（人脸左右旋转）
     *
     * @return 角度
     */
    @Override
    public float mipsGetYawAngle() {
        return yawThreshold;
    }

    /**
     * 获取辨识角度（人脸上下旋转角度）
     *
     * @return 角度
     */
    @Override
    public float mipsGetPitchAngle() {
        return pitchThreshold;
    }

    /**
     * 获取辨识角度（人脸倾斜角度）
     *
     * @return 角度
     */
    @Override
    public float mipsGetRollAngle() {
        return rollThreshold;
    }

    @Override
    public void capturePictures(String filePath) {

    }

    @Override
    public float mipsGetSimilarityThrehold() {
        return similarityThreshold;
    }

    @Override
    public float mipsGetSimilarityThreholdMask() {
        return 0.01f;
    }

    @Override
    public void mipsSetSimilarityThreholdMask(float threshold) {
    }

    /**
     * 设置多人脸属性刷新功能是否开启
     */
    @Override
    public void mipsEnableRefreshFaceAttr() {
        attrRefreshEnabled = 1;
    }

    /**
     * Leaves attrRefreshEnabled unchanged; mipssDisableRefreshFaceAttr is the method that clears
     * it.
     */
    @Override
    public void mipsDisableRefreshFaceAttr() {
    }

    @Override
    public void mipssDisableRefreshFaceAttr() {
        attrRefreshEnabled = 0;
    }

    @Override
    public int mipsGetRefreshFaceAttrState() {
        return attrRefreshEnabled;
    }

    @Override
    public void mipsSetSimilarityThrehold(float threshold) {
        similarityThreshold = threshold;
    }

    /**
     * 设置是否开启属性识别
     */
    @Override
    public void mipsEnableFaceAttr() {
        attrEnabled = 1;
    }

    @Override
    public void mipsDisableFaceAttr() {
        attrEnabled = 0;
    }

    @Override
    public int mipsGetFaceAttrState() {
        return attrEnabled;
    }

    @Override
    public int saveFaceDB(String path) {
        if(verifier == null) return -1;
        return 0;
    }

    /**
     * 获取人脸库中的人脸数
     */
    @Override
    public int mipsGetDbFaceCnt() {
        // Requires initFaceDB to have created featureList.
        return featureList.size();
    }

    @Override
    public mipsSdkParameters mipsGetSdkParameters() {
        return null;
    }

    /**
     * Initialises in a fixed order: model files, tracker, verifier and searcher, detector,
     * attribute model, slot arrays, pause state, default score thresholds, then the worker. A
     * missing detector returns -3; tracker, verifier and attribute-model exceptions are logged and
     * leave those fields null. Returns 0 once the worker has started.
     */
    @Override
    public int mipsInit(Context context, int pic_w, int pic_h, String path, int mode) {
        FileUtil.copyGerModelFile(context);
        resetAttrFlag(context);
        enableValidState(context);
        try {
            tracker = new FaceTracker(null, trackConfig);
            if(tracker == null) return -2;
            tracker.setTrackCountLimit(maxFaceTrackCnt);
        } catch (FaceException ex) {
            ex.printStackTrace();
            Log.d(TAG, "mipsInit: new StFaceTrack");
        }
        createVerifyModel(context);
        try {
            detector = new FaceDetector(null, detectorConfig);
        } catch (FaceException ex) {
            Log.d(TAG, "mipsInit: new StFaceDetector failed");
        }
        if(detector == null) return -3;
        createAttributeModel(context);
        allocBuffers();
        initPauseState();
        // These assignments override any score thresholds set before mipsInit.
        faceScoreThreshold = defaultScoreThreshold;
        vipScoreThreshold = defaultVipScoreThreshold;
        // worker: analyses attributes and searches the face DB for the faces queued by mipsDetectOneFrame
        feedThread = new Thread(){
            @Override
            public void run(){
                while (!killed){
                    // saveFlag goes to 1 under the list's monitor, so no frame can append to the
                    // queue or overwrite bigFrameBuffer while it is processed outside the monitor.
                    synchronized (pendingFaceList) {
                        saveFlag = 1;
                    }
                    if(pendingFaceList.size()>0){
                        for(int n=0;n<pendingFaceList.size();n++){
                            processFace(pendingFaceList.get(n));
                        }
                        // Clearing after processing drops only faces handled in this pass, since
                        // none can be added while saveFlag is 1.
                        pendingFaceList.clear();
                    }
                    synchronized (pendingFaceList) {
                        saveFlag = 0;
                    }
                    // Checking killed here ends the loop without another wait after a kill during
                    // processing; an interrupt restarts the loop.
                    if(killed) break;
                    try {
                        synchronized (feedThread){
                            if(!killed) feedThread.wait();
                        }
                    } catch (InterruptedException ex) {
                        continue;
                    }
                }
                // Lets mipsUninit proceed to close the models.
                exitLatch.countDown();
            }

            private void processFace(FaceInfo2 face) {
                // A face whose slot was freed or reused since it was queued has no match and is
                // skipped.
                int index = findTrackIndex(face.getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                if(index < 0) return;
                long startTime = System.currentTimeMillis();
                // Attribute step: runs when the model exists, attributes are on, and the face has
                // none yet or refresh is on; it analyses bigFrameBuffer, the frame copy made when
                // the face was queued, with bufferWidth as row stride.
                if(attributeModel != null && attrEnabled == 1 && (getAttrFlag(index) != 1 || attrRefreshEnabled == 1)) {
                    FaceAttributes attr = null;
                    attrLock.lock();
                    try {
                        attr = attributeModel.analyzeBytes(bigFrameBuffer, 3, bufferWidth, bufferHeight, bufferWidth, face);
                    } catch (FaceException ex) {
                        ex.printStackTrace();
                    }
                    attrLock.unlock();
                    if(attr != null) {
                        updateFaceAttrTimed(index, face.getId(), attr, System.currentTimeMillis() - startTime);
                    }
                }
                // VIP step: extracts a feature from the same frame copy, stores it in the slot,
                // searches featureList and writes the match, or flag 0 with id -1, plus the
                // elapsed time. featureLock spans extraction and search because searchFeatureInDB
                // reads featureList; with no result the stored score is 0.
                if(verifier != null && vipVerifyEnabled == 1 && (getVipFlag(index) != 1 || vipRefreshEnabled == 1)) {
                    featureLock.lock();
                    try {
                        FaceFeature feature = verifier.extractFeatureBytes(bigFrameBuffer, 3, bufferWidth, bufferHeight, bufferWidth, face);
                        if(feature != null) {
                            FaceRect rect = face.getRect();
                            updateFaceFeature(index, new mipsFaceFeature(feature.serialize(), new Rect(rect.left, rect.top, rect.right, rect.bottom)));
                            SearchResult result = searchFeatureInDB(feature);
                            long vipTime = System.currentTimeMillis() - startTime;
                            if(result != null && result.score >= similarityThreshold) {
                                setVipFlagsTimed(index, 1, result.userID, face.getId(), result.score, vipTime);
                            }
                            else {
                                setVipFlagsTimed(index, 0, -1, face.getId(), result != null ? result.score : 0, vipTime);
                            }
                            feature.release();
                        }
                    } catch (FaceException ex) {
                        Log.d(TAG, "feedThread: verify.getFeature" + ex.getLocalizedMessage());
                    }
                    featureLock.unlock();
                }
            }
        };
        feedThread.start();
        return 0;
    }

    @Override
    public int mipsInit(Context context, String path, int mode) {
        return 0;
    }

    @Override
    public int mipsInit(Context context, String path) {
        return 0;
    }

    /**
     * 设置人脸检测区域为自动复位模式。
     */
    @Override
    public void mipsFaceVerifyAreaAutoReset() {
        verifyAreaAutoReset = 1;
    }

    @Override
    public void mipsFaceVerifyAreaManuReset() {
        verifyAreaAutoReset = 0;
    }

    /**
     * 设置人脸检测区域
     *
     * @param area          人脸检测区域
     */
    @Override
    public void mipsSetFaceVerifyArea(Rect area) {
        // Stores a copy, so later changes to the caller's Rect do not move the area; the area is
        // not enabled here.
        verifyArea = new Rect(area);
    }

    /**
     *  关闭人脸检测区域。
     */
    @Override
    public void mipsDisableFaceVerifyArea() {
        verifyAreaEnabled = 0;
    }

    /**
     *  打开人脸检测区域。
     */
    @Override
    public void mipsEnableFaceVerifyArea() {
        verifyAreaEnabled = 1;
    }

    /**
     *  获取人脸检测区域
     */
    @Override
    public Rect mipsGetFaceVerifyArea() {
        return verifyArea;
    }

    /**
     * 获取人脸检测区域开关状态
     */
    @Override
    public int mipsGetFaceVerifyAreaState() {
        return verifyAreaEnabled;
    }

    /**
     * 返回处于正常状态的人脸数组.
     */
    @Override
    public mipsFaceInfoTrack[] mipsGetFaceInfoDetected() {
        // Returns the live slot array, not a copy; the worker keeps writing into its entries under
        // faceLock, and slots can become null between frames.
        return faceTracks;
    }

    @Override
    public Bitmap[] mipsGetFaceBitmap() {
        return faceBitmaps;
    }

    @Override
    public int mipsGetFaceCnt() {
        return faceCount;
    }

    /**
     * 设置人脸框刷新功能是否开启
     */
    @Override
    public void mipsEnableRefreshFaceRect() {
        rectRefreshEnabled = 1;
    }

    @Override
    public int mipsGetFaceFeatureState() {
        return 0;
    }

    @Override
    public void mipsEnableFaceFeature() {
    }

    @Override
    public void mipsDisableFaceFeature() {
    }

    @Override
    public void mipsDisableRefreshFaceRect() {
        rectRefreshEnabled = 0;
    }

    @Override
    public int mipsGetMaxFaceTrackCnt() {
        return maxFaceTrackCnt;
    }

    /**
     * 设置VIP人脸得分阈值
     */
    @Override
    public void mipsSetFaceScoreThreholdVIP(float vipFaceScore) {
        vipScoreThreshold = vipFaceScore;
    }

    @Override
    public float mipsGetFaceScoreThreholdVIP() {
        return vipScoreThreshold;
    }

    @Override
    public float mipsGetVIPYawAngle() {
        return vipYawThreshold;
    }

    public float mipsGetVIPYawAngleThrehold() {
        return vipYawThreshold;
    }

    @Override
    public float mipsGetVIPPitchAngle() {
        return vipPitchThreshold;
    }

    public float mipsGetVIPPitchAngleThrehold() {
        return vipPitchThreshold;
    }

    @Override
    public float mipsGetVIPRollAngle() {
        return vipRollThreshold;
    }

    public float mipsGetVIPRollAngleThrehold() {
        return vipRollThreshold;
    }

    @Override
    public void mipsSetVIPYawAngle(float vipYawThreshold) {
        this.vipYawThreshold = vipYawThreshold;
        this.minVipYawThreshold = -vipYawThreshold;
    }

    public void mipsSetVIPYawAngleThrehold(float vipYawThreshold) {
        this.vipYawThreshold = vipYawThreshold;
        this.minVipYawThreshold = -vipYawThreshold;
    }

    @Override
    public void mipsSetVIPPitchAngle(float vipPitchThreshold) {
        this.vipPitchThreshold = vipPitchThreshold;
        this.minVipPitchThreshold = -vipPitchThreshold;
    }

    public void mipsSetVIPPitchAngleThrehold(float vipPitchThreshold) {
        this.vipPitchThreshold = vipPitchThreshold;
        this.minVipPitchThreshold = -vipPitchThreshold;
    }

    @Override
    public void mipsSetVIPRollAngle(float vipRollThreshold) {
        this.vipRollThreshold = vipRollThreshold;
        this.minVipRollThreshold = -vipRollThreshold;
    }

    public void mipsSetVIPRollAngleThrehold(float vipRollThreshold) {
        this.vipRollThreshold = vipRollThreshold;
        this.minVipRollThreshold = -vipRollThreshold;
    }

    @Override
    public float mipsGetFaceMoveRitio_THRESHOLD() {
        return faceMoveThreshold;
    }

    @Override
    public void mipsSetFaceMoveRitio_THRESHOLD(float threshold) {
        this.faceMoveThreshold = threshold;
    }

    @Override
    public List<mipsDetectResult> mipsDetectFaces(byte[] bitmap, int width, int height) {
        return null;
    }

    /**
     * 获取人脸得分阈值
     */
    @Override
    public float mipsGetFaceScoreThrehold() {
        return faceScoreThreshold;
    }

    @Override
    public void mipsSetFaceScoreThrehold(float score) {
        faceScoreThreshold = score;
    }

    /**
     * 设置识别获取特征的人脸最小宽度阈值.
     * @param width  输入宽度阈值
     */
    @Override
    public int mipsGetFaceWidthThrehold() {
        return faceWidthThreshold;
    }

    @Override
    public void mipsSetFaceWidthThrehold(int width) {
        faceWidthThreshold = width;
    }

    @Override
    public int mipsGetPicFaceWidthThrehold() {
        return picFaceWidthThreshold;
    }

    @Override
    public void mipsSetPicFaceWidthThrehold(int width) {
        picFaceWidthThreshold = width;
    }

    /**
     * 设置VIP识别获取特征的人脸最小宽度阈值.
     * @param width  输入宽度阈值
     */
    @Override
    public void mipsSetVIPDetectFaceWidthThrehold(int width) {
        vipFaceWidthThreshold = width;
    }

    @Override
    public int mipsGetVIPDetectFaceWidthThrehold() {
        return vipFaceWidthThreshold;
    }

    @Override
    public float mipsGetVerifyScoreThrehold() {
        return verifyScoreThreshold;
    }

    @Override
    public void mipsSetVerifyScoreThrehold(float threhold) {
        verifyScoreThreshold = threhold;
    }

    /**
     * Returns null when the detector or input is missing or no face is found; otherwise a list,
     * possibly empty, with one entry for each face that passes score, width and pose limits and
     * yields attributes. Entries get -1 as tracker id because they are not tracked.
     */
    @Override
    public List<mipsFaceInfoTrack> mipsImageAttribute(byte[] bitmap, int w, int h) {
        List<mipsFaceInfoTrack> list = new ArrayList<mipsFaceInfoTrack>();
        if(detector == null) {
            Log.i(TAG, "detector is null");
            return null;
        }

        if(bitmap == null) {
            Log.i(TAG, "sourceBitmapFace == null " + scanCounter);
            return null;
        }

        detectLock.lock();
        FaceInfo2[] faces = null;
        try {
            faces = detector.detectBytes(bitmap, 3, w, h, w, trackOrientation);
        } catch (FaceException ex) {
            ex.printStackTrace();
            Log.d(TAG, "mipsImageAttribute: detector.detect failed");
        }
        detectLock.unlock();
        if(faces == null) {
            Log.i(TAG, "faces == null " + scanCounter);
            return null;
        }

        if(faces.length <= 0){
            Log.i(TAG, "faces.length <= 0 " + scanCounter);
            return null;
        }

        //process all faces
        for (int i = 0; i < faces.length; i++) {
            if(faces[i].getScore() < verifyScoreThreshold) continue;
            if(((faces[i].getRect().right-faces[i].getRect().left) < faceWidthThreshold)) continue;
            if((faces[i].getRoll()) > rollThreshold || (faces[i].getRoll()) < minRollThreshold) continue;
            if((faces[i].getYaw()) > yawThreshold || (faces[i].getYaw()) < minYawThreshold) continue;
            if((faces[i].getPitch()) > pitchThreshold || (faces[i].getPitch()) < minPitchThreshold) continue;


            attrLock.lock();
            // attrResult is a shared field, reset before each analysis so a failed one adds no
            // entry.
            attrResult = null;
            try {
                attrResult = attributeModel.analyzeBytes(bitmap, 3, w, h, w, faces[i]);
            } catch (FaceException ex) {
                ex.printStackTrace();
            }
            attrLock.unlock();
            if(attrResult != null) {
                mipsFaceInfoTrack track = new mipsFaceInfoTrack(-1, -1, 0);
                fillTrackFromAttr(track, attrResult, new Rect(faces[i].getRect().left, faces[i].getRect().top, faces[i].getRect().right, faces[i].getRect().bottom));
                list.add(track);
            }
        }
        return list;
    }

    /**
     * Bitmap form of mipsImageAttribute with the same filters and return rules, using detect and
     * analyze on the bitmap.
     */
    @Override
    public List<mipsFaceInfoTrack> mipsImageAttribute(Bitmap bitmap) {
        List<mipsFaceInfoTrack> list = new ArrayList<mipsFaceInfoTrack>();
        if(detector == null) {
            Log.i(TAG, "detector is null");
            return null;
        }

        if(bitmap == null) {
            Log.i(TAG, "sourceBitmapFace == null " + scanCounter);
            return null;
        }

        detectLock.lock();
        FaceInfo2[] faces = null;
        try {
            faces = detector.detect(bitmap, 1);
        } catch (FaceException ex) {
            ex.printStackTrace();
            Log.d(TAG, "mipsImageAttribute: detector.detect failed");
        }
        detectLock.unlock();
        if(faces == null) {
            Log.i(TAG, "faces == null " + scanCounter);
            return null;
        }

        if(faces.length <= 0){
            Log.i(TAG, "faces.length <= 0 " + scanCounter);
            return null;
        }

        //process all faces
        for (int i = 0; i < faces.length; i++) {
            if(faces[i].getScore() < verifyScoreThreshold) continue;
            if(((faces[i].getRect().right-faces[i].getRect().left) < faceWidthThreshold)) continue;
            if((faces[i].getRoll()) > rollThreshold || (faces[i].getRoll()) < minRollThreshold) continue;
            if((faces[i].getYaw()) > yawThreshold || (faces[i].getYaw()) < minYawThreshold) continue;
            if((faces[i].getPitch()) > pitchThreshold || (faces[i].getPitch()) < minPitchThreshold) continue;


            attrLock.lock();
            try {
                attrResult = attributeModel.analyze(bitmap, faces[i]);
            } catch (FaceException ex) {
                ex.printStackTrace();
            }
            attrLock.unlock();
            if(attrResult != null) {
                mipsFaceInfoTrack track = new mipsFaceInfoTrack(-1, -1, 0);
                fillTrackFromAttr(track, attrResult, new Rect(faces[i].getRect().left, faces[i].getRect().top, faces[i].getRect().right, faces[i].getRect().bottom));
                list.add(track);
            }
        }
        return list;
    }

    /**
     * 每帧数据检测入口，
     *
     * @param frameBuffer 当前帧图像数据
     * @param width       当前帧图像的宽度
     * @param height      当前帧图像的高度
     * @return 1：人脸信息有变化; 0: 无变化; -1: 未检测
     */
    @Override
    public int mipsDetectOneFrame(byte[] frameBuffer, int width, int height, int orientation) {
        // Returns -1 without tracking after killTread, when any unsupported mode flag is set, or
        // for a null frame.
        if(killed) return -1;
        if(idFeatureFlag !=0||livenessFlag!=0||mirrorFlag!=0||keyPointFlag!=0||refreshRectFlag!=0) return -1;
        if(frameBuffer == null) return -1;
        FaceInfo2[] mSTFaceInfo={};
        Long  varL = System.currentTimeMillis();
        // After a live face left the verify area, one blank frame is tracked instead of the real
        // one; the buffer is reallocated at 2 * width * height only when too small, e.g. 614400
        // bytes for 640 x 480.
        if(trackRequestFlag ==1){
            // feed an empty frame so the tracker drops its current faces
            if(trackBuffer == null || bufferW*bufferH <width*height) {
                trackBuffer = new byte[2 * width*height];
                bufferW = width;
                bufferH = height;
                int len = trackBuffer.length;
                for(int i=0;i<len;i++) {
                    trackBuffer[i] = 0;
                }
            }
            trackLock.lock();
            try {
                mSTFaceInfo = tracker.track(trackBuffer, 3, width, height, width, trackOrientation);
            } catch (FaceException ex) {
                ex.printStackTrace();
            }
            trackLock.unlock();
            // Cleared after a single blank frame.
            trackRequestFlag = 0;
        }
        else {
            trackLock.lock();
            try {
               mSTFaceInfo = tracker.track(frameBuffer, 3, width, height, width, trackOrientation);
            } catch (FaceException ex) {
                ex.printStackTrace();
                Log.d(TAG, "mipsDetectOneFrame: tracker.track");
            }
            trackLock.unlock();
        }
        // disableArray runs over every slot before the faces are walked; kept faces set flgInUse
        // to 1, and removeUnusedTracks frees slots left at 0.
        mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
        faceChanged = 0;
        faceCount = 0;
        frameWidth = width;
        frameHeight = height;
        if(mSTFaceInfo != null){
            if(mSTFaceInfo.length > 0) {
                detectedCount = mSTFaceInfo.length;
                for(int i=0;i<detectedCount;i++) {
                    int index = findTrackIndex(mSTFaceInfo[i].getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                    if(index >= 0){
                        FaceRect rect = mSTFaceInfo[i].getRect();
                        int rc = checkLivenessInArea(index,new Rect(rect.left, rect.top, rect.right, rect.bottom));
                        // Schedules the blank-frame reset for the next call.
                        if(rc >= 0) trackRequestFlag = 1;
                        // Known faces are rechecked only for score; a low score leaves the slot
                        // unmarked, so it is freed at the end of the frame.
                        if(mSTFaceInfo[i].getScore() < faceScoreThreshold) continue;
                        faceTracks[index].flgInUse = 1;
                        if(rectRefreshEnabled == 1) faceChanged = 1;
                        // A known face skips re-queueing only when both its VIP work and its
                        // attribute work count as done. VIP work is done when verification is on,
                        // the face is flagged as VIP and refresh is off; when verification is off;
                        // or when refresh is on and FaceIdxDB is 0 or above. Attribute work is done
                        // when attributes are on, already set and refresh is off, or when
                        // attributes are off. In that case only the rectangle is updated and the
                        // face is counted. Otherwise the loop falls through to the shared
                        // update-and-queue steps below.
                        if((getVipFlag(index) == 1 && vipVerifyEnabled == 1 && vipRefreshEnabled == 0) || vipVerifyEnabled == 0 || (vipRefreshEnabled == 1 && getFaceIdx(index) >= 0 && vipVerifyEnabled == 1)) {
                            if((getAttrFlag(index) == 1 && attrRefreshEnabled == 0 && attrEnabled ==1) || attrEnabled == 0){
                                updateFaceRect(index,mSTFaceInfo[i]);
                                faceCount ++;
                                continue;
                            }
                        }
                    }
                    else {
                        // New faces must pass score, width and pose limits before getting a slot;
                        // e.g. yaw 35 with yawThreshold 30 is skipped and tried again on later
                        // frames.
                        if(mSTFaceInfo[i].getScore() < faceScoreThreshold) continue;
                        if((mSTFaceInfo[i].getRect().right - mSTFaceInfo[i].getRect().left) < faceWidthThreshold) continue;
                        if((mSTFaceInfo[i].getRoll() + angleOffset) > rollThreshold || (mSTFaceInfo[i].getRoll() + angleOffset) < minRollThreshold) continue;
                        if((mSTFaceInfo[i].getYaw()) > yawThreshold || (mSTFaceInfo[i].getYaw()) < minYawThreshold) continue;
                        if ((mSTFaceInfo[i].getPitch()) > pitchThreshold || (mSTFaceInfo[i].getPitch()) < minPitchThreshold)
                            continue;

                        int addrIdx = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                        // A negative index means every slot is taken, and the face is ignored for
                        // this frame.
                        if(addrIdx < 0) {
                            continue;
                        }
                        else {
                            index = addrIdx;
                            createTrack(index, mSTFaceInfo[i].getId());
                        }
                    }
                    // Shared tail for new faces and known faces still needing work: update the
                    // rectangle, then queue for the worker.
                    updateFaceRect(index, mSTFaceInfo[i]);
                    synchronized (pendingFaceList) {
                    // Faces are queued only while the worker is idle; the frame is copied only
                    // when the queue is empty, so faces queued together are analysed against that
                    // one copy, and frameBuffer must be no longer than 2 * width * height.
                    if(saveFlag == 0) {
                        // Reallocation happens whenever the frame area changes, e.g. 1843200 bytes
                        // for 1280 x 720.
                        if (bigFrameBuffer == null || bufferWidth*bufferHeight!=width*height) {
                            bigFrameBuffer = new byte[2*width*height];
                            bufferWidth = width;
                            bufferHeight = height;
                        }
                        if(pendingFaceList.size()==0)System.arraycopy(frameBuffer,0,bigFrameBuffer,0,frameBuffer.length);
                        // A new FaceInfo2 is built from the tracker's values, so the queue holds
                        // its own copy.
                        pendingFaceList.add(new FaceInfo2(mSTFaceInfo[i].getRect(), mSTFaceInfo[i].getPoints(),mSTFaceInfo[i].getScore(),mSTFaceInfo[i].getYaw(),mSTFaceInfo[i].getPitch(),mSTFaceInfo[i].getRoll(),mSTFaceInfo[i].getEyeDistance(),mSTFaceInfo[i].getId()));
                    }
                    }
                    faceCount ++;
                    faceChanged = 1;
                    // Time since frame start or since the previous queued face.
                    faceTracks[index].detectTimeDebug = System.currentTimeMillis()-varL;
                    varL = System.currentTimeMillis();

                }
            }
        }
        removeUnusedTracks();
        // A change in face count, or any attribute or VIP update consumed by checkFaceChanged,
        // also reports a change.
        if(lastFaceCount !=faceCount || (checkFaceChanged() == 1)) faceChanged = 1;
        // The worker is woken only when idle and work is queued; otherwise faces wait for its next
        // pass.
        if(saveFlag == 0 && pendingFaceList.size()>0){
            synchronized (feedThread){
                feedThread.notify();
            }
        }
        lastFaceCount = faceCount;
        // Returns 1 when anything changed, else 0.
        return faceChanged;
    }

    @Override
    public int mipsDetectOneFrame(byte[] rgbData, int rgbWidth, int rgbHeight, byte[] IRData, int IRWidth, int IRHeight, int orientation) {
        return 0;
    }

    @Override
    public int mipsDetectOneFrame(byte[] rgbData, int rgbWidth, int rgbHeight, byte[] irData, int irWidth, int irHeight) {
        return 0;
    }

    @Override
    public int mipsDetectOneFrame(byte[] frameBuffer, int width, int height) {
        return 0;
    }

    @Override
    public void mipsSetLivenessMode(int mode) {
    }

    @Override
    public int mipsGetLivenessMode() {
        return 0;
    }

    @Override
    public void mipsSetLivenessType(int type) {
    }

    @Override
    public int mipsGetLivenessType() {
        return 0;
    }

    @Override
    public void mipsSetLivenessFaceWidthThrehold(int value) {
    }

    @Override
    public int mipsGetLivenessFaceWidthThrehold() {
        return 0;
    }

    @Override
    public void mipsSetLivenessScoreThrehold(float value) {
    }

    @Override
    public float mipsGetLivenessScoreThrehold() {
        return 0;
    }

    @Override
    public void mipsSetLivenessScoreThreholdBinocular(float value) {
    }

    @Override
    public float mipsGetLivenessScoreThreholdBinocular() {
        return 0;
    }

    @Override
    public void mipsSetMaxLivenessDetectCnt(int value) {
    }

    @Override
    public int mipsGetLivenessDetectCnt() {
        return 0;
    }

    @Override
    public void mipsSetMaxVipVerifyCntThrehold(int value) {
    }

    @Override
    public int mipsGetVipVerifyCntThrehold() {
        return 0;
    }

    @Override
    public int mipsEnableFaceLiveness() {
        return 0;
    }

    @Override
    public void mipsDisableFaceLiveness() {
    }

    @Override
    public int mipsGetFaceLivenessState() {
        return 0;
    }

    @Override
    public void mipsEnableMirrorFrame() {
    }

    @Override
    public void mipsSetMirrorFrameNum(int MirrorFrameNum) {
    }

    @Override
    public int mipsGetMirrorFrameNum() {
        return 0;
    }

    @Override
    public void mipsDisableMirrorFrame() {
    }

    @Override
    public void mipsEnableIDFeature() {
    }

    @Override
    public void mipsDisableIDFeature() {
    }

    @Override
    public int mipsGetIDFeatureState() {
        return 0;
    }

    /**
     * 使用ID照抠脸功能
     *
     */

    @Override
    public void mipsEnableIDFeatureCropFace() {
        idCropEnabled = 1;
    }

    /**
     * 禁止使用ID照抠脸功能
     *
     */

    @Override
    public void mipsDisableIDFeatureCropFace() {
        idCropEnabled = 0;
    }

    /**
     * 获取IDProCropFace功能使能状态
     *
     */

    @Override
    public int mipsGetIDFeatureCropFaceState() {
        return idCropEnabled;
    }

    /**
     * 获取IDFeature功能抠脸边框宽度
     *
     */

    @Override
    public int mipsGetIDProCropFaceBorderwidth() {
        return idCropBorder;
    }

    /**
     * 设置IDProCropFace功能抠脸边框宽度
     *
     */

    @Override
    public void mipsSetIDProCropFaceBorderwidth(int width) {
        idCropBorder = width;
    }

    @Override
    public void mipsEnableUpdataKeyPoint(){
        keyPointEnabled = 1;
    }
    @Override
    public void mipsDisableUpdataKeyPoint(){
        keyPointEnabled = 0;
    }

    /**
     * 更新设置人脸VIP比对结果
     */
    @Override
    public void mipsDisableRefreshFaceVIP() {
        vipRefreshEnabled = 0;
    }
    @Override
    public void mipsEnableRefreshFaceVIP() {
        vipRefreshEnabled = 1;
    }
    @Override
    public int mipsGetRefreshFaceVIPState() {
        return vipRefreshEnabled;
    }

    @Override
    public void mipsEnableRefreshFaceLiveness() {
    }
    @Override
    public void mipsDisableRefreshFaceLiveness() {
    }
    @Override
    public int mipsGetRefreshFaceLivenessState() {
        return 0;
    }

    /*获取算法信息
     */
    @Override
    public String mipsGetAlgorithmInfo() {
        String alorithmName = "SenseTime Basic V1";
        return alorithmName;
    }

    @Override
    public void mipsSetTrackPeriod(int Period) {
    }

    @Override
    public void mipsResetTracker(int mDetectorMode, int mDetectInterval, int mMinFaceSize, int mRemoveOldState, int mOneShotReActive) {
    }

    @Override
    public void mipsSetTrackLandscape() {
        trackOrientation = 1;
    }

    @Override
    public void mipsSetTrackReverseLandscape() {
        trackOrientation = 4;
    }

    @Override
    public void mipsSetTrackPortrait() {
        trackOrientation = 2;
    }

    @Override
    public void mipsSetTrackReversePortrait() {
        trackOrientation = 8;
    }

    @Override
    public void mipsSetTrackConfig(int config) {
        trackConfig = config;
    }

    @Override
    public void mipsSetTrackConfig21() {
        // Stores a preset that takes effect at the next mipsInit.
        trackConfig = 1114368;
    }

    @Override
    public void mipsSetTrackConfig106() {
        trackConfig = 1114624;
    }

    @Override
    public void mipsSetDetectorConfig(int config) {
        detectorConfig = config;
    }

    @Override
    public void mipsSetDetectorConfig21() {
        // Stores a preset that takes effect at the next mipsInit.
        detectorConfig = 4352;
    }

    @Override
    public void mipsSetDetectorConfig106() {
        detectorConfig = 4608;
    }

    /**
     *  设置人脸移动判别时间
     */
    @Override
    public void mipsSetFaceMoveDetectTimer(int detectTimer) {
        // The motionless flag is set once moveDetectCnt exceeds this value on consecutive still
        // updates.
        moveDetectTimer = detectTimer;
    }

    /**
     *  设置人脸移动判别模式(0: 按人脸尺寸比例, 其他: 按像素)
     */
    @Override
    public void mipsSetFaceMoveDetectRatioMode(int mode) {
        // 0 compares the shift as a fraction of face size; any other value compares pixels.
        moveRatioMode = mode;
    }


    /**
     *  打开人脸移动判别。
     */
    @Override
    public void mipsEnableFaceMoveDetect() {
        moveDetectEnabled = 1;
    }

    /**
     *  获取人脸移动判别时间
     */
    @Override
    public int mipsGetFaceMoveDetectTimer() {
        return moveDetectTimer;
    }

    @Override
    public int mipsGetFaceMoveDetectRatioMode() {
        return moveRatioMode;
    }

    /**
     *  获取人脸移动判别开关状态
     */
    @Override
    public int mipsGetFaceMoveDetectState() {
        return moveDetectEnabled;
    }

    /**
     *  关闭人脸移动判别。
     */
    @Override
    public void mipsDisableFaceMoveDetect() {
        moveDetectEnabled = 0;
    }

    /**
     * killTread wakes the worker before the wait. Each model is closed only if present and then
     * set to null, so later calls see missing models; clearFeatureList needs the list created by
     * initFaceDB.
     */
    @Override
    public void mipsUninit() {
        killTread();
        try {
            // Waits for exitLatch when the worker was started, so the models are released only
            // after the worker has left its loop.
            if(feedThread != null) exitLatch.await();
        } catch (InterruptedException ex) {
            Log.d(TAG, "mipsUninit: latch.await()");
        }
        if(tracker != null) tracker.close();
        if(attributeModel != null) attributeModel.close();
        if(detector != null) detector.close();
        if(verifier != null) verifier.close();
        if(featureHolder != null) featureHolder.release();
        tracker = null;
        attributeModel = null;
        detector = null;
        verifier = null;
        featureHolder = null;
        clearFeatureList();
    }

    /**
     * 在多张图片中选出最适合作为VIP的图片
     *
     * @param imagePaths 图片路径
     * @param count      需检查的图片数量
     * @return 最佳图片的序号, -1: 无合适图片
     */
    @Override
    public int verifyVipImage(String[] imagePaths, int count) {
        // Returns the index of the best enrolment photo, or -1; count is clamped to the array
        // length, and null paths and unreadable images are skipped.
        if(imagePaths == null) {
            Log.i(TAG, "imagePath is null");
            return -1;
        }
        if(detector == null) {
            Log.i(TAG, "detector is null");
            return -1;
        }
        if(imagePaths.length < count) count = imagePaths.length;
        FaceInfo2[] faces = null;
        int bestIdx = -1;
        float bestScore = 1e-06f;
        for (int i = 0; i < count; i++) {
            Log.i(TAG, String.valueOf(imagePaths[i]));
            if(imagePaths[i] == null) {
                Log.i(TAG, "imagePath[" + i + "]=null");
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(imagePaths[i]);
            if(bitmap == null) {
                Log.i(TAG, "sourceBitmapFace == null " + i);
                continue;
            }
            detectLock.lock();
            faces = null;
            try {
                faces = detector.detect(bitmap, 1);
            } catch (FaceException ex) {
                ex.printStackTrace();
                Log.d(TAG, "verifyVipImage: detector.detect failed");
            }
            detectLock.unlock();
            if(faces == null) {
                Log.i(TAG, "faces == null " + i);
                continue;
            }
            if(faces.length <= 0) {
                Log.i(TAG, "faces.length <= 0 " + i);
                continue;
            }
            int passCnt = 0;
            int faceIdx = -1;
            float score = 0.001f;
            // Counts faces at or above verifyScoreThreshold and remembers the last one.
            for (int n = 0; n < faces.length; n++) {
                Log.i(TAG, "faces.mScore " + faces[n].getScore());
                if(faces[n].getScore() >= verifyScoreThreshold) {
                    score = faces[n].getScore();
                    passCnt++;
                    faceIdx = n;
                }
            }
            // only images with exactly one qualifying face are candidates
            if(passCnt == 1 && faceIdx >= 0) {
                // That face must fit the VIP pose window, be at least picFaceWidthThreshold wide
                // and score strictly above the best so far, so the first of equal scores wins:
                // scores 0.95, 0.98 and 0.98 pick index 1. bestScore starts at 1e-06, so any
                // higher score can win.
                if(!(faces[faceIdx].getRoll() > vipRollThreshold) && !(faces[faceIdx].getRoll() < minVipRollThreshold)
                        && !(faces[faceIdx].getYaw() > vipYawThreshold) && !(faces[faceIdx].getYaw() < minVipYawThreshold)
                        && !(faces[faceIdx].getPitch() > vipPitchThreshold) && !(faces[faceIdx].getPitch() < minVipPitchThreshold)
                        && faces[faceIdx].getRect().right - faces[faceIdx].getRect().left >= picFaceWidthThreshold && bestScore < score) {
                    bestIdx = i;
                    bestScore = score;
                }
                continue;
            }
            Log.i(TAG, "faceVerifyPassCnt: " + passCnt);
        }
        return bestIdx;
    }

    @Override
    public mipsFaceVerifyInfo verifyVipImage(Bitmap bitmap) {
        return null;
    }

}
