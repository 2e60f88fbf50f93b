/*
 * Tracks faces in NV21 camera frames and runs attribute extraction and face-database matching for
 * them on top of the face API library. A caller feeds frames to mipsDetectOneFrame, which keeps
 * one slot per tracked face in faceTracks and queues faces that still need work into
 * detectedFaces, together with a copy of the frame in frameBuffer. A worker thread started by
 * mipsInit drains that queue and writes attribute and match results back into the same slots under
 * trackLock; the next frame reports those changes. A static mipsFaceSdkCheck must set licenseValid
 * before mipsInit can succeed. Still-image calls use the detector under dbLock, and every
 * faceVerifier call holds detectLock.
 */
package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.sensetime.mid.faceapi.types.AttributeResult;
import com.sensetime.mid.faceapi.types.b_2;
import com.sensetime.mid.faceapi.types.Orientation;
import com.sensetime.mid.faceapi.types.ImageFormat;
import com.sensetime.mid.faceapi.LicenseManager;
import com.sensetime.mid.faceapi.f;
import com.sensetime.mid.faceapi.g;
import com.brivilin.deviceauth.Auth;
import com.brivilin.mipsfacesdk.mipsDetectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class mipsVideoFaceTrackV2 extends mipsVideoFaceTrackBase {
    private static String licenseDirName = "mipsLic";
    /**
     * Copied to external storage by mipsInit once one of its device authorization checks passes.
     */
    private static String aiLicFileName = "mipsAi.lic";
    /**
     * Read from the app's files directory, after FileUtil.copyModelFile, by both initLicense and
     * readSignedCode.
     */
    private static String licenseFileName = "license.lic";
    private static String attributeModelFileName = "attribute.model";
    private static String verifyModelFileName = "verify.model";
    /**
     * Static, so one successful check in initLicense or readSignedCode covers every instance;
     * mipsInit returns -1 while it is false.
     */
    private static boolean licenseValid = false;
    private static int libVersion = 2; //2 if /system/lib/libjni_mid_cvface_api.so exists, else 1
    private static final String TAG = mipsVideoFaceTrackV2.class.getSimpleName();
    public static int fps = 0;
    /**
     * Created in mipsInit; frame tracking and later limit changes call it while holding
     * trackerLock.
     */
    private f faceTracker = null;
    /**
     * Orientation passed to every NV21 tracker and detector call. rollOffset is added to the roll
     * reading before it is compared with the roll bounds, so in portrait (LEFT, -90) a reading of
     * 85 is checked as -5.
     */
    private Orientation trackOrientation = Orientation.UP;
    int rollOffset = 0;

    int maxBitmapCount = 10000;

    //face attributes extract
    com.sensetime.mid.faceapi.a_2 attrExtractor;
    private Bitmap pendingBitmap;
    private Bitmap cachedBitmap;
    Thread detectThread;
    private boolean paused;
    private Object pauseLock;
    private int skipDetect;
    private int holdDetect;
    private int blockDetect;
    private int pauseDetect;
    private int stopDetect;
    private Thread workerThread;
    private Thread spareThread;
    private int reservedFlag;
    boolean stopRequested = false;

    private byte[] scratchBuffer = null;
    private boolean spareFlag = false;
    private com.sensetime.mid.faceapi.b_2 faceDetector = null;
    /**
     * Copy of the frame whose faces are in detectedFaces. It holds width*height*2 bytes and is
     * reallocated only when a frame has more pixels than the current size, so it can be larger
     * than the frame it holds.
     */
    byte[] frameBuffer = null;
    /**
     * Shared by mipsDetectOneFrame, which adds faces, and the worker, which consumes them. No lock
     * guards it: the producer adds only while detectingInProgress is 0, and the worker clears the
     * list before setting that flag back to 0.
     */
    List<b_2> detectedFaces = new ArrayList<b_2>();
    /**
     * 1 while the worker owns frameBuffer and detectedFaces, 0 while mipsDetectOneFrame may refill
     * them. It is volatile so the producer's unsynchronized check sees the worker's reset.
     */
    volatile int detectingInProgress = 0;
    private byte[] spareBuffer = null;
    private int spareCount = 0;
    private int spareIndex = 0;
    private int spareState = 0;
    byte[] featureBuffer;
    int bufferWidth = 0;
    int bufferHeight = 0;
    g faceVerifier = null;
    private int dbFaceCount = 0;
    private int faceCount = 0;
    private int detectedCount = 0;
    private int spareTotal = 0;
    private int lastFaceCount = 0;
    private String dbPath;                     //存储人脸数据库地址
    int vipVerifyEnabled = 0;                    //vip人脸识别状态
    int faceAttrEnabled = 1;                      //人脸年龄性别特征状态
    private int keyPointEnabled = 0;
    /**
     * Minimum match score; it is compared with >= in both mipsVerifyID forms, mipsVerifyInFaceDB
     * and the worker's database search.
     */
    float similarityThreshold = 0.7f;
    int detectResult;
    int spareResult;
    /**
     * detectLock wraps each faceVerifier call and the database add, delete and search calls.
     * dbLock wraps faceDetector calls, trackerLock wraps faceTracker frame calls, and attrLock
     * wraps attrExtractor calls.
     */
    Lock detectLock = new ReentrantLock();
    private Lock dbLock = new ReentrantLock();
    private Lock trackerLock = new ReentrantLock();
    Lock attrLock = new ReentrantLock();
    /**
     * Guards the faceTracks slots. Lookups take the read lock; slot creation, rect and result
     * updates, and removal take the write lock.
     */
    private ReadWriteLock trackLock = new ReentrantReadWriteLock();

    //参数相关
    int refreshRectEnabled = 0;
    /**
     * refreshRectEnabled makes any kept track count as a change in mipsDetectOneFrame's result.
     * refreshAttrEnabled makes the worker extract attributes again on every pass.
     * refreshVipEnabled makes it retry matching while a slot has no database index.
     */
    int refreshAttrEnabled = 0;
    int refreshVipEnabled = 0;
    /**
     * A field rather than a local: mipsDetectOneFrame uses it as its face loop counter, and
     * mipsImageAttribute only logs its current value.
     */
    int faceIndex;
    /**
     * Last attribute result produced by the worker; it is overwritten for each queued face.
     */
    AttributeResult attrResult;
    byte[] spareMatchBuffer = null;
    int matchCounter = 0;
    /**
     * Set on every tracked frame. The worker reads these values as the size and row stride of
     * frameBuffer.
     */
    int frameWidth;
    int frameHeight;
    /**
     * Pose bounds for new tracks and for still-image checks. Each setter sets the max to its
     * argument and the min to the negation, so mipsSetYawAngle(20) gives -20 to 20.
     */
    private float yawMax = 30.0f;
    private float yawMin = -30.0f;
    private float pitchMax = 25.0f;
    private float pitchMin = -25.0f;
    private float rollMax = 30.0f;
    private float rollMin = -30.0f;
    /**
     * The 9.9 here is replaced by defaultScoreThreshold (0.99) in mipsInit, so a value set before
     * init does not survive.
     */
    private float scoreThreshold = 9.9f;
    private float spareScoreThreshold = 9.9f;
    private float defaultScoreThreshold = 0.99f;

    /**
     * Narrower pose bounds. The worker uses them before matching, with strict comparisons and roll
     * shifted by rollOffset. verifyVipImage uses them inclusively and without the offset.
     */
    float verifyYawMax = 25.0f;
    float verifyYawMin = -25.0f;
    float verifyPitchMax = 20.0f;
    float verifyPitchMin = -20.0f;
    float verifyRollMax = 20.0f;
    float verifyRollMin = -20.0f;
    /**
     * Minimum f for a tracked face before the worker tries a database match; mipsInit resets it to
     * defaultVipScoreThreshold.
     */
    float vipScoreThreshold = 9.9f;
    private float spareVipScore = 9.9f;
    private float defaultVipScoreThreshold = 0.99f;
    /**
     * Minimum f for faces from the still-image detector in feature, attribute, image-choice and
     * database-add calls.
     */
    private float verifyScoreThreshold = 0.8f;

    /**
     * Track limit passed to faceTracker.b in mipsInit and in mipsSetMaxFaceTrackCnt.
     */
    private int maxFaceTrackCnt = 4;
    private int spareWidthThreshold = 80;
    /**
     * faceWidthThreshold gates feature selection, the worker's match step, verifyVipImage and
     * addOneFaceToDB. faceWidthThresholdDetect gates new tracks and the still-image filters.
     * mipsSetFaceWidthThrehold sets both to the same value.
     */
    int faceWidthThreshold = 90;
    private int faceWidthThresholdDetect = 90;

    /**
     * One slot per tracked face, MAX_FACE_CNT_ONEfRAME long; null means the slot is free.
     * mipsGetFaceInfoDetected returns this array itself, so callers see later updates.
     */
    mipsFaceInfoTrack[] faceTracks;
    Bitmap[] faceBitmaps;

    /**
     * Default single-device license path, replaced by mipsInit's lic argument when that argument
     * is not null. listLicPath and listPath are the fallbacks, tried in that order.
     */
    private String licPath = "/sdcard/mipsLic/mipsAi.lic";
    private String listLicPath = "/system/smdt/mipslist1.lic";
    private String listPath = "/system/smdt/mipslist";

    private List<b_2> spareFaces = new ArrayList<b_2>();

    private int[] productIds = {25771};
    private int[] vendorIds = {3141};
    /**
     * Set to 1 by checkUsbVip. It adds 2 to each stored age and makes the worker pause 200 ms for
     * each queued face.
     */
    int vipDeviceDetected = 0;
    /**
     * Set by checkSecondaryUsb; when it is 1, mipsVerifyID skips FileUtil.getValidState.
     */
    private int secondaryDeviceDetected = 0;
    private int vipFastMode = 1;
    static boolean sdkInitialized = false;


    /**
     * Reads the license text from the files directory. Only while licenseValid is false does it
     * pass that text and signedCode to LicenseManager.initLicense. It returns 0 on success or when
     * the license is already valid, and -1 when the file is missing, empty or rejected. Once
     * valid, later calls still copy and read the file but skip the check.
     */
    private static int initLicense(Context context, String signedCode) {

        FileUtil.copyModelFile(context);
        String licenseContent = FileUtil.readFileFromSDCard2(context.getFilesDir().getAbsolutePath()
                + "/" + licenseFileName);
        // A null read fails without logging; an empty text is logged before failing.
        if(licenseContent == null)
            return -1;
        if (TextUtils.isEmpty(licenseContent)) {
            Log.i(TAG, "license file is empty!");
            return -1;
        }

        if (!licenseValid) {
            Log.i(TAG, "signedCode cache:" + !TextUtils.isEmpty(signedCode));
            int initCode = LicenseManager.initLicense(licenseContent, signedCode);
            Log.i(TAG, "init result:" + initCode);
            if (initCode != 0) {
                licenseValid = false;
                Log.i(TAG, "license check failed! resultCode: " + initCode);
                return -1;
            } else {
                licenseValid = true;
                Log.i(TAG, "init license success");
            }
        }
        return 0;
    }

    /**
     * Returns 0 when LicenseManager.initLicenseWithoutSecondary accepts the text, otherwise -1
     * with the code logged. It leaves licenseValid unchanged.
     */
    private int mipsLicenseVerify(String license) {
        int verifyCode = LicenseManager.initLicenseWithoutSecondary(license);
        if (verifyCode != 0) {
            Log.i(TAG, "mipsLicenseVerify: failed: " + verifyCode);
            return -1;
        }
        Log.i(TAG, "mipsLicenseVerify:success");
        return 0;
    }


    //返回值大于等于0：找到了，返回值即对应frameTrack索引；
    //返回值等于-1：没找到
    private int findTrackIndex(int trackID, final int maxCnt) {
        int trackIdx = -1;
        int i;
        trackLock.readLock().lock();
        if (maxCnt > 0) {
            for (i = 0; i < maxCnt; i++) {
                if ((faceTracks[i] != null) && (trackID == faceTracks[i].FaceTRrackID)) {
                    trackIdx = i;
                    trackLock.readLock().unlock();
                    return trackIdx;
                }
            }
        }
        trackLock.readLock().unlock();

        return trackIdx;
    }

    /**
     * Scores two features through faceVerifier.a under detectLock. A null input yields 0.0001f,
     * which fails every >= similarityThreshold test at the default 0.7.
     */
    private float compareFeature(byte[] feature1, byte[] feature2) {
        if (feature1 == null || feature2 == null)
            return 0.0001f;
        else {
            detectLock.lock();
            float score = faceVerifier.a(feature1, feature2);
            detectLock.unlock();
            return score;
        }
    }

    /**
     * Returns the slot's flgSetVIP, or -1 for an index outside 0..MAX_FACE_CNT_ONEfRAME-1 or an
     * empty slot. Callers compare the result with 0 or 1, so -1 matches neither.
     */
    private int getVipFlag(int trackIdx) {
        trackLock.readLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) || (faceTracks[trackIdx] == null)) {
            trackLock.readLock().unlock();
            return -1;
        }
        int vipFlag = faceTracks[trackIdx].flgSetVIP;
        trackLock.readLock().unlock();

        return vipFlag;
    }

    /**
     * Same as getVipFlag for flgSetAttr: -1 for a bad index or an empty slot.
     */
    private int getAttrFlag(int trackIdx) {
        trackLock.readLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) || (faceTracks[trackIdx] == null)) {
            trackLock.readLock().unlock();
            return -1;
        }
        int attrFlag = faceTracks[trackIdx].flgSetAttr;
        trackLock.readLock().unlock();
        return attrFlag;
    }

    /**
     * Returns -2 for an out-of-range index and -1 for an empty slot. A result of -1 therefore
     * cannot tell an empty slot from one the worker found no match for.
     */
    private int getFaceIdxDB(int trackIdx) {
        trackLock.readLock().lock();
        if ((trackIdx < 0) || (trackIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            trackLock.readLock().unlock();
            return -2;
        }
        int faceIdx = -1;
        if (faceTracks[trackIdx] != null) {
            faceIdx = faceTracks[trackIdx].FaceIdxDB;
        }
        trackLock.readLock().unlock();
        return faceIdx;
    }

    /**
     * Copies the four edges into the slot's existing faceRect instead of replacing the Rect, so a
     * caller holding that Rect sees the new position. It returns -1 for a bad index or an empty
     * slot.
     */
    private int updateFaceRect(int trackIdx, b_2 faceInfo) {
        int retVal = -1;
        trackLock.writeLock().lock();
        if ((trackIdx >= 0) && (trackIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            if (faceTracks[trackIdx] != null) {
                faceTracks[trackIdx].faceRect.top = faceInfo.a.top;
                faceTracks[trackIdx].faceRect.bottom = faceInfo.a.bottom;
                faceTracks[trackIdx].faceRect.left = faceInfo.a.left;
                faceTracks[trackIdx].faceRect.right = faceInfo.a.right;
                retVal = 0;
            } else {
                Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: null");
            }
        }
        trackLock.writeLock().unlock();
        return retVal;
    }

    /**
     * Writes the attribute scores only if the slot still carries trackID. The worker computes
     * attributes from an older frame copy, and the slot may have been freed or reused since then.
     * It sets flgSetAttr, which stops repeat extraction while refresh is off, and flgAttrChanged,
     * which checkAndClearChanged reports once.
     */
    private int updateFaceAttr(int trackIdx, int trackID, AttributeResult attrResult) {
        int retVal = -1;
        trackLock.writeLock().lock();
        if ((trackIdx >= 0) && (trackIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            if (faceTracks[trackIdx] != null) {
                if (trackID == faceTracks[trackIdx].FaceTRrackID) {
                    faceTracks[trackIdx].age = attrResult.getAge();
                    // With a listed USB device attached, each stored age is raised by 2, so 30
                    // becomes 32. updateTrackAttr does not apply this shift.
                    if (vipDeviceDetected == 1) {
                        faceTracks[trackIdx].age = faceTracks[trackIdx].age + 2;
                    }
                    faceTracks[trackIdx].isMale = attrResult.getFemaleConfidence();
                    faceTracks[trackIdx].attrActive = attrResult.getActiveness();
                    faceTracks[trackIdx].isEyeGlass = attrResult.getEyeglassScore();
                    faceTracks[trackIdx].isSunGlass = attrResult.getSunglassScore();
                    faceTracks[trackIdx].isSmile = attrResult.getSmileScore();
                    faceTracks[trackIdx].isMask = attrResult.getMaskScore();
                    faceTracks[trackIdx].race = attrResult.getRace();
                    faceTracks[trackIdx].isEyeOpen = attrResult.getEyeOpenScore();
                    faceTracks[trackIdx].isMoutnOpen = attrResult.getMouthOpenScore();
                    faceTracks[trackIdx].isBeard = attrResult.getBeardScore();
                    faceTracks[trackIdx].isAngry = attrResult.getEmotionScore0();
                    faceTracks[trackIdx].isCalm = attrResult.getEmotionScore1();
                    faceTracks[trackIdx].isConfused = attrResult.getEmotionScore2();
                    faceTracks[trackIdx].isDisgust = attrResult.getEmotionScore3();
                    faceTracks[trackIdx].isHappy = attrResult.getEmotionScore4();
                    faceTracks[trackIdx].isSad = attrResult.getEmotionScore5();
                    faceTracks[trackIdx].isScared = attrResult.getEmotionScore6();
                    faceTracks[trackIdx].isSuprised = attrResult.getEmotionScore7();
                    faceTracks[trackIdx].isSquint = attrResult.getEmotionScore8();
                    faceTracks[trackIdx].isScream = attrResult.getEmotionScore9();
                    faceTracks[trackIdx].flgSetAttr = 1;
                    faceTracks[trackIdx].flgAttrChanged = 1;
                    retVal = 0;
                } else {
                    Log.i(TAG, "face not existtrackID: " + trackID + "FaceTRrackID: " + faceTracks[trackIdx].FaceTRrackID);
                }
            } else {
                Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + trackIdx + "]: null");
            }
        }
        trackLock.writeLock().unlock();
        return retVal;
    }

    /**
     * Fills a standalone track object, not a slot, with attributes and the face rectangle, without
     * locking. It returns -1 only when face is null, and callers pass a non-null attrResult.
     */
    private int updateTrackAttr(mipsFaceInfoTrack face, AttributeResult attrResult, Rect rectFace) {
        int retVal = -1;
        if (face == null) {
            Log.i(TAG, "update_face_rect: null");
            retVal = -1;
        } else {
            face.age = attrResult.getAge();
            face.isMale = attrResult.getFemaleConfidence();
            face.attrActive = attrResult.getActiveness();
            face.isEyeGlass = attrResult.getEyeglassScore();
            face.isSunGlass = attrResult.getSunglassScore();
            face.isSmile = attrResult.getSmileScore();
            face.isMask = attrResult.getMaskScore();
            face.race = attrResult.getRace();
            face.isEyeOpen = attrResult.getEyeOpenScore();
            face.isMoutnOpen = attrResult.getMouthOpenScore();
            face.isBeard = attrResult.getBeardScore();
            face.isAngry = attrResult.getEmotionScore0();
            face.isCalm = attrResult.getEmotionScore1();
            face.isConfused = attrResult.getEmotionScore2();
            face.isDisgust = attrResult.getEmotionScore3();
            face.isHappy = attrResult.getEmotionScore4();
            face.isSad = attrResult.getEmotionScore5();
            face.isScared = attrResult.getEmotionScore6();
            face.isSuprised = attrResult.getEmotionScore7();
            face.isSquint = attrResult.getEmotionScore8();
            face.isScream = attrResult.getEmotionScore9();
            face.faceRect.top = rectFace.top;
            face.faceRect.bottom = rectFace.bottom;
            face.faceRect.left = rectFace.left;
            face.faceRect.right = rectFace.right;
            retVal = 0;
        }
        return retVal;
    }


    /**
     * Stores a match result in a slot under the write lock, again only if the slot still carries
     * trackID. flgVerifyChanged makes the next checkAndClearChanged report a change. The worker
     * always passes verifyResult 1, with faceIndexDB -1 and similarity 0 when nothing matched.
     */
    final void setFaceVerifyResult(int trackIdx, int verifyResult, int faceIndexDB, int trackID, float faceSimilarity) {
        trackLock.writeLock().lock();
        if ((trackIdx >= 0) && (trackIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            if (faceTracks[trackIdx] != null) {
                if (trackID == faceTracks[trackIdx].FaceTRrackID) {
                    faceTracks[trackIdx].flgSetVIP = verifyResult;
                    faceTracks[trackIdx].FaceIdxDB = faceIndexDB;
                    faceTracks[trackIdx].flgVerifyChanged = 1;
                    faceTracks[trackIdx].mfaceSimilarity = faceSimilarity;
                } else
                    Log.i(TAG, "[setflgSetVIP]face not existtrackID: " + trackID + "FaceTRrackID: " + faceTracks[trackIdx].FaceTRrackID);
            }
        }
        trackLock.writeLock().unlock();
    }

    /**
     * Returns 1 if any slot's attributes or match result changed since the last call, and clears
     * those flags so each change is reported once. With no slots or no changes it returns 0.
     */
    private int checkAndClearChanged() {
        int retVal = 0;
        trackLock.readLock().lock();
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++) {
            if (faceTracks[i] != null) {
                if (faceTracks[i].flgAttrChanged == 1) {
                    retVal = 1;
                    faceTracks[i].flgAttrChanged = 0;
                }
                if (faceTracks[i].flgVerifyChanged == 1) {
                    retVal = 1;
                    faceTracks[i].flgVerifyChanged = 0;
                }
            }
        }
        trackLock.readLock().unlock();
        return retVal;
    }

    /**
     * Called at the start of both mipsFaceSdkCheck overloads; the result is kept in the static
     * libVersion.
     */
    private static int detectLibVersion() {
        File fp = new File("/system/lib/libjni_mid_cvface_api.so");
        if (fp.exists() == true) {
            libVersion = 2;
        } else {
            libVersion = 1;
        }
        return libVersion;
    }

    /**
     * Passes the license text from the files directory to LicenseManager.activateLicense and
     * returns the signed code. licenseValid becomes true when the code is non-empty and false
     * otherwise. It returns null on a missing, empty or rejected license;
     * mipsFaceSdkCheck(Context) hands the code to its caller.
     */
    private static String readSignedCode(Context context) {

        FileUtil.copyModelFile(context);
        String licenseContent = FileUtil.readFileFromSDCard2(context.getFilesDir().getAbsolutePath()
                + "/" + licenseFileName);
        if (licenseContent == null)
            return null;
        if (TextUtils.isEmpty(licenseContent)) {
            Log.i(TAG, "license file is empty!");
            return null;
        }

        String signedCode = LicenseManager.activateLicense(licenseContent);
        Log.i(TAG, "signedCode:" + !TextUtils.isEmpty(signedCode));
        if (!TextUtils.isEmpty(signedCode)) {
            licenseValid = true;
            return signedCode;
        }

        Log.i(TAG, "init license failed");
        licenseValid = false;
        return null;
    }

    /**
     * All slots start null, meaning free, so the first frame can create a track for each face that
     * passes the filters, up to the array length.
     */
    private void initBuffers() {
        faceTracks = new mipsFaceInfoTrack[mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME];
        faceBitmaps = new Bitmap[maxBitmapCount];

        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++)
            faceTracks[i] = null;
    }

    /**
     * Writes the bitmap as picName.png in external storage, deleting any existing file first.
     * Write failures are only printed, not returned.
     */
    private void saveBitmap(Bitmap bm, String picName) {
        File f = new File(Environment.getExternalStorageDirectory(), picName + ".png");
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as saveBitmap for text, encoded by getBytes() with the platform default charset.
     */
    private void saveText(String mText, String picName) {
        File f = new File(Environment.getExternalStorageDirectory(), picName + ".txt");
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            byte[] bytes = mText.getBytes();
            out.write(bytes);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts the face rectangle out of a semi-planar YUV frame (a luma plane followed by interleaved
     * chroma, as in the NV21 frames used elsewhere) and passes the cut to the library's a_2.a. The
     * edges are widened to even coordinates because each chroma sample covers a 2x2 luma block. It
     * returns null for an empty rectangle, a null buffer, or a copy that would run past either
     * checked size.
     */
    private Bitmap cropFaceImage(byte[] srcBuffer, b_2 faceInfo, int srcWidth, int srcHeight) {
        int i = 0;
        Rect rectFace = faceInfo.a;

        if ((rectFace.left >= rectFace.right) || (rectFace.top >= rectFace.bottom)) {

            return null;
        }
        if (srcBuffer == null) {
            return null;
        }
        // The Rect is clamped in place, so after this call faceInfo.a itself lies inside the
        // frame.
        if (rectFace.right > srcWidth) {
            rectFace.right = srcWidth;
        }
        if (rectFace.bottom > srcHeight) {
            rectFace.bottom = srcHeight;
        }
        if (rectFace.left < 0) {
            rectFace.left = 0;
        }
        if (rectFace.top < 0) {
            rectFace.top = 0;
        }


        // Left and top round down to even values and right and bottom round up. Left 3 and right
        // 10 give 10 - 2 = 8 columns; top 5 and bottom 9 give 10 - 4 = 6 rows.
        int widthDst = ((rectFace.right + 1) / 2) * 2 - (rectFace.left / 2) * 2;//克隆图形大小
        int heightDst = ((rectFace.bottom + 1) / 2) * 2 - (rectFace.top / 2) * 2;
        byte[] dstBuffer = new byte[widthDst * heightDst * 2];

        // Start of the first luma row: the even top row times the frame width plus the even left
        // column. In the example above that is 4*srcWidth + 2.
        int addrBaseSrc = (rectFace.top / 2) * 2 * srcWidth + (rectFace.left / 2) * 2;
        int addrBaseDst = 0;
        int sizeSrc = srcWidth * srcHeight * 2;
        int sizeDst = widthDst * heightDst * 2;

        for (i = 0; i < heightDst; i++) {
            // Gives up with null, logging both offsets and the rectangle, when a row copy would
            // start or end past either buffer's checked size.
            if ((addrBaseSrc > sizeSrc) || ((addrBaseSrc + widthDst) > sizeSrc) || (addrBaseDst > sizeDst) || ((addrBaseDst + widthDst) > sizeDst)) {
                Log.e(TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc
                        + " dstWidth:" + widthDst + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right
                        + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(srcBuffer, addrBaseSrc, dstBuffer, addrBaseDst, widthDst);

            // The source cursor advances by the full frame width and the destination by the crop
            // width, so the crop is stored tightly packed.
            addrBaseSrc = addrBaseSrc + srcWidth;
            addrBaseDst = addrBaseDst + widthDst;
        }

        // chroma plane starts after the luma plane, one row per two luma rows
        addrBaseSrc = srcWidth * srcHeight + (rectFace.top / 2) * srcWidth + (rectFace.left / 2) * 2;
        // In the example, top 5 maps to chroma row 2, so the copy starts at srcWidth*srcHeight +
        // 2*srcWidth + 2 and runs heightDst/2 = 3 rows.
        for (i = 0; i < (heightDst / 2); i++) {
            if ((addrBaseSrc > sizeSrc) || ((addrBaseSrc + widthDst) > sizeSrc) || (addrBaseDst > sizeDst) || ((addrBaseDst + widthDst) > sizeDst)) {
                Log.e(TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc
                        + " dstWidth:" + widthDst + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right
                        + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(srcBuffer, addrBaseSrc, dstBuffer, addrBaseDst, widthDst);
            addrBaseSrc = addrBaseSrc + srcWidth;
            addrBaseDst = addrBaseDst + widthDst;
        }

        // The packed crop, with its even width and height, goes to the library's a_2.a; its return
        // value is passed straight back.
        Bitmap faceBitmap = com.sensetime.mid.faceapi.b.a_2.a(dstBuffer, widthDst, heightDst);

        return faceBitmap;
    }


    /**
     * Public form of cropFaceImage for a caller's Rect. It uses the same even-edge widening,
     * bounds checks and chroma copy, and it also clamps the caller's Rect in place.
     */
    @Override
    public Bitmap crop_face(byte[] srcBuffer, Rect rectFace, int srcWidth, int srcHeight) {
        int i = 0;
        if ((rectFace.left >= rectFace.right) || (rectFace.top >= rectFace.bottom)) {

            return null;
        }
        if (srcBuffer == null) {
            return null;
        }
        if (rectFace.right > srcWidth) {
            rectFace.right = srcWidth;
        }
        if (rectFace.bottom > srcHeight) {
            rectFace.bottom = srcHeight;
        }
        if (rectFace.left < 0) {
            rectFace.left = 0;
        }
        if (rectFace.top < 0) {
            rectFace.top = 0;
        }


        // As in cropFaceImage: left 0 and right 7 give (8/2)*2 - 0 = 8 columns, one more than the
        // rectangle's width.
        int widthDst = ((rectFace.right + 1) / 2) * 2 - (rectFace.left / 2) * 2;//克隆图形大小
        int heightDst = ((rectFace.bottom + 1) / 2) * 2 - (rectFace.top / 2) * 2;
        byte[] dstBuffer = new byte[widthDst * heightDst * 2];

        int addrBaseSrc = (rectFace.top / 2) * 2 * srcWidth + (rectFace.left / 2) * 2;
        int addrBaseDst = 0;
        int sizeSrc = srcWidth * srcHeight * 2;
        int sizeDst = widthDst * heightDst * 2;

        for (i = 0; i < heightDst; i++) {
            if ((addrBaseSrc > sizeSrc) || ((addrBaseSrc + widthDst) > sizeSrc) || (addrBaseDst > sizeDst) || ((addrBaseDst + widthDst) > sizeDst)) {
                Log.e(TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc
                        + " dstWidth:" + widthDst + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right
                        + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(srcBuffer, addrBaseSrc, dstBuffer, addrBaseDst, widthDst);

            addrBaseSrc = addrBaseSrc + srcWidth;
            addrBaseDst = addrBaseDst + widthDst;
        }

        // chroma plane starts after the luma plane, one row per two luma rows
        addrBaseSrc = srcWidth * srcHeight + (rectFace.top / 2) * srcWidth + (rectFace.left / 2) * 2;
        for (i = 0; i < (heightDst / 2); i++) {
            if ((addrBaseSrc > sizeSrc) || ((addrBaseSrc + widthDst) > sizeSrc) || (addrBaseDst > sizeDst) || ((addrBaseDst + widthDst) > sizeDst)) {
                Log.e(TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc
                        + " dstWidth:" + widthDst + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right
                        + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(srcBuffer, addrBaseSrc, dstBuffer, addrBaseDst, widthDst);
            addrBaseSrc = addrBaseSrc + srcWidth;
            addrBaseDst = addrBaseDst + widthDst;
        }

        Bitmap faceBitmap = com.sensetime.mid.faceapi.b.a_2.a(dstBuffer, widthDst, heightDst);

        return faceBitmap;
    }


    /**
     * Creates the monitor that pauseThread, resumeThread, waitIfPaused and isPaused synchronize
     * on. mipsInit calls this before starting the worker, and those methods need the object to
     * exist.
     */
    private void initPauseLock() {
        pauseLock = new Object();
        paused = false;
    }

    private void pauseThread() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    private void resumeThread() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    /**
     * Blocks the caller on pauseLock once while paused is true, until resumeThread's notifyAll. An
     * interrupt is logged and the method returns.
     */
    private void waitIfPaused() {
        synchronized (pauseLock) {
            if (paused == true) {
                try {
                    pauseLock.wait();
                } catch (Exception e) {
                    Log.v("thread", "fails");
                }
            }
        }
    }

    private boolean isPaused() {
        synchronized (pauseLock) {
            return paused;
        }
    }


    /**
     * Scans the USB devices reported by UsbManager and sets vipDeviceDetected to 1 when one
     * matches either listed product/vendor pair. Nothing here sets the flag back to 0, so a device
     * removed later still counts.
     */
    private void checkUsbVip(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> it = null;
        it = usbManager.getDeviceList();
        Collection<UsbDevice> dev = it.values();
        for (UsbDevice d : dev) {
            int pid = d.getProductId();
            int vid = d.getVendorId();

            if (((pid == 25376) && (vid == 3141)) ||
                    ((pid == 6736) && (vid == 11391))) {
                vipDeviceDetected = 1;
            }
        }
    }

    /**
     * Like checkUsbVip, with its own list of three product/vendor pairs, and it sets
     * secondaryDeviceDetected.
     */
    private void checkSecondaryUsb(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> it = null;
        it = usbManager.getDeviceList();
        Collection<UsbDevice> dev = it.values();
        for (UsbDevice d : dev) {
            int pid = d.getProductId();
            int vid = d.getVendorId();

            if (((pid == 25378) && (vid == 3141)) ||
                    ((pid == 25378) && (vid == 11391)) ||
                    ((pid == 6738) && (vid == 11391))) {
                secondaryDeviceDetected = 1;
            }
        }
    }

    /**
     * Frees, under the write lock, every slot whose flgInUse is 0. mipsDetectOneFrame sets
     * flgInUse to 1 on tracks it keeps and calls this at the end of each frame.
     */
    private void removeInvalidTracks() {
        int i = 0;
        trackLock.writeLock().lock();
        for (i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++) {
            if ((faceTracks[i] != null) && (faceTracks[i].flgInUse == 0)) {
                faceTracks[i] = null;
            }
        }
        trackLock.writeLock().unlock();
    }

    /**
     * Puts a new track object for trackID into slot idx, replacing whatever was there. An index
     * outside the array is ignored.
     */
    private void createTrack(int idx, int trackID) {
        trackLock.writeLock().lock();
        if ((idx >= 0) && (idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            faceTracks[idx] = new mipsFaceInfoTrack(trackID, -1, 0.0f);
        }
        trackLock.writeLock().unlock();
    }

    /**
     * When oldfile exists, copies it to newfile in 1444-byte chunks, closing the output and then
     * the input through nested finally blocks. A missing source does nothing, and any exception is
     * printed, not thrown.
     */
    private void copyFile(String oldfile, String newfile) {
        try {
            int byteread = 0;
            File oldfile1 = new File(oldfile);
            if (oldfile1.exists()) { //文件存在时
                InputStream inputStream = new FileInputStream(oldfile); //读入原文件
                try {
                    FileOutputStream outputStream = new FileOutputStream(newfile);
                    try {
                        byte[] buffer = new byte[1444];
                        while ((byteread = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, byteread);
                        }
                    } finally {
                        outputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Only stops the worker through killTread; the library objects and slots are kept.
     */
    @Override
    public void mipsUninit() {
        killTread();
    }

    @Override
    public int mipsGetMaxFaceTrackCnt() {
        return maxFaceTrackCnt;
    }

    /**
     * Needs faceTracker from mipsInit. The limit is stored and passed on under trackerLock, so the
     * change waits for any tracker call in progress to finish.
     */
    @Override
    public void mipsSetMaxFaceTrackCnt(int cnt) {
        trackerLock.lock();
        maxFaceTrackCnt = cnt;
        faceTracker.b(maxFaceTrackCnt);
        trackerLock.unlock();
    }

    @Override
    public void mipsDisableRefreshFaceRect() {
        refreshRectEnabled = 0;
    }

    @Override
    public void mipsEnableRefreshFaceRect() {
        refreshRectEnabled = 1;
    }


    @Override
    public void mipsResetTracker(int faceLimit, int width, int height, int discardFeASCount, int recoveryFeAsCount) {

    }

    @Override
    public void mipsSetTrackConfig(int config) {

    }

    @Override
    public void mipsSetTrackConfig21() {

    }

    @Override
    public void mipsSetTrackConfig106() {

    }

    @Override
    public void mipsSetDetectorConfig(int config) {

    }

    @Override
    public void mipsSetDetectorConfig106() {

    }

    @Override
    public void mipsSetDetectorConfig21() {

    }

    @Override
    public mipsSdkParameters mipsGetSdkParameters() {
        return null;
    }

    /**
     * Returns the live slot array, not a copy. The next frame or the worker may fill, update or
     * null entries while the caller is reading them.
     */
    @Override
    public mipsFaceInfoTrack[] mipsGetFaceInfoDetected() {
        return faceTracks;
    }

    @Override
    public Bitmap[] mipsGetFaceBitmap() {
        return faceBitmaps;
    }

    @Override
    public void mipsSetTrackReversePortrait() {

    }

    /**
     * Portrait mode rotates tracker input to LEFT and subtracts 90 from each roll reading before
     * the bounds checks, so a roll of 95 is checked as 5.
     */
    @Override
    public void mipsSetTrackPortrait() {
        trackOrientation = Orientation.LEFT;
        rollOffset = -90;
    }

    @Override
    public void mipsSetTrackReverseLandscape() {

    }

    /**
     * Landscape mode restores UP and a zero roll offset.
     */
    @Override
    public void mipsSetTrackLandscape() {
        trackOrientation = Orientation.UP;
        rollOffset = 0;
    }

    @Override
    public void mipsSetTrackPeriod(int timerPeriod) {

    }

    @Override
    public void mipsEnableVipFaceVerify() {
        vipVerifyEnabled = 1;
    }

    @Override
    public void mipssDisableRefreshFaceAttr() {
        refreshAttrEnabled = 0;
    }

    @Override
    public void mipsDisableVipFaceVerify() {
        vipVerifyEnabled = 0;
    }

    @Override
    public int mipsGetVipFaceVerifyState() {
        return vipVerifyEnabled;
    }

    @Override
    public int mipsGetFaceAttrState() {
        return faceAttrEnabled;
    }

    @Override
    public int mipsGetFaceFeatureState() {
        return 0;
    }

    @Override
    public float mipsGetYawAngle() {
        return yawMax;
    }

    /**
     * A negative angle gives a max below the min, so every face then fails the yaw checks.
     */
    @Override
    public void mipsSetYawAngle(float angleSet) {
        yawMax = angleSet;
        yawMin = (-1) * yawMax;
    }

    @Override
    public float mipsGetRollAngle() {
        return rollMax;
    }

    @Override
    public void mipsSetRollAngle(float angleSet) {
        rollMax = angleSet;
        rollMin = (-1) * rollMax;
    }

    @Override
    public float mipsGetPitchAngle() {
        return pitchMax;
    }

    @Override
    public void mipsSetPitchAngle(float angleSet) {
        pitchMax = angleSet;
        pitchMin = (-1) * pitchMax;
    }

    @Override
    public float mipsGetFaceScoreThrehold() {
        return scoreThreshold;
    }

    /**
     * Takes effect only after mipsInit, which overwrites the value with 0.99.
     */
    @Override
    public void mipsSetFaceScoreThrehold(float scoreSet) {
        scoreThreshold = scoreSet;
    }


    @Override
    public int mipsGetFaceWidthThrehold() {
        return faceWidthThresholdDetect;
    }

    /**
     * Both width thresholds get the same value. New tracks need a width of at least widthSet,
     * while feature selection and matching need more than widthSet: with 90, a 90-pixel face is
     * tracked but never matched.
     */
    @Override
    public void mipsSetFaceWidthThrehold(int widthSet) {
        faceWidthThreshold = widthSet;
        faceWidthThresholdDetect = widthSet;
    }

    @Override
    public void mipsEnableFaceAttr() {
        faceAttrEnabled = 1;
    }

    @Override
    public void mipsDisableFaceAttr() {
        faceAttrEnabled = 0;
    }

    @Override
    public void mipsEnableMirrorFrame() {

    }

    @Override
    public void mipsEnableFaceFeature() {

    }


    @Override
    public void mipsDisableFaceFeature() {

    }

    @Override
    public float mipsGetFaceMoveRitio_THRESHOLD() {
        return 0;
    }

    @Override
    public void mipsSetFaceMoveRitio_THRESHOLD(float threshold) {

    }

    @Override
    public int mipsGetFaceMoveDetectRatioMode() {
        return 0;
    }

    @Override
    public void mipsSetFaceMoveDetectRatioMode(int mode) {

    }

    @Override
    public int mipsGetFaceMoveDetectTimer() {
        return 0;
    }

    @Override
    public void mipsSetFaceMoveDetectTimer(int val) {

    }

    @Override
    public int mipsGetFaceMoveDetectState() {
        return 0;
    }

    @Override
    public void mipsEnableFaceMoveDetect() {

    }

    @Override
    public void mipsDisableFaceMoveDetect() {

    }

    @Override
    public int mipsGetFaceVerifyAreaState() {
        return 0;
    }

    @Override
    public void mipsEnableFaceVerifyArea() {

    }

    @Override
    public void mipsDisableFaceVerifyArea() {

    }

    @Override
    public void mipsSetFaceVerifyArea(Rect area) {

    }

    @Override
    public Rect mipsGetFaceVerifyArea() {
        return null;
    }

    @Override
    public void mipsFaceVerifyAreaAutoReset() {

    }

    @Override
    public void mipsFaceVerifyAreaManuReset() {

    }

    @Override
    public float mipsGetVerifyScoreThrehold() {
        return verifyScoreThreshold;
    }

    @Override
    public void mipsSetVerifyScoreThrehold(float scoreSet) {
        verifyScoreThreshold = scoreSet;
    }


    @Override
    public float mipsGetFaceScoreThreholdVIP() {
        return vipScoreThreshold;
    }

    /**
     * mipsInit resets this to 0.99, so the value lasts only when set after init.
     */
    @Override
    public void mipsSetFaceScoreThreholdVIP(float scoreSet) {
        vipScoreThreshold = scoreSet;
    }

    @Override
    public float mipsGetSimilarityThrehold() {
        return similarityThreshold;
    }

    @Override
    public void mipsSetSimilarityThrehold(float threholdSet) {
        similarityThreshold = threholdSet;
    }

    /**
     * Compares the best face in an NV21 frame with the best face in idImage. It returns -1 for a
     * null input, -2 or -3 when no face passes the filters in the frame or the image, and 1 when
     * the score reaches similarityThreshold and the device check passes; otherwise 0. The device
     * check is FileUtil.getValidState unless checkSecondaryUsb found a listed device.
     */
    @Override
    public int mipsVerifyID(byte[] picData, int width, int hight, Bitmap idImage) {
        boolean verifyResult = false;
        if ((picData == null) || (idImage == null)) {
            return -1;
        } else {

            if (secondaryDeviceDetected == 0) {
                verifyResult = FileUtil.getValidState();
            } else {
                verifyResult = true;
            }

            mipsFaceFeature featureFD = mipsGetFeature(picData, width, hight);
            if (featureFD == null)
                return -2;

            mipsFaceFeature featureId = mipsGetFeature(idImage);
            if (featureId == null)
                return -3;

            if (compareFeature(featureFD.mfaceFeature, featureId.mfaceFeature) >= similarityThreshold) {
                return (verifyResult == true) ? 1 : 0;
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns the raw similarity from compareFeature, or -1.0f when either feature or its byte
     * array is null, so a missing input can be told apart from a low score.
     */
    @Override
    public float mipsVerifyID(mipsFaceFeature featrueface, mipsFaceFeature featrueid) {
        if ((featrueface != null) && (featrueface.mfaceFeature != null) && (featrueid != null) && (featrueid.mfaceFeature != null))
            return compareFeature(featrueface.mfaceFeature, featrueid.mfaceFeature);
        else
            return -1.0f;
    }

    /**
     * Detects faces in a still bitmap under dbLock. It returns one filled track object for each
     * face that passes verifyScoreThreshold, faceWidthThresholdDetect and the live pose bounds,
     * with roll not offset. It returns null before init, on null input, or when nothing is
     * detected, but an empty list when every face is filtered out. Faces whose attribute result is
     * null are left out.
     */
    @Override
    public List<mipsFaceInfoTrack> mipsImageAttribute(Bitmap sourceBitmapFace) {
        List<mipsFaceInfoTrack> ImageAttribute = new ArrayList<mipsFaceInfoTrack>();
        b_2[] faces;

        if (faceDetector == null) {
            Log.i(TAG, "detector is null");
            return null;
        } else if (sourceBitmapFace == null) {
            Log.i(TAG, "sourceBitmapFace == null " + faceIndex);
            return null;
        }
        dbLock.lock();
        faces = faceDetector.a(sourceBitmapFace);
        dbLock.unlock();

        if (faces == null) {
            Log.i(TAG, "faces == null " + faceIndex);
            return null;
        } else if (faces.length <= 0) {
            Log.i(TAG, "faces.length <= 0 " + faceIndex);
            return null;
        }
        for (int i = 0; i < faces.length; i++) {
            if ((faces[i].f < verifyScoreThreshold) ||
                    (faces[i].a.width() < faceWidthThresholdDetect) ||
                    (faces[i].j > rollMax) ||
                    (faces[i].j < rollMin) ||
                    (faces[i].h > yawMax) ||
                    (faces[i].h < yawMin) ||
                    (faces[i].i > pitchMax) ||
                    (faces[i].i < pitchMin)) {
                continue;
            }
            // attrLock keeps this extraction from overlapping the worker's attribute calls.
            attrLock.lock();
            AttributeResult attrResult = attrExtractor.a(sourceBitmapFace, faces[i]);
            attrLock.unlock();
            if (attrResult != null) {
                mipsFaceInfoTrack trackAttr = new mipsFaceInfoTrack(-1, -1, 0.0f);
                updateTrackAttr(trackAttr, attrResult, faces[i].a);
                ImageAttribute.add(trackAttr);
            }
        }

        return ImageAttribute;
    }

    /**
     * Same as the Bitmap form for an NV21 buffer, detected with trackOrientation and the width as
     * row stride.
     */
    @Override
    public List<mipsFaceInfoTrack> mipsImageAttribute(byte[] picData, int width, int hight) {
        List<mipsFaceInfoTrack> ImageAttribute = new ArrayList<mipsFaceInfoTrack>();
        b_2[] faces;

        if (faceDetector == null) {
            Log.i(TAG, "detector is null");
            return null;
        } else if (picData == null) {
            Log.i(TAG, "sourceBitmapFace == null " + faceIndex);
            return null;
        }
        dbLock.lock();
        faces = faceDetector.a(picData, ImageFormat.NV21, width, hight, width, trackOrientation);
        dbLock.unlock();

        if (faces == null) {
            Log.i(TAG, "faces == null " + faceIndex);
            return null;
        } else if (faces.length <= 0) {
            Log.i(TAG, "faces.length <= 0 " + faceIndex);
            return null;
        }
        for (int i = 0; i < faces.length; i++) {
            if ((faces[i].f < verifyScoreThreshold) ||
                    (faces[i].a.width() < faceWidthThresholdDetect) ||
                    (faces[i].j > rollMax) ||
                    (faces[i].j < rollMin) ||
                    (faces[i].h > yawMax) ||
                    (faces[i].h < yawMin) ||
                    (faces[i].i > pitchMax) ||
                    (faces[i].i < pitchMin)) {
                continue;
            }
            attrLock.lock();
            AttributeResult attrResult = attrExtractor.a(picData, ImageFormat.NV21, width, hight, width, faces[i]);
            attrLock.unlock();
            if (attrResult != null) {
                mipsFaceInfoTrack trackAttr = new mipsFaceInfoTrack(-1, -1, 0.0f);
                updateTrackAttr(trackAttr, attrResult, faces[i].a);
                ImageAttribute.add(trackAttr);
            }
        }

        return ImageAttribute;
    }

    @Override
    public int mipsGetRefreshFaceAttrState() {
        return refreshAttrEnabled;
    }

    @Override
    public void mipsEnableRefreshFaceAttr() {
        refreshAttrEnabled = 1;
    }

    @Override
    public void mipsDisableRefreshFaceAttr() {

    }

    @Override
    public String mipsGetAlgorithmInfo() {
        return "SenseTime Basic V1";
    }

    @Override
    public void capturePictures(String name) {

    }

    @Override
    public List<mipsDetectResult> mipsDetectFaces(byte[] srcBuffer, int frameWidth, int frameHeight) {
        return null;
    }

    @Override
    public List<mipsDeleteResult> mipsBulkDeleteFaces(Context ctx, int[] ids) {
        return null;
    }

    @Override
    public int mipsDetectOneFrame(byte[] srcBuffer, int frameWidth, int frameHeight, int mode) {
        return 0;
    }

    @Override
    public int mipsDetectOneFrame(byte[] srcBuffer, int frameWidth, int frameHeight, byte[] normalFeatBuf, int normalFaceNum, int byteOffset) {
        int returnFaceCount = 0;

        return returnFaceCount;
    }

    @Override
    public int mipsDetectOneFrame(byte[] srcBuffer, int frameWidth, int frameHeight, byte[] normalFeatBuf, int normalFaceNum, int byteOffset, int mode) {
        return 0;
    }

    /**
     * Tracks one NV21 frame and updates the slots. A known track is kept if its f reaches
     * scoreThreshold; a new face gets a slot only if it passes the score, width and pose checks
     * and a slot is given. It returns 1 when a face is new or still queued, the face count
     * changed, the worker posted results, or rect refresh is on with a kept track; otherwise 0. It
     * returns -1 when any of the five hold counters is nonzero or srcBuffer is null.
     */
    @Override
    public int mipsDetectOneFrame(byte[] srcBuffer, int frameWidth, int frameHeight) {

        Long start;
        if ((skipDetect == 0) && (holdDetect == 0) && (blockDetect == 0) && (pauseDetect == 0) && (stopDetect == 0) && (srcBuffer != null)) {


            int trackIdx = -1;
            start = System.currentTimeMillis();
            b_2[] faces;
            // Holding trackerLock keeps mipsSetMaxFaceTrackCnt and the mode form of mipsGetFeature
            // from overlapping this tracker call.
            trackerLock.lock();
            faces = faceTracker.a(srcBuffer, ImageFormat.NV21, frameWidth, frameHeight, frameWidth, trackOrientation);
            trackerLock.unlock();

            mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);

            detectResult = 0;
            faceCount = 0;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            if ((faces != null) && (faces.length > 0)) {
                detectedCount = faces.length;
                for (faceIndex = 0; faceIndex < detectedCount; faceIndex++) {
                    // Looks for an existing slot by the c value of the tracker entry. A hit goes
                    // through the known-track path; a miss goes through the new-face filters.
                    trackIdx = findTrackIndex(faces[faceIndex].c, mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                    if (trackIdx >= 0) {
                        // A known track whose f falls below scoreThreshold is skipped without
                        // setting flgInUse to 1 for this frame.
                        if (faces[faceIndex].f < scoreThreshold) {
                            continue;
                        } else {
                            // Setting flgInUse keeps removeInvalidTracks from freeing this slot at
                            // the end of the frame.
                            faceTracks[trackIdx].flgInUse = 1;
                            updateFaceRect(trackIdx, faces[faceIndex]);
                            if (refreshRectEnabled == 1) {
                                detectResult = 1;
                            }

                            // The face is counted but not queued when nothing is left to do. For
                            // VIP, that means verification is off, done with refresh off, or
                            // refreshed and already matched to a database index of 0 or above. For
                            // attributes, it means they are off, or already set with refresh off.
                            if (((getVipFlag(trackIdx) == 1) && (vipVerifyEnabled == 1) && (refreshVipEnabled == 0) || (vipVerifyEnabled == 0) ||
                                    ((refreshVipEnabled == 1) && (getFaceIdxDB(trackIdx) >= 0) && (vipVerifyEnabled == 1))) &&
                                    (((getAttrFlag(trackIdx) == 1) && (refreshAttrEnabled == 0) && (faceAttrEnabled == 1)) || (faceAttrEnabled == 0))) {
                                faceCount = faceCount + 1;
                                continue;
                            }
                        }
                    } else {
                        // New faces must pass scoreThreshold, the width minimum and the pose
                        // bounds, with rollOffset added to roll. In portrait a roll of 80 is
                        // checked as -10 and passes the default ±30.
                        if ((faces[faceIndex].f < scoreThreshold) ||
                                (faces[faceIndex].a.width() < faceWidthThresholdDetect) ||
                                (faces[faceIndex].j + rollOffset > rollMax) ||
                                (faces[faceIndex].j + rollOffset < rollMin) ||
                                (faces[faceIndex].h > yawMax) ||
                                (faces[faceIndex].h < yawMin) ||
                                (faces[faceIndex].i > pitchMax) ||
                                (faces[faceIndex].i < pitchMin)) {
                            continue;
                        } else {
                            // A negative index from getIdxInArray means no slot was given, so the
                            // face is skipped for this frame.
                            trackIdx = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                            if (trackIdx >= 0) {
                                createTrack(trackIdx, faces[faceIndex].c);
                            } else {
                                continue;
                            }

                        }
                    }
                    // Reached by a new track or a known track that still has work; a known track's
                    // rect is updated a second time here.
                    updateFaceRect(trackIdx, faces[faceIndex]);

                    // Faces are queued only while the worker is idle. While it is busy, the face
                    // is still counted and marked as a change, and it can be queued on a later
                    // frame.
                    if (detectingInProgress == 0) {
                        // Reallocation compares pixel counts, so going from 640x480 to 480x640
                        // keeps the buffer because the products match.
                        if ((frameBuffer == null) || ((bufferWidth * bufferHeight) < (frameWidth * frameHeight))) {
                            frameBuffer = new byte[frameWidth * frameHeight * 2];
                            bufferWidth = frameWidth;
                            bufferHeight = frameHeight;
                        }
                        // The frame is copied only with the first face queued from it; later faces
                        // from the same frame use that copy.
                        if (detectedFaces.size() == 0) {
                            System.arraycopy(srcBuffer, 0, frameBuffer, 0, srcBuffer.length);
                        }
                        detectedFaces.add(faces[faceIndex].a());
                    }
                    faceCount = faceCount + 1;
                    detectResult = 1;
                    // Receives the time since the frame started for the first face that gets here,
                    // and the time since the previous such face for each later one.
                    faceTracks[trackIdx].detectTimeDebug = System.currentTimeMillis() - start;
                    start = System.currentTimeMillis();
                }
            }

            // Slots not kept this frame are freed. Because of the ||, when the count changed the
            // change flags are not cleared yet, so they also make the next frame return 1.
            removeInvalidTracks();
            if ((lastFaceCount != faceCount) || (1 == checkAndClearChanged())) {
                detectResult = 1;
            }

            // The handshake runs under the detectThread monitor, the same one the worker waits on,
            // so the notify cannot fall between the worker's check of detectingInProgress and its
            // wait.
            synchronized (detectThread) {
                if ((0 == detectingInProgress) && (detectedFaces.size() > 0)) {
                    detectingInProgress = 1;
                    detectThread.notify();
                }
            }

            // Kept so the next frame can compare its own count with this one.
            lastFaceCount = faceCount;

            return detectResult;
        } else {
            return -1;
        }
    }

    @Override
    public void mipsDisableFaceLiveness() {

    }

    @Override
    public int mipsEnableFaceLiveness() {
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
    public void mipsSetLivenessMode(int type) {

    }

    @Override
    public int mipsGetLivenessMode() {

        return 0;
    }

    @Override
    public void mipsSetLivenessFaceWidthThrehold(int threhold) {

    }

    @Override
    public int mipsGetLivenessFaceWidthThrehold() {

        return 0;
    }

    @Override
    public float mipsGetLivenessScoreThrehold() {

        return 0;
    }

    @Override
    public void mipsSetLivenessScoreThrehold(float threhold) {

    }

    @Override
    public float mipsGetLivenessScoreThreholdBinocular() {

        return 0;
    }

    @Override
    public void mipsSetLivenessScoreThreholdBinocular(float threhold) {

    }

    @Override
    public void mipsSetMaxLivenessDetectCnt(int cnt) {

    }

    @Override
    public int mipsGetLivenessDetectCnt() {
        return 0;
    }

    @Override
    public int mipsGetFaceLivenessState() {

        return 0;
    }

    @Override
    public int mipsGetRefreshFaceLivenessState() {

        return 0;
    }

    @Override
    public void mipsEnableRefreshFaceLiveness() {

    }

    @Override
    public void mipsDisableRefreshFaceLiveness() {

    }

    @Override
    public int mipsGetRefreshFaceVIPState() {
        return refreshVipEnabled;
    }

    @Override
    public void mipsEnableRefreshFaceVIP() {
        refreshVipEnabled = 1;
    }

    @Override
    public void mipsDisableRefreshFaceVIP() {
        refreshVipEnabled = 0;
    }

    @Override
    public void mipsEnableUpdataKeyPoint() {
        keyPointEnabled = 1;
    }

    @Override
    public void mipsDisableUpdataKeyPoint() {
        keyPointEnabled = 0;
    }

    @Override
    public int mipsGetVipVerifyCntThrehold() {

        return 0;
    }

    @Override
    public void mipsSetMaxVipVerifyCntThrehold(int cnt) {

    }

    @Override
    public void mipsDisableVipFastMod() {
        vipFastMode = 0;
    }

    @Override
    public void mipsEnableVipFastMod() {
        vipFastMode = 1;
    }

    @Override
    public int mipsGetVipFastMod() {
        return vipFastMode;
    }

    /**
     * Number of faces counted by the last mipsDetectOneFrame call, including known tracks with
     * nothing left to do.
     */
    @Override
    public int mipsGetFaceCnt() {
        return faceCount;
    }

    @Override
    public int mipsGetDbFaceCnt() {
        return dbFaceCount;
    }


    @Override
    public String mipsGetTrackerStatus(int idx) {

        return null;
    }

    @Override
    public void mipsSetIDProCropFaceBorderwidth(int width) {

    }

    @Override
    public int mipsGetIDProCropFaceBorderwidth() {

        return 0;
    }

    @Override
    public void mipsEnableIDFeatureCropFace() {

    }

    @Override
    public void mipsDisableIDFeatureCropFace() {

    }

    @Override
    public int mipsGetIDFeatureCropFaceState() {

        return 0;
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

    @Override
    public void mipsSetMirrorFrameNum(int num) {

    }

    @Override
    public int mipsGetMirrorFrameNum() {
        return 0;
    }

    @Override
    public void mipsDisableMirrorFrame() {

    }

    @Override
    public float mipsGetSimilarityThreholdMask() {
        return 0.01f;
    }

    @Override
    public void mipsSetSimilarityThreholdMask(float mask_threshold) {

    }

    @Override
    public void mipsSetPicFaceWidthThrehold(int width) {

    }

    @Override
    public int mipsGetPicFaceWidthThrehold() {
        return 0;
    }

    @Override
    public float mipsGetPicPitchAngle() {
        return 0;
    }

    @Override
    public void mipsSetPicPitchAngle(float pitch) {

    }


    @Override
    public float mipsGetPicRollAngle() {
        return 0;
    }

    @Override
    public void mipsSetPicRollAngle(float roll) {

    }

    @Override
    public float mipsGetPicYawAngle() {
        return 0;
    }

    @Override
    public void mipsSetPicYawAngle(float yaw) {

    }

    @Override
    public float mipsGetVIPPitchAngle() {
        return 0;
    }

    @Override
    public void mipsSetVIPPitchAngle(float pitch) {

    }

    @Override
    public float mipsGetVIPRollAngle() {
        return 0;
    }

    @Override
    public void mipsSetVIPRollAngle(float roll) {

    }

    @Override
    public float mipsGetVIPYawAngle() {
        return 0;
    }

    @Override
    public void mipsSetVIPYawAngle(float yaw) {

    }

    @Override
    public int mipsGetVIPDetectFaceWidthThrehold() {
        return 0;
    }

    @Override
    public void mipsSetVIPDetectFaceWidthThrehold(int width) {

    }

    /**
     * Picks the widest qualifying face from the tracker, not the detector, using scoreThreshold
     * rather than verifyScoreThreshold. Mode 0 also extracts the face's feature under detectLock;
     * any other mode returns only position, pose, score and c, with a null feature. It returns
     * null for a null buffer or when no face qualifies.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(byte[] srcBuffer, int frameWidth, int frameHeight, int mode) {
        if (srcBuffer == null) {
            return null;
        }
        b_2[] faces;

        trackerLock.lock();
        faces = faceTracker.a(srcBuffer, ImageFormat.NV21, frameWidth, frameHeight, frameWidth, trackOrientation);
        trackerLock.unlock();

        if ((faces != null) && (faces.length > 0)) {
            int bestIdx = -1;
            int maxWidth = 0;
            for (int i = 0; i < faces.length; i++) {
                // With both width thresholds at 90 and widths 90, 120 and 100, the 90 fails the
                // strict test and 120 wins. A later face as wide as the current best does not
                // replace it.
                if ((faces[i].f >= scoreThreshold) && (faces[i].a.width() >= faceWidthThresholdDetect)
                        && (faces[i].a.width() > maxWidth) && (faces[i].a.width() > faceWidthThreshold)) {
                    maxWidth = faces[i].a.width();
                    bestIdx = i;
                }
            }
            if (bestIdx >= 0) {
                mipsFaceFeature faceFeature = new mipsFaceFeature(null, faces[bestIdx].a);
                faceFeature.mScore = faces[bestIdx].f;
                faceFeature.ID = faces[bestIdx].c;
                faceFeature.mYaw = faces[bestIdx].h;
                faceFeature.mPitch = faces[bestIdx].i;
                faceFeature.mRoll = faces[bestIdx].j;
                if (mode == 0) {
                    detectLock.lock();
                    byte[] feature = faceVerifier.a(srcBuffer, ImageFormat.NV21, frameWidth, frameHeight, frameWidth, faces[bestIdx]);
                    detectLock.unlock();
                    faceFeature.mfaceFeature = feature;
                }
                return faceFeature;
            }
        }
        return null;
    }

    /**
     * flg true bypasses the score and faceWidthThresholdDetect checks, but the width must still
     * exceed faceWidthThreshold. The widest such face from the detector has its feature extracted.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap feaImg, boolean flg) {
        if (feaImg == null) {
            return null;
        }
        dbLock.lock();
        b_2[] faces = faceDetector.a(feaImg);
        dbLock.unlock();
        if ((faces != null) && (faces.length > 0)) {
            int bestIdx = -1;
            int maxWidth = 0;
            for (int i = 0; i < faces.length; i++) {
                if (((flg) ||
                        ((faces[i].f >= verifyScoreThreshold)
                                && (faces[i].a.width() >= faceWidthThresholdDetect)))
                        && (faces[i].a.width() > maxWidth) && (faces[i].a.width() > faceWidthThreshold)) {
                    maxWidth = faces[i].a.width();
                    bestIdx = i;
                }
            }
            if (bestIdx >= 0) {
                detectLock.lock();
                byte[] feature = faceVerifier.a(feaImg, faces[bestIdx]);
                detectLock.unlock();
                mipsFaceFeature faceFeature = new mipsFaceFeature(feature, faces[bestIdx].a);
                faceFeature.mScore = faces[bestIdx].f;
                faceFeature.ID = faces[bestIdx].c;
                faceFeature.mYaw = faces[bestIdx].h;
                faceFeature.mPitch = faces[bestIdx].i;
                faceFeature.mRoll = faces[bestIdx].j;
                return faceFeature;
            }
        }
        return null;
    }

    /**
     * Detector form for NV21 frames, with the same widest-face rule under verifyScoreThreshold.
     * Unlike the mode form, it always extracts a feature and holds dbLock rather than trackerLock.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(byte[] srcBuffer, int frameWidth, int frameHeight) {

        if (srcBuffer == null) {
            return null;
        }
        dbLock.lock();
        b_2[] faces = faceDetector.a(srcBuffer, ImageFormat.NV21, frameWidth, frameHeight, frameWidth, trackOrientation);
        dbLock.unlock();
        if ((faces != null) && (faces.length > 0)) {
            int bestIdx = -1;
            int maxWidth = 0;
            for (int i = 0; i < faces.length; i++) {
                if ((faces[i].f >= verifyScoreThreshold) && (faces[i].a.width() >= faceWidthThresholdDetect)
                        && (faces[i].a.width() > maxWidth) && (faces[i].a.width() > faceWidthThreshold)) {
                    maxWidth = faces[i].a.width();
                    bestIdx = i;
                }
            }
            if (bestIdx >= 0) {
                detectLock.lock();
                byte[] feature = faceVerifier.a(srcBuffer, ImageFormat.NV21, frameWidth, frameHeight, frameWidth, faces[bestIdx]);
                detectLock.unlock();
                mipsFaceFeature faceFeature = new mipsFaceFeature(feature, faces[bestIdx].a);
                faceFeature.mScore = faces[bestIdx].f;
                faceFeature.ID = faces[bestIdx].c;
                faceFeature.mYaw = faces[bestIdx].h;
                faceFeature.mPitch = faces[bestIdx].i;
                faceFeature.mRoll = faces[bestIdx].j;
                return faceFeature;
            }
        }
        return null;
    }

    /**
     * Same as the NV21 detector form for a bitmap; it returns null when no face qualifies.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap feaImg) {
        mipsFaceFeature faceFeature = null;
        if (feaImg == null) {
            return null;
        }
        dbLock.lock();
        b_2[] faces = faceDetector.a(feaImg);
        dbLock.unlock();
        if ((faces != null) && (faces.length > 0)) {
            int bestIdx = -1;
            int maxWidth = 0;
            for (int i = 0; i < faces.length; i++) {
                if ((faces[i].f >= verifyScoreThreshold) && (faces[i].a.width() >= faceWidthThresholdDetect)
                        && (faces[i].a.width() > maxWidth) && (faces[i].a.width() > faceWidthThreshold)) {
                    maxWidth = faces[i].a.width();
                    bestIdx = i;
                }
            }
            if (bestIdx >= 0) {
                detectLock.lock();
                byte[] feature = faceVerifier.a(feaImg, faces[bestIdx]);
                detectLock.unlock();
                faceFeature = new mipsFaceFeature(feature, faces[bestIdx].a);
                faceFeature.mScore = faces[bestIdx].f;
                faceFeature.ID = faces[bestIdx].c;
                faceFeature.mYaw = faces[bestIdx].h;
                faceFeature.mPitch = faces[bestIdx].i;
                faceFeature.mRoll = faces[bestIdx].j;
            }
        }
        return faceFeature;
    }

    @Override
    public mipsFaceFeature mipsGetFeatureFrDB(int index) {

        return null;
    }

    /**
     * Extracts the best face's feature from an NV21 frame and searches the database under
     * detectLock. It returns the userId of a result scoring at least similarityThreshold, -1 for
     * null data, -2 when no face qualifies, and -3 for no result or a weak one.
     */
    @Override
    public int mipsVerifyInFaceDB(byte[] picData, int width, int hight) {

        if (picData == null) {
            return -1;
        }
        mipsFaceFeature featureFD = mipsGetFeature(picData, width, hight);
        if (featureFD == null) {
            return -2;
        }
        detectLock.lock();
        com.sensetime.mid.faceapi.types.FaceSearchResult matchResult = com.sensetime.mid.faceapi.e.a(faceVerifier, featureFD.mfaceFeature);
        detectLock.unlock();
        if ((matchResult != null) && (matchResult.score >= similarityThreshold)) {
            return matchResult.userId;
        } else
            return -3;
    }

    /**
     * Searches with a ready feature: -1 for a null feature, -2 for null feature bytes, -3 for no
     * result or a score below similarityThreshold, otherwise the userId.
     */
    @Override
    public int mipsVerifyInFaceDB(mipsFaceFeature feature) {

        if (feature == null) {
            return -1;
        }
        if (feature.mfaceFeature == null) {
            return -2;
        }

        detectLock.lock();
        com.sensetime.mid.faceapi.types.FaceSearchResult matchResult = com.sensetime.mid.faceapi.e.a(faceVerifier, feature.mfaceFeature);
        detectLock.unlock();
        if ((matchResult != null) && (matchResult.score >= similarityThreshold)) {
            return matchResult.userId;
        } else
            return -3;

    }

    /**
     * Only replaces faceVerifier; the tracker, detector and worker still come from mipsInit.
     */
    @Override
    public void mipsVerifyInit() {
        initFaceVerifier();
    }

    /**
     * Returns -1 before a verifier exists. Otherwise it calls e.b with the path and returns 0
     * without checking that call's outcome.
     */
    @Override
    public int saveFaceDB(String absolutePath) {
        if (faceVerifier == null)
            return -1;
        com.sensetime.mid.faceapi.e.b(absolutePath);
        return 0;
    }

    @Override
    public mipsFaceVerifyInfo verifyVipImage(Bitmap sourceBitmapIdPho) {

        return null;
    }

    @Override
    public boolean mipsCheckVipIdValid(int vipId) {

        return false;
    }

    /**
     * Returns the index of the best usable image among the first count paths, with count cut to
     * the array length, or -1. An image is usable when it decodes, exactly one detected face
     * reaches verifyScoreThreshold, and that face lies within the inclusive verify pose bounds and
     * is at least faceWidthThreshold wide. The usable image whose passing face has the highest f
     * wins; on a tie the earlier index stays.
     */
    @Override
    public int verifyVipImage(String[] imagePaths, int count) {
        int minIdx = -1;
        b_2[] faces;
        if (imagePaths == null) {
            Log.i(TAG, "imagePath is null");
            return -1;
        } else if (faceDetector == null) {
            Log.i(TAG, "detector is null");
            return -1;
        }
        // Starts just above zero, so the first usable image with a higher score replaces it.
        float maxScore = 0.000001F;

        if (imagePaths.length < count) {
            count = imagePaths.length;
        }
        for (int idx = 0; idx < count; idx++) {
            Log.i(TAG, String.valueOf(imagePaths[idx]));
            if (imagePaths[idx] == null) {
                Log.i(TAG, "imagePath[" + idx + "]=null");
                continue;
            }
            Bitmap sourceBitmapIdPho = BitmapFactory.decodeFile(imagePaths[idx]);
            if (sourceBitmapIdPho == null) {
                Log.i(TAG, "sourceBitmapFace == null " + idx);
                continue;
            }
            dbLock.lock();
            faces = faceDetector.a(sourceBitmapIdPho);
            dbLock.unlock();
            if (faces == null) {
                Log.i(TAG, "faces == null " + idx);
                continue;
            } else if (faces.length <= 0) {
                Log.i(TAG, "faces.length <= 0 " + idx);
                continue;
            }
            // Counts faces at or above verifyScoreThreshold. An image with two such faces, say
            // scores 0.95 and 0.91 against 0.8, is skipped.
            int faceVerifyPassCnt = 0;
            int faceVerifyPassIdx = -1;
            float faceScore = 0.001f;
            for (int faceIdx = 0; faceIdx < faces.length; faceIdx++) {
                Log.i(TAG, "faces.mScore " + faces[faceIdx].f);
                if (faces[faceIdx].f >= verifyScoreThreshold) {
                    faceScore = faces[faceIdx].f;
                    faceVerifyPassCnt = faceVerifyPassCnt + 1;
                    faceVerifyPassIdx = faceIdx;
                }
            }
            if ((faceVerifyPassCnt != 1) || (faceVerifyPassIdx < 0)) {
                Log.i(TAG, "faceVerifyPassCnt: " + faceVerifyPassCnt);
                continue;
            }
            if ((faces[faceVerifyPassIdx].j > verifyRollMax) ||
                    (faces[faceVerifyPassIdx].j < verifyRollMin) ||
                    (faces[faceVerifyPassIdx].h > verifyYawMax) ||
                    (faces[faceVerifyPassIdx].h < verifyYawMin) ||
                    (faces[faceVerifyPassIdx].i > verifyPitchMax) ||
                    (faces[faceVerifyPassIdx].i < verifyPitchMin) ||
                    (faces[faceVerifyPassIdx].a.width() < faceWidthThreshold)
            ) {
                continue;
            }

            if (maxScore < faceScore) {
                minIdx = idx;
                maxScore = faceScore;
            }
        }
        return minIdx;
    }

    public int mipsAt24Init(Context papp) {

        return -1;
    }

    @Override
    public int mipsInit(Context context, int width, int height, String lic, int mode) {
        return 0;
    }

    @Override
    public int mipsInit(Context paramContext, String paramString, int paramInt) {
        return 0;
    }

    /**
     * Authorizes the device, then builds the engine and starts the worker. It tries the single
     * license file, then the list license file only if that failed, then any .lic file under
     * listPath, and returns -7 if all fail. It returns -1 if mipsFaceSdkCheck has not set
     * licenseValid. On success it returns 0 with the tracker, verifier, detector, extractor, slots
     * and pause lock created and the score thresholds reset to their defaults.
     */
    @Override
    public int mipsInit(Context context, String lic) {
        if (lic != null) {
            licPath = lic;
        }
        boolean singleOK = false;
        if (FileUtil.fileIsExists(licPath)) {
            singleOK = Auth.startAuth(licPath);
        }

        boolean listOK = false;
        if (FileUtil.fileIsExists(listLicPath) && !singleOK) {
            listOK = Auth.startAuthList(listLicPath);
        }

        boolean listFileOK = false;
        if (!singleOK && !listOK) {
            listFileOK = hasLicenseFile(listPath);
        }

        if (singleOK || listOK || listFileOK) {
            // FileUtil.copyFileIfNeed runs only after one of the three checks has passed.
            FileUtil.copyFileIfNeed(context, aiLicFileName, Environment.getExternalStorageDirectory());
        } else {
            return -7;
        }

        if (!licenseValid) {
            return -1;
        }
        // The USB checks run before the worker starts, so the age shift and the extra pause apply
        // from its first pass.
        checkUsbVip(context);
        checkSecondaryUsb(context);

        faceTracker = new f();
        if (faceTracker == null)
            return -2;
        faceTracker.b(maxFaceTrackCnt);

        initFaceVerifier();

        faceDetector = new com.sensetime.mid.faceapi.b_2();
        if (faceDetector == null)
            return -3;

        initAttrExtractor();
        initBuffers();
        initPauseLock();
        // Overwrites any threshold set before init with 0.99.
        scoreThreshold = defaultScoreThreshold;
        vipScoreThreshold = defaultVipScoreThreshold;
        // Cleared before the worker starts, so an earlier killTread does not stop the new worker
        // at once.
        stopRequested = false;
        //Thread definition
        detectThread = new Thread() {
            public void run() {
                try {
                    // Each pass handles every face queued by mipsDetectOneFrame, using the shared
                    // frameBuffer, then clears the queue and waits for the next notify.
                    // detectingInProgress stays 1 throughout, so the producer leaves the list and
                    // the buffer alone.
                    while (!stopRequested) {
                        detectingInProgress = 1;
                        for (b_2 detectedFace : detectedFaces) {
                            try {
                                // The two 10 ms sleeps add at least 20 ms per face, 80 ms for four
                                // queued faces, plus 200 ms each when vipDeviceDetected is 1.
                                sleep(10);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            if (detectedFace == null) {
                                continue;
                            }
                            // Faces whose track was freed after queueing are skipped.
                            int trackIdx = findTrackIndex(detectedFace.c, mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);

                            if (trackIdx < 0) {
                                continue;
                            }

                            // When a listed USB device was found at init, each queued face waits
                            // an extra 200 ms.
                            if (vipDeviceDetected == 1) {
                                try {
                                    sleep(200);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            if (attrExtractor != null) {
                                // Attributes run when enabled and, with refresh off, only for a
                                // slot whose flgSetAttr is still 0; with refresh on they run every
                                // time. An empty slot gives -1 from getAttrFlag, so it is skipped
                                // when refresh is off.
                                if ((faceAttrEnabled == 1) && (((getAttrFlag(trackIdx) == 0) && (refreshAttrEnabled == 0)) || (refreshAttrEnabled == 1))) {
                                    Long startDetection = System.currentTimeMillis();
                                    attrLock.lock();
                                    // The frame copy is read through frameBuffer with the current
                                    // frameWidth and frameHeight fields as its size and row
                                    // stride.
                                    attrResult = attrExtractor.a(frameBuffer, ImageFormat.NV21, frameWidth, frameHeight, frameWidth, detectedFace);
                                    attrLock.unlock();
                                    if (attrResult != null) {
                                        updateFaceAttr(trackIdx, detectedFace.c, attrResult);
                                        Long endDetection = System.currentTimeMillis();
                                    }
                                }
                            }
                            try {
                                sleep(10);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            if (faceVerifier != null) {
                                // Matching runs when enabled and either flgSetVIP is still 0 with
                                // refresh off, or FaceIdxDB is -1 with refresh on.
                                if ((vipVerifyEnabled == 1) && (((getVipFlag(trackIdx) == 0) && (refreshVipEnabled == 0)) || (((getFaceIdxDB(trackIdx) == -1) && (refreshVipEnabled == 1))))) {


                                    // The face must reach vipScoreThreshold, be wider than
                                    // faceWidthThreshold, and lie strictly inside the verify pose
                                    // bounds with roll shifted by rollOffset. With the default ±20
                                    // roll bound, a portrait roll of 110 becomes 20 and fails.
                                    if ((detectedFace.f >= vipScoreThreshold) && (detectedFace.a.width() > faceWidthThreshold)) {
                                        if ((detectedFace.j + rollOffset < verifyRollMax) &&
                                                (detectedFace.j + rollOffset > verifyRollMin) &&
                                                (detectedFace.h < verifyYawMax) &&
                                                (detectedFace.h > verifyYawMin) &&
                                                (detectedFace.i < verifyPitchMax) &&
                                                (detectedFace.i > verifyPitchMin)) {
                                            Long startDetection = System.currentTimeMillis();
                                            detectLock.lock();
                                            byte[] featureBuffer = faceVerifier.a(frameBuffer, ImageFormat.NV21, frameWidth, frameHeight, frameWidth, detectedFace);
                                            detectLock.unlock();
                                            Long endDetection = System.currentTimeMillis();
                                            // A null feature leaves the slot untouched, so the
                                            // face can be tried again on a later frame.
                                            if (featureBuffer != null) {

                                                detectLock.lock();
                                                com.sensetime.mid.faceapi.types.FaceSearchResult matchResult = com.sensetime.mid.faceapi.e.a(faceVerifier, featureBuffer);
                                                detectLock.unlock();
                                                if (matchResult != null) {
                                                    // Any finished search sets flgSetVIP to 1. Without a
                                                    // match the index stays -1, so with refresh off the
                                                    // face is not searched again, while with refresh on
                                                    // it is retried on later frames.
                                                    if (matchResult.score >= similarityThreshold) {
                                                        setFaceVerifyResult(trackIdx, 1, matchResult.userId, detectedFace.c, matchResult.score);
                                                    } else {
                                                        setFaceVerifyResult(trackIdx, 1, -1, detectedFace.c, 0.0f);
                                                    }
                                                } else {
                                                    setFaceVerifyResult(trackIdx, 1, -1, detectedFace.c, 0.0f);
                                                }
                                            }
                                            Long endMatch = System.currentTimeMillis();
                                        }
                                    }
                                }
                            }
                        }
                        // The queue is cleared before detectingInProgress returns to 0, so the
                        // producer never sees old entries.
                        detectedFaces.clear();
                        // A worker waiting here is woken by a queued frame or by killTread.
                        synchronized (detectThread) {
                            detectingInProgress = 0;
                            // The loop rechecks its condition after each wake, so a spurious
                            // wake-up does not start a pass, while killTread's notify ends the
                            // loop through stopRequested.
                            while (!stopRequested && (detectingInProgress == 0)) {
                                detectThread.wait();
                            }
                        }
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        };

        detectThread.start();

        return 0;
    }

    /**
     * Creates a new verifier; called by mipsInit and mipsVerifyInit.
     */
    private void initFaceVerifier() {

        faceVerifier = new g();
        if (faceVerifier == null) {

        }

    }

    private void initAttrExtractor() {
        attrExtractor = new com.sensetime.mid.faceapi.a_2();
    }

    /**
     * Sets the flag and wakes the worker, which then leaves its loop.
     */
    @Override
    public void killTread() {
        // A worker in the middle of a pass finishes every queued face before it reads the flag,
        // inside the same monitor it waits on.
        stopRequested = true;
        if (detectThread != null) {
            synchronized (detectThread) {
                detectThread.notify();
            }
        }
    }

    @Override
    public int addOneFaceToDB(Context ctx, byte[] data, int id) {
        return 0;
    }

    /**
     * Stores a ready feature under id through e.a while holding detectLock. It returns -1 without
     * a verifier, -2 for null data, -3 for a negative id, and otherwise 0 whatever the store call
     * gives.
     */
    public int addOneFaceToDB(byte[] data, int id) {
        if (faceVerifier == null) {
            Log.i(TAG, "verify is null");
            return -1;
        } else if (data == null) {
            Log.i(TAG, "feature is null");
            return -2;
        } else if (id < 0) {
            Log.i(TAG, "idxInFaceDB < 0:" + id);
            return -3;
        }
        detectLock.lock();
        com.sensetime.mid.faceapi.e.a(id, data);
        detectLock.unlock();
        return 0;
    }

    @Override
    public int addOneFaceToDB(Context ctx, mipsFaceVipDB db) {
        return 0;
    }

    /**
     * Decodes the image at faceVipDB.imagePath and picks the widest face that is at least
     * faceWidthThreshold wide and passes verifyScoreThreshold and the live pose bounds, with no
     * roll offset. It extracts that face's feature into the shared featureBuffer field, stores it
     * under idxInFaceDB, and returns the store call's result. It returns -1 for a bad image, no
     * detector or no qualifying face, -2 without a verifier, and -3 for a negative index.
     */
    public int addOneFaceToDB(mipsFaceVipDB faceVipDB) {

        b_2[] face;
        int idx = -1;
        int biggestWidth = 0;
        Bitmap vipImage = BitmapFactory.decodeFile(faceVipDB.imagePath);
        Log.i(TAG, "read file:" + faceVipDB.imagePath);
        if (vipImage == null) {
            Log.i(TAG, "erro file:" + faceVipDB.imagePath);
            return -1;
        } else if (faceDetector == null) {
            Log.i(TAG, "detector is null");
            return -1;
        } else if (faceVerifier == null) {
            Log.i(TAG, "verify is null");
            return -2;
        } else if (faceVipDB.idxInFaceDB < 0) {
            Log.i(TAG, "idxInFaceDB < 0:" + faceVipDB.idxInFaceDB);
            return -3;
        }
        dbLock.lock();
        face = faceDetector.a(vipImage);
        dbLock.unlock();
        if (face == null) {
            Log.i(TAG, "faces == null");
            return -1;
        } else if (face.length <= 0) {
            Log.i(TAG, "faces.length <= 0:" + face.length);
            return -1;
        }
        for (int i = 0; i < face.length; i++) {
            if (face[i].a.width() >= faceWidthThreshold) {
                if ((face[i].f < verifyScoreThreshold) ||
                        (face[i].j > rollMax) ||
                        (face[i].j < rollMin) ||
                        (face[i].h > yawMax) ||
                        (face[i].h < yawMin) ||
                        (face[i].i > pitchMax) ||
                        (face[i].i < pitchMin))
                    continue;
                // Ties keep the earlier face because the width test is strict.
                if (face[i].a.width() > biggestWidth) {
                    biggestWidth = face[i].a.width();
                    idx = i;
                }
            }

        }
        if (idx < 0) {
            Log.i(TAG, "addOneFaceToDB erro: idx < 0");
            return -1;
        } else {
            // Extraction and the store call share one detectLock hold, so no other verifier or
            // database call can come between them.
            detectLock.lock();
            featureBuffer = faceVerifier.a(vipImage, face[idx]);
            int rval = com.sensetime.mid.faceapi.e.a(faceVipDB.idxInFaceDB, featureBuffer);
            detectLock.unlock();
            return rval;
        }
    }

    @Override
    public int deleteOneFaceFrDB(Context ctx, int id) {
        return 0;
    }

    /**
     * Returns -1 without a verifier or for a negative id, otherwise the result of e.a(id) under
     * detectLock.
     */
    public int deleteOneFaceFrDB(int id) {
        if (faceVerifier == null) {
            Log.i(TAG, "verify is null");
            return -1;
        } else {
            detectLock.lock();
            if (id < 0) {
                detectLock.unlock();
                return -1;
            }
            int retVal = com.sensetime.mid.faceapi.e.a(id);
            detectLock.unlock();
            return retVal;
        }

    }

    @Override
    public int deleteAllFaceFrDB(Context ctx) {
        return 0;
    }

    @Override
    public int initFaceDB(Context ctx, String path, String name, int len) {
        return 0;
    }

    /**
     * Returns 1 and records path in dbPath when e.a(path) gives a non-negative result. Otherwise
     * it repeats the same call once, ignores that result, and returns 0.
     */
    public int initFaceDB(String path, String name) {
        if (com.sensetime.mid.faceapi.e.a(path) < 0) {
            com.sensetime.mid.faceapi.e.a(path);
            return 0;
        } else {
            Log.i(TAG, "load " + path + " success!");
            dbPath = path;
            return 1;
        }
    }

    /**
     * Runs readSignedCode up to five times with no delay and returns the first non-null signed
     * code, or null after five failures. Each try repeats FileUtil.copyModelFile.
     */
    public static String mipsFaceSdkCheck(Context context) {
        String signedCode = null;
        detectLibVersion();
        for (int loop = 0; loop < 5; loop++) {
            signedCode = readSignedCode(context);
            if (signedCode != null)
                break;
            else
                Log.i(TAG, "=============" + "[mipsFaceSdkCheck] retry");
        }
        return signedCode;
    }

    /**
     * Makes up to five initLicense attempts and returns 0 at the first success, or -1 after the
     * fifth failure. Once licenseValid is true, every attempt succeeds without calling
     * LicenseManager.
     */
    public static int mipsFaceSdkCheck(Context context, String signedCode) {
        int initStatus = -1;
        detectLibVersion();
        for (int loop = 0; loop < 5; loop++) {
            initStatus = initLicense(context, signedCode);
            if (initStatus >= 0)
                break;
            else
                Log.i(TAG, "=============" + "[mipsFaceSdkCheck] retry");
        }
        return initStatus;
    }

    /**
     * Returns the device info from Auth with a newline appended, or null if Auth throws. Through
     * string concatenation, a null from Auth becomes the text "null\n".
     */
    public static String mipsGetDeviceInfo(Context context) {
        String deviceInfoMessage = null;
        try {
            deviceInfoMessage = Auth.mipsGetDeviceInfo();
            deviceInfoMessage = deviceInfoMessage + "\n";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfoMessage;
    }

    /**
     * Tries each regular file under licenseFolder whose name ends in .lic with Auth.startAuthList
     * and returns true at the first one accepted. It returns false when the folder cannot be
     * listed or no file is accepted.
     */
    private boolean hasLicenseFile(String licenseFolder) {
        File f = new File(licenseFolder);
        File[] files = f.listFiles();
        if (files == null) {
            return false;
        }
        String fileName;
        for (int i = 0; i < files.length; i++) {
            fileName = files[i].getName();
            if (fileName.equals(".") || fileName.equals("..") || files[i].isDirectory()) {
                continue;
            }
            // The extension is the text after the last dot: "a.lic" and ".lic" qualify, while
            // "a.lic.bak" and "lic." do not.
            int dot = fileName.lastIndexOf('.');
            if (dot > -1 && (dot < (fileName.length() - 1))) {
                if (fileName.substring(dot + 1).equals("lic")) {

                    if (Auth.startAuthList(files[i].getAbsolutePath())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
