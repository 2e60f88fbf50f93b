package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import com.cv.faceapi.c_2;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.brivilin.mipsfacesdk.mipsFaceProNative;
import com.brivilin.mipsfacesdk.mipsHandleResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.ORB;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.FastFeatureDetector;
import org.opencv.imgproc.Imgproc;
import org.opencv.ml.SVM;
import org.opencv.video.FarnebackOpticalFlow;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Environment;
import com.alibaba.fastjson.JSON;
import com.brivilin.deviceauth.Auth;
import com.brivilin.mipsfacesdk.mipsAttributeResult;
import com.brivilin.mipsfacesdk.mipsDetectResults;
import com.brivilin.mipsfacesdk.mipsSearchResultNative;
import com.sensetime.mid.faceapi.b.a_2;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.opencv.core.MatOfDouble;
import org.opencv.core.Size;

public class mipsFaceTrackLivenessTensorFlowV2 extends mipsVideoFaceTrackBase {
    /**
     * Shared by every instance: mipsAt24Init creates it once, and every native detect, track,
     * verify, attribute and liveness call goes through it, so it must exist before mipsInit
     * creates any handle.
     */
    static mipsFaceProNative faceProNative;
    Context context;
    private static final String LOG_TAG = "mipsFaceTrackLivenessV2";

    private static final String ASSET_PB_MODEL_PATH = "file:///android_asset/mn_v2_ori_128.pb";
    private static final String ASSET_TFLITE_MODEL_NAME = "mn_v2_128.tflite";
	/**
	 * Directory holding the model files
	 */
	private static String modelDir = "/system/smdt/idcheck_models/";
    private String modelName;
    private mipsHandleResult handle_resut;
    private ExecutorService executor;
    mipsHandleResult handle_resut2;
    mipsHandleResult handle_resut3;
    mipsHandleResult trackHandle;
    /**
     * Passed unchanged to every native track call and to the frame-based detect and feature calls,
     * and used as the last yuvToBitmap argument in crop_face and getFeatureMirror; the bitmap
     * paths pass 5 in the same detect position instead.
     */
    int trackParam = 3;
    /**
     * Orientation flag handed to the native tracker: mipsInit maps a rotation of 90, 180 or 270 to
     * 2, 4 or 8, and the orientation setters store 1, 2, 4 or 8. crop_face, getFeatureMirror and
     * colorPaperGetRect treat 1 and 4 as keeping width and height and every other value as
     * swapping them.
     */
    int trackFlag = 1;
    /**
     * One slot per tracked face, MAX_FACE_CNT_ONEfRAME long; a null entry is a free slot.
     * initFaceTracks allocates it in mipsInit, and the helpers below read and write its entries
     * under faceLock.
     */
    mipsFaceInfoTrack[] faceTracks = null;
    int vipFaceVerifyEnabled = 0;
    /**
     * Active liveness mode: 0 off, 1 single camera, 2 dual camera. Each mipsDetectOneFrame
     * overload queues liveness work only for its own mode, the single-camera overload for 1 and
     * the two dual-camera overloads for 2.
     */
    int livenessMode3 = 2;
    /**
     * When 1, updateFaceRect also copies the detector's landmark points into the slot through
     * setFacePoints.
     */
    private int keyPointUpdate = 0;
    /**
     * Liveness mode chosen by mipsInit; mipsEnableFaceLiveness restores livenessMode3 from it, and
     * mipsUninit reads it to pick the single or dual liveness destroy call that matches the
     * created handle.
     */
    private int frameCounter2 = 0;
    /**
     * When 1, faces meeting the strict pose and size limits and lacking an ID feature are queued
     * into idResults; when 0 the ID stage counts as done for every face.
     */
    int idFeatureEnabled = 0;
    /**
     * Faces counted in the last processed frame, including those skipped because every stage is
     * done; mipsGetFaceCnt returns it and the next frame compares it with lastFaceCount to decide
     * whether anything changed.
     */
    private int faceCount = 0;
    private int detectCount = 0;
    /**
     * When 1, a face is queued for liveness again until it is judged live; when 0 it is queued
     * only until any liveness result is stored.
     */
    int refreshFaceLivenessState = 1;
    /**
     * When 1, a face without a database id is searched again while its search count stays within
     * depthLimit; when 0 a face is searched only until its VIP flag is set.
     */
    int refreshFaceVIPState = 0;
    /**
     * Added to the detector's roll before comparing with minRoll and maxRoll when a new face is
     * admitted; with 0 the raw roll is used.
     */
    private int rollOffset = 0;
    /**
     * When 0, mipsVerifyID also requires FileUtil.getValidState to be true before it reports a
     * match.
     */
    private int validMode = 0;
    /**
     * Guards the faceTracks entries: getters take the read lock, setters and slot creation or
     * release take the write lock. The write lock is reentrant, which lets updateFaceRect call
     * setFacePoints while it already holds it.
     */
    private ReadWriteLock faceLock = new ReentrantReadWriteLock();
    /**
     * Serialises calls on the verify handle and changes to the in-memory feature lists and the
     * database. It is a ReentrantLock, so the feature overload of addOneFaceToDB can hold it while
     * addFeatureToDb takes it again, and the verify-in-DB paths can hold it around searchFace.
     */
    Lock featureLock = new ReentrantLock();
    Thread trackThread;
    /**
     * Serialises detect_v calls on detectHandle, which the bitmap feature, registration and
     * image-check paths all share.
     */
    Lock detectLock = new ReentrantLock();
    /**
     * Serialises native track calls and tracker configuration changes, since mipsDetectOneFrame,
     * mipsDetectFaces and mipsGetFeature with needFaceImage all drive the same tracker handle.
     */
    private Lock trackLock = new ReentrantLock();
    /**
     * Pose window a newly seen face must fit before it gets a slot; the yaw, pitch and roll
     * setters keep each pair symmetric, for example mipsSetYawAngle(20) gives a window of -20 to
     * 20.
     */
    private float maxYaw = 30.0F;
    private float minYaw = -30.0F;
    private float maxPitch = 25.0F;
    private float minPitch = -25.0F;
    private float maxRoll = 30.0F;
    private float minRoll = -30.0F;

    /**
     * Minimum similarity for a database or one-to-one match: searchFace names a user only above
     * it, and mipsVerifyInFaceDB and mipsVerifyID compare their scores against it.
     */
    float similarityThreshold = 0.83F;
    /**
     * Minimum detector score for admitting a new tracked face and for choosing a face in
     * mipsGetFeature with needFaceImage.
     */
    private float faceScoreThreshold = 0.5F;
    private float similarityThresholdStrict = 0.99F;
    private float similarityThresholdAlt = 0.99F;
    /**
     * Stricter pose window, inclusive at both ends, that faces must fit before the frame code
     * queues them for dual-camera liveness, ID features or the VIP search; the mipsSetVIP*Angle
     * setters write each pair.
     */
    private float strictMaxYaw = 15.0F;
    private float strictMinYaw = -15.0F;
    private float strictMaxPitch = 15.0F;
    private float strictMinPitch = -15.0F;
    private float strictMaxRoll = 15.0F;
    private float strictMinRoll = -15.0F;

    /**
     * Minimum detector score for queueing a face for the ID feature or the VIP search.
     */
    private float faceScoreThresholdVIP = 0.8F;
    private float maxScoreLimit = 9.9F;
    private float livenessScoreLimit = 0.99F;
    /**
     * Minimum detector score for registration and feature images, used by checkFaceQuality,
     * addOneFaceToDB, verifyVipImage and the frame-based mipsGetFeature.
     */
    private float verifyScoreThreshold = 0.7F;
    /**
     * Pushed to the tracker as its maximum face count by mipsSetMaxFaceTrackCnt, and also the wrap
     * point of the slot walker started in mipsInit.
     */
    private int maxFaceTrackCnt = 2;
    private int trackWidthLimit = 80;
    /**
     * Minimum box width for a face to be queued for liveness in every frame overload.
     */
    private int livenessFaceWidthThreshold = 90;
    /**
     * Minimum box width for the ID feature and VIP search queues;
     * mipsSetVIPDetectFaceWidthThrehold writes this field.
     */
    private int minTrackWidth = 90;
    /**
     * Minimum face width for registration and feature images: checkFaceQuality, addOneFaceToDB,
     * the bitmap mipsGetFeature overloads, mipsGetFeatureVIP and verifyVipImage all reject
     * narrower faces.
     */
    private int faceWidthThreshold = 90;

    /**
     * Pose limits for registration and feature images; checkFaceQuality, addOneFaceToDB and
     * verifyVipImage compare the absolute angle with the maximum, so a yaw of -16 fails the
     * default 15 just as 16 does.
     */
    private float picMaxYaw = 15.0F;
    private float picMinYaw = -15.0F;
    private float picMaxPitch = 15.0F;
    private float picPitchAngleNeg = -15.0F;
    private float picMaxRoll = 15.0F;
    private float picMinRoll = -15.0F;
    /**
     * Minimum width for a new tracked face and for the face chosen by the frame-based
     * mipsGetFeature overloads; mipsSetFaceWidthThrehold also pushes it to the tracker as its
     * minimum face size.
     */
    private int faceWidthThreshold2 = 100;


    /**
     * Registration and feature images may have at most maxImageWidth*maxImageHeight pixels,
     * 4096*2688 = 11,010,048; the checks compare pixel counts, so a 5000x2000 image (10,000,000
     * pixels) passes even though it is wider than 4096.
     */
    private int maxImageWidth = 4096;
    private int maxImageHeight = 2688;
    /**
     * When 1, every already tracked face sets the frame's changed result, so callers are told to
     * redraw on each frame with a face; mipsDisableRefreshFaceRect turns it off.
     */
    private int forceUpdate = 1;
    private String dbPath;
    /**
     * Registered features kept only in memory when initFaceDB was called with a mode other than 1.
     */
    private List<FeatureInfoItem> featureItems;

    /**
     * While nonzero, the frame code queues no stage work and copies no frames, so no new
     * candidates are handed over.
     */
    int busy = 0;
    private int busyCount = 0;
    int livenessMode = 1;

    int frameLimit = 100;
    /**
     * Frame copy handed to the worker; sized width*height*2 bytes, for example 614,400 for
     * 640x480, and reallocated only when the frame area changes.
     */
    byte[] colorFrame = null;
    /**
     * Copy of the second camera's frame for dual liveness, sized and reallocated like colorFrame
     * but from the second frame's size.
     */
    byte[] auxFrameBuffer = null;
    /**
     * Width colorFrame was last sized for; with frameBufferHeight it decides whether colorFrame is
     * reallocated, and capturePictures uses both as the frame size.
     */
    int frameCounter = 0;
    int frameBufferHeight = 0;
    /**
     * Size auxFrameBuffer was last allocated for, used to decide reallocation and to convert the
     * buffer in capturePictures.
     */
    int auxBufferWidth = 0;
    int auxBufferHeight = 0;

    /**
     * Stage queues filled by the frame code: faces waiting for liveness, for the VIP search and
     * for the ID feature. The frame code only adds to them.
     */
    List<mipsDetectResult> livenessCandidates = new ArrayList<>();
    List<mipsDetectResult> trackCandidates = new ArrayList<>();
    private int frameIndex;
    private List<mipsDetectResult> pendingCandidates = new ArrayList<>();
    List<mipsDetectResult> idResults = new ArrayList<>();
    private int lastFaceCount = 0;
    /**
     * Set by killTread when the worker should stop.
     */
    boolean killed = false;
    private FarnebackOpticalFlow opticalFlow;

    /**
     * Database of registered features; initFaceDB opens it in mode 1 and it stays shared by all
     * instances.
     */
    static FaceSearchDBManager faceSearchDb;
    private int frameWidth;
    private int frameHeight;
    private int auxWidth;
    private int auxHeight;
    /**
     * Result of the current mipsDetectOneFrame call: 1 when faces appeared, left, or had stage
     * results reported.
     */
    private int changed;
    /**
     * Region set by mipsSetFaceVerifyArea; checkLivenessRect tests face boxes against it.
     */
    private Rect verifyArea;
    /**
     * mipsUninit waits on each latch for at most 10 microseconds before stopping the threads.
     */
    final CountDownLatch initLatch = new CountDownLatch(1);
    final CountDownLatch readyLatch = new CountDownLatch(1);
    private List<FeatureInfoItem> featureList1;
    private List<FeatureInfoItem> featureList2;
    private List<FeatureInfoItem> featureList3;
    private List<FeatureInfoItem>[] featureListArray;
    float livenessThresholdHigh = 0.98F;
    /**
     * Liveness score boundary: setLivenessResult marks a face live at or above it, and
     * predictLiveness reports 1 only above it.
     */
    float livenessThreshold = 0.8F;
    /**
     * One list of registered items per priority, with priority p at index p-1; findFeatureInfo,
     * removeUserFeature and the priority helpers take that zero-based index.
     */
    List<List> allFeatureList = new ArrayList<>();
    private int maxDbSize = 10000;
    private float similaritySetThreshold = 0.75F;
    mipsHandleResult attributeHandle;
    private byte[] frameData;
    private int faceSlot;
    long lastQueryTime = 0;
    int dbMode = 0;

    private static boolean initialized;
    private static boolean ready;
    private int featureLength;

    /**
     * Score of the last predictLiveness call rounded to two decimals; setColorPaperScore copies
     * this shared value into whichever slot it updates.
     */
    private float livenessScore = 0.0F;
    List<List> featureQueue = new LinkedList<>();
    List<int[]> featureIdQueue = new LinkedList<>();
    private int detectTimeout = 20000;
    int livenessTimeout = 20000;
    int timeoutCount = 0;
    private int vipTimeout = 12000;
    int retryInterval = 3000;
    private int retryStep = 1;
    private int maxRetry = 4;
    int verifyInterval = 3000;
    private int maxVerifyCount = 5;
    private final int taskTypeDetect;
    private final int taskTypeLiveness;
    private final int taskTypeVerify;
    private int initState;
    int maxLivenessCnt;
    private String licenseKey;
    private int featureMask;
    int featureSize;
    int featureOffset;
    private String licensePath;
    private String licenseListPath;
    private String licenseListPrefix;
    private float sharpnessThreshold;
    private int modeNone;
    private int modeSingle;
    private int modeDual;
    int greyCount;
    int colorCount;
    private Mat meanMat;
    private Mat stdMat;
    SVM faceSvm;
    SVM colorSvm;
    String greyModelName;
    String colorModelName;
    mipsLivedetect livedetect;
    private mipsLiveDetectTFLite liveDetectTFLite;
    int inputSize;
    int numThreads;
    private int livenessFrameCnt;
    int livenessInterval;
    private int maxTrackCount;
    private int lastTrackId;
    private int lastFaceIdx;
    private int cameraCount;
    private int imageWidth;
    private int imageHeight;
    private int imageFormat;
    int deleteCount;
    int deleteIndex;
    List<mipsDeleteResult> deleteResults;
    int searchCount;
    int searchIndex;
    int searchLimit;
    float searchThreshold;
    int searchMode;
    List<mipsDetectResult> searchResults;
    int searchResultCount;
    private int retryCount;
    private int maxFps;
    private int minFps;

    /**
     * Sets the remaining defaults; searchLimit is assigned after maxTrackCount so it takes the
     * value 10.
     */
    public mipsFaceTrackLivenessTensorFlowV2() {
        taskTypeDetect = 1;
        taskTypeLiveness = 2;
        taskTypeVerify = 3;
        initState = 0;
        maxLivenessCnt = 5;
        licenseKey = null;
        featureMask = 1114112;
        featureSize = 2048;
        featureOffset = 0;
        licensePath = "/sdcard/mipsLic/mipsAi.lic";
        licenseListPath = "/system/sampleco/mipslist1.lic";
        licenseListPrefix = "/system/sampleco/mipslist";
        sharpnessThreshold = 10.0F;
        modeNone = 0;
        modeSingle = 1;
        modeDual = 2;
        greyCount = 0;
        colorCount = 0;
        meanMat = null;
        stdMat = null;
        faceSvm = null;
        colorSvm = null;
        greyModelName = "model_g.bin";
        colorModelName = "model_c.bin";
        livedetect = null;
        liveDetectTFLite = null;
        inputSize = 128;
        numThreads = 1;
        livenessFrameCnt = 0;
        livenessInterval = 2;
        maxTrackCount = 10;
        lastTrackId = -1;
        lastFaceIdx = -1;
        handle_resut2 = null;
        handle_resut3 = null;
        attributeHandle = null;
        cameraCount = 1;
        imageWidth = 0;
        imageHeight = 0;
        imageFormat = 0;
        frameData = null;
        deleteCount = 0;
        deleteIndex = 0;
        deleteResults = new ArrayList<>();
        searchCount = 0;
        searchIndex = 0;
        searchLimit = maxTrackCount;
        searchThreshold = 0.7F;
        searchMode = 1;
        searchResults = new ArrayList<>();
        searchResultCount = 0;
        retryCount = 0;
        maxFps = 30;
        minFps = 10;
    }

    /**
     * Clears the slot's liveness result, counters and debug times so the face is judged again;
     * mipsResetTracker calls it with the slot found for a tracker id. Returns 0, or -1 when the
     * index is out of range or the slot is empty, and releases the write lock on every path.
     */
    private int resetLivenessState(int faceIndex) {
        faceLock.writeLock().lock();
        if (faceIndex < 0 || faceIndex >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            faceLock.writeLock().unlock();
            return -1;
        }
        if (faceTracks[faceIndex] != null) {
            faceTracks[faceIndex].flgSetLiveness = 0;
            faceTracks[faceIndex].flgLivenessChanged = 0;
            faceTracks[faceIndex].flgLiveness = 0;
            faceTracks[faceIndex].LivenessTimeDebug = 0;
            faceTracks[faceIndex].LivenessTimeDebugGrey = -1;
            faceTracks[faceIndex].LivenessTimeDebugColor = -1;
            faceTracks[faceIndex].LivenessTimeDebugDetect = -1;
            faceTracks[faceIndex].livenessDetectedCnt = 0;
            faceTracks[faceIndex].livenessIrDetectedCnt = 0;
            faceTracks[faceIndex].livenessDetecting = 0;
            faceLock.writeLock().unlock();
            return 0;
        }
        Log.i(LOG_TAG, "update_face_rect:mFaceTrackIdIdxDB[" + faceIndex + "]: null");
        faceLock.writeLock().unlock();
        return -1;
    }

    /**
     * Clears the slot's search result and debug fields and sets its tracker id to -1, so
     * findTrackIndex stops matching this slot to the tracker's face. Returns 0, or -1 for a bad
     * index or an empty slot.
     */
    private int resetVipState(int faceIndex) {
        faceLock.writeLock().lock();
        if (faceIndex < 0 || faceIndex >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            faceLock.writeLock().unlock();
            return -1;
        }
        if (faceTracks[faceIndex] != null) {
            faceTracks[faceIndex].FaceTRrackID = -1;
            faceTracks[faceIndex].flgSetVIP = 0;
            faceTracks[faceIndex].flgVerifyChanged = 0;
            faceTracks[faceIndex].mfaceFeature = null;
            faceTracks[faceIndex].mVipSearchTimeDebug = -1;
            faceTracks[faceIndex].vipVerifiedCnt = 0;
            faceTracks[faceIndex].flgMirror = 0;
            faceTracks[faceIndex].mDebugFaceIdxDB = -1;
            faceTracks[faceIndex].mDebugFaceSimilarity = 0.0F;
            faceTracks[faceIndex].mDebugMirrorTopOneFaceId = -1;
            faceTracks[faceIndex].mDebugMirrorTopOneFaceSimilarity = 0.0F;
            faceLock.writeLock().unlock();
            return 0;
        }
        Log.i(LOG_TAG, "update_face_rect:mFaceTrackIdIdxDB[" + faceIndex + "]: null");
        faceLock.writeLock().unlock();
        return -1;
    }

    /**
     * Clears the slot's ID feature, its two flags and its feature time so the ID stage runs again;
     * 0 on success, -1 for a bad index or an empty slot.
     */
    private int resetIdProState(int faceIndex) {
        faceLock.writeLock().lock();
        if (faceIndex < 0 || faceIndex >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            faceLock.writeLock().unlock();
            return -1;
        }
        if (faceTracks[faceIndex] != null) {
            faceTracks[faceIndex].flgIDProChanged = 0;
            faceTracks[faceIndex].flgSetIDPro = 0;
            faceTracks[faceIndex].mfaceFeature = null;
            faceTracks[faceIndex].mFeatureTimeDebug = 0L;
            faceLock.writeLock().unlock();
            return 0;
        }
        Log.i(LOG_TAG, "update_face_rect:mFaceTrackIdIdxDB[" + faceIndex + "]: null");
        faceLock.writeLock().unlock();
        return -1;
    }


    /**
     * Builds a one-line status text with the slot's search and liveness results and the thresholds
     * in force; mipsGetTrackerStatus returns it. Gives null for a bad index or an empty slot.
     */
    private String getDebugStatus(int faceIndex) {
        faceLock.writeLock().lock();
        if (faceIndex < 0 || faceIndex >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            faceLock.writeLock().unlock();
            return null;
        }
        if (faceTracks[faceIndex] != null) {
            mipsFaceInfoTrack track = faceTracks[faceIndex];
            String status = "{ MIPSFaceSDK Status: " +
                    "   trackId:" + faceIndex + " " +
                    "[Vip: time:" + track.mVipSearchTimeDebug + " , times:" + track.vipVerifiedCnt
                    + " , flag:" + track.flgSetVIP + " , vipid:" + track.FaceIdxDB + " ,debug_id:" + track.mDebugFaceIdxDB + " , topSimilarity:" + track.mDebugFaceSimilarity
                    + " , mirror:" + track.flgMirror + " , mirrorId:" + track.mDebugMirrorTopOneFaceId + " , mirrorScore:" + track.mDebugMirrorTopOneFaceSimilarity
                    + " , threshold:" + similarityThreshold + " ] " +
                    "  [Liveness: time:" + track.LivenessTimeDebug + " , times:" + track.livenessDetectedCnt
                    + " , flag:" + track.flgSetLiveness + " ,mode:" + livenessMode3 + " , fastMode:" + livenessMode + " ,liveness:" + track.flgLiveness + " , score:" + track.livenessScore + " , threshold:" + livenessThreshold
                    + " ] }";
            faceLock.writeLock().unlock();
            return status;
        }
        Log.i(LOG_TAG, "update_face_rect:mFaceTrackIdIdxDB[" + faceIndex + "]: null");
        faceLock.writeLock().unlock();
        return null;
    }

    // Returns 1 when the first-channel histogram peaks above bin 20, else 0.
    private double isGreyPaper(Bitmap bitmap) {
        // The bitmap is converted with COLOR_RGB2HSV, so channel 0 is hue and the peak is the most
        // common hue bin; a peak at bin 20 or below gives 0 and an empty histogram gives -1. With
        // equal counts the earlier bin wins, because only a strictly larger count replaces the
        // peak.
        Mat rgbaMat = new Mat();
        Mat hist = new Mat();
        Mat grayMat = new Mat();
        Mat mask = new Mat();
        Utils.bitmapToMat(bitmap, rgbaMat);
        Imgproc.cvtColor(rgbaMat, grayMat, Imgproc.COLOR_RGB2HSV);
        MatOfFloat ranges = new MatOfFloat(0f, 256f);
        MatOfInt histSize = new MatOfInt(256);
        MatOfInt channels = new MatOfInt(0);
        Imgproc.calcHist(Arrays.asList(grayMat), channels, mask, hist, histSize, ranges);
        Log.i(LOG_TAG, " isGrey:size:" + hist.size() + " width:" + hist.width() + " cols:" + hist.cols() + " rows:" + hist.rows() + "");
        if (hist.rows() * hist.cols() <= 0) {
            return -1;
        }
        int peak0 = 0;
        double peak0Val = -1;
        for (int row = 0; row < hist.rows(); row++) {
            double[] values = hist.get(row, 0);
            for (int col = 0; col < values.length; col++) {
                if (values[col] > peak0Val) {
                    peak0Val = values[col];
                    peak0 = row;
                }
            }
        }
        Log.i(LOG_TAG, " " + peak0);
        if (peak0 > 20)
            return 1;
        return 0;
    }

    /**
     * Builds one feature row for faceSvm from the face crop and the background crop and returns
     * the SVM's first output value; faceSvm must already be loaded. Returns 1 when either bitmap
     * is null, before any conversion.
     */
    double predictColorPaper(Bitmap face, Bitmap back) {
        Mat out = new Mat();
        Mat matFaceGrey = new Mat();
        Mat matBackGrey = new Mat();
        Mat matFinal = new Mat();
        Mat matFace = new Mat();
        Mat matBack = new Mat();
        Mat matFace2 = new Mat();

        if (face == null || back == null) return 1;

        Utils.bitmapToMat(face, matFace);
        Imgproc.cvtColor(matFace, matFaceGrey, Imgproc.COLOR_RGB2GRAY);
        Log.i(LOG_TAG, "isColorPaper: matFaceGrey cols:" + matFaceGrey.cols() + " rows:" + matFaceGrey.rows() + " type:" + matFaceGrey.type() + " ");

        // computeDftHistogram equalises matFaceGrey and converts it to 32-bit float in place, so
        // equalizedHistogram below receives that altered mat rather than the raw grey face; moving
        // these calls changes the features.
        Mat mDft = computeDftHistogram(matFaceGrey);

        Utils.bitmapToMat(back, matFace2);

        Imgproc.cvtColor(matFace2, matBackGrey, Imgproc.COLOR_RGB2GRAY);
        Mat mBackHist = computeGrayHistogram(back);

        Mat matEq = equalizedHistogram(matFaceGrey);

        // Feature vector: equalized face, background histogram, face spectrum.
        List<Mat> listImg = new ArrayList<>();
        // Each part is a 1x256 row, so the joined row has 768 columns, and the parts must keep the
        // order the SVM was trained with.
        listImg.add(matEq);
        listImg.add(mBackHist);
        listImg.add(mDft);
        Core.hconcat(listImg, matFinal);

        float ret = faceSvm.predict(matFinal, out, 0);
        Log.i(LOG_TAG, "liveness:isColorPaper: results:size:" + out.size() + " width:" + out.width() + " cols:" + out.cols() + " rows:" + out.rows() + " rows:" + out.rows() + " data:" + out.get(0, 0)[0] + " ret:" + ret);
        return out.get(0, 0)[0];
    }

    /**
     * Saves both crops to external storage under fake/2 named by val with a _1 or _2 suffix,
     * matches FAST keypoints described by ORB between the two images with a brute-force matcher,
     * and logs the number of matches relative to the larger descriptor count.
     */
    private double computeBinocularScore(Bitmap imag1, Bitmap bitmap2, int val) {

        Mat matLeft = new Mat();
        Mat matLeft2 = new Mat();

        Mat matRight = new Mat();
        Mat matRight2 = new Mat();
        Mat matRight3 = new Mat();

        FileUtil.writeBitmapToSDCard(imag1, "fake/2/" + Integer.toString(val) + "_1");
        FileUtil.writeBitmapToSDCard(bitmap2, "fake/2/" + Integer.toString(val) + "_2");

        Utils.bitmapToMat(imag1, matLeft);
        Imgproc.cvtColor(matLeft, matLeft2, Imgproc.COLOR_RGB2GRAY);

        Utils.bitmapToMat(bitmap2, matRight);
        Imgproc.cvtColor(matRight, matRight2, Imgproc.COLOR_RGB2GRAY);

        // The right image is resized to the left image's size before its descriptors are computed.
        Imgproc.resize(matRight2, matRight3, matLeft2.size());
        FastFeatureDetector fastFeatureDetector = FastFeatureDetector.create(10, true, FastFeatureDetector.TYPE_5_8);

        MatOfKeyPoint keyPoint = new MatOfKeyPoint();
        fastFeatureDetector.detect(matLeft2, keyPoint);
        MatOfKeyPoint keyPoint2 = new MatOfKeyPoint();
        fastFeatureDetector.detect(matRight, keyPoint2);

        Mat descriptors1 = new Mat();
        Mat descriptors2 = new Mat();

        ORB briefDescriptorExtractor = ORB.create();

        briefDescriptorExtractor.compute(matLeft2, keyPoint, descriptors1);
        briefDescriptorExtractor.compute(matRight3, keyPoint2, descriptors2);

        DescriptorMatcher matcher = DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE);

        MatOfDMatch dmatch = new MatOfDMatch();
        matcher.match(descriptors1, descriptors2, dmatch);

        Log.d(LOG_TAG, "binocular " + descriptors1.height() * descriptors1.width() + ": " + descriptors2.height() * descriptors2.width() + ": " + dmatch.height() * dmatch.width() + ": "
                + ((float) dmatch.height() * dmatch.width() / (descriptors1.height() * descriptors1.width() > descriptors2.height() * descriptors2.width() ? descriptors1.height() * descriptors1.width() : descriptors2.height() * descriptors2.width())));

        return 0.10000000149011612D;
    }

    // Mean of the positive Sobel responses over the face area.
    private double computeSobelMean(Bitmap left, c_2 faceFull) {

        // Buffers are sized from the width and height of faceFull.a, so the bitmap must have that
        // size; the mean is taken only over nonzero responses, and with none at all the 0/0
        // division gives NaN.
        Mat matLeft = new Mat();
        Mat matLeft2 = new Mat();
        Utils.bitmapToMat(left, matLeft);
        Imgproc.cvtColor(matLeft, matLeft2, Imgproc.COLOR_RGB2GRAY);
        byte[] left3 = new byte[faceFull.a.width() * faceFull.a.height()];
        matLeft2.get(0, 0, left3);

        Mat matSobel = new Mat();
        // Mixed first derivative (dx=1 and dy=1) written as unsigned 16-bit values, read back
        // below as shorts.
        Imgproc.Sobel(matLeft2, matSobel, CvType.CV_16U, 1, 1);

        int x = matLeft2.cols();
        int y = matLeft2.rows();

        int x1 = matSobel.cols();
        int y1 = matSobel.rows();
        short[] left2 = new short[faceFull.a.width() * faceFull.a.height()];
        matSobel.get(0, 0, left2);
        long sobelSum = 0;
        int sobelItems = 0;
        for (int i = 0; i < faceFull.a.width() * faceFull.a.height(); i++) {
            if (left2[i] > 0) {
                sobelSum += left2[i];
                sobelItems++;
            }
        }
        return (double) sobelSum / sobelItems;
    }

    // Share of face pixels above a brightness threshold (mean of pixels over 100, else the plain mean).
    private double computeBinocularRatio(byte[] bindata, int frameW, int frameH, com.sensetime.senseid.facepro.jniwrapper.library.FaceInfo2 mFaceInfo) {
        // The face is cut from the NV21 frame with crop_face, which clamps the rect it is given in
        // place; 0 when the crop fails. For four pixels 50, 120, 140 and 200, three exceed 100
        // with mean 153.3, only 200 is above that, so the ratio is 1/4 = 0.25.
        Rect r = mFaceInfo.getRect();
        Bitmap bmp = crop_face(bindata, r, frameW, frameH);
        if (bmp == null) return 0f;
        Mat matLeft = new Mat();
        Mat matLeft2 = new Mat();
        Utils.bitmapToMat(bmp, matLeft);
        Imgproc.cvtColor(matLeft, matLeft2, Imgproc.COLOR_RGB2GRAY);

        Mat matRight = new Mat();

        double grayscaleValue = 0;
        int grayscaleTotal = 0;
        int grayscaleCount = 0;

        byte[] left3 = new byte[matLeft2.cols() * matLeft2.rows()];
        matLeft2.get(0, 0, left3);
        for (int i = 0; i < matLeft2.cols() * matLeft2.rows(); i++) {
            // Masking with 0xFF reads the signed byte as 0..255, so a pixel of 200 is not taken as
            // -56.
            grayscaleValue = (double) ((int) left3[i] & 0xFF);
            if (grayscaleValue > 100) {
                grayscaleTotal += grayscaleValue;
                grayscaleCount++;
            }
        }
        if (grayscaleCount > 0) grayscaleValue = (double) grayscaleTotal / grayscaleCount;

        // When no pixel exceeds 100, the plain mean of the face becomes the threshold.
        double thresh = grayscaleCount > 0 ? grayscaleValue : Core.mean(matLeft2).val[0];

        Imgproc.threshold(matLeft2, matRight, thresh, 255, Imgproc.THRESH_BINARY);
        Log.i(LOG_TAG, " binocular:" + thresh);
        byte[] left4 = new byte[matRight.cols() * matRight.rows()];
        int sum = 0;
        matRight.get(0, 0, left4);
        for (int i = 0; i < matRight.cols() * matRight.rows(); i++) {
            if (i >= matRight.cols() * matRight.rows()) {
                Log.i(LOG_TAG, " binocular: !!!" + i + " " + matRight.cols() * matRight.rows());
                break;
            }
            // Thresholded pixels are 255, which reads as a negative byte.
            if (left4[i] < 0) sum++;
        }
        double ratio = (double) sum / (matRight.cols() * matRight.rows());
        matRight.release();
        matLeft.release();
        matLeft2.release();
        return ratio;
    }

    /**
     * Boundary used by setFaceLiveness, where a score below it marks the face live, for example
     * 0.3 against 0.98; mipsSetLivenessScoreThrehold changes it and mipsGetLivenessScoreThrehold
     * reports it.
     */
    float livenessScoreThreshold = 0.98f;
    /**
     * Feature groups searched by the native library, one float array per user; group i here is
     * native group i. getGroupSize and removeUserIdFromDb read index 0 as priority 1, indexes 1 to
     * 4 as priority 2 and index 5 as priority 3.
     */
    List<List> dbFaceGroups = new LinkedList<>();
    /**
     * Parallel to dbFaceGroups: entry j of userIdLists.get(i) is the user id of feature j in group
     * i, so every insert or removal must touch both at the same position.
     */
    List<int []> userIdLists = new LinkedList<>();
    /**
     * Capacity of group 0, the priority-1 group; loadFeatureList cuts priority-1 lists into chunks
     * of this size and addFeatureToDb passes it to native group 0.
     */
    int group0Capacity = 20000;
    int excludedGroup = 0;
    /**
     * Capacity of each priority-2 group; across groups 1 to 4 that allows 4*3000 = 12000
     * priority-2 users.
     */
    int frequentQueryCap = 3000;
    /**
     * First and last group indexes that hold priority-2 users.
     */
    private int firstGroupIndex = 1;
    private int lastGroupIndex = 4;
    /**
     * Capacity of the priority-3 group, group 5.
     */
    int group5Capacity = 3000;
    private int priority3Index = 5;
    /**
     * Tracker backend flags: mipsInit ORs in 0x200 or 0x100 by SDK_VERSION before initTracker
     * passes the value to createTracker, and bit 0x200 selects the 106-point landmark layout in
     * setFacePoints.
     */
    private int backendType;
    int detectMode;
    private int dbFaceCount;
    /**
     * Verify handle for feature extraction, comparison and database search; its second handle
     * value is what the comparison and search calls use, and mipsUninit destroys it under
     * featureLock.
     */
    mipsHandleResult verifyHandle;
    /**
     * When 0, isRectOverlap reports no overlap and checkLivenessRect never asks for a tracker
     * reset.
     */
    private int faceVerifyAreaEnabled;
    /**
     * 1 after mipsFaceVerifyAreaAutoReset and 0 after mipsFaceVerifyAreaManuReset;
     * checkLivenessRect only asks for a tracker reset when it is 1.
     */
    private int livenessMode2;
    /**
     * Passed to every native database search in searchFace.
     */
    private int dbIndex;


    /* 裁剪人脸区域的YUV数据, 返回UV分量的平均值比例, 失败返回-1 */
    private double computeFaceUvMean(byte[] yuvData, Rect faceRect, int width, int height)
    {
        // The rect must be non-empty; it is then clamped to the frame in place, so the caller's
        // Rect is changed. The result is the mean of the cropped chroma bytes divided by 255, for
        // example 0.502 when every byte is 128.
        if(faceRect.left >= faceRect.right || faceRect.top >= faceRect.bottom)
        {
            return -1.0;
        }
        if(yuvData == null)
        {
            return -1.0;
        }
        if(faceRect.right > width)
        {
            faceRect.right = width;
        }
        if(faceRect.bottom > height)
        {
            faceRect.bottom = height;
        }
        if(faceRect.left < 0)
        {
            faceRect.left = 0;
        }
        if(faceRect.top < 0)
        {
            faceRect.top = 0;
        }
        // Edges snap to even pixels because each NV21 chroma pair covers 2x2 luma pixels; left 3
        // and right 10 become 2 and 10, a width of 8.
        int left = faceRect.left / 2 * 2;
        int right = (faceRect.right + 1) / 2 * 2;
        int top = faceRect.top / 2 * 2;
        int bottom = (faceRect.bottom + 1) / 2 * 2;
        int dstWidth = right - left;
        int dstHeight = bottom - top;
        int ySize = height * width;
        int sizeSrc = ySize * 2;
        int dstYSize = dstWidth * dstHeight;
        int sizeDst = dstYSize * 2;
        byte[] yData = new byte[dstYSize];
        byte[] uvData = new byte[dstYSize / 2];

        // Luma rows start at the aligned top-left corner and advance one frame width per row.
        int addrBaseSrc = top * width + left;
        int addrBaseDst = 0;
        for(int row = 0; row < dstHeight; row++)
        {
            if(addrBaseSrc > sizeSrc || addrBaseSrc + dstWidth > sizeSrc
                    || addrBaseDst > sizeDst || addrBaseDst + dstWidth > sizeDst)
            {
                Log.e("mipsFaceTrackLivenessV2", "addrBaseSrc:"+addrBaseSrc+" sizeSrc:"+sizeSrc+" dstWidth:"+dstWidth+" addrBaseDst:"+addrBaseDst+" sizeDst:"+sizeDst);
                Log.e("mipsFaceTrackLivenessV2", "rectFace.left:"+faceRect.left+" rectFace.right:"+faceRect.right+" rectFace.top:"+faceRect.top+" rectFace.bottom:"+faceRect.bottom);
                return -1.0;
            }
            System.arraycopy(yuvData, addrBaseSrc, yData, addrBaseDst, dstWidth);
            addrBaseSrc += width;
            addrBaseDst += dstWidth;
        }

        /*UV平面从Y平面之后开始*/
        addrBaseSrc = ySize + top / 2 * width + left;
        addrBaseDst = 0;
        // Each chroma row covers two luma rows, which is why the start row is top/2 and only
        // dstHeight/2 rows are copied.
        for(int row = 0; row < dstHeight / 2; row++)
        {
            if(addrBaseSrc > sizeSrc || addrBaseSrc + dstWidth > sizeSrc
                    || addrBaseDst > sizeDst || addrBaseDst + dstWidth > sizeDst)
            {
                Log.e("mipsFaceTrackLivenessV2", "addrBaseSrc:"+addrBaseSrc+" sizeSrc:"+sizeSrc+" dstWidth:"+dstWidth+" addrBaseDst:"+addrBaseDst+" sizeDst:"+sizeDst);
                Log.e("mipsFaceTrackLivenessV2", "rectFace.left:"+faceRect.left+" rectFace.right:"+faceRect.right+" rectFace.top:"+faceRect.top+" rectFace.bottom:"+faceRect.bottom);
                return -1.0;
            }
            System.arraycopy(yuvData, addrBaseSrc, uvData, addrBaseDst, dstWidth);
            addrBaseSrc += width;
            addrBaseDst += dstWidth;
        }

        for(int i = 0; i < yData.length; i++)
        {
            byte value = yData[i];
        }
        int uvSum = 0;
        for(int i = 0; i < uvData.length; i++)
        {
            byte value = uvData[i];
            uvSum += value & 0xff;
        }
        if(uvData.length > 0)
        {
            return (double) uvSum / (uvData.length * 255);
        }
        return -1.0;
    }


    /**
     * Returns 0.0001 when either feature is missing, so the result stays under any usable
     * threshold; otherwise both byte features are turned into float arrays and compared by the
     * native verify call under featureLock. verifyHandle must exist.
     */
    private float compareFeatures(byte[] f1, byte[] f2)
    {
        if(f1 == null || f2 == null)
        {
            return 0.0001f;
        }else
        {
            featureLock.lock();
            float ret = faceProNative.verifyCompareFeature(verifyHandle.getHandle2(),mipsFaceProNative.byteArrayToFloatArray(f1),mipsFaceProNative.byteArrayToFloatArray(f2));
            featureLock.unlock();

            return ret;
        }
    }

    /**
     * Same comparison with the first feature already in float form.
     */
    private float compareFeatures(float [] f1, byte[] f2)
    {
        if(f1 == null || f2 == null)
        {
            return 0.0001f;
        }else
        {
            featureLock.lock();
            float ret = faceProNative.verifyCompareFeature(verifyHandle.getHandle2(),f1,mipsFaceProNative.byteArrayToFloatArray(f2));
            featureLock.unlock();

            return ret;
        }
    }

    /**
     * Slot's attribute flag, or -1 for a bad index or an empty slot; the frame code treats 1 as
     * done.
     */
    int getFaceAttrFlag(int track_index)
    {
        faceLock.readLock().lock();
        int attr_flag = -1;
        if(track_index >= 0 && track_index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME
                && faceTracks[track_index] != null)
        {
            attr_flag = faceTracks[track_index].flgSetAttr;
        }
        faceLock.readLock().unlock();
        return attr_flag;
    }

    /**
     * Stores a grey-paper score and its timing on the slot; 0 on success, -1 for a bad index or an
     * empty slot.
     */
    int setGreyPaperInfo(int index,double isGreyPaper,Long LivenessTimeDebugGrey)
    {
        faceLock.writeLock().lock();
        if(index >= 0 && index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            if(faceTracks[index] == null)
            {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+index+"]: null");
                faceLock.writeLock().unlock();
                return -1;
            }
            else
            {
                faceTracks[index].LivenessTimeDebugGrey = LivenessTimeDebugGrey;
                faceTracks[index].isGreyPaper = isGreyPaper;
                faceLock.writeLock().unlock();
                return 0;
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    /**
     * Returns the first of slots 0..faceCount-1 whose tracker id equals trackID, or -1; the frame
     * code passes MAX_FACE_CNT_ONEfRAME so every slot is searched. The parameter hides the
     * faceCount field.
     */
    int findTrackIndex(int trackID,int faceCount)
    {
        faceLock.readLock().lock();
        if(faceCount > 0)
        {
            for(int i = 0; i < faceCount; i++)
            {
                if(faceTracks[i] != null)
                {
                    if(trackID == faceTracks[i].FaceTRrackID)
                    {
                        faceLock.readLock().unlock();
                        return i;
                    }
                }
            }
        }

        faceLock.readLock().unlock();
        return -1;
    }

    /**
     * Stores a liveness score when the slot still holds trackID and marks the result as changed
     * and no longer detecting. Returns 0 on a match, -1 for a bad index, an empty slot or a slot
     * now owned by another face.
     */
    int setFaceLiveness(int index,int trackID,float mhacknessScore)
    {
        faceLock.writeLock().lock();
        if(index >= 0 && index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            if(faceTracks[index] == null)
            {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+index+"]: null");
                faceLock.writeLock().unlock();
                return -1;
            }
            else
            {
                if(trackID == faceTracks[index].FaceTRrackID)
                {
                    faceTracks[index].flgLivenessChanged = 1;
                    faceTracks[index].flgSetLiveness = 1;
                    faceTracks[index].mhacknessScore = mhacknessScore;
                    faceTracks[index].livenessDetecting = 0;
                    Log.i("faceTrace","setFaceLiveness , hacknessScore:"+mhacknessScore+", LIVENESS_SCORE_THRESHOLD:"+livenessScoreThreshold);
                    // Here a lower score means live: with the default 0.98, a score of 0.3 sets
                    // flgLiveness to 1 and 0.99 sets it to 0.
                    if(mhacknessScore < livenessScoreThreshold)
                    {
                        faceTracks[index].flgLiveness = 1;
                    }
                    else
                    {
                        faceTracks[index].flgLiveness = 0;
                    }
                    faceLock.writeLock().unlock();
                    return 0;
                }
                else
                {
                    Log.i("mipsFaceTrackLivenessV2", "face not existtrackID: "+trackID+"FaceTRrackID: "+faceTracks[index].FaceTRrackID);
                }
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }


    /**
     * Finds userID in the list at index priority (priority-1 in 1-based terms) and sets that
     * item's priority field to priorityNew; returns its position for swapFeatureItems, or -1 when
     * the list or the user is missing.
     */
    private int updatePriorityByUserId(int userID,int priority,int priorityNew)
    {
        if(allFeatureList != null && allFeatureList.size() > 0)
        {
            if(allFeatureList.size() > priority && priority >= 0)
            {
                Log.e("faceTrace","updatePriorityByUserId user id :"+userID+", type:"+priority+",priority:"+priorityNew);
                int size = allFeatureList.get(priority).size();
                List<FeatureInfoItem> featureInfoItemList = allFeatureList.get(priority);
                for(int i = 0; i < size; i++)
                {
                    FeatureInfoItem featureInfoItem = featureInfoItemList.get(i);
                    if (userID == featureInfoItem.getFeatureUserID()) {
                        Log.e("faceTrace","updatePriorityByUserId found !!! , id:"+userID);
                        featureInfoItem.setmFeaturePriority(priorityNew);
                        allFeatureList.get(priority).set(i,featureInfoItem);
                        return  i;
                    }
                }
            }
        }
        return -1;
    }


    /*两个优先级交换*/
    private int swapFeatureItems(int position1,int lastPriority,int position2,int newPriority)
    {
        // Swaps the item at position1 of list lastPriority with the item at position2 of list
        // newPriority, both zero-based list indexes, and returns 1. Only the allFeatureList
        // entries move; dbFaceGroups and the native groups are left as they are. newPriority must
        // be greater than lastPriority, otherwise -1.
        if(allFeatureList != null && allFeatureList.size() > 0)
        {
            if(allFeatureList.size() > newPriority && newPriority > lastPriority && lastPriority >= 0)
            {
                List<FeatureInfoItem> featureInfoItemsLastPriority = allFeatureList.get(lastPriority);
                List<FeatureInfoItem> featureInfoItemsNewPriority = allFeatureList.get(newPriority);
                if(featureInfoItemsLastPriority.size()>= position1 && featureInfoItemsNewPriority.size() >= position2)
                {
                    FeatureInfoItem featureInfo = featureInfoItemsLastPriority.get(position1);
                    featureInfoItemsLastPriority.set(position1,featureInfoItemsNewPriority.get(position2));
                    featureInfoItemsNewPriority.set(position2,featureInfo);
                    return 1;
                }
            }
        }
        return  -1;
    }



    /**
     * Stores an ID feature and its time when the slot still holds trackID; a null feature keeps
     * the old one and a time of 0 keeps the old time, while the changed and set flags are always
     * raised. 0 on a match, otherwise -1.
     */
    int setFaceFeatureWithTime(int index,int trackID,mipsFaceFeature mipsFaceFeatureItem,long time)
    {
        faceLock.writeLock().lock();
        if(index >= 0 && index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            if(faceTracks[index] == null)
            {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+index+"]: null");
                faceLock.writeLock().unlock();
                return -1;
            }
            else
            {
                if(trackID == faceTracks[index].FaceTRrackID)
                {
                    faceTracks[index].flgIDProChanged = 1;
                    faceTracks[index].flgSetIDPro = 1;
                    if(mipsFaceFeatureItem != null)
                    {
                        faceTracks[index].mfaceFeature = mipsFaceFeatureItem;
                    }
                    if(time != 0) {faceTracks[index].mFeatureTimeDebug = time;}
                    faceLock.writeLock().unlock();
                    return 0;
                }
                else
                {
                    Log.i("mipsFaceTrackLivenessV2","trackID != mFaceTrackIdIdxDBLiveness[idx].FaceTRrackID");
                }
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }


    /**
     * Replaces the similarity-set JSON of userID in list index priority; 1 when found, -1
     * otherwise. Only the in-memory item changes.
     */
    private int updateSimilaritySetInfoByUserId(int userID,int priority,String similaritySet)
    {
        if(allFeatureList != null && allFeatureList.size() > 0)
        {
            if(allFeatureList.size() > priority && priority >= 0)
            {
                int size = allFeatureList.get(priority).size();
                Log.e("faceTrace","updateSimilaritySetInfoByUserId user id :"+userID+", type:"+priority+",count:"+size);
                List<FeatureInfoItem> featureInfoItemList = allFeatureList.get(priority);
                for(int i = 0; i < size; i++)
                {
                    FeatureInfoItem featureInfoItem = featureInfoItemList.get(i);
                    if (userID == featureInfoItem.getFeatureUserID()) {
                        Log.e("faceTrace","updateSimilaritySetInfoByUserId found !!! , id:"+userID);
                        featureInfoItem.setmFeatureSimilaritySet(similaritySet);
                        allFeatureList.get(priority).set(i,featureInfoItem);
                        return 1;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * mipsDetectOneFrame sets needReset when this returns 0, so the next frame is tracked on a
     * blank frame once.
     */
    private int checkLivenessRect(int index,Rect faceRect) {
        int ret = -1;
        // Returns 0 only when the face verify area is on, livenessMode2 is 1 and a verify area is set, this
        // track already has a liveness result, and the face rect does not overlap the verify area.
        // Otherwise it returns -1.
        if(faceVerifyAreaEnabled == 0|| verifyArea == null || livenessMode2 != 1)
	    {
            ret = -1;
	    }
        else
	    {
            if (index < 0) {
                return ret;
            }
            if (faceTracks[index] == null) {
                return ret;
            }
            else {
                faceLock.readLock().lock();
                if ((faceTracks[index].flgSetLiveness == 1)
                    && (isRectOverlap(faceRect, verifyArea) == false)) {
                    ret = 0;
                } else {
                    ret = -1;
                }
                faceLock.readLock().unlock();
            }
        }
        return ret;
    }

    /*添加底库 */
    private int addFeatureToDb(int currentPriority, FeatureInfoItem featureInfoItem)
    {
        // Brings the in-memory lists and the native groups up to date after a new item was
        // inserted into the database. Returns 0 when it placed the feature itself and 1 when the
        // caller must insert it into dbFaceGroups, userIdLists and the native group; the whole
        // body runs under featureLock.
        int result = 1;
        featureLock.lock();
        long featureStartTime = System.currentTimeMillis();
        if(allFeatureList != null)
        {
            // No lists loaded yet: priority-1 rows are read from the database, which already holds
            // the new item, and every group built from them is handed to the native library with
            // its capacity. With no priority-1 rows the result stays 1.
            if(allFeatureList.size() == 0)
            {
                List<FeatureInfoItem> featureInfosLiveness = faceSearchDb.getAllFeatureInfosLivenessByType(1);
                if(featureInfosLiveness != null && featureInfosLiveness.size() > 0)
                {
                    allFeatureList.add(featureInfosLiveness);
                    loadFeatureList(featureInfosLiveness,1);
                    if(dbFaceGroups != null && dbFaceGroups.size() > 0) {
                        if(faceProNative != null) {
                            for (int ind = 0; ind < dbFaceGroups.size(); ind++) {
                                int dbCap = 0;
                                // Capacity by group index: 0 gets group0Capacity (20000), 1 to 4
                                // get frequentQueryCap (3000), 5 gets group5Capacity (3000) and
                                // any later group 0.
                                if(ind == 0)
                                {
                                    dbCap = group0Capacity;
                                }
                                else if(ind >= 1 && ind <= 4) {
                                    dbCap = frequentQueryCap;
                                }
                                else if(ind == 5) {
                                    dbCap = group5Capacity;
                                }
                                faceProNative.initFaceDB(dbFaceGroups.get(ind), userIdLists.get(ind), dbFaceGroups.get(ind).size(),mipsFaceProNative.getFeatureLen(), dbCap,ind);

                            }
                        }
                    }
                    result = 0;
                }
            }
            else if (allFeatureList.size() == 1 && currentPriority == 2)
            {
                // First priority-2 user: all priority-2 rows are loaded as new groups, and the
                // feature is also added to native group firstGroupIndex.
                List<FeatureInfoItem> featureInfosLiveness2 = faceSearchDb.getAllFeatureInfosLivenessByType(2);
                if (featureInfosLiveness2 != null && featureInfosLiveness2.size() > 0) {
                    allFeatureList.add(featureInfosLiveness2);
                    loadFeatureList(featureInfosLiveness2, 2);

                    faceProNative.addOneFeatureToDB(mipsFaceProNative.byteArrayToFloatArray(featureInfoItem.getFeature()), featureInfoItem.getFeatureUserID(),firstGroupIndex);

                    long time4 = System.currentTimeMillis();
                    Log.e("faceTrace2","priority:2, size:"+featureInfosLiveness2.size()+",get info take time:"+(time4-featureStartTime));
                    result = 0;
                }
            }
            else if(allFeatureList.size() == 2 && currentPriority == 3)
            {
                // First priority-3 user: the rows are loaded the same way and the feature is added
                // to native group priority3Index.
                List<FeatureInfoItem> featureInfosLiveness2 = faceSearchDb.getAllFeatureInfosLivenessByType(3);
                if (featureInfosLiveness2 != null && featureInfosLiveness2.size() > 0) {
                    allFeatureList.add(featureInfosLiveness2);
                    loadFeatureList(featureInfosLiveness2, 3);

                    faceProNative.addOneFeatureToDB(mipsFaceProNative.byteArrayToFloatArray(featureInfoItem.getFeature()), featureInfoItem.getFeatureUserID(),priority3Index);

                    long time4 = System.currentTimeMillis();
                    Log.e("faceTrace2","priority:3, size:"+featureInfosLiveness2.size()+",get info take time:"+(time4-featureStartTime));
                    result = 0;
                }
            }
            else if(allFeatureList.size() >= currentPriority && currentPriority >= 1)
            {
                // Lists already loaded: the item is appended to list priority-1.
                allFeatureList.get(currentPriority - 1).add(featureInfoItem);
                    if(allFeatureList.size() == 2 && currentPriority == 2) {
                        // With two lists and priority 2, a list longer than (groups-1)*3000, for
                        // example 15000 with six groups, gets the item loaded as a new group of
                        // its own and added to the last native group; otherwise the result stays
                        // 1.
                        int selectGroup = (dbFaceGroups.size() - 1) * frequentQueryCap;

                        if(allFeatureList.get(currentPriority - 1).size() > selectGroup)
                        {
                            List<FeatureInfoItem> tempFeatureInfoLiveness = new ArrayList<>();
                            tempFeatureInfoLiveness.add(featureInfoItem);
                            loadFeatureList(tempFeatureInfoLiveness,currentPriority);
                            faceProNative.addOneFeatureToDB(mipsFaceProNative.byteArrayToFloatArray(featureInfoItem.getFeature()), featureInfoItem.getFeatureUserID(),(dbFaceGroups.size() - 1));
                            result = 0;
                        }
                    }
            }
        }

        featureLock.unlock();
        return result;
    }



    /**
     * Replaces the slot's feature without checking the tracker id; a null feature clears it. 0 on
     * success, -1 for a bad index or an empty slot.
     */
    int setFaceFeature(int index,mipsFaceFeature mipsFaceFeatureItem)
    {
        faceLock.writeLock().lock();
        if(index >= 0 && index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            if(faceTracks[index] == null)
            {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+index+"]: null");
                faceLock.writeLock().unlock();
                return -1;
            }
            else
            {
                faceTracks[index].mfaceFeature = mipsFaceFeatureItem;
                faceLock.writeLock().unlock();
                return 0;
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }


    /**
     * Copies the detector's landmark points into a fresh array on the slot; updateFaceRect calls
     * it while already holding the write lock, which this reentrant lock allows.
     */
    private int setFacePoints(int index, mipsDetectResult mipsDetectResultItem)
    {
        faceLock.writeLock().lock();
        if(index >= 0 && index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            if(faceTracks[index] == null)
            {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+index+"]: null");
                faceLock.writeLock().unlock();
                return -1;
            }
            else
            {
                // Bit 0x200 of backendType selects the 106-slot layout; otherwise facePoint gets 21
                // slots.
                if( (backendType & 0x200) != 0)
                {
                    faceTracks[index].facePoint = new PointF[106];
                }else {

                    faceTracks[index].facePoint = new PointF[21];
                }

                for(int i = 0;i < mipsDetectResultItem.getPointsArray().size(); i++)
                {
                    faceTracks[index].facePoint[i] = new PointF(((PointF) mipsDetectResultItem.getPointsArray().get(i)).x,((PointF) mipsDetectResultItem.getPointsArray().get(i)).y);
                }
                faceLock.writeLock().unlock();
                return 0;
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    /**
     * Adds time to the slot's accumulated liveness time; 0 on success, -1 for a bad index or an
     * empty slot.
     */
    int addLivenessTime(int index,Long time)
    {
        faceLock.writeLock().lock();
        if(index >= 0 && index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            if(faceTracks[index] == null)
            {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+index+"]: null");
                faceLock.writeLock().unlock();
                return -1;
            }
            else
            {
                faceTracks[index].LivenessTimeDebug += time;
                faceLock.writeLock().unlock();
                return 0;
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    /**
     * Searches every non-empty native group for the feature and returns the best user and score,
     * or null when the feature, the groups or the verify handle are missing, when dbMode is not 1,
     * or when no group's top score beat the 0.0001 starting value. A result may be below
     * facescore, so callers must compare the score again.
     */
    mipsSearchResult searchFace(float[] f1, float facescore)
    {
        mipsSearchResult resultFive= null;
        int [] newsIdxs = new int[featureLength];
        float [] newfDis = new float[featureLength];

        float topScore1 = 0.0001f;
        int topUserID1 = -1;
        int group1FoundID = -1;
        int foundFaceCount = 0;

        if (f1 == null )
        {
            return null;
        }

        if (null == dbFaceGroups || dbFaceGroups.size() == 0)
        {
            return null;
        }

        if ((null == verifyHandle) || (0L == verifyHandle.getHandle()))
        {
            return  null;
        }
        if(dbMode == 1)
        {
            mipsSearchResultNative [] faceSearchResult =  new mipsSearchResultNative[dbFaceGroups.size()];
            Long time1 = System.currentTimeMillis();
            topScore1 = 0.0001f;
            topUserID1 = -1;
            String userName = null;

            // Every non-empty group is searched. The top user and score are replaced only by a
            // group whose top score is higher, so they come from the best group.
            // group1FoundID holds the best group whose top score beat facescore.
            for (int i = 0; i < dbFaceGroups.size(); i++)
            {
                if(dbFaceGroups.get(i) == null || dbFaceGroups.get(i).size() <= 0) continue;
                faceSearchResult[i] = faceProNative.verifySearchFaceFromDB(verifyHandle.getHandle2(), f1, dbIndex, f1.length,i);
                Long time21 = System.currentTimeMillis();
                if (faceSearchResult[i].getTopIdxs() != null && faceSearchResult[i].getTopScores() != null
                        && faceSearchResult[i].getTopScores()[0] > topScore1)
                {
                    topScore1 = faceSearchResult[i].getTopScores()[0];
                    topUserID1 = faceSearchResult[i].getTopIdxs()[0];
                    userName = null;
                    Log.d("mipsFaceTrackLivenessV2", "getmFeatureName get userid : " + topUserID1 + ",score:" + topScore1+", size:"+faceSearchResult[i].getTopIdxs().length);
                    // foundFaceCount reports the registered total, not the size of the matching
                    // group.
                    foundFaceCount = dbFaceCount;
                    if (topScore1 > facescore)
                    {
                        time21 = System.currentTimeMillis();
                        int priority = 0;
                        // Group excludedGroup maps to list 0, groups
                        // firstGroupIndex..lastGroupIndex to list 1 and later groups to list 2,
                        // and the name is read from that list; group 3 scoring 0.9 against 0.83
                        // takes its name from the priority-2 list.
                        if(i != excludedGroup)
                        {
                            if(i >= firstGroupIndex && i<= lastGroupIndex)
                            {
                                priority = 1;
                            }
                            else if(i > lastGroupIndex)
                            {
                                priority = 2;
                            }
                        }
                        FeatureInfoItem featureInfoItem = findFeatureInfo(topUserID1,priority);
                        if (featureInfoItem != null) {
                            userName = featureInfoItem.getmFeatureName();
                        }
                        group1FoundID = i;
                    }
                }

            }
            Long time2 = System.currentTimeMillis();

            // A result is built either when some group beat facescore or when any top score above
            // the starting value was seen; in the second case the name stays null.
            if (group1FoundID >= 0 || (topUserID1 >= 0 && topScore1 > 0))
            {
                Log.d("mipsFaceTrackLivenessV2", "getmFeatureName: " + "userid:" + topUserID1 + ",top1Score:" + topScore1 + ",name:" + userName + ",take time:" + (time2 - time1));
                resultFive = new mipsSearchResult(topUserID1, topScore1, time2 - time1,userName,foundFaceCount,"");
            } else {
                resultFive = null;
            }
        }
        else
            resultFive = null;

        return resultFive;
    }
    private static final String TAG = "mipsFaceTrackLivenessV2";
    private int trackState;
    int trackLevel = 3;
    /**
     * addOneFaceToDB moves new users to priority 3 once the priority-2 total reaches this, which
     * equals four groups of frequentQueryCap.
     */
    private int frequentQueryLimit = 12000;       //低频组每组容量
    /**
     * Retry bound for liveness in the two-frame overload: a face is retried while its liveness
     * count is at most bufferLen and its total count at most twice that. mipsInit sets it to
     * backendType and mipsSetDetectorConfig21 to 256.
     */
    int bufferLen;
    /**
     * Size cachedFrame was last allocated for; the blank frame is reallocated only when a larger
     * frame arrives.
     */
    int cachedWidth;

    /**
     * 从assets目录中复制单个文件到外部存储的sensetime目录
     *
     * @param context 用于访问assets的Context
     * @param assetPathSource  assets中的源资源路径
     * @return String  目标文件路径, 如果失败返回 null
     * */
    private String copyAssetToSdcard(Context context, String assetPathSource) {
        // The target path joins the external storage directory, a fixed folder and the asset path.
        // An existing file is deleted first and a missing parent directory is created; if either
        // step fails the method returns null before copying. Data is streamed in 1 KB chunks until
        // read returns no bytes.
        String path = android.os.Environment.getExternalStorageDirectory().getPath() + "/sensetime/" + assetPathSource;
        try {
            File fpath = new File(path);
            if (fpath.exists()) {
                boolean res = fpath.delete();
                if (!res) {
                    return null;
                }
            } else {
                // path 是文件
                File dir = fpath.getParentFile();
                if (dir != null) {
                    if (! dir.exists()) {
                        boolean res = dir.mkdirs();
                        if (!res) {
                            return null;
                        }
                    }
                }
            }
            //将assets中的数据复制到内存流
            InputStream fin = context.getApplicationContext().getAssets().open(assetPathSource);
            OutputStream out = new FileOutputStream(path);
            int size = 1024;
            byte[] buffer = new byte[size];
            int radSize = 0;
            while ((radSize = fin.read(buffer)) > 0) {
                out.write(buffer, 0, radSize);
            }
          fin.close();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
        return path;
    }

    /**
     * Builds a 1x256 edge histogram: the input is converted to 8 bits and equalised in place, so
     * the caller's mat changes, Sobel x and y responses are made absolute and averaged, and the
     * 256-bin histogram is min-max normalised to 0..255 and transposed. gx = -40 and gy = 100 give
     * (40+100)/2 = 70, counted in bin 70.
     */
    private Mat computeEdgeHistogram(Mat facePic){

        Mat resGrayHist = new Mat();
        Mat matTmp = new Mat();
        Mat mask = new Mat();
        Mat mMatTmp1;
        MatOfFloat range1 = new MatOfFloat(0 ,256);
        MatOfFloat range = new MatOfFloat(0, 256);
        Mat matGray = new Mat();
        Mat matSobel, matSobelX, matSobelY;
        matSobel = new Mat();
        matSobelX = new Mat();
        matSobelY = new Mat();

        facePic.convertTo(facePic, CvType.CV_8U);
        Imgproc.equalizeHist(facePic, facePic);
        Imgproc.Sobel(facePic, matSobelX, CvType.CV_16S, 1, 0);
        Imgproc.Sobel(facePic, matSobelY, CvType.CV_16S, 0, 1);

        //各取绝对值后相加
        short[] sobelx_abs = new short[(int) (matSobelX.rows() * matSobelX.cols())];
        short[] sobely_abs = new short[(int) (matSobelY.rows() * matSobelY.cols())];
        matSobelX.get(0,0, sobelx_abs);
        matSobelY.get(0,0, sobely_abs);
        Mat refMatSobelX = Mat.zeros(matSobelX.size(), CvType.CV_16S);
        Mat matSobelXAbs = Mat.zeros(matSobelX.size(), CvType.CV_16S);
        Log.i(TAG, "isColorPaper: cols:" + matSobelX.cols() + " rows:" + matSobelX.rows() + " type:" + matSobelX.type() + " " + "");

        // absdiff against a zero mat gives the absolute value of each signed response.
        Core.absdiff(matSobelX, refMatSobelX, matSobelXAbs);
        Mat matSobelYAbs = Mat.zeros(matSobelY.size(), CvType.CV_16S);
        Core.absdiff(matSobelY, refMatSobelX, matSobelYAbs);

        Core.addWeighted(matSobelXAbs, 0.5, matSobelYAbs, 0.5, 0, matSobel);
        matSobel.convertTo(matSobel, CvType.CV_16U);
        Log.i(TAG, "isColorPaper: matSobel cols:" + matSobel.cols() + " rows:" + matSobel.rows()+ " type:" + matSobel.type() + " " + "");

        // 计算直方图
        MatOfFloat ranges = new MatOfFloat(0f, 256f);
        MatOfInt histSize = new MatOfInt(256);
        MatOfInt chanels = new MatOfInt(0);
        Imgproc.calcHist(Arrays.asList(matSobel),  //src
                chanels,  // channel dim
                mask,   // mask
                resGrayHist,   //hist
                histSize,   //  hist size
                ranges); // ranges

        // 归一化
        Core.normalize(resGrayHist, range1, 0 ,255, Core.NORM_MINMAX);

        // 转置
        mMatTmp1 = range1.t();
        Log.i(TAG, "isColorPaper: mMatTmp1 cols:" + mMatTmp1.cols() + " rows:" + mMatTmp1.rows()+ " type:" + mMatTmp1.type() + " " + "");
        float[] mResBuff = new float[ (mMatTmp1.rows() * mMatTmp1.cols()) ];
        mMatTmp1.get(0, 0, mResBuff);
        for(int i = 0; i < mResBuff.length ; i++){
            Log.i(TAG, "isColorPaper: " + i + ":" + mResBuff[i]);
        }

        return mMatTmp1;
    }

    /**
     * vip识别，但不修改睁眼闭眼标志位
     */
    private void setVipFaceInfo(int idx, int flgSetVIP, int FaceIdxDB, int mFaceTrackIdIdxDB, float mfaceSimilarity) {
        // Writes the search result only when the slot still holds the given tracker id; an empty
        // slot or a bad index is passed over without a log, and nothing is returned.
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {

            } else {
                if (mFaceTrackIdIdxDB != faceTracks[idx].FaceTRrackID) {
                    Log.i(TAG, "[setflgSetVIP]face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                } else {
                    faceTracks[idx].flgSetVIP = flgSetVIP;
                    faceTracks[idx].FaceIdxDB = FaceIdxDB;
                    faceTracks[idx].flgVerifyChanged = 1;
                    faceTracks[idx].mfaceSimilarity = mfaceSimilarity;
                }
            }

        }
        faceLock.writeLock().unlock();
    }

    /**
     * Same as setVipFaceInfo, but the search time is added to the slot's running total rather than
     * replacing it.
     */
    final void setVipFaceInfoWithTime(int idx, int flgSetVIP, int FaceIdxDB, int mFaceTrackIdIdxDB, float mfaceSimilarity, long vipSearchTimeDebug) {
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {

            } else {
                if (mFaceTrackIdIdxDB != faceTracks[idx].FaceTRrackID) {
                    Log.i(TAG, "[setflgSetVIP]face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                } else {
                    faceTracks[idx].flgSetVIP = flgSetVIP;
                    faceTracks[idx].FaceIdxDB = FaceIdxDB;
                    faceTracks[idx].flgVerifyChanged = 1;
                    faceTracks[idx].mfaceSimilarity = mfaceSimilarity;
                    faceTracks[idx].mVipSearchTimeDebug += vipSearchTimeDebug;
                }
            }

        }
        faceLock.writeLock().unlock();
    }

    /**
     * Like setVipFaceInfoWithTime, and also stores the user name, the searched face count and the
     * similarity-set text.
     */
    private void setFaceSearchInfo(int idx, int flgSetVIP, int FaceIdxDB, int mFaceTrackIdIdxDB, float mfaceSimilarity, long vipSearchTimeDebug, String name, int serchFaceCount, String str) {
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {

            } else {
                if (mFaceTrackIdIdxDB != faceTracks[idx].FaceTRrackID) {
                    Log.i(TAG, "[setflgSetVIP]face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                } else {
                    faceTracks[idx].flgSetVIP = flgSetVIP;
                    faceTracks[idx].FaceIdxDB = FaceIdxDB;
                    faceTracks[idx].flgVerifyChanged = 1;
                    faceTracks[idx].mfaceSimilarity = mfaceSimilarity;
                    faceTracks[idx].mVipSearchTimeDebug += vipSearchTimeDebug;
                    faceTracks[idx].name = name;
                    faceTracks[idx].serchFaceCount = serchFaceCount;
                    faceTracks[idx].similaritySet = str;
                }
            }

        }
        faceLock.writeLock().unlock();
    }

    /**
     * Stores a search result from the plain or the mirrored frame. Before overwriting, the
     * previous id and score become the debug best; a mirror result fills the mirror debug fields,
     * and a plain one replaces the debug best only when its score is higher, so a previous 0.7 for
     * user 12 gives way to 0.8 for user 15.
     */
    final void setFaceSearchInfoWithMirror(int idx, int flgSetVIP, int FaceIdxDB,
                                           int mFaceTrackIdIdxDB,
                                           float mfaceSimilarity,
                                           long vipSearchTimeDebug,
                                           String name, int serchFaceCount,
                                           String str, int flgMirror) {
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {

            } else {
                if (mFaceTrackIdIdxDB != faceTracks[idx].FaceTRrackID) {
                    Log.i(TAG, "[setflgSetVIP]face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                } else {
                    // 上一帧的数据
                    faceTracks[idx].flgMirror = flgMirror;
                    faceTracks[idx].mDebugFaceIdxDB = faceTracks[idx].FaceIdxDB;
                    faceTracks[idx].mDebugFaceSimilarity = faceTracks[idx].mfaceSimilarity;
                    // 这一帧的数据
                    faceTracks[idx].flgSetVIP = flgSetVIP;
                    faceTracks[idx].FaceIdxDB = FaceIdxDB;
                    faceTracks[idx].flgVerifyChanged = 1;
                    faceTracks[idx].mfaceSimilarity = mfaceSimilarity;
                    faceTracks[idx].mVipSearchTimeDebug += vipSearchTimeDebug;
                    faceTracks[idx].name = name;
                    faceTracks[idx].serchFaceCount = serchFaceCount;
                    faceTracks[idx].similaritySet = str;


                    // 镜像得分是否大于原始帧得分
                    if(flgMirror == 1) {
                        faceTracks[idx].mDebugMirrorTopOneFaceId = FaceIdxDB;
                        faceTracks[idx].mDebugMirrorTopOneFaceSimilarity = mfaceSimilarity;
                    } else {
                        if(faceTracks[idx].mDebugFaceSimilarity < mfaceSimilarity) {
                            faceTracks[idx].mDebugFaceSimilarity = mfaceSimilarity;
                            faceTracks[idx].mDebugFaceIdxDB = FaceIdxDB;
                        }
                    }

                }
            }

        }
        faceLock.writeLock().unlock();
    }

    /**
     * Like setFaceSearchInfoWithMirror, but the debug best tracks topOneModel, which is also kept
     * as topOneId for the next call, and flgMirror is always cleared.
     */
    final void setFaceSearchInfoWithTopOne(int idx, int flgSetVIP, int FaceIdxDB,
                                           int mFaceTrackIdIdxDB,
                                           float mfaceSimilarity,
                                           long vipSearchTimeDebug,
                                           String name, int serchFaceCount,
                                           String str, int topOneModel, int flgMirror) {
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {

            } else {
                if (mFaceTrackIdIdxDB != faceTracks[idx].FaceTRrackID) {
                    Log.i(TAG, "[setflgSetVIP]face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                } else {
                    // 上一帧的数据
                    faceTracks[idx].flgMirror = 0;
                    faceTracks[idx].mDebugFaceIdxDB = faceTracks[idx].topOneId;
                    faceTracks[idx].mDebugFaceSimilarity = faceTracks[idx].mfaceSimilarity;
                    // 这一帧的数据
                    faceTracks[idx].flgSetVIP = flgSetVIP;
                    faceTracks[idx].FaceIdxDB = FaceIdxDB;
                    faceTracks[idx].flgVerifyChanged = 1;
                    faceTracks[idx].mfaceSimilarity = mfaceSimilarity;
                    faceTracks[idx].mVipSearchTimeDebug += vipSearchTimeDebug;
                    faceTracks[idx].name = name;
                    faceTracks[idx].serchFaceCount = serchFaceCount;
                    faceTracks[idx].similaritySet = str;
                    faceTracks[idx].topOneId = topOneModel;

                    // 镜像得分是否大于原始帧得分
                    if(flgMirror == 1) {
                        faceTracks[idx].mDebugMirrorTopOneFaceId = topOneModel;
                        faceTracks[idx].mDebugMirrorTopOneFaceSimilarity = mfaceSimilarity;
                    } else {
                        if(faceTracks[idx].mDebugFaceSimilarity < mfaceSimilarity) {
                            faceTracks[idx].mDebugFaceSimilarity = mfaceSimilarity;
                            faceTracks[idx].mDebugFaceIdxDB = topOneModel;
                        }
                    }

                }
            }

        }
        faceLock.writeLock().unlock();
    }

    /**
     * 设置属性值
     */
    void setFaceAttributes(int idx, int flgSetAttr, int mFaceTrackIdIdxDB, mipsAttributeResult attrRes, long faceattrTimeDebug) {
        // Copies every attribute score from attrRes onto the slot and raises the set and changed
        // flags, only when the slot still holds the tracker id; attrRes must be non-null in that
        // case.
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {

            } else {
                if (mFaceTrackIdIdxDB != faceTracks[idx].FaceTRrackID) {
                    Log.i(TAG, "[setflgSetVIP]face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                } else {
                    faceTracks[idx].age = attrRes.getAge();
                    faceTracks[idx].isMale = attrRes.isMale();
                    faceTracks[idx].isEyeGlass = attrRes.getEyeGlassScore();
                    faceTracks[idx].isSunGlass = attrRes.getSunGlassScore();
                    faceTracks[idx].isMask = attrRes.getMaskScore();
                    faceTracks[idx].race = attrRes.getRace();
                    faceTracks[idx].isCalm = attrRes.getCalmScore();
                    faceTracks[idx].isHappy = attrRes.getHappyScore();
                    faceTracks[idx].isSad = attrRes.getSadScore();
                    faceTracks[idx].isSuprised = attrRes.getSurprisedScore();
                    faceTracks[idx].isAngry = attrRes.getAngryScore();
                    faceTracks[idx].isBeard = attrRes.getBeardScore();
                    faceTracks[idx].isScared = attrRes.getZangjiangScore();
                    faceTracks[idx].faceattrTimeDebug = faceattrTimeDebug;
                    faceTracks[idx].flgSetAttr = flgSetAttr;
                    faceTracks[idx].flgAttrChanged = 1;
                    Log.d("searchFace:", "ID:" + faceTracks[idx].FaceTRrackID + ",flgSetAttr:" + faceTracks[idx].flgSetAttr+",isMask:"+faceTracks[idx].isMask);
                }
            }
        }
        faceLock.writeLock().unlock();
    }

    /**
     * 设置红外图bitmap值
     */
    void setFaceIrBitmap(int idx, Bitmap mBitmapFaceIR) {
        // Stores the IR face bitmap on the slot; bad indexes are passed over and empty slots only
        // logged.
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {
                Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + idx + "]: null");
            } else {
                faceTracks[idx].mBitmapFaceIR = mBitmapFaceIR;
            }
        }
        faceLock.writeLock().unlock();
    }


    //将当前的人脸质量阈值写入校验信息
    private void applyVerifyThresholds(mipsFaceVerifyInfo fvinfo) {
        // Only the positive pose limits are reported; the checks use absolute angles, so they
        // cover both signs.
        if (fvinfo != null) {
            fvinfo.PIC_FACE_WIDTH_THRESHOLD = faceWidthThreshold;
            fvinfo.PIC_SCORE_THRESHOLD = verifyScoreThreshold;
            fvinfo.PIC_ROLL_THRESHOLD = picMaxRoll;
            fvinfo.PIC_YAW_THRESHOLD = picMaxYaw;
            fvinfo.PIC_PITCH_THRESHOLD = picMaxPitch;
            fvinfo.PIC_RESOLUTION_X_THRESHOLD = maxImageWidth;
            fvinfo.PIC_RESOLUTION_Y_THRESHOLD = maxImageHeight;
        }
    }

    /**
     * Copies a file through a 1444-byte buffer; does nothing when the source is missing and only
     * prints an exception, so the caller cannot tell whether the copy happened.
     */
    private void copyFile(String sourceDir, String targetDir) {
        try {
            File source = new File(sourceDir);
            if (source.exists()) {
                InputStream input = new FileInputStream(sourceDir);
                FileOutputStream output = new FileOutputStream(targetDir);
                byte[] data = new byte[1444];
                int len = 0;
                while ((len = (input.read(data))) != -1) {
                    output.write(data, 0, len);
                }
                input.close();
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载特征数据, 按组容量分组
     *
     * @param featureList 特征列表
     * @param ser 查询频率类别 (1, 2, 3)
     */
    void loadFeatureList(List<FeatureInfoItem> featureList, int ser) {
        // Cuts the list into chunks of the priority's group capacity and appends each chunk to
        // dbFaceGroups with its ids to userIdLists, in list order; 7000 priority-2 items become
        // groups of 3000, 3000 and 1000. ser must be 1, 2 or 3. Lists over the limit are only
        // logged, then still loaded.
        int count = 0;
        int calculateNum = 0;

        if (featureList.size() > 0) {
            if (ser == 1) {

                if (featureList.size() > group0Capacity) {
                    Log.e("yunboa", "MOST FREQUENTLY QUERY USER COUNT is out of range(0~5000):" + featureList.size());
                }
                calculateNum = group0Capacity;
            } else if (ser == 2) {
                if (featureList.size() > frequentQueryLimit) {
                    Log.e("yunboa", "FREQUENTLY QUERY USER COUNT is out of range(0~12000):" + featureList.size());
                }
                calculateNum = frequentQueryCap;
            } else if (ser == 3) {
                if (featureList.size() > group5Capacity) {
                    Log.e("yunboa", "LEAST FREQUENTLY QUERY USER COUNT is out of range(0~3000):" + featureList.size());
                }
                calculateNum = group5Capacity;
            }


            List<float[]> group;
            int[] userIdList = null;
            while (count < featureList.size()) {
                if (featureList.size() - count > calculateNum) {
                    group = new LinkedList<>();
                    userIdList = new int[calculateNum];
                } else {
                    group = new LinkedList<>();
                    userIdList = new int[(featureList.size() - count)];

                }
                for (int i = 0; i < userIdList.length; i++) {

                    // Features are converted to float arrays here, the form the native groups
                    // take.
                    group.add(mipsFaceProNative.byteArrayToFloatArray(featureList.get(count).getFeature()));

                    userIdList[i] = featureList.get(count).getFeatureUserID();
                    count++;
                }
                dbFaceGroups.add(group);
                userIdLists.add(userIdList);
            }

            for (int i = 0; i < dbFaceGroups.size(); i++) {
                Log.i("yunboa", "refreshSTFeatureList2 mSTfeaturelist.size() :" + dbFaceGroups.size() + " ,i :" + i + " , user count: " + dbFaceGroups.get(i).size());
            }

        }
    }

    /**
     * 按照userId由大到小排序数据
     *
     * @param userId 用户ID数组
     * @param names 与userId一一对应的名字数组
     */
    private static void sortByUserId(final int[] userId, String[] names) {
        // Bubble sort in descending order that moves each name with its number; equal numbers keep
        // their order, and [3,7,5] becomes [7,5,3]. recordSimilarityStats passes similarity counts
        // as the numbers.
        for (int i = 0; i < userId.length - 1; i++) {
            for (int j = 0; j < userId.length - i - 1; j++) {
                if (userId[j + 1] > userId[j]) {
                    int tmpi = userId[j];
                    userId[j] = userId[j + 1];
                    userId[j + 1] = tmpi;

                    String tmpn = names[j];
                    names[j] = names[j + 1];
                    names[j + 1] = tmpn;
                }
            }
        }
    }

    /**
     * Tests corner containment only: one box must hold the top-left or bottom-right corner of the
     * other. Crossing boxes with no such corner inside, such as (0,40,100,60) and (40,0,60,100),
     * report no overlap.
     */
    private boolean isRectOverlap(Rect r1, Rect r2) {
        // With the face verify area disabled this always reports no overlap, whatever the rectangles.
        if (faceVerifyAreaEnabled == 0) {
            return false;
        }
        if (r2 == null) return false;
        if (r1 == null) return false;
        return r1.contains(r2.left, r2.top)
                || r1.contains(r2.right, r2.bottom)
                || r2.contains(r1.left, r1.top)
                || r2.contains(r1.right, r1.bottom);
    }

    //按设置的阈值进行清晰度判断
    private boolean checkFaceQuality(mipsDetectResult result) {
        // Checks width, detector score, |roll|, |yaw| and |pitch| in that order and logs only the
        // first failure; with defaults a 95-wide face of score 0.9 and yaw -18 fails on yaw
        // against 15.
        String errorToast = "";
        if (result.getRect().width() < faceWidthThreshold) {
            errorToast = "face width error , width :" + result.getRect().width() + " , threshold: " + faceWidthThreshold;
        } else if (result.getScore() < verifyScoreThreshold) {
            errorToast = "face score error , score :" + result.getScore() + " , threshold: " + verifyScoreThreshold;
        } else if (Math.abs(result.getRoll()) > picMaxRoll) {
            errorToast = "face Roll rect error , value :" + result.getRoll() + " , threshold: " + picMaxRoll;
        } else if (Math.abs(result.getYaw()) > picMaxYaw) {
            errorToast = "face Yaw rect error , value :" + result.getYaw() + " , threshold: " + picMaxYaw;
        } else if (Math.abs(result.getPitch()) > picMaxPitch) {
            errorToast = "face Pitch rect error , value :" + result.getPitch() + " , threshold: " + picMaxPitch;
        }

        if (!errorToast.equals("")) {
            Log.i(TAG, errorToast);
            return false;
        }

        return true;
    }

    /**
     * 验证license
     */
    private boolean hasLicenseFile(String licensePath) {
        // Returns true at the first .lic file in the directory that Auth.startAuthList accepts;
        // subdirectories and names without an extension are passed over, and an unreadable
        // directory gives false.
        File licenseDir = new File(licensePath);
        File[] list = licenseDir.listFiles();
        if (list == null)
            return false;
        for (int i = 0; i < list.length; i++) {
            String fileName = list[i].getName();
            if (fileName.equals(".") || fileName.equals("..") || list[i].isDirectory()) {
                continue;
            } else {
                int indexDot = fileName.lastIndexOf('.');
                if (indexDot > -1 && indexDot < (fileName.length() - 1)) {
                    String ext = fileName.substring(indexDot + 1);
                    if (ext.equals("lic")) {
                        if (Auth.startAuthList(list[i].getAbsolutePath())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns a new array one longer with value at index and later entries shifted right; index
     * may be 0 to arr.length, so [4,9] with 7 at 1 gives [4,7,9].
     */
    private static int[] insertAt(int[] arr, int value, int index) {
        int n = arr.length;
        int[] dst = new int[n + 1];

        System.arraycopy(arr, 0, dst, 0, index);
        dst[index] = value;
        System.arraycopy(arr, index, dst, index + 1, n - index);

        return dst;

    }


    /**
     * 返回人脸的口罩状态，人脸不存在时返回-1
     */
    int getFaceMask(int faceIndex) {
        int isMask = -1;
        faceLock.readLock().lock();
        if (faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIndex] != null) {
                isMask = faceTracks[faceIndex].isMask;
            }
        }
        faceLock.readLock().unlock();
        return isMask;
    }

    /**
     * 设置彩纸得分
     */
    int setColorPaperScore(int faceIndex, double resPicture, Long predictTime) {
        // Stores the colour-paper score and time on the slot together with the shared
        // livenessScore of the last predictLiveness call; 0 on success, -1 for a bad index or an
        // empty slot.
        faceLock.writeLock().lock();
        if (faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIndex] == null) {
                Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + faceIndex + "]: null");
            } else {

                faceTracks[faceIndex].LivenessTimeDebugColor = predictTime; // 时间
                faceTracks[faceIndex].isColorPaper = resPicture;        // 值
                // 人脸所在帧的活体分数
                faceTracks[faceIndex].livenessScore = livenessScore;
                faceLock.writeLock().unlock();
                return 0;
            }
        }

        faceLock.writeLock().unlock();
        return -1;
    }

    /**
     * 设置活体识别结果
     */
    int setLivenessResult(int idx, int mFaceTrackIdIdxDB, float mhacknessScore) {
        // Records a liveness score if the slot still holds the tracker id; here a higher score
        // means live, so 0.85 against the default 0.8 gives flgLiveness 1 and 0.79 gives 0.
        // Returns 0 on a match, else -1.
        faceLock.writeLock().lock();
        if (idx >= 0 && idx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idx] == null) {
                Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + idx + "]: null");
            } else {
                // 设置活体状态
                if (mFaceTrackIdIdxDB == faceTracks[idx].FaceTRrackID) {
                    faceTracks[idx].flgLivenessChanged = 1;
                    faceTracks[idx].flgSetLiveness = 1;
                    faceTracks[idx].mhacknessScore = mhacknessScore;    // 活体的分值
                    faceTracks[idx].livenessDetecting = 0;		        // 不再检测
                    // 结果值
                    if (mhacknessScore >= livenessThreshold) {
                        faceTracks[idx].flgLiveness = 1;
                    } else {
                        faceTracks[idx].flgLiveness = 0;
                    }
                    faceLock.writeLock().unlock();
                    return 0;
                } else {
                    Log.i(TAG, "face not exist"
                            + "trackID: " + mFaceTrackIdIdxDB
                            + "FaceTRrackID: " + faceTracks[idx].FaceTRrackID);
                }
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }
	int detectCounter = 0;
	int livenessCounter = 0;
	int verifyCounter = 0;

	/**
	 * Linear search of list index desc_priority for the user id; null when the list or the user is
	 * missing.
	 */
	private  FeatureInfoItem findFeatureInfo(int desc_id , int desc_priority){
		if(allFeatureList != null && allFeatureList.size() > 0 && allFeatureList.size() > desc_priority && desc_priority >=0) {
			int list_num = allFeatureList.get(desc_priority).size();
			for (int i = 0; i < list_num; i++) {
				if (desc_id == ((FeatureInfoItem) allFeatureList.get(desc_priority).get(i)).getFeatureUserID()) {
					return (FeatureInfoItem)allFeatureList.get(desc_priority).get(i);
				}
			}
		}
		return null;
	}

	/**
	 * For a user at 1-based source_priority, rewrites that user's entry in the similarity set of
	 * every user it lists as similar, keeping name and similarity but setting desc_priority.
	 * Returns 1 once the source's set is parsed, -1 when the user or a parsable set is missing;
	 * only in-memory items change.
	 */
	private int updateSimilarFeature(int source_id , int source_priority , int desc_priority){

		FeatureInfoItem feature_item_source = findFeatureInfo(source_id , source_priority - 1);

		//set the new priority of source_id in the similar lists of every user similar to it
		if(feature_item_source != null) {



			//parse the similar list
			String source_userIdSimilarityList = feature_item_source.getmFeatureSimilaritySet();
			// Similarity sets are JSON arrays of UserTensorFlow entries; each entry's priority is
			// 1-based, hence the -1 in the lookups.
			List source_userIdSimilaritySet = JSON.parseArray(source_userIdSimilarityList, UserTensorFlow.class);
			if(source_userIdSimilaritySet != null) {
				int similar_list_count = source_userIdSimilaritySet.size();

				for (int i = 0; i < similar_list_count; i++) {
					UserTensorFlow temp_up = (UserTensorFlow) source_userIdSimilaritySet.get(i);


					int temp_desc_id = temp_up.getVipId().intValue();
					int temp_desc_priority = temp_up.getPriority().intValue();
					FeatureInfoItem feature_item_temp_desc = findFeatureInfo(temp_desc_id , temp_desc_priority - 1);

					if(feature_item_temp_desc != null){
						String temp_userIdSimilarityList = feature_item_temp_desc.getmFeatureSimilaritySet();
						List temp_userIdSimilaritySet = JSON.parseArray(temp_userIdSimilarityList, UserTensorFlow.class);
						if(temp_userIdSimilaritySet != null) {
							for (int j = 0; j < temp_userIdSimilaritySet.size(); j++) {
								UserTensorFlow user = (UserTensorFlow) temp_userIdSimilaritySet.get(j);
								if (source_id == user.getVipId().intValue()) {
									float temp_userIdSimilarityList1 = user.getSimilarity();
									String temp_name = user.getName();
									UserTensorFlow temp_user1 = new UserTensorFlow(source_id, temp_userIdSimilarityList1, temp_name, desc_priority);
									temp_userIdSimilaritySet.set(j, temp_user1);
									String updata_list = JSON.toJSONString(temp_userIdSimilaritySet, true);
									updateSimilaritySetInfoByUserId(temp_desc_id , temp_desc_priority - 1 , updata_list);
									break;
								}
							}
						}

					}

				}

				return 1;
			}


		} else {
			Log.d("featuredbg2", "we can't find user any more , id:" + source_id + " , priority:" + source_priority);
		}

		return -1;
	}

	/**
	 * Gives each of two users the other's 1-based priority and then swaps their items between the
	 * lists. The priority fields are rewritten first; swapFeatureItems only moves the items when
	 * desc_priority is greater than source_priority, and -1 comes back when either user is
	 * missing.
	 */
	private int matchFeatureSets(int source_id , int source_priority , int desc_id , int desc_priority){
			int source_index = updatePriorityByUserId(source_id , source_priority - 1 , desc_priority);
			int desc_index = updatePriorityByUserId(desc_id , desc_priority - 1 , source_priority);

			if(source_index >= 0 && desc_index >= 0){
				return swapFeatureItems(source_index , source_priority - 1, desc_index , desc_priority - 1);
			}
			return -1;
	}

	int trackParam2 = 3;


	int detectFaceIndex ;

	/**
	 * Creates the attribute handle; the handle object is kept even on failure so mipsInit can read
	 * its result code before clearing it.
	 */
	private int initAttributeModel(){
		attributeHandle = faceProNative.createAttribute(modelDir+"M_Attribute_Classify_2.8.2_v1.model" , 0);
		if(attributeHandle.getHandle() == 0){
			return -1;
		}
		return 0;
	}

	/**
	 * Creates the tracker with the current backendType, so flag changes made after this do not
	 * reach the tracker; -1 when the handle is 0.
	 */
	private int initTracker(){

		int temp_track_backend_type = backendType;

		trackHandle = faceProNative.createTracker(modelDir +  "M_Video_Detect_Alignment_Track_2.9.11.model", temp_track_backend_type);
		if(trackHandle.getHandle() == 0){
			return -1;
		}
		return 0;
	}

	/**
	 * Puts a fresh slot for the tracker id at faceIndex under the write lock; bad indexes are
	 * passed over.
	 */
	private void createFaceTrack(int faceIndex , int trackId){
		faceLock.writeLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
			faceTracks[faceIndex] = new mipsFaceInfoTrack(trackId , -1 , 0.0F);
		faceLock.writeLock().unlock();
	}

	/**
	 * Slot's VIP flag, or -1 for a bad index or an empty slot.
	 */
	int getVipFlag(int faceIndex){
		int vipFlag = -1;
		faceLock.readLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME){
			if(faceTracks[faceIndex] != null){
				vipFlag = faceTracks[faceIndex].flgSetVIP;
			}
		}

		faceLock.readLock().unlock();
		return vipFlag;
	}

	//set the new priority of userId in the similar lists stored in the database
	private int updateSimilarFeatureInDb(int userId , int priority_new){
		// Database counterpart of updateSimilarFeature: reads the user's similarity set from the
		// database, and in each listed user's stored set replaces every entry for userId with one
		// carrying priority_new, writing the set back. featureLock is held only around each
		// database call, and the result is always -1.
		featureLock.lock();
		FeatureInfoItem feature_item_source = faceSearchDb.getFeatureInfoByUserId(userId);
		featureLock.unlock();
		if(feature_item_source != null) {
			List source_userIdSimilaritySet = JSON.parseArray(feature_item_source.getmFeatureSimilaritySet(), UserTensorFlow.class);
			if(source_userIdSimilaritySet != null) {
				for (int i = 0; i < source_userIdSimilaritySet.size(); i++) {
					UserTensorFlow temp_up = (UserTensorFlow) source_userIdSimilaritySet.get(i);
					featureLock.lock();
					FeatureInfoItem feature_item_temp_desc = faceSearchDb.getFeatureInfoByUserId(temp_up.getVipId());
					featureLock.unlock();
					if(feature_item_temp_desc != null){
						List temp_userIdSimilaritySet = JSON.parseArray(feature_item_temp_desc.getmFeatureSimilaritySet(),
								UserTensorFlow.class);
						if(temp_userIdSimilaritySet != null) {
							for (int j = 0; j < temp_userIdSimilaritySet.size(); j++) {
								UserTensorFlow user = (UserTensorFlow) temp_userIdSimilaritySet.get(j);
								if (userId == user.getVipId().intValue()) {
									float temp_similarity = user.getSimilarity();
									String temp_name = user.getName();
									// Removing and re-adding at j keeps the entry's position in
									// the list.
									temp_userIdSimilaritySet.remove(j);
									temp_userIdSimilaritySet.add(j, new UserTensorFlow(userId, temp_similarity, temp_name, priority_new));
									featureLock.lock();
									int updateResult = faceSearchDb.updateSimilaritySetInfo(temp_up.getVipId(),
											JSON.toJSONString(temp_userIdSimilaritySet, true));
									featureLock.unlock();
									Log.d("featuredbg", "updateResult:" + updateResult);
								}
							}
						}
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Slot's database id, -1 for an empty slot, -2 for an index out of range.
	 */
	int getFaceIdxDb(int faceIndex){
		int id = -1;
		faceLock.readLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME){
			if(faceTracks[faceIndex] != null){
				id = faceTracks[faceIndex].FaceIdxDB;
			}
			faceLock.readLock().unlock();
		}else {
			id = -2;
			faceLock.readLock().unlock();
		}

		return id;
	}

	/**
	 * Moves the current box into faceRectLastFrame, copies the detector's box, score and angles,
	 * then lets refreshFaceState compare old and new boxes; refreshFaceState ends by storing a
	 * copy of the new box as faceRectLastFrame. 0 on success, -1 for a bad index or an empty slot.
	 */
	private int updateFaceRect(int faceIndex , mipsDetectResult detectResult){
		int result = -1;
		faceLock.writeLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {

			if (faceTracks[faceIndex] != null) {
				faceTracks[faceIndex].faceRectLastFrame.top = faceTracks[faceIndex].faceRect.top;
				faceTracks[faceIndex].faceRectLastFrame.bottom = faceTracks[faceIndex].faceRect.bottom;
				faceTracks[faceIndex].faceRectLastFrame.left = faceTracks[faceIndex].faceRect.left;
				faceTracks[faceIndex].faceRectLastFrame.right = faceTracks[faceIndex].faceRect.right;


				faceTracks[faceIndex].faceRect.top = detectResult.getRect().top;
				faceTracks[faceIndex].faceRect.bottom = detectResult.getRect().bottom;
				faceTracks[faceIndex].faceRect.left = detectResult.getRect().left;
				faceTracks[faceIndex].faceRect.right = detectResult.getRect().right;

				faceTracks[faceIndex].mfaceScore = detectResult.getScore();
				faceTracks[faceIndex].mYaw = detectResult.getYaw();
				faceTracks[faceIndex].mPitch = detectResult.getPitch();
				faceTracks[faceIndex].mRoll = detectResult.getRoll();

				refreshFaceState(faceIndex);
				if (keyPointUpdate == 1)
					setFacePoints(faceIndex, detectResult);
				result = 0;
			} else {
				Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIndex + "]: null");
			}

		}

		faceLock.writeLock().unlock();
		return result;
	}

	/**
	 * Stores the liveness detection time on the slot; 0 on success, -1 otherwise.
	 */
	int setLivenessTimeDebug(int faceIndex , Long time){
		int result = -1;
		faceLock.writeLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME){
			if(faceTracks[faceIndex] != null) {
				faceTracks[faceIndex].LivenessTimeDebugDetect = time;
				result = 0;
			} else {
				Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+faceIndex+"]: null");
			}
		}
		faceLock.writeLock().unlock();
		return result;
	}



	/**
	 * Marks the ID stage done and changed and stores the feature when it is non-null, without a
	 * tracker-id check; 0 on success, -1 otherwise.
	 */
	private int setFaceFeature2(int faceIndex , mipsFaceFeature faceFeature){
		int result = -1;

		faceLock.writeLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME){
			if(faceTracks[faceIndex] != null) {
				faceTracks[faceIndex].flgIDProChanged = 1;
				faceTracks[faceIndex].flgSetIDPro = 1;
				if(faceFeature != null)
					faceTracks[faceIndex].mfaceFeature =faceFeature;
				result = 0;
			} else {
				Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+faceIndex+"]: null");
			}
		}
		faceLock.writeLock().unlock();
		return result;
	}

	/**
	 * Stores a full search result, including topOneId, when the slot still holds faceTrackId; the
	 * search time is added to the running total.
	 */
	private void setVipSearchResult(int faceIndex ,
									int flgSetVIP,
									int faceIdxDB,
									int faceTrackId, float faceFeatureSimilarity,
									long vipSearchTimeDebug,
									String name, int serchFaceCount, String similaritySet, int topOneId){
		faceLock.writeLock().lock();
			if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME){
				if(faceTracks[faceIndex] != null) {
					if(faceTrackId != faceTracks[faceIndex].FaceTRrackID)
						Log.i("mipsFaceTrackLivenessV2", "[setflgSetVIP]face not exist"+ "trackID: "+faceTrackId+"FaceTRrackID: "+faceTracks[faceIndex].FaceTRrackID);
					else {
						faceTracks[faceIndex].flgSetVIP = flgSetVIP;
						faceTracks[faceIndex].FaceIdxDB = faceIdxDB;
						faceTracks[faceIndex].flgVerifyChanged = 1;
						faceTracks[faceIndex].mfaceSimilarity = faceFeatureSimilarity;
						faceTracks[faceIndex].mVipSearchTimeDebug += vipSearchTimeDebug;
						
						faceTracks[faceIndex].name = name;
						faceTracks[faceIndex].serchFaceCount = serchFaceCount;
						faceTracks[faceIndex].similaritySet = similaritySet;
						faceTracks[faceIndex].topOneId = topOneId;
					}
				}
			}

		faceLock.writeLock().unlock();
	}

	/**
	 * Stores the colour face bitmap on the slot; bad indexes are passed over and empty slots only
	 * logged.
	 */
	void setFaceBitmapRGB(int faceIndex , Bitmap mBitmapFaceRGB){
		faceLock.writeLock().lock();
		if(faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME){
			if(faceTracks[faceIndex] == null) {
				Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+faceIndex+"]: null");
			} else {
				faceTracks[faceIndex].mBitmapFaceRGB = mBitmapFaceRGB;
			}
		}
		faceLock.writeLock().unlock();
	}

	/**
	 * Appends the text and a CRLF to the named file under FreezeTest on external storage, creating
	 * the folder when needed; 1 on success, -1 when the folder cannot be made or writing fails.
	 */
	private int appendFreezeLog(String facename, String fps) {
		int state = 1;
		String path = Environment.getExternalStorageDirectory().getPath() + "/FreezeTest/" + facename;
		try {
			File freezelog = new File(path);
			if (!freezelog.exists()) {
				File parentFile = freezelog.getParentFile();
				if (parentFile == null
						|| parentFile.exists()
						|| parentFile.mkdirs()) {
				} else {
					state = -1;
					return state;
				}
			}
			OutputStream fos = new FileOutputStream(path, true);
			fos.write(fps.getBytes());
			fos.write("\r\n".getBytes());
			fos.close();

		} catch (IOException e) {
			state = -1;
			e.printStackTrace();
		}

		return state;
	}

	/**
	 * Builds a min-max normalised 256-bin histogram and returns it transposed to one 1x256 row,
	 * the shape the SVM feature rows are joined from.
	 */
	private Mat computeGrayHistogram(Bitmap b0){
		Mat srcArr = new Mat();
		Mat tmp0 = new Mat();
		Mat tmp1 = new Mat();
		Mat histArr = new Mat();
		Mat hist = new Mat();
		MatOfFloat ranges = new MatOfFloat(0f, 256f);
		MatOfFloat ranges2 = new MatOfFloat(0f, 256f);
		Mat dstArrH_NEW = new Mat();


		Utils.bitmapToMat(b0, tmp0);
		Imgproc.cvtColor(tmp0 , srcArr , Imgproc.COLOR_RGB2GRAY);


		MatOfFloat matOfFloat = new MatOfFloat(0f, 255f);
		MatOfInt histSize = new MatOfInt(256);
		MatOfInt channels = new MatOfInt(0);
		//the histogram is taken from channel 0 of the RGBA image, not from the gray image
		Imgproc.calcHist(Arrays.asList(tmp0), channels, histArr, hist, histSize, matOfFloat);
		Core.normalize(hist, ranges, 0f,  255, Core.NORM_MINMAX);
		return ranges.t();
	}

	/**
	 * Edge histogram from the Laplacian: the input is converted to 8 bits and equalised in place,
	 * the absolute Laplacian is binned into 256 bins over 0..256 so only magnitudes below 256 are
	 * counted, and the normalised histogram comes back as a 1x256 row.
	 */
	private Mat computeSobelHistogram(Mat src){

		Mat histArr = new Mat();
		MatOfFloat ranges = new MatOfFloat(0f, 256f);
		MatOfFloat ranges2 = new MatOfFloat(0f, 256f);
		Mat hist = new Mat();
		Mat tmp2 = new Mat();


		Mat dstArrH = new Mat();


		Mat dstArrH_NEW = new Mat();

		src.convertTo(src , CvType.CV_8UC1);
		Imgproc.equalizeHist(src , src);

		Imgproc.Laplacian(src , dstArrH_NEW , CvType.CV_16S);

		Mat matLog_abs = Mat.zeros(dstArrH_NEW.size(), CvType.CV_16SC1);
		Mat matLog = Mat.zeros(dstArrH_NEW.size(), CvType.CV_16SC1);
		Log.i("mipsFaceTrackLivenessV2", "isColorPaper: cols:"+dstArrH_NEW.cols()+" rows:"+dstArrH_NEW.rows()+" type:"+dstArrH_NEW.type()+" ");
		Core.absdiff(dstArrH_NEW , matLog_abs  , matLog);
		matLog.convertTo(matLog , CvType.CV_16UC1);
		Log.i("mipsFaceTrackLivenessV2", "isColorPaper: matSobel cols:"+matLog.cols()+" rows:"+matLog.rows()+" type:"+matLog.type()+" ");

		MatOfFloat matOfFloat = new MatOfFloat(0f, 256f);
		MatOfInt histSize = new MatOfInt(256);
		MatOfInt channels = new MatOfInt(0);
		Imgproc.calcHist(Arrays.asList(matLog), channels, histArr, hist, histSize, matOfFloat);
		Core.normalize(hist, ranges, 0f,  255, Core.NORM_MINMAX);



		Mat result = ranges.t();
		Log.i("mipsFaceTrackLivenessV2", "isColorPaper: mMatTmp1 cols:"+result.cols()+" rows:"+result.rows()+" type:"+result.type()+" ");

		return result;
	}

	/**
	 * Spectrum histogram: the input is equalised and converted to 32-bit float in place, so the
	 * caller's mat changes; the DFT magnitude is logged, scaled and converted to 8 bits, which
	 * clamps values to 0..255, then binned into a normalised 1x256 row.
	 */
	private Mat computeDftHistogram(Mat src){

		Mat histArr = new Mat();
		MatOfFloat ranges = new MatOfFloat(0f, 256f);
		MatOfFloat ranges2 = new MatOfFloat(0f, 256f);
		Mat hist = new Mat();
		Mat tmp2 = new Mat();


		Mat dstArrH = new Mat();


		Mat dstArrH_NEW = new Mat();

		Imgproc.equalizeHist(src , src);

		src.convertTo(src , CvType.CV_32FC1);
		MatOfFloat imgDFT = new MatOfFloat();
		Core.dft(src , imgDFT);

		Mat matLog_abs = Mat.zeros(imgDFT.size(), CvType.CV_32FC1);
		Mat matLog = Mat.zeros(imgDFT.size(), CvType.CV_32FC1);

		Core.absdiff(imgDFT , matLog_abs  , matLog);

		//20 * log of the spectrum magnitude
		MatOfFloat matLog1 = new MatOfFloat();
		Core.log(matLog , matLog1);
		MatOfDouble m_alpha = new MatOfDouble(20);

		float[] matLogByte_test0 = new float[matLog1.rows()*matLog1.cols()];
		matLog1.get(0,0,matLogByte_test0);

		Mat matLog2 = matLog1.mul(m_alpha);

		float[] matLogByte_test1 = new float[matLog2.rows()*matLog2.cols()];
		matLog2.get(0,0,matLogByte_test1);

		matLog2.convertTo(matLog2 , CvType.CV_8UC1);

		byte[] matLogByte = new byte[matLog2.rows()*matLog2.cols()];
		matLog2.get(0,0,matLogByte);


		MatOfFloat matOfFloat = new MatOfFloat(0f, 256f);
		MatOfInt histSize = new MatOfInt(256);
		MatOfInt channels = new MatOfInt(0);
		Imgproc.calcHist(Arrays.asList(matLog2), channels, histArr, hist, histSize, matOfFloat);
		Core.normalize(hist, ranges, 0f,  255, Core.NORM_MINMAX);



		Mat result = ranges.t();
		Log.i("mipsFaceTrackLivenessV2", "isColorPaper: mMatTmp1 cols:"+result.cols()+" rows:"+result.rows()+" type:"+result.type()+" ");

		return result;
	}

	/**
	 * Saturation histogram: channel 1 after COLOR_RGB2HSV, min-max normalised and returned as a
	 * 1x256 row.
	 */
	private Mat computeChannelHistogram(Bitmap b0){//HSV, channel 1
		Mat srcArr = new Mat();
		Mat tmp0 = new Mat();
		Mat tmp1 = new Mat();
		Mat histArr = new Mat();
		Mat hist = new Mat();
		MatOfFloat ranges = new MatOfFloat(0f, 256f);
		MatOfFloat ranges2 = new MatOfFloat(0f, 256f);
		Mat dstArrH = new Mat();

		Mat dstArrH_NEW = new Mat();
		Utils.bitmapToMat(b0, tmp0);
		Imgproc.cvtColor(tmp0 , srcArr , Imgproc.COLOR_RGB2HSV);
		MatOfFloat matOfFloat = new MatOfFloat(0f, 255f);
		MatOfInt histSize = new MatOfInt(256);
		MatOfInt channels = new MatOfInt(1);
		Imgproc.calcHist(Arrays.asList(srcArr), channels, histArr, hist, histSize, matOfFloat);
		Core.normalize(hist, ranges, 0f,  255, Core.NORM_MINMAX);
		return ranges.t();
	}

	/**
	 * Hue histogram: channel 0 after COLOR_RGB2HSV, min-max normalised and returned as a 1x256
	 * row; predictFaceSvm uses it as the second half of its feature row.
	 */
	Mat computeHistogram(Bitmap b0) {
		Mat srcArr = new Mat();
		Mat tmp0 = new Mat();
		Mat tmp1 = new Mat();
		Mat histArr = new Mat();
		Mat hist = new Mat();
		MatOfFloat ranges = new MatOfFloat(0f, 256f);
		MatOfFloat ranges2 = new MatOfFloat(0f, 256f);
		Mat dstArrH_NEW = new Mat();

		Utils.bitmapToMat(b0, tmp0);
		Imgproc.cvtColor(tmp0 , srcArr , Imgproc.COLOR_RGB2HSV);
		MatOfFloat matOfFloat = new MatOfFloat(0f, 255f);
		MatOfInt histSize = new MatOfInt(256);
		MatOfInt channels = new MatOfInt(0);

		Imgproc.calcHist(Arrays.asList(srcArr), channels, histArr, hist, histSize, matOfFloat);
		Core.normalize(hist, ranges, 0f,  255, Core.NORM_MINMAX);
		return ranges.t();
	}
    
    /**
     * Set by mipsAt24Init once the native initialisation succeeds, for all instances; mipsInit
     * fails with -1 while it is false.
     */
    private static boolean at24Ready = false;
    private int trackIndex;
    
    /**
     * Model behind predictLiveness; while it is null predictLiveness returns 0 and leaves
     * livenessScore as it was.
     */
    mipsLivedetect livenessDetector;
    int cachedHeight;
    /**
     * SVM used by predictHistSvm; it must be loaded before that is called.
     */
    SVM histSvm;
    int resultIndex;

    /**
     * Allocates the slot array with every slot free; mipsInit calls it only while faceTracks is
     * null, so slots survive a second mipsInit.
     */
    private void initFaceTracks() {
        faceTracks = new mipsFaceInfoTrack[mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME];
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++)
            faceTracks[i] = null;
    }

    /**
     * Returns the slot's own RGB face bitmap object; trackID is a slot index here, and bad indexes
     * or empty slots give null.
     */
    final Bitmap getFaceRgbBitmap(int trackID){
        Bitmap bitmap = null;
        faceLock.writeLock().lock();
        if(trackID>=0 && trackID<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[trackID]!=null) {
                bitmap = faceTracks[trackID].mBitmapFaceRGB;
            }
            else {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + trackID + "]: null");
            }
        }
        faceLock.writeLock().unlock();
        return bitmap;
    }



    final Bitmap getFaceIrBitmap(int trackID){
        Bitmap bitmap = null;
        faceLock.writeLock().lock();
        if(trackID>=0 && trackID<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[trackID]!=null) {
                bitmap = faceTracks[trackID].mBitmapFaceIR;
            }
            else {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + trackID + "]: null");
            }
        }
        faceLock.writeLock().unlock();
        return bitmap;
    }

    /**
     * Returns the slot's IR bitmap passed through Bitmap.createBitmap, or null when there is none
     * or the slot is empty.
     */
    final Bitmap copyFaceIrBitmap(int trackID){
        Bitmap bitmap = null;
        faceLock.writeLock().lock();
        if(trackID>=0 && trackID<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[trackID]!=null) {
                bitmap = faceTracks[trackID].mBitmapFaceIR != null ? Bitmap.createBitmap(faceTracks[trackID].mBitmapFaceIR) : null;
            }
            else {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + trackID + "]: null");
            }
        }
        faceLock.writeLock().unlock();
        return bitmap;
    }

    /**
     * Returns the slot's RGB bitmap passed through Bitmap.createBitmap; the slot's bitmap must be
     * set.
     */
    final Bitmap copyFaceRgbBitmap(int trackID){
        Bitmap bitmap = null;
        faceLock.writeLock().lock();
        if(trackID>=0 && trackID<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[trackID]!=null) {
                bitmap = Bitmap.createBitmap(faceTracks[trackID].mBitmapFaceRGB);
            }
            else {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + trackID + "]: null");
            }
        }
        faceLock.writeLock().unlock();
        return bitmap;
    }
    

    
    /**
     * Reads each 4-byte pixel as R, G, B, A and writes packed B, G, R bytes, the layout the detect
     * and feature calls read with a stride of width*3. A pixel [10,20,30,255] becomes [30,20,10],
     * and 640x480 gives 921,600 bytes.
     */
    private byte[] bitmapToBgrBytes(Bitmap bitmap){
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] bytes = buffer.array();

        byte[] _bytes = new byte[bytes.length/4*3];
        for (int i = 0; i < bytes.length/4; i++) {

            int _i = i * 3;
            int i_ = i * 4;
            _bytes[_i+0] = bytes[i_+2];
            _bytes[_i+1] = bytes[i_+1];
            _bytes[_i+2] = bytes[i_];
        }
        return _bytes;
    }


    /**
     * Highest slot index whose liveness is in progress, or -1.
     */
    private int findDetectingFace() {
        int faceID = -1;
        faceLock.readLock().lock();
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++)
        {
            if (faceTracks[i] == null)
                continue;
            else if (faceTracks[i].livenessDetecting == 1) {
                faceID = i;
            }
        }
        faceLock.readLock().unlock();
        return faceID;
    }

    /**
     * Highest slot index that already has a liveness result, or -1; the single-camera frame code
     * queues liveness only while this is -1.
     */
    private int findSetLivenessFace() {
        int faceID = -1;
        faceLock.readLock().lock();
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++)
        {
            if (faceTracks[i] == null)
                continue;
            else if (faceTracks[i].flgSetLiveness == 1) {
                faceID = i;
            }
        }
        faceLock.readLock().unlock();
        return faceID;
    }

    /**
     * Slot's liveness verdict, or -1 for a bad index or an empty slot.
     */
    private int getLivenessFlag(int faceTrackIndex)
    {
        int flgLiveness = -1;
        faceLock.readLock().lock();
        if (faceTrackIndex >= 0 && faceTrackIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME &&
                faceTracks[faceTrackIndex] != null)
        {
            flgLiveness = faceTracks[faceTrackIndex].flgLiveness;
        }
        faceLock.readLock().unlock();
        return flgLiveness;
    }

    /**
     * 1 when the slot has any liveness result, or -1 for a bad index or an empty slot.
     */
    int getSetLivenessFlag(int faceTrackIndex)
    {
        int flgLiveness = -1;
        faceLock.readLock().lock();
        if (faceTrackIndex >= 0 && faceTrackIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME &&
                faceTracks[faceTrackIndex] != null)
        {
            flgLiveness = faceTracks[faceTrackIndex].flgSetLiveness;
        }
        faceLock.readLock().unlock();
        return flgLiveness;
    }

    /**
     * 1 when the slot's ID feature is set, or -1 for a bad index or an empty slot.
     */
    private int getSetIDProFlag(int faceTrackIndex)
    {
        int flgSetIDPro = -1;
        faceLock.readLock().lock();
        if (faceTrackIndex >= 0 && faceTrackIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME &&
                faceTracks[faceTrackIndex] != null)
        {
            flgSetIDPro = faceTracks[faceTrackIndex].flgSetIDPro;
        }
        faceLock.readLock().unlock();
        return flgSetIDPro;
    }

    /**
     * Slot's stored feature; null for a bad index, an empty slot or no feature yet.
     */
    mipsFaceFeature getFaceFeature(int faceTrackIndex)
    {
        mipsFaceFeature feature = null;
        faceLock.readLock().lock();
        if (faceTrackIndex >= 0 && faceTrackIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceTrackIndex] != null){
                feature = faceTracks[faceTrackIndex].mfaceFeature;
            }
            else {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceTrackIndex + "]: null");
            }
        }
        faceLock.readLock().unlock();
        return feature;
    }
    
    /**
     * Marks the slot as waiting for liveness so findDetectingFace sees it; 0 on success, -1 for a
     * bad index or an empty slot.
     */
    private int markLivenessDetecting(int faceTrackIndex)
    {
        faceLock.writeLock().lock();
        if (faceTrackIndex < 0 || faceTrackIndex >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            faceLock.writeLock().unlock();
            return -1;
        }
        else if (faceTracks[faceTrackIndex] == null)
        {
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceTrackIndex + "]: null");
            faceLock.writeLock().unlock();
            return -1;
        }
        else
        {
            faceTracks[faceTrackIndex].livenessDetecting = 1;
        }
        faceLock.writeLock().unlock();
        return 0;
    }
    
    /**
     * Clears the liveness, verify and ID changed flags on every slot and returns 1 when any was
     * set, so each result change makes exactly one frame report changed.
     */
    private int consumeChangedFlags()
    {
        int bChanged = 0;
        faceLock.readLock().lock();
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++)
        {
            if (faceTracks[i] == null)
                continue;
            if (faceTracks[i].flgLivenessChanged == 1)
            {
                faceTracks[i].flgLivenessChanged = 0;
                bChanged = 1;
            }
            if (faceTracks[i].flgVerifyChanged == 1)
            {
                faceTracks[i].flgVerifyChanged = 0;
                bChanged = 1;
            }
            if (faceTracks[i].flgIDProChanged == 1)
            {
                faceTracks[i].flgIDProChanged = 0;
                bChanged = 1;
            }
            
        }
        faceLock.readLock().unlock();
        return bChanged;
    }
    
    // 释放不再使用的人脸数据
    private void releaseUnusedFaces(){

        // A slot still marked not in use after the frame's matching is freed; its bitmaps and its
        // feature's face bitmap are dropped first, so the old slot object no longer references
        // them.
        faceLock.writeLock().lock();
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++)
        {

            if (faceTracks[i] != null) 
            {
                if (faceTracks[i].flgInUse == 0) 
                {
                    if (faceTracks[i].mBitmapFaceRGB != null) {
                        faceTracks[i].mBitmapFaceRGB = null;
                    }
                    if (faceTracks[i].mBitmapFaceIR != null) {
                        faceTracks[i].mBitmapFaceIR = null;
                    }

                    if (faceTracks[i].mfaceFeature != null)
                    {
                        if (faceTracks[i].mfaceFeature.mBitmapFace != null){
                            faceTracks[i].mfaceFeature.mBitmapFace = null;
                        }

                    }
                    faceTracks[i] = null;
                } 
            }

        }
        faceLock.writeLock().unlock();
        
    }
    
    /**
     * Position of the user in featureItems, the list used when initFaceDB ran in a mode other than
     * 1; -1 when absent.
     */
    private int findFeatureIndexByUserId(int userId){

            for(int i =0;i<(featureItems.size());i++){
                FeatureInfoItem item = featureItems.get(i);
                if(userId==item.getFeatureUserID()){
                    return i;
                }
            }

        return -1;
    }
    
    /**
     * Position of the user within group type of userIdLists, or -1 when the group or the user is
     * missing.
     */
    private int findFeatureIndex(int userId, int type){
        if(userIdLists == null || userIdLists.size()<=0){
            return -1;
        }

        if (userIdLists.size() >= type+1) {
            int[] userIdList = userIdLists.get(type);
            for (int index = 0; index< userIdList.length; index++){
                if(userId == userIdList[index]){
                    return index;
                }
            }
        }

        return -1;
    }


    /**
     * For every user with at least one similar entry above 0.8, copies that user's image and each
     * such similar user's image, named <name>.jpg, from faceVIP/imageVIP to faceVIP/imageSet on
     * external storage.
     */
    private void saveSimilarImages(){
        int j;
        if (allFeatureList!=null && allFeatureList.size()>0){

            String path1 = Environment.getExternalStorageDirectory().getPath() + "/faceVIP/imageVIP/";
            String path2 = Environment.getExternalStorageDirectory().getPath() + "/faceVIP/imageSet/";

            for (int i = 0; i < allFeatureList.size(); i++) {
                List<FeatureInfoItem> facePersonList = allFeatureList.get(i);
                if (facePersonList!=null && facePersonList.size()>0) {
                    int[] cntArray = new int[facePersonList.size()];
                    String[] nameArray = new String[facePersonList.size()];

                    for (j = 0; j < facePersonList.size(); j++) {
                        List<UserTensorFlow> similaritySet = JSON.parseArray(facePersonList.get(j).getmFeatureSimilaritySet(), UserTensorFlow.class);

                        if (similaritySet != null) {
                            cntArray[j] = similaritySet.size();
                            int cnt_09 = 0;
                            int cnt_085 = 0;
                            int cnt_08 = 0;
                            int cnt_075 = 0;

                            int cnt = similaritySet.size();
                            for (int n = 0; n < similaritySet.size(); n++) {
                                float similarity = similaritySet.get(n).getSimilarity();

                                if (similarity > 0.9f) {
                                    cnt_09++;
                                }

                                if (similarity > 0.85f) {
                                    cnt_085++;
                                }

                                if (similarity > 0.8) {
                                    cnt_08++;

                                    String similaritySetName = similaritySet.get(n).getName()+".jpg";
                                    String filename2 = path1 + similaritySetName;
                                    String filename4 = path2 + similaritySetName;
                                    copyFile(filename2, filename4);
                                }


                                if (similarity > 0.75f) {
                                    cnt_075++;
                                }
                            }

                            if (cnt_08>0){
                                //copy file to /faceVIP/imageSet/
                                String nameName = facePersonList.get(j).getmFeatureName()+".jpg";
                                String filename1 = path1 + nameName;
                                String filename3 = path2 + nameName;
                                copyFile(filename1, filename3);
                            }

                        }
                    }
                }
            }
        }
    }
    
    /**
     * Writes one record file per priority list: each user's similar-entry count with the number of
     * entries at or above 0.9, 0.85 and 0.75 and above 0.8, sorted by count, highest first. Users
     * whose set cannot be parsed keep a count of 0 and no text.
     */
    private void recordSimilarityStats() {
        int i;
        if (allFeatureList != null && allFeatureList.size()>0) {
            for (i = 0; i < allFeatureList.size();i++) {

            List<FeatureInfoItem> facePersonList = allFeatureList.get(i);
            if (facePersonList != null && facePersonList.size() > 0) {
                int[] cntArray = new int[facePersonList.size()];
                String[] nameArray = new String[facePersonList.size()];

                int j;
                for (j = 0; j < facePersonList.size(); j++) {
                    List<UserTensorFlow> similaritySet = JSON.parseArray(facePersonList.get(j).getmFeatureSimilaritySet(), UserTensorFlow.class);

                    if (similaritySet != null) {
                        cntArray[j] = similaritySet.size();
                        int cnt = similaritySet.size();
                        int cnt_09 = 0;
                        int cnt_085 = 0;
                        int cnt_08 = 0;
                        int cnt_075 = 0;

                        for (int n = 0; n < similaritySet.size(); n++) {
                            float similarity = similaritySet.get(n).getSimilarity();

                            if (similarity >= 0.9f) {
                                cnt_09++;
                            }

                            if (similarity >= 0.85f) {
                                cnt_085++;
                            }

                            if (similarity > 0.8) {
                                cnt_08++;
                            }


                            if (similarity >= 0.75f) {
                                cnt_075++;
                            }

                        }

                        nameArray[j] = "userName: " + facePersonList.get(j).getmFeatureName() + "        ,userId: " + facePersonList.get(j).getFeatureUserID() + "        ( 0.9+：" + cnt_09 + " ,0.85+：" + cnt_085 + " ,0.8+：" + cnt_08 + " ,0.75+：" + cnt_075 + " ,0.7+：" + cnt + " )";

                    }

                }

                sortByUserId(cntArray, nameArray);
                for (j = 0; j < cntArray.length; j++) {
                    String logMsg = "cnt:" + cntArray[j] + " , " + nameArray[j];
                    // List i goes to record<i>.txt through appendFreezeLog, one line per user.
                    String recordName = "record"+i+".txt";
                    int ret = appendFreezeLog(recordName, logMsg);

                    if (ret > 0){
                        Log.d("faceDebug", "record done , well done !!!!");
                    }

                }
            }
        }
    }
    }

    /**
     * Finds the priority-1 user with the earliest stored time, parsed as yyyyMMdd-HH:mm:ss; only a
     * strictly earlier time replaces the pick, so ties keep the first user. -1 when no lists are
     * loaded.
     */
    private int getLeastFrequentUserId()
    {
        int userId;
        if(allFeatureList!=null && allFeatureList.size()>0) {
            List<FeatureInfoItem> facePersonList = allFeatureList.get(0);

           if (facePersonList != null){
               SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
               Date date = null;
               Log.d("faceDebug", "executorService getLeastFrequentlyQueryUserIdFrMostFreQueryUserList , listsize: "+ facePersonList.size() + " , getmFeatureTime:" + facePersonList.get(0).getmFeatureTime() + ", userId:" +facePersonList.get(0).getFeatureUserID());

                String strTime = facePersonList.get(0).getmFeatureTime();
                try {
                    date = sdf.parse(strTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                userId = facePersonList.get(0).getFeatureUserID();

                for (int i = 1; i < facePersonList.size(); i++) {
                    String strDate = facePersonList.get(i).getmFeatureTime();

                    try {
                        Date currentDate = sdf.parse(strDate);
                        if (date.after(currentDate)) {
                            userId = facePersonList.get(i).getFeatureUserID();
                            date = currentDate;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                return userId;
            }

        }
        return -1;
    }

    /**
     * Empties featureItems, dbFaceGroups, userIdLists and allFeatureList; the database and the
     * native groups are not touched.
     */
    private void clearFeatureLists()
    {
        if (featureItems!=null)
        {
            for(int clearidx = 0;clearidx<(featureItems.size());clearidx++)
            {
                if(featureItems.get(clearidx).getSTFeatureLiveness() != null)
                {
                    featureItems.get(clearidx).mByteFeature = null;
                }
            }
            featureItems.clear();
        }

        if(dbFaceGroups!=null && dbFaceGroups.size()>0)
        {
            dbFaceGroups.clear();
        }

        if (userIdLists != null && userIdLists.size()>0){
            userIdLists.clear();
        }

        if (allFeatureList != null && allFeatureList.size()>0){
            allFeatureList.clear();
        }
        
    }
    
    /**
     * Removes the first item for user_id from list index type; 1 when removed, -1 otherwise.
     */
    private int removeUserFeature(int user_id, int type)
    {
        if (allFeatureList!=null && allFeatureList.size()>0 && allFeatureList.size()>type) {
            int size = allFeatureList.get(type).size();
            Log.e("faceDebug", "removeUserFrFeatureList user id :" + user_id + ", type:" + type + ",count:" + size);
            List<FeatureInfoItem> facePersonList = allFeatureList.get(type);
            for(int i = 0; i < size; i++)
            {
                int userId = facePersonList.get(i).getFeatureUserID();

                if(user_id == userId)
                {
                    Log.e("faceDebug", "removeUserFrFeatureList found !!! , id:" + user_id+ ",delete before size:" +  allFeatureList.get(type).size());
                    allFeatureList.get(type).remove(i);
                    Log.d("faceDebug", "removeUserFrFeatureList found !!! , id:" + user_id+ ",delete after size:"  + allFeatureList.get(type).size());
                    return 1;
                }
            }
        } 

        return -1;
    }

    /**
     * Resizes the crop to an inputSize square (128 by default), runs livenessDetector on it and
     * keeps the score rounded to two decimals in livenessScore; returns 1 only when the raw score
     * is above livenessThreshold. A raw 0.8049 is stored as 0.8 yet still gives 1 against 0.8.
     */
    private int predictLiveness(Bitmap bitmap) {

        int result = 0;
        Mat resize;
        if (bitmap == null) {
            return 0;
        }

        Mat src = new Mat();
        resize = new Mat();

        Utils.bitmapToMat(bitmap,src);


        Size size = new Size(inputSize,inputSize);

        Imgproc.resize(src, resize, size);

        Bitmap bitmap1 = Bitmap.createBitmap(resize.width(), resize.height(), Bitmap.Config.ARGB_8888);

        Utils.matToBitmap(resize, bitmap1);


        if(livenessDetector != null) {
            livenessDetector.getPicturePixel(bitmap1);
            float rawScore = livenessScore = livenessDetector.predict();
            // Locale.US keeps a dot as the decimal separator, so Float.parseFloat can read the
            // formatted text back.
            NumberFormat num = NumberFormat.getInstance(Locale.US);
            num.setMaximumFractionDigits(2);//设置的是小数保留的位数
            livenessScore = Float.parseFloat(num.format(livenessScore));
            if (rawScore > livenessThreshold) {
                result = 1;
            }
        }

        return result;
    }

    /**
     * Scores the crop with histSvm from a 256-bin histogram of channel 0 after cvtColor code 41,
     * normalised and transposed to one row; returns 1 for a null bitmap, otherwise the SVM's first
     * output.
     */
    double predictHistSvm(Bitmap bitmap){

        Mat src = new Mat();
        Mat dst = new Mat();
        Mat dstCallBhs = new Mat();

        if (bitmap == null) {
            return 1.0f;
        }

        Utils.bitmapToMat(bitmap,src);

        Imgproc.cvtColor(src,dst, 41);

        MatOfFloat ranges1 = new MatOfFloat(0,255);


        MatOfInt histSize = new MatOfInt(256);
        MatOfInt channels = new MatOfInt(0);
        Mat calcHist = new Mat();

        MatOfFloat ranges=new MatOfFloat(0,256);

        Imgproc.calcHist(Arrays.asList(dst),channels,new Mat(),calcHist,histSize,ranges1);

        Core.normalize(calcHist,ranges,0,255,Core.NORM_MINMAX);
        Mat calcHistT = ranges.t();

        histSvm.predict(calcHistT,dstCallBhs,0);

        return dstCallBhs.get(0,0)[0];

    }

    /**
     * 两组特征拼接后用 SVM 预测
     */
    double predictFaceSvm(Bitmap bitmap){
        // Joins the spectrum histogram of the grey crop and the hue histogram of the bitmap into
        // one 1x512 row for faceSvm; the order must match the one the SVM was trained on. Returns
        // 1 for a null bitmap, otherwise the SVM's first output.
        Mat results = new Mat();
        Mat dst = new Mat();
        Mat faceImg = new Mat();
        Mat matFaceGrey = new Mat();

        if (bitmap == null) {
            return 1.0f;
        }

        Utils.bitmapToMat(bitmap,faceImg);
        Utils.bitmapToMat(bitmap,dst);

        Imgproc.cvtColor(dst,matFaceGrey, 7);
        Log.i("mipsFaceTrackLivenessV2","isColorPaper: matFaceGrey cols:"+matFaceGrey.cols()+" rows:"+matFaceGrey.rows()+" type:"+matFaceGrey.type()+" ");

        Mat matF =  computeDftHistogram(matFaceGrey);
        Mat calcHist =  computeHistogram(bitmap);

        Mat mMatSrc = new Mat();
        List<Mat> yuvMat = new ArrayList<>();

        yuvMat.add(matF);
        yuvMat.add(calcHist);

        Core.hconcat(yuvMat,mMatSrc);

        float ret = faceSvm.predict(mMatSrc,results,0);
        Log.i("mipsFaceTrackLivenessV2", "liveness:isColorPaper: results:size:"+results.size()+" width:"+results.width()+" cols:"+results.cols()+" rows:"+results.rows()+" rows:"+results.rows()+" data:"+results.get(0,0)[0] + " ret:"+ret);

        return results.get(0,0)[0];

    }

    /**
     * 直方图特征
     * @param dstBitmap
     * @return
     */
    private Mat equalizedHistogram(Mat dstBitmap) {

        // Converts the input to 8 bits and equalises it in place, takes its integral image, which
        // is one row and one column larger, scales that to 0..255 and returns its normalised
        // 256-bin histogram as a 1x256 row.
        Mat mHistogram = new Mat();
        Mat hsvMat = new Mat();
        Mat mask = new Mat();
        MatOfFloat ranges = new MatOfFloat(0,256);
        MatOfFloat histSize1 = new MatOfFloat(0,256);
        Mat normalizedHistogram = new Mat();
        Mat integralImage = new Mat();
        dstBitmap.convertTo(dstBitmap,0);
        Imgproc.equalizeHist(dstBitmap,dstBitmap);


        Imgproc.integral(dstBitmap,integralImage,4);

        Core.normalize(integralImage, integralImage, 0.0, 255.0, Core.NORM_MINMAX);
        integralImage.convertTo(integralImage, 0);

        //直方图
        MatOfFloat histRanges = new MatOfFloat(0,256);
        MatOfInt histSize = new MatOfInt(256);
        MatOfInt channels = new MatOfInt(0);

        Imgproc.calcHist(Arrays.asList(integralImage),channels,mask, mHistogram,histSize,histRanges);


        Core.normalize(mHistogram, ranges, 0.0, 255.0, Core.NORM_MINMAX);


        Mat calcHistT = ranges.t();

        Log.i("mipsFaceTrackLivenessV2","isColorPaper: mMatTmp1 cols:"+calcHistT.cols()+" rows:"+calcHistT.rows()+" type:"+calcHistT.type()+" ");
        return calcHistT;
    }

    /**
     * Creates the shared native object if needed and initialises it once with the license file
     * name and the app's files directory; returns -1 when that fails and 2 otherwise, including
     * when it was already done.
     */
    public static int mipsAt24Init(Context context)
    {
        if (faceProNative == null) {
            faceProNative = new mipsFaceProNative();
        }
        if (!at24Ready) {
            String absolutePath = context.getFilesDir().getAbsolutePath();
            int ret = faceProNative.NativeInit_v(context, "VA-ESCS-11122A-B00.lic", absolutePath);
            Log.d("faceDebug", "mipsAt24Init  ret:" + ret);
            if (ret < 0) {
                return -1;
            }
            at24Ready = true;
        }
        return 2;
    }

    public static String mipsGetVersion()
    {
        return "MIPS_AI_Basic_LivenessIDCheckOffline_V1.0_1";
    }
    /**
     * Registration is refused with -10 once mipsGetDbFaceCnt reaches this many users.
     */
    private int maxFaceCount = 20000;
    /**
     * Storage mode from initFaceDB: 1 keeps features in the database and the search groups, any
     * other value only in featureItems.
     */
    private int dbMode2;
    /**
     * Movement limit for updateFaceMotion: a fraction of the box size in ratio mode 0, pixels
     * otherwise.
     */
    private float faceMoveRatioThreshold;
    private int moveDetectState;
    private int faceMoveDetectRatioMode;
    private int faceMoveDetectTimer;
    private int userPriority;
    private int userSlot;
    mipsHandleResult detectHandle;
    int trackCnt;
    int detectFaceCount;

    //从数据库按优先级(1~3)重新加载特征列表
    private void loadFeatureListsFromDb() {
        if (dbFaceGroups != null && userIdLists != null) {
            if (dbFaceGroups.size() > 0) {
                dbFaceGroups.clear();
            }
            if (userIdLists.size() > 0) {
                userIdLists.clear();
            }
            if (allFeatureList != null && allFeatureList.size() > 0) {
                allFeatureList.clear();
            }
            Log.e("yunboa", "after clear mSTfeaturelist size :" + dbFaceGroups.size() + " mSTuserID size :" + userIdLists.size());
            for (int i = 1; i <= 3; i++) {
                featureLock.lock();
                List featureList = faceSearchDb.getAllFeatureInfosLivenessByType(i);
                allFeatureList.add(featureList);
                loadFeatureList(featureList, i);
                Log.e("yunboa", "update mSTfeaturelist and mSTuserID :" + i + ", size:" + featureList.size());
                featureLock.unlock();
            }
        }
    }

    //设置人脸为移动状态
    private int updateFaceMotion(int faceIdx){
        if(moveDetectState == 0){
            return 0;
        }
        faceLock.writeLock().lock();
        if (faceIdx >=0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if ((faceTracks[faceIdx] != null) &&(faceTracks[faceIdx]!=null)) {
                if(faceTracks[faceIdx].faceRectLastFrame!=null && faceTracks[faceIdx].faceRect!=null) {
                    Rect lastRect = faceTracks[faceIdx].faceRectLastFrame;
                    Rect currentRect = faceTracks[faceIdx].faceRect;
                    float xRatio = Math.abs(lastRect.left - currentRect.left);
                    float yRatio = Math.abs(lastRect.top - currentRect.top);
                    if(faceMoveDetectRatioMode == 0) {
                        xRatio = xRatio / currentRect.width();
                        yRatio = yRatio / currentRect.height();
                        if (xRatio < faceMoveRatioThreshold && yRatio < faceMoveRatioThreshold) {
                            if (faceTracks[faceIdx].moveDetectCnt++ > faceMoveDetectTimer) {
                                faceTracks[faceIdx].flgFaceMotionless = 1;
                            }
                        } else{
                            faceTracks[faceIdx].moveDetectCnt = 0;
                            faceTracks[faceIdx].flgFaceMotionless = 0;
                        }
                    }else {
                        if (xRatio < faceMoveRatioThreshold && yRatio < faceMoveRatioThreshold) {
                            if (faceTracks[faceIdx].moveDetectCnt++ > faceMoveDetectTimer) {
                                faceTracks[faceIdx].flgFaceMotionless = 1;
                            }
                        } else{
                            faceTracks[faceIdx].moveDetectCnt = 0;
                            faceTracks[faceIdx].flgFaceMotionless = 0;
                        }
                    }
                }
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    private void refreshFeatureLists() {
        if (dbFaceGroups != null && userIdLists != null) {
            if (dbFaceGroups.size() > 0) {
                dbFaceGroups.clear();
            }
            if (userIdLists.size() > 0) {
                userIdLists.clear();
            }
            if (allFeatureList != null && allFeatureList.size() > 0) {
                for (int i = 0; i < allFeatureList.size(); i++) {
                    List mFeatureList = allFeatureList.get(i);
                    loadFeatureList(mFeatureList, i + 1);
                    Log.e("yunboa2", "refreshSTFeatureAndUserIdListNew update mSTfeaturelist and mSTuserID :" + i + ", size:" + mFeatureList.size());
                }
            }
        }
    }

    //获取人脸为移动状态
    private int getFaceMotionless(int faceIdx){
        if(moveDetectState == 0){
            return 1;
        }
        int result = -1;
        faceLock.readLock().lock();
        if (faceIdx >=0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if ((faceTracks[faceIdx] != null) &&(faceTracks[faceIdx]!=null)) {
                if(faceTracks[faceIdx].faceRectLastFrame!=null && faceTracks[faceIdx].faceRect!=null) {
                    result = faceTracks[faceIdx].flgFaceMotionless;
                }
            }
        }
        faceLock.readLock().unlock();
        return result;
    }

    private boolean isVipIdUnique(int vipId) {
        long now = System.currentTimeMillis();
        featureLock.lock();
        if (userIdLists != null) {
            for (int i = 0; i < userIdLists.size(); i++) {
                int[] user_ids = userIdLists.get(i);
                if (user_ids != null && user_ids.length > 0) {
                    for (int j = 0; j < user_ids.length; j++) {
                        if (vipId == user_ids[j]) {
                            featureLock.unlock();
                            Log.d("mipsFaceTrackLivenessV2", "the vipId:" + vipId + " is already exist! take time:" + (System.currentTimeMillis() - now));
                            return false;//已经存在
                        }
                    }
                }
            }
        }
        featureLock.unlock();
        Log.d("mipsFaceTrackLivenessV2", "check vipId:" + vipId + " take time:" + (System.currentTimeMillis() - now));
        return true;
    }

    //返回指定优先级的人脸数，并记录可插入的组号和位置
    private int getGroupSize(int priority) {
        int groupCount = dbFaceGroups != null ? dbFaceGroups.size() : 0;
        switch (priority) {
            case 3:
                if (groupCount > priority3Index && dbFaceGroups.get(priority3Index) != null) {
                    userPriority = priority3Index;
                    userSlot = dbFaceGroups.get(priority3Index).size();
                    return userSlot;
                } else {
                    return 0;
                }
            case 2:
                int faceSize = 0;
                for (int i = firstGroupIndex; i <= lastGroupIndex; i++) {
                    if (groupCount > i) {
                        if (dbFaceGroups.get(i) != null) {
                            faceSize += dbFaceGroups.get(i).size();
                            if (dbFaceGroups.get(i).size() < frequentQueryCap) {
                                userPriority = i;
                                userSlot = dbFaceGroups.get(i).size();
                            }
                        }
                    }
                }
                return faceSize;
            case 1:
                if (groupCount > 0) {
                    if (dbFaceGroups.get(excludedGroup) != null) {
                        userPriority = excludedGroup;
                        userSlot = dbFaceGroups.get(excludedGroup).size();
                        return userSlot;
                    }
                }
                return 0;
        }
        return 0;
    }

    //从数据库里删除人脸信息
    private int removeUserIdFromDb(int id) {
        List<int[]> user_id_list = userIdLists;
        int index = -1;
        if (user_id_list != null && userIdLists.size() > 0) {
            for (int i = 0; i < userIdLists.size(); i++) {
                int[] mST_user_id = userIdLists.get(i);
                Log.d("yunboa", "getUserPriorityByUserIdAndUpdateUserIdFeatureList mSTuserID size: " + userIdLists.size() + ", list size:" + mST_user_id.length + ",i:" + i);
                for (int j = 0; j < mST_user_id.length; j++) {
                    if (id == mST_user_id[j]) {
                        Log.d("yunboa2", "before remove face , mSTuserID size: " + userIdLists.get(i).length + ", mSTfeaturelist size:" + dbFaceGroups.get(i).size());
                        System.arraycopy(mST_user_id, j + 1, mST_user_id, j, mST_user_id.length - j - 1);
                        mST_user_id = Arrays.copyOf(mST_user_id, mST_user_id.length - 1);
                        userIdLists.set(i, mST_user_id);
                        dbFaceGroups.get(i).remove(j);
                        Log.d("yunboa2", "after remove face , mSTuserID size: " + userIdLists.get(i).length + ", mSTfeaturelist size:" + dbFaceGroups.get(i).size());
                        faceProNative.deleteOneFeatureFrDB(id, i);
                        index = i;
                    }
                }
            }
            if (index == excludedGroup) {
                return 1;
            } else if (index >= firstGroupIndex && index <= lastGroupIndex) {
                return 2;
            } else if (index == priority3Index) {
                return 3;
            } else {
                return index;
            }
        }
        return index;
    }

    //从数据库里查找vipID所属的组号
    private int findUserIdGroup(int userId) {
        List<int[]> vipIdsList = userIdLists;
        List<int[]> vipIdsList2 = userIdLists;

        if (vipIdsList != null && vipIdsList2.size() > 0) {
            for (int i = 0; i < userIdLists.size(); i++) {
                int[] vipIds = userIdLists.get(i);

                for (int j = 0; j < vipIds.length; j++) {
                    if (userId == vipIds[j])
                        return i;
                }
            }
        }
        return -1;
    }

    //返回活体检测计数加一后的值，不修改计数
    final int getNextLivenessDetectedCnt(int faceIdx) {
        faceLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {
                int count = faceTracks[faceIdx].livenessDetectedCnt + 1;
                faceLock.writeLock().unlock();
                return count;
            }
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
        }
        faceLock.writeLock().unlock();
        return 0;
    }

    final int increaseLivenessDetectedCnt(int faceIdx) {
        faceLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {
                faceTracks[faceIdx].livenessDetectedCnt++;
                faceLock.writeLock().unlock();
                return 0;
            }
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    //返回红外活体检测计数加一后的值，不修改计数
    final int getNextLivenessIrDetectedCnt(int faceIdx) {
        faceLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {
                int count = faceTracks[faceIdx].livenessIrDetectedCnt + 1;
                faceLock.writeLock().unlock();
                return count;
            }
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
        }
        faceLock.writeLock().unlock();
        return 0;
    }

    final int increaseLivenessIrDetectedCnt(int faceIdx) {
        faceLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {
                faceTracks[faceIdx].livenessIrDetectedCnt++;
                faceLock.writeLock().unlock();
                return 0;
            }
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    //返回识别计数加一后的值，不修改计数
    final int getNextVipVerifiedCnt(int faceIdx) {
        faceLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {
                int count = faceTracks[faceIdx].vipVerifiedCnt + 1;
                faceLock.writeLock().unlock();
                return count;
            }
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
        }
        faceLock.writeLock().unlock();
        return 0;
    }

    final int increaseVipVerifiedCnt(int faceIdx) {
        faceLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {
                faceTracks[faceIdx].vipVerifiedCnt++;
                faceLock.writeLock().unlock();
                return 0;
            }
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    public User2 JsonToJavaBean(String json) {
        return JSON.parseObject(json, User2.class);
    }

    public String ListToJson(List<User2> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        return JSON.toJSONString(list, true);
    }

    @Override
    public int addOneFaceToDB(Context context, mipsFaceVipDB tmpSTFaceVipDB) {
        Bitmap sourceBitmapFace = null;
        boolean isReadFile = false;
        if(mipsGetDbFaceCnt() >= maxFaceCount) {
            return -10;
        }
        if (tmpSTFaceVipDB.sourceBitmapFace == null) {
            isReadFile = true;
            sourceBitmapFace = BitmapFactory.decodeFile(tmpSTFaceVipDB.imagePath);
        } else {
            sourceBitmapFace = tmpSTFaceVipDB.sourceBitmapFace;
        }
        Log.i("mipsFaceTrackLivenessV2","read file:"+tmpSTFaceVipDB.imagePath);
        if (sourceBitmapFace == null) {
            Log.i("mipsFaceTrackLivenessV2","erro file:"+tmpSTFaceVipDB.imagePath);
            //如果没图像
            return -1;
        }
        String name = tmpSTFaceVipDB.idxInFaceDB+"";
        if (FileUtil.fileIsExists(tmpSTFaceVipDB.imagePath)) {
            name = FileUtil.baseName(tmpSTFaceVipDB.imagePath);
        }
        Log.i("mipsFaceTrackLivenessV2"," addOneFaceToDB path："+tmpSTFaceVipDB.imagePath+",name:"+name);
        if((sourceBitmapFace.getWidth()*sourceBitmapFace.getHeight()) > (maxImageWidth*maxImageHeight)) {
        Log.i("mipsFaceTrackLivenessV2","sourceBitmapFace.getWidth() * sourceBitmapFace.getHeight()) > "+maxImageWidth+"*"+maxImageHeight);
        if(isReadFile && sourceBitmapFace!=null) {
            sourceBitmapFace.recycle();
        }
        return -5;
        }
        if(detectHandle == null || detectHandle.getHandle() == 0) {
        Log.i("mipsFaceTrackLivenessV2","detector is null");
        if(isReadFile && sourceBitmapFace!=null) {
            sourceBitmapFace.recycle();
        }
        return -6;
        }
        if(verifyHandle == null || verifyHandle.getHandle() == 0) {
        Log.i("mipsFaceTrackLivenessV2","verify is null");
        if(isReadFile && sourceBitmapFace!=null) {
            sourceBitmapFace.recycle();
        }
        return -2;
        }
        if(!(tmpSTFaceVipDB.idxInFaceDB >= 0 && isVipIdUnique(tmpSTFaceVipDB.idxInFaceDB))) {
        Log.i("mipsFaceTrackLivenessV2","idxInFaceDB < 0:"+tmpSTFaceVipDB.idxInFaceDB);
        if(isReadFile && sourceBitmapFace!=null) {
            sourceBitmapFace.recycle();
        }
        return -3;
        }
        byte[] bytes = bitmapToBgrBytes(sourceBitmapFace);
        if(bytes == null) {
        if(isReadFile && sourceBitmapFace!=null) {
            sourceBitmapFace.recycle();
        }
        return -4;
        }
        //人脸检测
        List<mipsDetectResult> faces = null;
        detectLock.lock();
        mipsDetectResults faceDataResults = faceProNative.detect_v(detectHandle.getHandle(),detectHandle.getHandle2(), bytes, 5, sourceBitmapFace.getWidth(), sourceBitmapFace.getHeight(), sourceBitmapFace.getWidth()*3,1);
        if(faceDataResults != null){
            faces = faceDataResults.getDetectResults();
        }
        detectLock.unlock();
        if(faces == null) {
            Log.i("mipsFaceTrackLivenessV2","faces == null");
            if(isReadFile && sourceBitmapFace!=null) {
                sourceBitmapFace.recycle();
            }
            return -7;
        }
        if(faces.size() <= 0) {
            Log.i("mipsFaceTrackLivenessV2","faces.length <= 0:"+faces.size());
            if(isReadFile && sourceBitmapFace!=null) {
                sourceBitmapFace.recycle();
            }
            return -8;
        }
        //选取最大人脸
        String logOut = "";
        int maxId = -1;
        int iret = 0;
        int face_width = 0;
        int tmpret = -1;
        for (int j = 0; j < faces.size(); j++) {
            logOut = name +
                    "  , score :" + faces.get(j).getScore() +
                    "  , width :" + faces.get(j).getRect().width() +
                    "  , pitch :" + faces.get(j).getPitch() +
                    "  ,  " +
                    "yaw :" + faces.get(j).getYaw() +
                    "  , roll :" + faces.get(j).getRoll();
            Log.d("mipsFaceTrackLivenessV2", "addOneFaceToDB :" + logOut);
            if (faces.get(j).getRect().width() < faceWidthThreshold) {
                Log.i("mipsFaceTrackLivenessV2", "face width error , width :" + faces.get(j).getRect().width() + " , threshold: " + faceWidthThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmpret = -11;
                continue;//检测人脸宽度
            }
            if (faces.get(j).getScore() < verifyScoreThreshold) {
                Log.i("mipsFaceTrackLivenessV2", "face score error , score :" + faces.get(j).getScore() + " , threshold: " + verifyScoreThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmpret = -12;
                continue;//检测人脸score
            }
            if (Math.abs(faces.get(j).getRoll()) > picMaxRoll) {
                Log.i("mipsFaceTrackLivenessV2", "face Roll rect error , value :" + faces.get(j).getRoll() + " , threshold: " + picMaxRoll + " , face size: " + faces.size() + ", face (" + j + ")");
                tmpret = -13;
                continue;//检测人脸roll
            }
            if (Math.abs(faces.get(j).getYaw()) > picMaxYaw) {
                Log.i("mipsFaceTrackLivenessV2", "face Yaw rect error , value :" + faces.get(j).getYaw() + " , threshold: " + picMaxYaw + " , face size: " + faces.size() + ", face (" + j + ")");
                tmpret = -14;
                continue;//检测人脸yaw
            }
            if (Math.abs(faces.get(j).getPitch()) > picMaxPitch) {
                Log.i("mipsFaceTrackLivenessV2", "face Pitch rect error , value :" + faces.get(j).getPitch() + " , threshold: " + picMaxPitch + " , face size: " + faces.size() + ", face (" + j + ")");
                tmpret = -15;
                continue;//检测人脸pitch
            }
            if (faces.get(j).getRect().width() > face_width) {
                face_width = faces.get(j).getRect().width();
                maxId = j;
            }
        }
        if(maxId < 0) {
            Log.i("mipsFaceTrackLivenessV2","addOneFaceToDB erro: face width or rect degree out of range");
            if(isReadFile && sourceBitmapFace!=null) {
                sourceBitmapFace.recycle();
            }
            return tmpret;
        }
        Long time22 = System.currentTimeMillis();
        featureLock.lock();
        float[] targetFeature = faceProNative.verifyGetFeature_v(verifyHandle.getHandle(), bytes, 5, sourceBitmapFace.getWidth(), sourceBitmapFace.getHeight(), sourceBitmapFace.getWidth()*3, faces.get(maxId).getPointsArray(), faces.get(maxId).getRect(), 1).getFeature();
        featureLock.unlock();
        Long time23 = System.currentTimeMillis();
        Log.d("timedebug:","feature: "+(time23-time22));
        boolean isSuc = false;
        if ((targetFeature != null)) {
            int mSGroupKey = -1;
            if (dbFaceGroups != null && dbFaceGroups.size() > 0) {
                Log.d("yunboa", "insertFeatureInfos  1,"+dbFaceGroups.size());
                if(getGroupSize(1) >= group0Capacity) {
                    if(getGroupSize(2) < frequentQueryLimit) {
                        Log.i("yunboa", "mipsGetUserListCount :" + getGroupSize(2) + ",priority:2" );
                        mSGroupKey = 2;
                    } else {
                        if(getGroupSize(3) < group5Capacity) {
                            Log.i("yunboa", "mipsGetUserListCount :" + getGroupSize(3) + ",priority:3" );
                            mSGroupKey = 3;
                        }
                    }
                } else {
                    Log.i("yunboa", "mipsGetUserListCount :" + getGroupSize(1) + ",priority:1" );
                    mSGroupKey = 1;
                }
            } else {
                mSGroupKey = 1;
                Log.d("yunboa", "insertFeatureInfos 2");
            }

            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
            String time = dateFormat.format(date);
            FeatureInfoItem faceInfoItem = new FeatureInfoItem(mipsFaceProNative.floatArrayToByteArray(targetFeature), tmpSTFaceVipDB.idxInFaceDB, mSGroupKey, "[]", name, time);
            if (dbMode2 == 1) {
                featureLock.lock();
                isSuc = faceSearchDb.insertFeatureInfos(faceInfoItem);
                featureLock.unlock();
                Log.d("yunboa", allFeatureList == null ? "insertFeatureInfos mAllFeatureList is null" : "insertFeatureInfos mAllFeatureList is not null , size :" + allFeatureList.size());
                if (isSuc) {
                    dbFaceCount++;
                    int groupID = addFeatureToDb(mSGroupKey, faceInfoItem);
                    if (groupID == 1 && userPriority >= 0 && userSlot >= 0) {
                        if (dbFaceGroups != null && dbFaceGroups.size() >= userPriority + 1) {
                            if (userIdLists != null && userIdLists.size() >= userPriority + 1) {
                                dbFaceGroups.get(userPriority).add(userSlot, targetFeature);
                                int[] vipList = insertAt(userIdLists.get(userPriority), tmpSTFaceVipDB.idxInFaceDB, userSlot);//往位置插
                                userIdLists.set(userPriority, vipList);
                            }
                        }

                        faceProNative.addOneFeatureToDB(targetFeature, faceInfoItem.getFeatureUserID(), userPriority);

                    }
                }
            } else {
                featureItems.add(faceInfoItem);
                isSuc = true;
            }
        }
        if(faces != null) {
            faces.clear();
        }
        if(isReadFile && sourceBitmapFace!=null) {
            sourceBitmapFace.recycle();
        }
        return isSuc?iret:-9;
    }
    private Rect verifyAreaRect;
    private int trackOptionLevel;
    private int trackOptionMode;
    private int trackOptionCount;
    private int verifyAreaEnable;
    int frameInterval;

    @Override
    public int addOneFaceToDB(Context context, byte[] feature, int idxInFaceDB) {
        int priority = -1;
        if (this.verifyHandle == null || this.verifyHandle.getHandle() == 0) {
            Log.i("mipsFaceTrackLivenessV2", "verify is null");
            return -2;
        }
        if (feature == null) {
            Log.i("mipsFaceTrackLivenessV2", "feature is null");
            return -1;
        }
        if (idxInFaceDB < 0 || !isVipIdUnique(idxInFaceDB)) {
            Log.i("mipsFaceTrackLivenessV2", "idxInFaceDB < 0:" + idxInFaceDB);
            return -3;
        }
        int dbCount = mipsGetDbFaceCnt();
        if (dbCount >= this.maxFaceCount) {
            return -10;
        }
        if (this.dbFaceGroups != null && this.dbFaceGroups.size() > 0) {
            Log.d("yunboa", "insertFeatureInfos  1," + this.dbFaceGroups.size());
            if (getUserCountByPriority(1) >= this.group0Capacity) {
                if (getUserCountByPriority(2) < this.frequentQueryLimit) {
                    priority = 2;
                } else if (getUserCountByPriority(3) < this.group5Capacity) {
                    priority = 3;
                }
            } else {
                Log.i("yunboa", "mipsGetUserListCount :" + getUserCountByPriority(1) + ",priority:1");
                priority = 1;
            }
        } else {
            Log.d("yunboa", "insertFeatureInfos 2");
            priority = 1;
        }
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
        FeatureInfoItem item = new FeatureInfoItem(feature, idxInFaceDB, priority, "[]", Integer.toString(idxInFaceDB), sdf.format(date));
        boolean dbRet = false;
        if (this.dbMode2 == 1) {
            this.featureLock.lock();
            dbRet = faceSearchDb.insertFeatureInfos(item);
            if (dbRet) {
                this.dbFaceCount++;
                this.userPriority = -1;
                this.userSlot = -1;
                getGroupSize(priority);
                if (addFeatureToDb(priority, item) == 1 && this.userPriority >= 0 && this.userSlot >= 0) {
                    if (this.dbFaceGroups != null && this.dbFaceGroups.size() >= this.userPriority + 1 && this.userIdLists != null && this.userIdLists.size() >= this.userPriority + 1) {
                        this.dbFaceGroups.get(this.userPriority).add(this.userSlot, mipsFaceProNative.byteArrayToFloatArray(item.getFeature()));
                        this.userIdLists.set(this.userPriority, insertAt(this.userIdLists.get(this.userPriority), idxInFaceDB, this.userSlot));
                    }
                    faceProNative.addOneFeatureToDB(mipsFaceProNative.byteArrayToFloatArray(item.getFeature()), item.getFeatureUserID(), this.userPriority);
                }
            }
            this.featureLock.unlock();
        } else {
            this.featureItems.add(item);
            dbRet = true;
        }
        if (dbRet) {
            return 0;
        }
        return -9;
    }

    @Override
    public void capturePictures(String fileName) {
        if (this.colorFrame == null || this.auxFrameBuffer == null) {
            return;
        }
        Bitmap bmColor = null;
        Bitmap bmAux = null;
        if (mipsFaceProNative.isSupportNv21ToJpeg()) {
            // 17 is the Android NV21 image format. Each buffer is converted with its own width
            // and height.
            bmColor = yuvToBitmap(this.colorFrame, this.frameCounter, this.frameBufferHeight, 17);
            bmAux = yuvToBitmap(this.auxFrameBuffer, this.auxBufferWidth, this.auxBufferHeight, 17);
        } else {
            bmColor = a_2.a(this.colorFrame, this.frameCounter, this.frameBufferHeight);
            bmAux = a_2.a(this.auxFrameBuffer, this.auxBufferWidth, this.auxBufferHeight);
        }
        FileUtil.writeBitmapToSDCard(bmColor, fileName + "_c");
        FileUtil.writeBitmapToSDCard(bmAux, fileName + "_ir");
    }

    public Rect colorPaperGetRect(Rect rectFace, List<PointF> points, int attribs) {
        // landmark indices used for the horizontal and vertical extent
        int idx1;
        int idx2;
        int idx3;
        int idx4;
        if ((attribs & 512) > 0) {
            if (points.size() < 106) {
                return null;
            }
            idx1 = 93;
            idx2 = 52;
            idx3 = 61;
            idx4 = 34;
        } else {
            if (points.size() < 21) {
                return null;
            }
            idx1 = 15;
            idx2 = 6;
            idx3 = 9;
            idx4 = 1;
        }
        if (points.get(idx1) == null || points.get(idx2) == null || points.get(idx3) == null || points.get(idx4) == null) {
            return null;
        }
        int left;
        int top;
        int right;
        int bottom;
        if (this.trackFlag != 1 && this.trackFlag != 4) {
            if (((int) points.get(idx1).x) > ((int) points.get(idx4).x)) {
                right = (int) points.get(idx1).x;
                left = (int) points.get(idx4).x;
            } else {
                right = (int) points.get(idx4).x;
                left = (int) points.get(idx1).x;
            }
            if (((int) points.get(idx3).y) > ((int) points.get(idx2).y)) {
                bottom = (int) points.get(idx3).y;
                top = (int) points.get(idx2).y;
            } else {
                bottom = (int) points.get(idx2).y;
                top = (int) points.get(idx3).y;
            }
        } else {
            if (((int) points.get(idx3).x) > ((int) points.get(idx2).x)) {
                right = (int) points.get(idx3).x;
                left = (int) points.get(idx2).x;
            } else {
                right = (int) points.get(idx2).x;
                left = (int) points.get(idx3).x;
            }
            if (((int) points.get(idx1).y) > ((int) points.get(idx4).y)) {
                bottom = (int) points.get(idx1).y;
                top = (int) points.get(idx4).y;
            } else {
                bottom = (int) points.get(idx4).y;
                top = (int) points.get(idx1).y;
            }
        }
        return new Rect(left, top, right, bottom);
    }

    @Override
    public Bitmap crop_face(byte[] data, Rect rectFace, int right, int bottom) {
        if (rectFace.left >= rectFace.right || rectFace.top >= rectFace.bottom) {
            return null;
        }
        if (data == null) {
            return null;
        }
        if (rectFace.right > right) {
            rectFace.right = right;
        }
        if (rectFace.bottom > bottom) {
            rectFace.bottom = bottom;
        }
        if (rectFace.left < 0) {
            rectFace.left = 0;
        }
        if (rectFace.top < 0) {
            rectFace.top = 0;
        }
        // NV21 chroma is subsampled 2x2, so the crop is aligned to even coordinates
        int nLeft = (rectFace.left / 2) * 2;
        int nRight = ((rectFace.right + 1) / 2) * 2;
        int nTop = (rectFace.top / 2) * 2;
        int nBottom = ((rectFace.bottom + 1) / 2) * 2;
        int dstWidth = nRight - nLeft;
        int dstHeight = nBottom - nTop;
        int frameSize = bottom * right;
        int sizeSrc = frameSize * 2;
        int lumaSize = dstWidth * dstHeight;
        int sizeDst = lumaSize * 2;
        byte[] dataCrop = new byte[sizeDst];
        // copy the Y rows of the face area
        int row = 0;
        int addrBaseSrc = (nTop * right) + nLeft;
        int addrBaseDst = 0;
        while (row < dstHeight) {
            if (addrBaseSrc > sizeSrc || addrBaseSrc + dstWidth > sizeSrc || addrBaseDst > sizeDst || addrBaseDst + dstWidth > sizeDst) {
                Log.e("mipsFaceTrackLivenessV2", "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e("mipsFaceTrackLivenessV2", "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(data, addrBaseSrc, dataCrop, addrBaseDst, dstWidth);
            addrBaseSrc += right;
            addrBaseDst += dstWidth;
            row++;
        }
        // copy the interleaved VU rows of the face area
        int uvRow = 0;
        int addrBaseSrc2 = frameSize + ((nTop / 2) * right) + nLeft;
        addrBaseDst = lumaSize;
        while (uvRow < dstHeight / 2) {
            if (addrBaseSrc2 > sizeSrc || addrBaseSrc2 + dstWidth > sizeSrc || addrBaseDst > sizeDst || addrBaseDst + dstWidth > sizeDst) {
                Log.e("mipsFaceTrackLivenessV2", "addrBaseSrc:" + addrBaseSrc2 + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e("mipsFaceTrackLivenessV2", "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(data, addrBaseSrc2, dataCrop, addrBaseDst, dstWidth);
            addrBaseSrc2 += right;
            addrBaseDst += dstWidth;
            uvRow++;
        }
        if (this.trackFlag != 4 && this.trackFlag != 1) {
            if (mipsFaceProNative.isSupportNv21ToJpeg()) {
                return yuvToBitmap(FileUtil.rotateYUV420(dataCrop, dstWidth, dstHeight, this.trackFlag), dstHeight, dstWidth, this.trackParam);
            }
            return a_2.a(FileUtil.rotateYUV420(dataCrop, dstWidth, dstHeight, this.trackFlag), dstHeight, dstWidth);
        }
        if (mipsFaceProNative.isSupportNv21ToJpeg()) {
            return yuvToBitmap(FileUtil.rotateYUV420(dataCrop, dstWidth, dstHeight, this.trackFlag), dstWidth, dstHeight, this.trackParam);
        }
        return a_2.a(FileUtil.rotateYUV420(dataCrop, dstWidth, dstHeight, this.trackFlag), dstWidth, dstHeight);
    }

    @Override
    public int deleteAllFaceFrDB(Context context) {
        if (this.dbMode2 == 1) {
            this.featureLock.lock();
            if (this.dbFaceGroups != null && this.dbFaceGroups.size() > 0) {
                faceSearchDb.removeAllFeatureInfo();
                clearFeatureLists();
            }
            this.featureLock.unlock();
            return 0;
        }
        clearFeatureLists();
        return 0;
    }

    @Override
    public int deleteOneFaceFrDB(Context context, int idxInFaceDB) {
        if (this.verifyHandle == null || this.verifyHandle.getHandle() == 0) {
            Log.i("mipsFaceTrackLivenessV2", "verify is null");
            return -1;
        }
        if (idxInFaceDB < 0) {
            return -1;
        }
        boolean removed = false;
        if (this.dbMode2 == 1) {
            this.featureLock.lock();
            // removeUserIdFromDb takes the id out of the search groups and returns its priority, -1
            // for an unknown id. Priorities start at 1, while removeUserFeature takes a zero-based index.
            int priority = removeUserIdFromDb(idxInFaceDB);
            Log.d("yunboa", "deleteOneFaceFrDB getUserPriorityByUserId: " + priority + ",idxInFaceDB:" + idxInFaceDB);
            if (priority != -1) {
                removed = faceSearchDb.removeFeatureInfo(idxInFaceDB);
                if (!removed) {
                    this.featureLock.unlock();
                    return -1;
                }
                this.dbFaceCount--;
                removeUserFeature(idxInFaceDB, priority - 1);
            }
            this.featureLock.unlock();
        }
        return removed ? 0 : -1;
    }

    public byte[] getFeatureMirror(byte[] data, Rect rectFace, int cameraRotation, int iMode) {
        if (rectFace.left >= rectFace.right || rectFace.top >= rectFace.bottom) {
            return null;
        }
        if (data == null) {
            return null;
        }
        if (rectFace.right > cameraRotation) {
            rectFace.right = cameraRotation;
        }
        if (rectFace.bottom > iMode) {
            rectFace.bottom = iMode;
        }
        if (rectFace.left < 0) {
            rectFace.left = 0;
        }
        if (rectFace.top < 0) {
            rectFace.top = 0;
        }
        int nLeft = (rectFace.left / 2) * 2;
        int nRight = ((rectFace.right + 1) / 2) * 2;
        int nTop = (rectFace.top / 2) * 2;
        int nBottom = ((rectFace.bottom + 1) / 2) * 2;
        int dstWidth = nRight - nLeft;
        int dstHeight = nBottom - nTop;
        int frameSize = cameraRotation * iMode;
        int sizeSrc = frameSize * 2;
        int lumaSize = dstWidth * dstHeight;
        int sizeDst = lumaSize * 2;
        byte[] dataAll = new byte[sizeDst];
        int i = 0;
        int addrBaseSrc = (nTop * cameraRotation) + nLeft;
        int addrBaseDst = 0;
        while (i < dstHeight) {
            if (addrBaseSrc > sizeSrc || addrBaseSrc + dstWidth > sizeSrc || addrBaseDst > sizeDst || addrBaseDst + dstWidth > sizeDst) {
                Log.e("mipsFaceTrackLivenessV2", "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e("mipsFaceTrackLivenessV2", "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(data, addrBaseSrc, dataAll, addrBaseDst, dstWidth);
            addrBaseSrc += cameraRotation;
            addrBaseDst += dstWidth;
            i++;
        }
        int addrBaseDst2 = 0;
        int addrBaseSrc2 = frameSize + ((nTop / 2) * cameraRotation) + nLeft;
        addrBaseDst = lumaSize;
        while (addrBaseDst2 < dstHeight / 2) {
            if (addrBaseSrc2 > sizeSrc || addrBaseSrc2 + dstWidth > sizeSrc || addrBaseDst > sizeDst || addrBaseDst + dstWidth > sizeDst) {
                Log.e("mipsFaceTrackLivenessV2", "addrBaseSrc:" + addrBaseSrc2 + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e("mipsFaceTrackLivenessV2", "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(data, addrBaseSrc2, dataAll, addrBaseDst, dstWidth);
            addrBaseSrc2 += cameraRotation;
            addrBaseDst += dstWidth;
            addrBaseDst2++;
        }
        byte[] dataRot = FileUtil.rotateYUV420(dataAll, dstWidth, dstHeight, this.trackFlag);
        byte[] dataMirror;
        if (this.trackFlag != 4 && this.trackFlag != 1) {
            dataMirror = FileUtil.NV21_mirror(dataRot, dstHeight, dstWidth);
        } else {
            dataMirror = FileUtil.NV21_mirror(dataRot, dstWidth, dstHeight);
            int tmp = dstHeight;
            dstHeight = dstWidth;
            dstWidth = tmp;
        }
        Bitmap bitmap;
        if (mipsFaceProNative.isSupportNv21ToJpeg()) {
            bitmap = yuvToBitmap(dataMirror, dstHeight, dstWidth, this.trackParam);
        } else {
            bitmap = a_2.a(dataMirror, dstHeight, dstWidth);
        }
        mipsFaceFeature faceFeature = mipsGetFeatureVIP(bitmap);
        if (faceFeature == null) {
            bitmap.recycle();
            return null;
        }
        bitmap.recycle();
        return faceFeature.mfaceFeature;
    }

    @Override
    public int initFaceDB(Context context, String path, String name, int mode) {
        this.dbMode2 = mode;
        String strDbPath = path + "V" + mipsFaceProNative.SDK_VERSION;
        int dbExists;
        if (mode == 1) {
            dbExists = FileUtil.fileIsExists(strDbPath) ? 1 : 0;
            faceSearchDb = FaceSearchDBManager.getInstance(context, strDbPath);
            if (faceSearchDb != null) {
                this.featureLock.lock();
                this.dbFaceCount = (int) faceSearchDb.getDbFaceCnt2();
                this.featureLock.unlock();
                // load the stored features in the background
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new FeatureLoaderV2(mipsFaceTrackLivenessTensorFlowV2.this).run();
                    }
                }).start();
            }
            this.dbPath = strDbPath;
        } else {
            this.featureItems = new ArrayList<>();
            dbExists = 0;
        }
        return dbExists;
    }

    public boolean isInVerifyArea(Rect rectFace) {
        if (this.verifyAreaEnable != 0 && this.verifyAreaRect != null) {
            return rectFace.top >= this.verifyAreaRect.top && rectFace.left >= this.verifyAreaRect.left && rectFace.right <= this.verifyAreaRect.right && rectFace.bottom <= this.verifyAreaRect.bottom;
        }
        return true;
    }

    @Override
    public void killTread() {
        this.killed = true;
        if (this.trackThread != null) {
            synchronized (this.trackThread) {
                this.trackThread.notify();
            }
        }
    }

    @Override
    public List<mipsDeleteResult> mipsBulkDeleteFaces(Context ctx, int[] ids) {
        if (this.dbMode2 != 1 || ids == null || ids.length <= 0) {
            return null;
        }
        if (this.deleteResults != null && this.deleteResults.size() > 0) {
            this.deleteResults.clear();
        }
        String delIdsStr = "";
        for (int i = 0; i < ids.length; i++) {
            int uid = ids[i];
            delIdsStr = delIdsStr + uid;
            if (i != ids.length - 1) {
                delIdsStr = delIdsStr + ",";
            }
            int priority = 0;
            if (isVipIdUnique(uid)) {
                mipsDeleteResult tmpResult = new mipsDeleteResult(uid, -1);
                this.deleteResults.add(tmpResult);
            } else {
                this.featureLock.lock();
                priority = removeUserIdFromDb(uid);
                Log.d("yunboa", "deleteOneFaceFrDB getUserPriorityByUserId: " + priority + ",idxInFaceDB:" + uid);
                if (priority != -1) {
                    this.dbFaceCount--;
                    removeUserFeature(uid, priority - 1);
                    this.featureLock.unlock();
                } else {
                    this.featureLock.unlock();
                    mipsDeleteResult tmpResult2 = new mipsDeleteResult(uid, -3);
                    this.deleteResults.add(tmpResult2);
                }
            }
        }
        this.featureLock.lock();
        boolean ret = faceSearchDb.bulkDelete(delIdsStr);
        Log.d("yunboa", "bulkDeleteFaces ret:" + ret);
        if (!ret && ids != null && ids.length > 0) {
            for (int i2 = 0; i2 < ids.length; i2++) {
                int uid2 = ids[i2];
                mipsDeleteResult tmpResult3 = new mipsDeleteResult(uid2, -2);
                this.deleteResults.add(tmpResult3);
            }
        }
        this.featureLock.unlock();
        return this.deleteResults;
    }

    @Override
    public boolean mipsCheckVipIdValid(int idxInFaceDb) {
        return isVipIdUnique(idxInFaceDb);
    }

    public float mipsCompareFeatureInfaceDb(Context context, int idxInFaceDb1, int idxInFaceDb2) {
        FeatureInfoItem item1 = FaceSearchDBManager.getInstance(context, this.dbPath).getFeatureInfoByUserId(idxInFaceDb1);
        FeatureInfoItem item2 = FaceSearchDBManager.getInstance(context, this.dbPath).getFeatureInfoByUserId(idxInFaceDb2);
        if (item1 == null || item2 == null) {
            return 1.0E-4f;
        }
        this.featureLock.lock();
        float score = faceProNative.verifyCompareFeature(this.verifyHandle.getHandle2(), mipsFaceProNative.byteArrayToFloatArray(item1.getFeature()), mipsFaceProNative.byteArrayToFloatArray(item2.getFeature()));
        this.featureLock.unlock();
        return score;
    }

    @Override
    public List<mipsDetectResult> mipsDetectFaces(byte[] colorData, int cameraRotation, int iMode) {
        List<mipsDetectResult> results;
        long time1 = System.currentTimeMillis();
        this.trackLock.lock();
        mipsDetectResults mdResults = faceProNative.track(this.trackHandle.getHandle(), colorData, this.trackParam, cameraRotation, iMode, cameraRotation, this.trackFlag);
        if (mdResults != null) {
            results = mdResults.getDetectResults();
        } else {
            results = null;
        }
        this.trackLock.unlock();
        long time2 = System.currentTimeMillis();
        if (results != null) {
            return results.size() > 0 ? results : null;
        }
        return results;
    }

    @Override
    public int mipsDetectOneFrame(byte[] colorData, int cameraRotation, int iMode) {
        return 0;
    } //之前跟踪中检测到的人脸数量

    private int vipFastMode;

    int trackOption;
    private int depthLimit;
    private int needReset;

    private byte[] cachedFrame;//补帧专用

    int faceAttrEnabled;
    int refreshFaceAttrState;
    List<mipsDetectResult> attrResults = new ArrayList<>();

    @Override
    public int mipsDetectOneFrame(byte[] frame, int width,int height, int trackId) {
        if (trackHandle == null || faceProNative == null) return -1;
        if (frame == null) return -1;

        if(trackHandle.getHandle() == 0)//判断动态库是否初始化失败
        {
            return -1;
        }

        List<mipsDetectResult> mipsDetectResults = null;
        Long t1=System.currentTimeMillis();

        //上一帧要求重置时，用空白帧跟踪一次
        if(needReset == 1)
        {
            if (cachedFrame == null || cachedWidth * cachedHeight < width * height) {
                cachedFrame = new byte[width * height * 2];
                cachedWidth = width;
                cachedHeight = height;
                for (int i = 0; i < cachedFrame.length; i++) {
                    cachedFrame[i] = 0;
                }
            }

            trackLock.lock();
            mipsDetectResults results = faceProNative.track(trackHandle.getHandle(), cachedFrame, trackParam, width, height, width, trackFlag);
            if(results != null) {
                mipsDetectResults = results.getDetectResults();
            }
            trackLock.unlock();

            needReset = 0;
        }else
        {
            trackLock.lock();
            mipsDetectResults results = faceProNative.track(trackHandle.getHandle(), frame, trackParam, width,height, width,trackFlag);
            if(results != null) {
                mipsDetectResults = results.getDetectResults();
            }
            trackLock.unlock();
        }

        mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
        changed = 0;
        faceCount = 0;// reset face count

        frameWidth = width;
        frameHeight = height;

        if(mipsDetectResults!= null && mipsDetectResults.size() > 0)
        {
            detectCount = mipsDetectResults.size();

            for (int i = 0; i < detectCount; i++) {// face track update

                int faceIdx = findTrackIndex(mipsDetectResults.get(i).getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);

                //跟踪相同人脸，更新面部信息
                if (faceIdx >= 0) {
                    if(checkLivenessRect(faceIdx, mipsDetectResults.get(i).getRect()) >= 0)
                        needReset = 1;

                    faceTracks[faceIdx].flgInUse = 1;
                    updateFaceRect(faceIdx, mipsDetectResults.get(i));
                    if(forceUpdate == 1)
                        changed = 1;

                    //判断标志位是否到位，以满足正常流程
                    if((getVipFlag(faceIdx) == 1 && vipFaceVerifyEnabled == 1 && refreshFaceVIPState == 0 || vipFaceVerifyEnabled == 0 || refreshFaceVIPState == 1 && getFaceIdxDb(faceIdx) >= 0 && vipFaceVerifyEnabled == 1)
                            && (getSetLivenessFlag(faceIdx) == 1 && refreshFaceLivenessState == 0 && livenessMode3 == 1 || livenessMode3 == 0)
                            && (getSetIDProFlag(faceIdx) == 1 && idFeatureEnabled == 1 || idFeatureEnabled == 0)
                            && (getFaceAttrFlag(faceIdx) == 1 && refreshFaceAttrState == 0 && faceAttrEnabled == 1 || faceAttrEnabled == 0)
                    )
                    {
                        faceCount++;
                        continue;
                    }
                } else {
                    if (mipsDetectResults.get(i).getScore() < faceScoreThreshold || mipsDetectResults.get(i).getRect().width() < faceWidthThreshold2 ||
                            mipsDetectResults.get(i).getRoll() + rollOffset > maxRoll || mipsDetectResults.get(i).getRoll() + rollOffset < minRoll ||
                            mipsDetectResults.get(i).getYaw() > maxYaw || mipsDetectResults.get(i).getYaw() < minYaw ||
                            mipsDetectResults.get(i).getPitch() > maxPitch || mipsDetectResults.get(i).getPitch() < minPitch
                    ) {
                        continue;
                    }

                    //新建人脸位置
                    faceIdx = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                    if (faceIdx >= 0) {
                        createFaceTrack(faceIdx, mipsDetectResults.get(i).getId());
                        //更新人脸信息
                        updateFaceRect(faceIdx, mipsDetectResults.get(i));
                    } else {
                        continue;
                    }
                }

                if(busy ==  0 && faceAttrEnabled == 1 && (getFaceAttrFlag(faceIdx) == 0 && refreshFaceAttrState == 0 || refreshFaceAttrState == 1)) {
                    if(isInVerifyArea(mipsDetectResults.get(i).getRect())) {
                        if (colorFrame == null || frameCounter * frameBufferHeight != width * height) {
                            colorFrame = new byte[width * height * 2];
                            frameCounter = width;
                            frameBufferHeight = height;
                        }
                        attrResults.add(mipsDetectResults.get(i));
                    }
                }
                //
                if (busy ==  0 && livenessMode3 == 1 && (trackId == mipsDetectResults.get(i).getId() && findSetLivenessFace() < 0 && mipsDetectResults.get(i).getRect().width() >= livenessFaceWidthThreshold && ((getSetLivenessFlag(faceIdx) != 1 && refreshFaceLivenessState == 0) || (refreshFaceLivenessState == 1 && getLivenessFlag(faceIdx) != 1)))){
                    if(isInVerifyArea(mipsDetectResults.get(i).getRect())) {
                        if (colorFrame == null || frameCounter * frameBufferHeight != width * height) {
                            colorFrame = new byte[width * height * 2];
                            frameCounter = width;
                            frameBufferHeight = height;
                        }
                        livenessCandidates.add(mipsDetectResults.get(i));
                        markLivenessDetecting(faceIdx);
                    }
                }
                //
                if (busy ==  0 && idFeatureEnabled == 1 && trackId == mipsDetectResults.get(i).getId() && mipsDetectResults.get(i).getScore() >= faceScoreThresholdVIP && mipsDetectResults.get(i).getRect().width() >= minTrackWidth && mipsDetectResults.get(i).getRoll() <= strictMaxRoll &&
                        mipsDetectResults.get(i).getRoll() >= strictMinRoll && mipsDetectResults.get(i).getYaw() <= strictMaxYaw && mipsDetectResults.get(i).getYaw() >= strictMinYaw && mipsDetectResults.get(i).getPitch() <= strictMaxPitch &&
                        mipsDetectResults.get(i).getPitch() >= strictMinPitch &&
                        checkFaceQuality(faceIdx) > 0 &&
                        getSetIDProFlag(faceIdx) != 1) {
                    if(isInVerifyArea(mipsDetectResults.get(i).getRect())) {
                        if (colorFrame == null || frameCounter * frameBufferHeight != width * height) {
                            colorFrame = new byte[width * height * 2];
                            frameCounter = width;
                            frameBufferHeight = height;
                        }
                        idResults.add(mipsDetectResults.get(i));
                    }
                }
                //
                if (busy ==  0 && vipFaceVerifyEnabled == 1 &&
                        (mipsDetectResults.get(i).getScore() >= faceScoreThresholdVIP && mipsDetectResults.get(i).getRect().width() >= minTrackWidth && mipsDetectResults.get(i).getRoll() <= strictMaxRoll &&
                                mipsDetectResults.get(i).getRoll() >= strictMinRoll && mipsDetectResults.get(i).getYaw() <= strictMaxYaw && mipsDetectResults.get(i).getYaw() >= strictMinYaw && mipsDetectResults.get(i).getPitch() <= strictMaxPitch &&
                                mipsDetectResults.get(i).getPitch() >= strictMinPitch
                                && checkFaceQuality(faceIdx) > 0 || (vipFastMode == 1 &&  mipsFaceProNative.SDK_VERSION == 2)) && ((getVipFlag(faceIdx) != 1 && refreshFaceVIPState == 0) || (refreshFaceVIPState == 1 && getFaceIdxDb(faceIdx) < 0 && getVipRetryCount(faceIdx) <= depthLimit))) {
                    if(isInVerifyArea(mipsDetectResults.get(i).getRect())) {
                        if (colorFrame == null || frameCounter * frameBufferHeight != width * height) {
                            colorFrame = new byte[width * height * 2];
                            frameCounter = width;
                            frameBufferHeight = height;
                        }
                        trackCandidates.add(mipsDetectResults.get(i));
                    }
                }

                faceCount++;
                changed = 1;
                faceTracks[faceIdx].detectTimeDebug = System.currentTimeMillis() - t1;
                t1 = System.currentTimeMillis();
            }
            mipsDetectResults.clear();
        }

        //删除没有使用的人脸位置

        releaseUnusedFaces();

        if(lastFaceCount != faceCount || 1 == consumeChangedFlags())
        {
            changed = 1;
        }
        if(busy ==  0 && (livenessCandidates.size() > 0 || trackCandidates.size() > 0 || idResults.size() > 0 || attrResults.size() > 0)) {
            System.arraycopy(frame, 0, colorFrame, 0, frame.length);
            synchronized (trackThread) {
                trackThread.notify();
            }
        }

        lastFaceCount = faceCount;// save face count

        return changed;
    }

    @Override
    public int mipsDetectOneFrame(byte[] frame, int width,int height, byte[] frame2, int width2,int height2) {
        if (trackHandle == null || faceProNative == null) return -1;
        if (frame == null) return -1;

        if(trackHandle.getHandle() == 0)//判断动态库是否初始化失败
        {
            return -1;
        }

        List<mipsDetectResult> mipsDetectResults = null;
        Long t1=System.currentTimeMillis();

        //上一帧要求重置时，用空白帧跟踪一次
        if(needReset == 1)
        {
            if (cachedFrame == null || cachedWidth * cachedHeight < width * height) {
                cachedFrame = new byte[width * height * 2];
                cachedWidth = width;
                cachedHeight = height;
                for (int i = 0; i < cachedFrame.length; i++) {
                    cachedFrame[i] = 0;
                }
            }

            trackLock.lock();
            mipsDetectResults results = faceProNative.track(trackHandle.getHandle(), cachedFrame, trackParam, width, height, width, trackFlag);
            if(results != null) {
                mipsDetectResults = results.getDetectResults();
            }
            trackLock.unlock();

            needReset = 0;
        }else
        {
            trackLock.lock();
            mipsDetectResults results = faceProNative.track(trackHandle.getHandle(), frame, trackParam, width,height, width,trackFlag);
            if(results != null) {
                mipsDetectResults = results.getDetectResults();
            }
            trackLock.unlock();
        }

        mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
        changed = 0;
        faceCount = 0;// reset face count

        frameWidth = width;
        frameHeight = height;

        auxWidth = width2;
        auxHeight = height2;

        if(mipsDetectResults!= null && mipsDetectResults.size() > 0)
        {
            detectCount = mipsDetectResults.size();

            for (int i = 0; i < detectCount; i++) {// face track update

                int faceIdx = findTrackIndex(mipsDetectResults.get(i).getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);

                //跟踪相同人脸，更新面部信息
                if (faceIdx >= 0) {
                    if(checkLivenessRect(faceIdx, mipsDetectResults.get(i).getRect()) >= 0)
                        needReset = 1;

                    faceTracks[faceIdx].flgInUse = 1;
                    updateFaceRect(faceIdx, mipsDetectResults.get(i));
                    if(forceUpdate == 1)
                        changed = 1;

                    //判断标志位是否到位，以满足正常流程
                    if((getVipFlag(faceIdx) == 1 && vipFaceVerifyEnabled == 1 && refreshFaceVIPState == 0 || vipFaceVerifyEnabled == 0 || refreshFaceVIPState == 1 && getFaceIdxDb(faceIdx) >= 0 && vipFaceVerifyEnabled == 1) &&
                            (getSetLivenessFlag(faceIdx) == 1 && refreshFaceLivenessState == 0 && livenessMode3 == 2 ||
                                getLivenessFlag(faceIdx) == 1 && refreshFaceLivenessState == 1 && livenessMode3 == 2 ||
                                livenessMode3 == 0) &&
                            (getSetIDProFlag(faceIdx) == 1 && idFeatureEnabled == 1 || idFeatureEnabled == 0) && (getFaceAttrFlag(faceIdx) == 1 && refreshFaceAttrState == 0 && faceAttrEnabled == 1 || faceAttrEnabled == 0)
                    )
                    {
                        faceCount++;
                        continue;
                    }
                } else {
                    if (mipsDetectResults.get(i).getScore() < faceScoreThreshold || mipsDetectResults.get(i).getRect().width() < faceWidthThreshold2 ||
                            mipsDetectResults.get(i).getRoll() + rollOffset > maxRoll || mipsDetectResults.get(i).getRoll() + rollOffset < minRoll ||
                            mipsDetectResults.get(i).getYaw() > maxYaw || mipsDetectResults.get(i).getYaw() < minYaw ||
                            mipsDetectResults.get(i).getPitch() > maxPitch || mipsDetectResults.get(i).getPitch() < minPitch
                    ) {
                        continue;
                    }

                    //新建人脸位置
                    faceIdx = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                    if (faceIdx >= 0) {
                        createFaceTrack(faceIdx, mipsDetectResults.get(i).getId());
                        //更新人脸信息
                        updateFaceRect(faceIdx, mipsDetectResults.get(i));
                    } else {
                        continue;
                    }
                }

                if(busy ==  0 && faceAttrEnabled == 1 && (getFaceAttrFlag(faceIdx) == 0 && refreshFaceAttrState == 0 || refreshFaceAttrState == 1)) {
                    if(isInVerifyArea(mipsDetectResults.get(i).getRect())) {
                        if (colorFrame == null || frameCounter * frameBufferHeight != width * height) {
                            colorFrame = new byte[width * height * 2];
                            frameCounter = width;
                            frameBufferHeight = height;
                        }
                        attrResults.add(mipsDetectResults.get(i));
                    }
                }

                //双帧活体检测，同时缓存第二帧
                if (busy ==  0 && livenessMode3 == 2 && (
                        mipsDetectResults.get(i).getRoll() <= strictMaxRoll && mipsDetectResults.get(i).getRoll() >= strictMinRoll && mipsDetectResults.get(i).getYaw() <= strictMaxYaw && mipsDetectResults.get(i).getYaw() >= strictMinYaw &&
                    mipsDetectResults.get(i).getPitch() <= strictMaxPitch && mipsDetectResults.get(i).getPitch() >= strictMinPitch && mipsDetectResults.get(i).getRect().width() >= livenessFaceWidthThreshold && checkFaceQuality(faceIdx)>0 ||
                    (vipFastMode == 1 &&  mipsFaceProNative.SDK_VERSION == 2)) &&
                        (getSetLivenessFlag(faceIdx) != 1 && refreshFaceLivenessState == 0 || (refreshFaceLivenessState == 1 && getLivenessRetryCount(faceIdx)<=(bufferLen) && getLivenessTotalCount(faceIdx)<=(bufferLen*2) && getLivenessFlag(faceIdx) != 1))
                        ) {
                    if(isInVerifyArea(mipsDetectResults.get(i).getRect())) {
                        if (colorFrame == null || frameCounter * frameBufferHeight != width * height) {
                            colorFrame = new byte[width * height * 2];
                            frameCounter = width;
                            frameBufferHeight = height;
                        }
                        if (auxFrameBuffer == null || auxBufferWidth * auxBufferHeight != width2 * height2) {
                            auxFrameBuffer = new byte[width2 * height2 * 2];
                            auxBufferWidth = width2;
                            auxBufferHeight = height2;
                        }
                        livenessCandidates.add(mipsDetectResults.get(i));
                        markLivenessDetecting(faceIdx);
                    }
                }
                //
                if (busy ==  0 && vipFaceVerifyEnabled == 1 &&
                        (mipsDetectResults.get(i).getScore() >= faceScoreThresholdVIP && mipsDetectResults.get(i).getRect().width() >= minTrackWidth && mipsDetectResults.get(i).getRoll() <= strictMaxRoll &&
                                mipsDetectResults.get(i).getRoll() >= strictMinRoll && mipsDetectResults.get(i).getYaw() <= strictMaxYaw && mipsDetectResults.get(i).getYaw() >= strictMinYaw && mipsDetectResults.get(i).getPitch() <= strictMaxPitch &&
                                mipsDetectResults.get(i).getPitch() >= strictMinPitch &&
                                checkFaceQuality(faceIdx)>0 || (vipFastMode == 1 &&  mipsFaceProNative.SDK_VERSION == 2))
                                &&
                                ((getVipFlag(faceIdx) != 1 && refreshFaceVIPState == 0) || (refreshFaceVIPState == 1 && getFaceIdxDb(faceIdx) < 0 && getVipRetryCount(faceIdx) <= depthLimit))) {
                    if(isInVerifyArea(mipsDetectResults.get(i).getRect())) {
                        if (colorFrame == null || frameCounter * frameBufferHeight != width * height) {
                            colorFrame = new byte[width * height * 2];
                            frameCounter = width;
                            frameBufferHeight = height;
                        }
                        trackCandidates.add(mipsDetectResults.get(i));
                    }
                }

                faceCount++;
                changed = 1;
                faceTracks[faceIdx].detectTimeDebug = System.currentTimeMillis() - t1;
                t1 = System.currentTimeMillis();
            }
            mipsDetectResults.clear();
        }

        //删除没有使用的人脸位置
        releaseUnusedFaces();

        if(lastFaceCount != faceCount || 1 == consumeChangedFlags())
        {
            changed = 1;
        }
        if(busy ==  0 && (livenessCandidates.size() > 0 || trackCandidates.size() > 0 || idResults.size() > 0 || attrResults.size() > 0)) {
            System.arraycopy(frame, 0, colorFrame, 0, frame.length);
            if(livenessCandidates.size() > 0) {
                System.arraycopy(frame2, 0, auxFrameBuffer, 0, frame2.length);
            }
            synchronized (trackThread) {
                trackThread.notify();
            }
        }

        lastFaceCount = faceCount;// save face count

        return changed;
    }

    int workMode;
    int outputMode;
    int livenessSaveImage;
    int idCropFace;
    int maxLivenessDetectCnt;
    int mirrorFrame;

    @Override
    public int mipsDetectOneFrame(byte[] frame, int frameWidth, int frameHeight, byte[] colorFrame, int auxWidth, int auxHeight, int detectFaceIdx) {
        if (trackHandle == null || faceProNative == null || frame == null) {
            return -1;
        }
        if (trackHandle.getHandle() == 0) {
            return -1;
        }

        List<mipsDetectResult> faceResults = null;

        Long t1;

        if (needReset == 1) {
            // 用空白帧重置跟踪
            if (cachedFrame == null || cachedWidth * cachedHeight < frameWidth * frameHeight) {
                cachedFrame = new byte[frameWidth * frameHeight * 2];
                cachedWidth = frameWidth;
                cachedHeight = frameHeight;

                for (int i = 0; i < cachedFrame.length; i++) {
                    cachedFrame[i] = 0;
                }
            }

            t1 = System.currentTimeMillis();
            trackLock.lock();
            mipsDetectResults detectResults = faceProNative.track(trackHandle.getHandle(), cachedFrame, trackParam, frameWidth, frameHeight, frameWidth, trackFlag);

            if (detectResults != null) {
                faceResults = detectResults.getDetectResults();
            }

            trackLock.unlock();

            needReset = 0;
        } else {
            t1 = System.currentTimeMillis();
            trackLock.lock();
            mipsDetectResults detectResults = faceProNative.track(trackHandle.getHandle(), frame, trackParam, frameWidth, frameHeight, frameWidth, trackFlag);

            if (detectResults != null) {
                faceResults = detectResults.getDetectResults();
            }

            trackLock.unlock();
        }
        mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
        //用于判断人脸是否新出现
        changed = 0;
        faceCount = 0;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.auxWidth = auxWidth;
        this.auxHeight = auxHeight;

        if (faceResults != null) {    //若有值且不为零
            if (faceResults.size() > 0) {
                detectCount = faceResults.size();
                for (int i = 0; i < detectCount; i++) {
                    int faceIdx = findTrackIndex(faceResults.get(i).getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                    if (faceIdx >= 0) {
                        // 已在跟踪的人脸
                        if (checkLivenessRect(faceIdx, faceResults.get(i).getRect()) >= 0) {
                            needReset = 1;
                        }
                        this.faceTracks[faceIdx].flgInUse = 1;
                        updateFaceRect(faceIdx, faceResults.get(i));
                        if (forceUpdate == 1) {
                            changed = 1;
                        }
                        // 所有启用的处理都已完成时只计数
                        if ((getVipFlag(faceIdx) == 1 && vipFaceVerifyEnabled == 1 && refreshFaceVIPState == 0) || vipFaceVerifyEnabled == 0 || (refreshFaceVIPState == 1 && getFaceIdxDb(faceIdx)>=0 && vipFaceVerifyEnabled ==1)) {
                            if ((getSetLivenessFlag(faceIdx) == 1 && refreshFaceLivenessState == 0 && livenessMode3 ==2) || (getLivenessFlag(faceIdx) == 1 && refreshFaceLivenessState == 1 && livenessMode3 ==2) || livenessMode3 == 0) {
                                if ((getSetIDProFlag(faceIdx) == 1 && idFeatureEnabled == 1) || idFeatureEnabled == 0) {
                                    if ((getFaceAttrFlag(faceIdx) == 1 && refreshFaceAttrState == 0 && faceAttrEnabled == 1) || faceAttrEnabled == 0) {
                                        faceCount++;      //人脸计数值
                                        continue;
                                    }
                                }
                            }
                        }
                    } else {
                        // 新出现的人脸: 分数、宽度或角度不合格则不跟踪
                        if (faceResults.get(i).getScore() < faceScoreThreshold || faceResults.get(i).getRect().width() < faceWidthThreshold2
                                || faceResults.get(i).getRoll() + rollOffset > maxRoll || faceResults.get(i).getRoll() + rollOffset < minRoll
                                || faceResults.get(i).getYaw() > maxYaw || faceResults.get(i).getYaw() < minYaw
                                || faceResults.get(i).getPitch() > maxPitch || faceResults.get(i).getPitch() < minPitch) {
                            continue;
                        }
                        faceIdx = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                        if (faceIdx < 0) {
                            continue;
                        }
                        createFaceTrack(faceIdx, faceResults.get(i).getId());
                        updateFaceRect(faceIdx, faceResults.get(i));
                    }
                    ////////////////////////////////////////////////////////////////////////人脸属性检测
                    if (busy == 0 && this.faceAttrEnabled == 1) {
                        if ((getFaceAttrFlag(faceIdx) == 0 && refreshFaceAttrState == 0) || this.refreshFaceAttrState == 1) {

                            if (isInVerifyArea(faceResults.get(i).getRect())) {

                                if (this.colorFrame == null || this.frameCounter * this.frameBufferHeight != frameWidth * frameHeight) {
                                    this.colorFrame = new byte[frameWidth * frameHeight * 2];
                                    this.frameCounter = frameWidth;
                                    this.frameBufferHeight = frameHeight;
                                }
                                attrResults.add(faceResults.get(i));
                            }
                        }
                    }
                    //////////////////////////////////////////////////////////////////////////////活体检测
                    if (busy == 0 && livenessMode3 == 2 && detectFaceIdx == faceResults.get(i).getId()) {
                        if((faceResults.get(i).getRoll() <= strictMaxRoll && faceResults.get(i).getRoll() >= strictMinRoll
                                && faceResults.get(i).getYaw() <= strictMaxYaw && faceResults.get(i).getYaw() >= strictMinYaw
                                && faceResults.get(i).getPitch() <= strictMaxPitch && faceResults.get(i).getPitch() >= strictMinPitch
                                && faceResults.get(i).getRect().width() >= livenessFaceWidthThreshold && getFaceTrackLevel(faceIdx) > 0)
                                ||(vipFastMode == 1 && mipsFaceProNative.SDK_VERSION == 2)) {

                            // Without refresh, a face is queued until its liveness flag is set.
                            // With refresh, it is re-queued while not yet live, its box size is at
                            // most maxLivenessDetectCnt and its span is at most twice that. For example,
                            // maxLivenessDetectCnt 10 allows a span up to 20.
                            if (((getSetLivenessFlag(faceIdx) != 1 && refreshFaceLivenessState == 0) ||
                                    (refreshFaceLivenessState == 1 && getFaceBoxSize(faceIdx) <= maxLivenessDetectCnt &&
                                            getFaceBoxSpan(faceIdx) <= (maxLivenessDetectCnt * 2) && (getLivenessFlag(faceIdx) != 1)))
                                    && isInVerifyArea(faceResults.get(i).getRect())) {

                                if (this.colorFrame == null || this.frameCounter * this.frameBufferHeight != frameWidth * frameHeight) {
                                    this.colorFrame = new byte[frameWidth * frameHeight * 2];
                                    this.frameCounter = frameWidth;
                                    this.frameBufferHeight = frameHeight;
                                }

                                if (this.auxFrameBuffer == null || this.auxBufferWidth * this.auxBufferHeight != auxWidth * auxHeight) {
                                    this.auxFrameBuffer = new byte[auxWidth * auxHeight * 2];
                                    this.auxBufferWidth = auxWidth;
                                    this.auxBufferHeight = auxHeight;
                                }

                                livenessCandidates.add(faceResults.get(i));
                                markLivenessDetecting(faceIdx);
                            }
                        }
                    }
                    /////////////////////////////////////////////////////////////////////////////人脸ID
                    if (busy == 0 && this.idFeatureEnabled == 1 && detectFaceIdx == faceResults.get(i).getId()) {
                        if (faceResults.get(i).getScore() >= faceScoreThresholdVIP
                                && faceResults.get(i).getRect().width() >= this.minTrackWidth
                                && faceResults.get(i).getRoll() <= strictMaxRoll && faceResults.get(i).getRoll() >= strictMinRoll
                                && faceResults.get(i).getYaw() <= strictMaxYaw && faceResults.get(i).getYaw() >= strictMinYaw
                                && faceResults.get(i).getPitch() <= strictMaxPitch && faceResults.get(i).getPitch() >= strictMinPitch
                                && getFaceTrackLevel(faceIdx) > 0 && getSetIDProFlag(faceIdx) != 1) {

                            if (isInVerifyArea(faceResults.get(i).getRect())) {

                                if (this.colorFrame == null || this.frameCounter * this.frameBufferHeight != frameWidth * frameHeight) {
                                    this.colorFrame = new byte[frameWidth * frameHeight * 2];
                                    this.frameCounter = frameWidth;
                                    this.frameBufferHeight = frameHeight;
                                }

                                idResults.add(faceResults.get(i));
                            }
                        }
                    }
                    /////////////////////////////////////////////////////////////////////////////人脸验证
                    if (busy == 0 && vipFaceVerifyEnabled == 1
                            && ((faceResults.get(i).getScore() >= faceScoreThresholdVIP
                            && faceResults.get(i).getRect().width() >= this.minTrackWidth
                            && faceResults.get(i).getRoll() <= strictMaxRoll && faceResults.get(i).getRoll() >= strictMinRoll
                            && faceResults.get(i).getYaw() <= strictMaxYaw && faceResults.get(i).getYaw() >= strictMinYaw
                            && faceResults.get(i).getPitch() <= strictMaxPitch && faceResults.get(i).getPitch() >= strictMinPitch
                            && getFaceTrackLevel(faceIdx) > 0) || (vipFastMode == 1 && mipsFaceProNative.SDK_VERSION == 2))) {

                        if ((getVipFlag(faceIdx) != 1 && refreshFaceVIPState == 0) ||
                                (refreshFaceVIPState == 1 && getFaceIdxDb(faceIdx) < 0 && getFaceDepth(faceIdx) <= this.depthLimit)) {

                            if (isInVerifyArea(faceResults.get(i).getRect())) {
                                if (this.colorFrame == null || this.frameCounter * this.frameBufferHeight != frameWidth * frameHeight) {
                                    this.colorFrame = new byte[frameWidth * frameHeight * 2];
                                    this.frameCounter = frameWidth;
                                    this.frameBufferHeight = frameHeight;
                                }

                                trackCandidates.add(faceResults.get(i));
                            }
                        }
                    }

                    faceCount++;    //人脸计数值
                    changed = 1;
                    this.faceTracks[faceIdx].detectTimeDebug = System.currentTimeMillis() - t1;
                    t1 = System.currentTimeMillis();
                }
                faceResults.clear();
            }
        }
        releaseUnusedFaces();

        if (lastFaceCount != faceCount || consumeChangedFlags() == 1) {
            changed = 1;
        }

        // 有待处理的人脸时复制帧数据并唤醒处理线程
        if (busy == 0 && (livenessCandidates.size() > 0 || trackCandidates.size() > 0 || idResults.size() > 0 || this.attrResults.size() > 0)) {
            System.arraycopy(frame, 0, this.colorFrame, 0, frame.length);

            if (livenessCandidates.size() > 0) {
                System.arraycopy(colorFrame, 0, auxFrameBuffer, 0, colorFrame.length);
            }

            synchronized (trackThread) {
                trackThread.notify();
            }
        }

        lastFaceCount = faceCount;
        return changed;
    }

    @Override
    public void mipsDisableFaceAttr() {
        this.faceAttrEnabled=0;
    }

    @Override
    public void mipsDisableFaceFeature() {

    }

    @Override
    public void mipsDisableFaceLiveness() {
        this.livenessMode3 = 0;
    }

    @Override
    public void mipsDisableFaceMoveDetect() {
        this.moveDetectState = 0;
    }

    @Override
    public void mipsDisableFaceVerifyArea() {
        this.faceVerifyAreaEnabled = 0;
    }

    @Override
    public void mipsDisableIDFeature() {
        this.idFeatureEnabled = 0;
    }

    @Override
    public void mipsDisableIDFeatureCropFace() {
        this.idCropFace = 0;
    }

    public void mipsDisableLivenessSaveImage() {
        this.livenessSaveImage = 0;
    }

    @Override
    public void mipsDisableMirrorFrame() {
        this.mirrorFrame = 0;
    }

    @Override
    public void mipsDisableRefreshFaceAttr() {

    }

    @Override
    public void mipsDisableRefreshFaceLiveness() {
        this.refreshFaceLivenessState = 0;
    }

    @Override
    public void mipsDisableRefreshFaceRect() {
        this.forceUpdate = 0;
    }

    @Override
    public void mipsDisableRefreshFaceVIP() {
        this.refreshFaceVIPState =0;
    }

    @Override
    public void mipsDisableUpdataKeyPoint() {
        this.keyPointUpdate =0;
    }

    @Override
    public void mipsDisableVipFaceVerify() {
        this.vipFaceVerifyEnabled = 0;
    }

    @Override
    public void mipsDisableVipFastMod() {
        this.vipFastMode = 0;
    }

    @Override
    public void mipsEnableFaceAttr() {
        this.faceAttrEnabled=1;
    }

    @Override
    public void mipsEnableFaceFeature() {

    }

    @Override
    public int mipsEnableFaceLiveness() {
        this.livenessMode3 = frameCounter2;
        return 0;
    }

    @Override
    public void mipsEnableFaceMoveDetect() {
        this.moveDetectState = 1;
    }

    @Override
    public void mipsEnableFaceVerifyArea() {
        this.faceVerifyAreaEnabled = 1;
    }

    @Override
    public void mipsEnableIDFeature() {
        this.idFeatureEnabled = 1;
    }

    @Override
    public void mipsEnableIDFeatureCropFace() {
        this.idCropFace = 1;
    }

    public void mipsEnableLivenessSaveImage() {
        this.livenessSaveImage = 1;
    }

    @Override
    public void mipsEnableMirrorFrame() {
        this.mirrorFrame = 1;
    }

    @Override
    public void mipsEnableRefreshFaceAttr() {
        this.refreshFaceAttrState =1;
    }

    @Override
    public void mipsEnableRefreshFaceLiveness() {
        this.refreshFaceLivenessState = 1;
    }

    @Override
    public void mipsEnableRefreshFaceRect() {
        this.forceUpdate = 1;
    }

    @Override
    public void mipsEnableRefreshFaceVIP() {
        this.refreshFaceVIPState = 1;
    }

    @Override
    public void mipsEnableUpdataKeyPoint() {
        this.keyPointUpdate = 1;
    }

    @Override
    public void mipsEnableVipFaceVerify() {
        this.vipFaceVerifyEnabled =1;
    }

    @Override
    public void mipsEnableVipFastMod() {
        this.vipFastMode = 1;
    }

    @Override
    public void mipsFaceVerifyAreaAutoReset() {
        this.livenessMode2 = 1;
    }

    @Override
    public void mipsFaceVerifyAreaManuReset() {
        this.livenessMode2 = 0;
    }

    @Override
    public String mipsGetAlgorithmInfo() {
        if(this.faceProNative.SDK_VERSION > 0)
        {
            if(faceProNative.SDK_VERSION == 1)
            {
                return "SenseTime IDCheck V2";
            } else if(this.faceProNative.SDK_VERSION ==2)
            {
                return "SenseTime IDCheck V3.5.4";
            }
        }
        return "none";
    }

    @Override
    public int mipsGetDbFaceCnt() {
        if (this.dbMode == 1) {
            int count = 0;
            if (this.dbFaceGroups != null) {
                for (int i = 0; i < this.dbFaceGroups.size(); i++) {
                    count += this.dbFaceGroups.get(i).size();
                    Log.d("yunboa", "mipsGetDbFaceCnt2 i:"+i+" , count:"+count);
                }
            }

            return count;
        } else if (mipsFaceTrackLivenessTensorFlowV2.faceSearchDb != null) {
            return this.dbFaceCount;
        }

        return 0;
    }

    @Override
    public int mipsGetFaceAttrState() {
        return faceAttrEnabled;
    }

    @Override
    public Bitmap[] mipsGetFaceBitmap() {
        return new Bitmap[0];
    }

    @Override
    public int mipsGetFaceCnt() {
        return faceCount;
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
        return this.livenessMode3;
    }

    @Override
    public int mipsGetFaceMoveDetectRatioMode() {
        return this.faceMoveDetectRatioMode;
    }

    @Override
    public int mipsGetFaceMoveDetectState() {
        return this.moveDetectState;
    }

    @Override
    public int mipsGetFaceMoveDetectTimer() {
        return this.faceMoveDetectTimer;
    }

    @Override
    public float mipsGetFaceMoveRitio_THRESHOLD() {
        return this.faceMoveRatioThreshold;
    }

    @Override
    public float mipsGetFaceScoreThrehold() {
        return this.faceScoreThreshold;
    }

    @Override
    public float mipsGetFaceScoreThreholdVIP() {
        return this.faceScoreThresholdVIP;
    }

    @Override
    public Rect mipsGetFaceVerifyArea() {
        return this.verifyArea;
    }

    @Override
    public int mipsGetFaceVerifyAreaState() {
        return this.faceVerifyAreaEnabled;
    }

    @Override
    public int mipsGetFaceWidthThrehold() {
        return this.faceWidthThreshold2;
    }

    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap bmpFace) {

        if (bmpFace == null) {
            return null;
        }

        if (detectHandle == null) {
            return null;
        }

        if (detectHandle.getHandle() == 0) {
            return null;
        }

        if (verifyHandle == null || verifyHandle.getHandle() == 0)
        {
            return null;
        }

        mipsFaceFeature featureResult = null;

        if (bmpFace.getWidth() * bmpFace.getHeight() > (maxImageWidth * maxImageHeight)) {
            Log.i("mipsFaceTrackLivenessV2", "bitmap.getWidth() * bitmap.getHeight()) > " + maxImageWidth + "*" + maxImageHeight);
            return null;
        }

        byte[] imageData = bitmapToBgrBytes(bmpFace);

        if (imageData == null) {
            return null;
        }

        detectLock.lock();
        mipsDetectResults detectResult = faceProNative.detect_v(detectHandle.getHandle(), detectHandle.getHandle2(), imageData, 5, bmpFace.getWidth(), bmpFace.getHeight(), bmpFace.getWidth() * 3, 1);

        List<mipsDetectResult> faceResults = null;

        if (detectResult != null) {
            faceResults = detectResult.getDetectResults();
        }

        detectLock.unlock();

        // if with valid face, extract feature
        if (faceResults != null && faceResults.size() > 0) {
            int maxFaceIdx = -1;
            int maxFaceWidth = 0;

            // Select largest face
            for (int i = 0; i < faceResults.size(); i++) {
                if (checkFaceQuality(faceResults.get(i))) {
                    if (faceResults.get(i).getRect().width() > maxFaceWidth) {
                        if (faceResults.get(i).getRect().width() >= faceWidthThreshold) {
                            maxFaceWidth = faceResults.get(i).getRect().width();
                            maxFaceIdx = i;
                        }
                    }
                }
            }

            // Retrieve max face feature
            if (maxFaceIdx >= 0) {
                Long t2 = System.currentTimeMillis();
                // Start to extract feature
                featureLock.lock();
                float[] tempFeature = faceProNative.verifyGetFeature_v(verifyHandle.getHandle(), imageData, 5, bmpFace.getWidth(), bmpFace.getHeight(), bmpFace.getWidth() * 3, faceResults.get(maxFaceIdx).getPointsArray(), faceResults.get(maxFaceIdx).getRect(), 1).getFeature();

                byte[] tempFeatureByte = tempFeature != null ? mipsFaceProNative.floatArrayToByteArray(tempFeature) : null;
                featureLock.unlock();
                Long t3 = System.currentTimeMillis();
                Log.d("timedebug:", "feature: " + (t3 - t2));

                featureResult = new mipsFaceFeature(tempFeatureByte, faceResults.get(maxFaceIdx).getRect());
                featureResult.mScore = faceResults.get(maxFaceIdx).getScore();
                featureResult.ID = faceResults.get(maxFaceIdx).getId();

                featureResult.mYaw = faceResults.get(maxFaceIdx).getYaw();
                featureResult.mPitch = faceResults.get(maxFaceIdx).getPitch();
                featureResult.mRoll = faceResults.get(maxFaceIdx).getRoll();
            }
        }

        if (faceResults != null) {
            faceResults.clear();
        }

        return featureResult;
    }

    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap bmpFace, boolean emptyquality) {

        if (bmpFace == null) {
            return null;
        }

        if (detectHandle == null) {
            return null;
        }

        if (detectHandle.getHandle() == 0) {
            return null;
        }

        if (verifyHandle == null || verifyHandle.getHandle() == 0)
        {
            return null;
        }

        mipsFaceFeature featureResult = null;

        if (bmpFace.getWidth() * bmpFace.getHeight() > (maxImageWidth * maxImageHeight)) {
            Log.i("mipsFaceTrackLivenessV2", "bitmap.getWidth() * bitmap.getHeight()) > " + maxImageWidth + "*" + maxImageHeight);
            return null;
        }

        byte[] imageData = bitmapToBgrBytes(bmpFace);

        if (imageData == null) {
            return null;
        }

        detectLock.lock();
        mipsDetectResults detectResult = faceProNative.detect_v(detectHandle.getHandle(), detectHandle.getHandle2(), imageData, 5, bmpFace.getWidth(), bmpFace.getHeight(), bmpFace.getWidth() * 3, 1);

        List<mipsDetectResult> faceResults = null;

        if (detectResult != null) {
            faceResults = detectResult.getDetectResults();
        }

        detectLock.unlock();

        // if with valid face, extract feature
        if (faceResults != null && faceResults.size() > 0) {
            int maxFaceIdx = -1;
            int maxFaceWidth = 0;

            // Select largest face, quality check skipped when emptyquality is set
            for (int i = 0; i < faceResults.size(); i++) {
                if (emptyquality || checkFaceQuality(faceResults.get(i))) {
                    if (faceResults.get(i).getRect().width() > maxFaceWidth) {
                        if (faceResults.get(i).getRect().width() >= faceWidthThreshold) {
                            maxFaceWidth = faceResults.get(i).getRect().width();
                            maxFaceIdx = i;
                        }
                    }
                }
            }

            // Retrieve max face feature
            if (maxFaceIdx >= 0) {
                Long t2 = System.currentTimeMillis();
                // Start to extract feature
                featureLock.lock();
                float[] tempFeature = faceProNative.verifyGetFeature_v(verifyHandle.getHandle(), imageData, 5, bmpFace.getWidth(), bmpFace.getHeight(), bmpFace.getWidth() * 3, faceResults.get(maxFaceIdx).getPointsArray(), faceResults.get(maxFaceIdx).getRect(), 1).getFeature();

                byte[] tempFeatureByte = tempFeature != null ? mipsFaceProNative.floatArrayToByteArray(tempFeature) : null;
                featureLock.unlock();
                Long t3 = System.currentTimeMillis();
                Log.d("timedebug:", "feature: " + (t3 - t2));

                featureResult = new mipsFaceFeature(tempFeatureByte, faceResults.get(maxFaceIdx).getRect());
                featureResult.mScore = faceResults.get(maxFaceIdx).getScore();
                featureResult.ID = faceResults.get(maxFaceIdx).getId();

                featureResult.mYaw = faceResults.get(maxFaceIdx).getYaw();
                featureResult.mPitch = faceResults.get(maxFaceIdx).getPitch();
                featureResult.mRoll = faceResults.get(maxFaceIdx).getRoll();
            }
        }

        if (faceResults != null) {
            faceResults.clear();
        }

        return featureResult;
    }
	/**
	 * Maximum Yaw, Pitch, Roll
	 */
	private float maxYaw2 = 30 , maxPitch2 = 25;
	private float maxRoll2 = 30;
	private int vipDetectFaceWidthThreshold = 90;
	private String licenseFileName;
	/**
	 * Face border width when cropping
	 */
	int idProCropFaceBorderwidth = 0;
	
	String assetFileName;
	String secondAssetFileName;
	
	int livenessType = 0;
	int mirrorFrameNum;
	float similarityMask;

	/**
	 * Initialization
	 * @param context 
	 * @param flag
	 * @param rotation preview rotation in degrees (90, 180 or 270)
	 * @param path
	 * @param livenessMode camera type; 1 selects the single liveness model, 2 the dual one
	 * @return 0 on success, -14/-15 when the asset files could not be copied, -1 when the device check failed,
	 * otherwise the result code of the module that failed to load
	 */
	@Override
	public int mipsInit(Context context, int flag, int rotation,
			String path, int livenessMode) {
		int resultFlag1 = FileUtil.copyModelFile(context);
		if (resultFlag1 < 0)
			return resultFlag1;
		
		if(mipsFaceProNative.SDK_VERSION==2)
			backendType |= 0x200;
		else
			backendType |= 0x100;
		bufferLen = backendType;
		
		resultFlag1 = FileUtil.copyFilefrAsset(context,assetFileName);
			if(resultFlag1<0)
			return -14;
			
			resultFlag1 = FileUtil.copyFilefrAsset(context,secondAssetFileName);
			if(resultFlag1<0)
			return -15;
		if (!at24Ready) {
			mipsAt24Init(context);
			
			if (!at24Ready)
				return -1;
		}

		// tracking module
		if (trackHandle == null && initTracker() != 0) {
			int resultCode = trackHandle.mResultCode;
			trackHandle = null;
			return resultCode;
		}

		Long startTime;
		if (verifyHandle == null) {
			startTime=System.currentTimeMillis();  
				verifyHandle = faceProNative.verifyCreateHandle(modelDir+ "M_Verify_2.60.3_v1.model");

				Log.d("mipsFaceTrackLivenessV2", "mipsInit verifyCreateHandle take time :" + (System.currentTimeMillis()-startTime));
				
			if (verifyHandle.getHandle() == 0) {
				int resultCode = verifyHandle.mResultCode;
				verifyHandle = null;
				return resultCode;
			}
		}
		
		if(attributeHandle==null && initAttributeModel() != 0)
		{
			int resultCode = attributeHandle.mResultCode;
		    attributeHandle = null;
			return resultCode;
		}
		if(detectHandle==null)
		{
			String detectmodelFile=modelDir + "M_Video_Detect_Alignment_Track_2.9.8.model";
			String largeFacemodelFile=modelDir+ "M_Detect_Hunter_LargeFace_Gray_11.0.0_v1.model";
			
			startTime=System.currentTimeMillis();  
			detectHandle = faceProNative.detectCreateHandle(detectmodelFile,largeFacemodelFile);
			Log.d("mipsFaceTrackLivenessV2", "mipsInit detectCreateHandle take time :" + (System.currentTimeMillis()-startTime));
			
			if(detectHandle.getHandle() == 0)
			{
				int resultCode = detectHandle.mResultCode;
				detectHandle = null;
				return resultCode;
			}
		}
		if(livenessHandle==null)
		{
			String livenessmodel=modelDir+ "M_FaceScore_Liveness_7.59.0_v1.model";
			if(livenessMode==1)
			{
				startTime=System.currentTimeMillis();  
				livenessHandle = faceProNative.createSingleliveness(livenessmodel,0);
				Log.d("mipsFaceTrackLivenessV2", "mipsInit createSingleliveness take time :" + (System.currentTimeMillis()-startTime));
				
				if(livenessHandle.getHandle() == 0)
				{
					int resultCode = livenessHandle.mResultCode;
					livenessHandle = null;
					return resultCode;
				}
			}
			else if(livenessMode==2){
				if(mipsFaceProNative.isSupportDuallivess()){
					startTime=System.currentTimeMillis();  
					livenessHandle = faceProNative.createDualliveness(livenessmodel,0);
					Log.d("mipsFaceTrackLivenessV2", "mipsInit createDualliveness take time :" + (System.currentTimeMillis()-startTime));
					if(livenessHandle.getHandle() == 0)
					{
						int resultCode = livenessHandle.mResultCode;
						livenessHandle = null;
						return resultCode;
					}
				}
				}
			
		}
		if(livenessMode==1)
		{
			this.licenseFileName = "license_facepro_liveness.lic";
			livenessMode3 = 1;
		}
		else
		{
			this.licenseFileName = "license_facepro.lic";
			livenessMode3 = livenessMode;
		}
		frameCounter2 = livenessMode3;
		
		if(faceTracks == null)
			initFaceTracks();
		
		this.context = context;
		
		if(rotation == 90)
			trackFlag = 2;
		else if(rotation == 180)
			trackFlag = 4;
		else if(rotation == 270)
			trackFlag = 8;
		
		mipsSetMaxFaceTrackCnt(maxFaceTrackCnt);

		this.mipsSetTrackPeriod(7);

		// Start a thread to handle face tracking
		if (trackThread == null || !trackThread.isAlive()) {
			killed = false;
			trackThread = new Thread() {
				@Override
				public void run() {
					int realIndex = 0;
					// Walks the tracking slots, pacing each pass to about 50 ms
					while (!isInterrupted()) {
						long startTime = System.currentTimeMillis();
						Rect trackRect = null;
						mipsFaceInfoTrack slot = faceTracks[realIndex];
						if (slot != null) {
							synchronized (slot) {
								trackRect = slot.frameRect;
							}
						}
						if (trackRect != null) {
							for(int i=0;i<realIndex;i++) {
								mipsFaceInfoTrack lower = faceTracks[i];
								if (lower != null)
									lower.frameRect = null;
							}
							
							if(realIndex<(maxFaceTrackCnt-1))
								realIndex++;
							else
								realIndex=0;
						}
						int trackTime = (int) (System.currentTimeMillis() - startTime);
						if(trackTime < 50) {
							try {
								Thread.sleep(50-trackTime);
							} catch (InterruptedException e) {
								break;
							}
						}
					}
				}
			};
			trackThread.start();
			// The worker that does attributes, liveness, features and the 1:N search; it waits on
			// trackThread, which mipsDetectOneFrame notifies.
			new TrackThread(this, livenessMode).start();
		}
		
		return 0;
	}
	/**
	 * Register face features
	 * @param bitmap registered image
	 * @return Feature information for the registered face
	 */
	public mipsFaceFeature mipsGetFeatureVIP(Bitmap bitmap) {
		mipsFaceFeature featureInfo = null;
		
		if (bitmap == null)
			return null;
		
		if(detectHandle == null) 
			return null;
		
		if(detectHandle.getHandle() == 0)
			return null;
					
		if (verifyHandle != null && verifyHandle.getHandle() != 0) {
			if((bitmap.getWidth() * bitmap.getHeight()) > (maxImageWidth * maxImageHeight)) {
				Log.i("mipsFaceTrackLivenessV2", "bitmap.getWidth() * bitmap.getHeight()) > " + maxImageWidth + "*" + maxImageHeight);
				return null;
			}
				
			byte[] argbImage = bitmapToBgrBytes(bitmap);	
			if(argbImage == null)
				return null;
			
			detectLock.lock();
			mipsDetectResults allFResults = faceProNative.detect_v(detectHandle.getHandle() , detectHandle.getHandle2(), argbImage , 5 , bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth() * 3, 1);
			List<mipsDetectResult> fResults = null;
			
			if(allFResults != null) 
				fResults = allFResults.getDetectResults();
			
			detectLock.unlock();
			
			if(fResults != null && fResults.size() > 0) {
				int rectMax = 0;
				int fMaxID = -1;
				
				for(int i=0 ; i < fResults.size() ;i++) {
					mipsDetectResult fResult = fResults.get(i);
					if(fResults.get(i).getRect().width() > rectMax && fResults.get(i).getRect().width() >= faceWidthThreshold) {
						rectMax = fResults.get(i).getRect().width();
						fMaxID = i;
					}
				}

				if(fMaxID >= 0) {
					Long startTimes=System.currentTimeMillis();
					featureLock.lock();
					float[] feature = faceProNative.verifyGetFeature_v(verifyHandle.getHandle(), 
							argbImage, 5, bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth() * 3, fResults.get(fMaxID).getPointsArray(), fResults.get(fMaxID).getRect(), 1).getFeature();
					byte[] featureBytes = feature != null ? mipsFaceProNative.floatArrayToByteArray(feature) : null;
					featureLock.unlock();
					long endTimes=System.currentTimeMillis();
					Log.d("timedebug:","feature: "+(endTimes-startTimes));		
			
					featureInfo = new mipsFaceFeature(featureBytes , fResults.get(fMaxID).getRect());
					
					featureInfo.mScore = fResults.get(fMaxID).getScore();
					featureInfo.ID = fResults.get(fMaxID).getId();
					
					featureInfo.mYaw = fResults.get(fMaxID).getYaw();
					featureInfo.mPitch = fResults.get(fMaxID).getPitch();
					featureInfo.mRoll = fResults.get(fMaxID).getRoll();
				}
			}
					
			if(fResults != null)
				fResults.clear();
		}
		return featureInfo;
		
	}
	
	@Override
	public void mipsSetFaceScoreThrehold(float value)
	{
		this.faceScoreThreshold = value;
	}
	
	@Override
	public void mipsSetFaceScoreThreholdVIP(float value)
	{
		this.faceScoreThresholdVIP = value;
	}
	
	@Override
	public void mipsSetFaceVerifyArea(Rect rect) {
		this.verifyArea = new Rect(rect);
	}
	
	@Override
	public void mipsSetFaceWidthThrehold(int value)
	{
		this.faceWidthThreshold2 = value;
		if(mipsFaceTrackLivenessTensorFlowV2.faceProNative != null && trackHandle!=null && trackHandle.getHandle()!=0)
		{
			mipsFaceTrackLivenessTensorFlowV2.faceProNative.setTrackConfig(trackHandle.getHandle(),
					mipsFaceProNative.TRACK_CONFIG_MIN_FACE_SIZE, faceWidthThreshold2);			
		}
	}
	
	@Override
	public int mipsGetVipFastMod() {
		return this.vipFastMode;
	}
	
	@Override
	public int mipsGetIDFeatureCropFaceState() {
		return idCropFace;
	}
	
	@Override
	public int mipsGetIDFeatureState() {
		return this.idFeatureEnabled;
	}
	
	@Override
	public int mipsGetIDProCropFaceBorderwidth(){
		return this.idProCropFaceBorderwidth;
	}
	
	@Override
	public int mipsGetLivenessDetectCnt() {
		return maxLivenessDetectCnt;
	}
	
	@Override
	public int mipsGetLivenessFaceWidthThrehold()
	{
		return this.livenessFaceWidthThreshold;
	}
		
	@Override
	public int mipsGetLivenessMode()
	{
		return this.livenessMode;
	}
	
	@Override
	public float mipsGetLivenessScoreThrehold()
	{
		return this.livenessScoreThreshold;
	}
	
	@Override
	public float mipsGetLivenessScoreThreholdBinocular()
	{
		return this.livenessThreshold;
	}
	
	@Override
	public int mipsGetLivenessType() {
		return livenessType;
	}
		
	@Override
	public int mipsGetMaxFaceTrackCnt() {
		return this.maxFaceTrackCnt;
	}
	
	@Override
	public int mipsGetMirrorFrameNum() {
		return this.mirrorFrameNum;
	}
	
	@Override
	public int mipsGetPicFaceWidthThrehold() {
		return faceWidthThreshold;
	}
	
	@Override
	public float mipsGetPicPitchAngle() {
		return picMaxPitch;
	}
	
	@Override
	public float mipsGetPicRollAngle() {
		return picMaxRoll;
	}
	
	@Override
	public float mipsGetPicYawAngle() {
		return picMaxYaw;
	}
	
	@Override
	public float mipsGetPitchAngle() {
		return maxPitch2;
	}
	
	@Override
	public int mipsGetRefreshFaceAttrState() {
		return refreshFaceAttrState;
	}
	
	@Override
	public int mipsGetRefreshFaceLivenessState() {
		return refreshFaceLivenessState;
	}
	
	@Override
	public int mipsGetRefreshFaceVIPState() {
		return refreshFaceVIPState;
	}

	@Override
	public float mipsGetRollAngle() {
		return maxRoll2;
	}
	
	@Override
	public float mipsGetSimilarityThrehold() {
		return similarityThreshold;
	}
	
	@Override
	public float mipsGetSimilarityThreholdMask() {
		return similarityMask;
	}
	
	@Override
	public int mipsGetVIPDetectFaceWidthThrehold() {
		return vipDetectFaceWidthThreshold;
	}
	
	@Override
	public float mipsGetVIPPitchAngle() {
		return strictMaxPitch;
	}
	
	@Override
	public float mipsGetVIPRollAngle() {
		return strictMaxRoll;
	}
	
	@Override
	public float mipsGetVIPYawAngle() {
		return strictMaxYaw;
	}
	
	@Override
	public float mipsGetVerifyScoreThrehold() {
		return verifyScoreThreshold;
	}
	
	@Override
	public int mipsGetVipFaceVerifyState() {
		return vipFaceVerifyEnabled;
	}
	
	@Override
	public int mipsGetVipVerifyCntThrehold() {
		return depthLimit;
	}
	
	@Override
	public float mipsGetYawAngle() {
		return maxYaw2;
	}
	
	@Override
	public void mipsSetLivenessMode(int value) {
		this.livenessMode  = value;	
	}

	@Override
	public void mipsSetLivenessFaceWidthThrehold(int value) {
		this.livenessFaceWidthThreshold = value;	
	}
	
	@Override
	public void mipsSetLivenessScoreThrehold(float value) {
			this.livenessScoreThreshold = value;
	}
	
	@Override
	public void mipsSetLivenessScoreThreholdBinocular(float value) {
			this.livenessThreshold = value;
	}
	
	/**
	 * Set live type, only 0 and 1 are accepted
	 */
	@Override
	public void mipsSetLivenessType(int value) {
		if(value == 0 || value == 1)
			livenessType = value;
	}
	
	@Override
	public void mipsSetMaxFaceTrackCnt(int value) {
		trackLock.lock();
		this.maxFaceTrackCnt = value;	
		mipsFaceTrackLivenessTensorFlowV2.faceProNative.setTrackConfig(trackHandle.mHandle,
				mipsFaceProNative.TRACK_CONFIG_MAX_FACE_NUM, maxFaceTrackCnt);	

		trackLock.unlock();
	}
	
	@Override
	public void mipsSetMaxLivenessDetectCnt(int value) {
		trackLock.lock();
		this.maxLivenessDetectCnt = value;
		trackLock.unlock();
	}
	@Override
	public void mipsSetMaxVipVerifyCntThrehold(int value) {
		trackLock.lock();
		this.depthLimit = value;
		trackLock.unlock();
	}
	
	/**
	 * Accepted only between 1 and the VIP verify count threshold
	 */
	@Override
	public void mipsSetMirrorFrameNum(int value) {
		if (value > 0) {
			if (value <= this.depthLimit) {
				this.mirrorFrameNum = value;
				return;
			}
		}
	}
	
	@Override
	public void mipsSetPicFaceWidthThrehold(int value) {
		faceWidthThreshold = value;
	}

	@Override
	public void mipsSetPicPitchAngle(float value) {
		this.picMaxPitch = value;	
		picPitchAngleNeg = -value;
	}

	@Override
	public void mipsResetTracker(int index, int detectCount, int livenessState, int VIPState, int VIP3DPoseState) {
		int realIndex = findTrackIndex(index , mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
		if(detectCount == 1)
		{
			resetDetectCount(realIndex);
		}
		if(livenessState == 1)
		{
			resetLivenessState(realIndex);
		}
		if(VIPState == 1)
		{
			resetVipState(realIndex);
		}
	}

	@Override
	public String mipsGetTrackerStatus(int index) {
		int realIndex = findTrackIndex(index,mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
		return getDebugStatus(realIndex);
	}

	@Override
	public int mipsInit(Context context, String str) {
		return 0;
	}

	@Override
	public int mipsInit(Context context, String str, int mode) {
		return 0;
	}

	/**
	 * Detects the largest face in the frame and extracts its feature
	 * @param imageFrame  image data
	 * @param width  image data width
	 * @param height image data height
	 */
	@Override
	public mipsFaceFeature mipsGetFeature(byte[] imageFrame, int width, int height) {
		mipsFaceFeature faceFeatureInfo = null;
		
		if(imageFrame==null)
			return null;
		if(detectHandle == null) 
			return null;
		
		if(detectHandle.getHandle() == 0)
			return null;
		if(verifyHandle == null)
			return null;
		
		if(verifyHandle.getHandle() == 0)
			return null;

		detectLock.lock();
		mipsDetectResults allFResults = faceProNative.detect_v(detectHandle.getHandle() , detectHandle.getHandle2(), imageFrame , trackParam , width, height, width, trackFlag);
		List<mipsDetectResult> fResults = null;
		if(allFResults != null)
			fResults = allFResults.getDetectResults();
		detectLock.unlock();

		
		if(fResults != null && fResults.size() > 0) {
			int rectMax = 0;
			int fMaxID = -1;
			
			for(int i=0 ; i < fResults.size() ;i++) {
				if(fResults.get(i).getScore() < verifyScoreThreshold) {
					continue;
				} else if(fResults.get(i).getRect().width()< faceWidthThreshold2) {
					continue;
				} else if(fResults.get(i).getRect().width() > rectMax && fResults.get(i).getRect().width() >= faceWidthThreshold2) {
					rectMax = fResults.get(i).getRect().width();
					fMaxID = i;
				}
			}

			if(fMaxID >= 0) {
				Long startTimes=System.currentTimeMillis();
				featureLock.lock();
				float[] feature = faceProNative.verifyGetFeature_v(verifyHandle.getHandle(), 
						imageFrame, trackParam, width, height, width, fResults.get(fMaxID).getPointsArray(), fResults.get(fMaxID).getRect(), trackFlag).getFeature();
				byte[] featureBytes = feature != null ? mipsFaceProNative.floatArrayToByteArray(feature) : null;
				featureLock.unlock();
				long endTimes=System.currentTimeMillis();
				Log.d("timedebug:","feature: "+(endTimes-startTimes));
		
				faceFeatureInfo = new mipsFaceFeature(featureBytes , fResults.get(fMaxID).getRect());
				faceFeatureInfo.mScore = fResults.get(fMaxID).getScore();
				faceFeatureInfo.ID = fResults.get(fMaxID).getId();
				faceFeatureInfo.mYaw = fResults.get(fMaxID).getYaw();
				faceFeatureInfo.mPitch = fResults.get(fMaxID).getPitch();
				faceFeatureInfo.mRoll = fResults.get(fMaxID).getRoll();
			}
		}
		
		if(fResults != null)
			fResults.clear();
		return faceFeatureInfo;
	}
	
	/**
	 * Tracks the largest face in the frame; the feature is extracted only when needFaceImage is 0
	 */
	@Override
	public mipsFaceFeature mipsGetFeature(byte[] imageFrame, int width, int height, int needFaceImage) {
		if(imageFrame==null)
			return null;

		if(verifyHandle == null)
			return null;
		
		if(verifyHandle.getHandle() == 0)
			return null;

		trackLock.lock();
		mipsDetectResults allFResults = faceProNative.track(trackHandle.getHandle(), imageFrame, trackParam, width, height,width, trackFlag);
		List<mipsDetectResult> fResults = null;
		if(allFResults != null)
			fResults = allFResults.getDetectResults();
		trackLock.unlock();

		if(fResults != null && fResults.size() > 0) {
			int rectMax = 0;
			int fMaxID = -1;
			
			for(int i=0 ; i < fResults.size() ;i++) {
				if(fResults.get(i).getScore() < faceScoreThreshold) {
					continue;
				} else if(fResults.get(i).getRect().width()< faceWidthThreshold2) {
					continue;
				} else if(fResults.get(i).getRect().width() > rectMax && fResults.get(i).getRect().width() >= faceWidthThreshold2) {
					rectMax = fResults.get(i).getRect().width();
					fMaxID = i;
				}
			}

			if(fMaxID >= 0) {
				
				mipsFaceFeature faceFeatureInfo = new mipsFaceFeature(null , fResults.get(fMaxID).getRect());
				faceFeatureInfo.mScore = fResults.get(fMaxID).getScore();
				faceFeatureInfo.ID = fResults.get(fMaxID).getId();
				faceFeatureInfo.mYaw = fResults.get(fMaxID).getYaw();
				faceFeatureInfo.mPitch = fResults.get(fMaxID).getPitch();
				faceFeatureInfo.mRoll = fResults.get(fMaxID).getRoll();
				if (needFaceImage == 0) {
					Long startTimes=System.currentTimeMillis();
					featureLock.lock();
					float[] feature = faceProNative.verifyGetFeature_v(verifyHandle.getHandle(), 
							imageFrame, trackParam, width, height, width, fResults.get(fMaxID).getPointsArray(), fResults.get(fMaxID).getRect(), 1).getFeature();
					byte[] featureBytes = feature != null ? mipsFaceProNative.floatArrayToByteArray(feature) : null;
					featureLock.unlock();
					long endTimes=System.currentTimeMillis();
					Log.d("timedebug:","feature: "+(endTimes-startTimes));
					faceFeatureInfo.mfaceFeature = featureBytes;
				}
				return faceFeatureInfo;
			}
		}
		
		if(fResults != null)
			fResults.clear();
		return null;
	}

	@Override
	public void  mipsSetFaceMoveRitio_THRESHOLD(float value) {
		this.faceMoveRatioThreshold = value;
	}
	@Override
	public void mipsSetFaceMoveDetectRatioMode(int value) {
		this.faceMoveDetectRatioMode  = value;
	}
	@Override
	public void mipsSetFaceMoveDetectTimer(int value) {
		this.faceMoveDetectTimer = value;
	}

	
	@Override
	public mipsSdkParameters mipsGetSdkParameters()
	{
		int active =-1;
		int cameraType = livenessMode3 ;
		int VIPMode=faceVerifyAreaEnabled;

		return new mipsSdkParameters(active, cameraType, VIPMode, this.verifyArea, this.strictMaxRoll, this.strictMaxYaw, this.strictMaxPitch, this.vipDetectFaceWidthThreshold, this.faceScoreThresholdVIP, picMaxRoll, picMaxYaw, picMaxPitch, faceWidthThreshold, verifyScoreThreshold);
	}

	public float mipsGetSimilaritySetThrehold() {
		return this.similaritySetThreshold;
	}

	/**
	 * Get face features from the face database
	 */
	@Override
	public mipsFaceFeature mipsGetFeatureFrDB(int index) {
		mipsFaceFeature featureInfo = null;
		if(faceSearchDb != null) {
			featureLock.lock();
			featureInfo = new mipsFaceFeature(faceSearchDb.getFeatureByUserId(index) , null);
			featureLock.unlock();
		}
		return featureInfo;
	}

	@Override
	public void mipsSetDetectorConfig(int detectcount) {
	}
	

	@Override
	public void mipsSetDetectorConfig21() {
		bufferLen = 256 ;
	}

	@Override
	public void mipsSetDetectorConfig106() {
	}


	@Override
	public void mipsSetIDProCropFaceBorderwidth(int value) {
		this.idProCropFaceBorderwidth = value;
	}

	@Override
	public List<mipsFaceInfoTrack> mipsImageAttribute(Bitmap image) {
		return null;
	}

	@Override
	public List<mipsFaceInfoTrack> mipsImageAttribute(byte[] data, int width, int height) {
		return null;
	}
    // 活体检测
    mipsHandleResult livenessHandle;

    int width = 0;

    @Override
    public void mipsSetPicYawAngle(float angle) {
        picMaxYaw = angle;
        picMinYaw = -angle;
    }

    @Override
    public void mipsSetPitchAngle(float angle) {
        maxPitch = angle;
        minPitch = -angle;
    }

    @Override
    public void mipsSetPicRollAngle(float angle) {
        picMaxRoll = angle;
        picMinRoll  = -angle;
    }

    @Override
    public void mipsSetRollAngle(float angle) {
        maxRoll = angle;
        minRoll = -angle;
    }

    public void mipsSetSimilaritySetThrehold(float threshold) {
        similaritySetThreshold = threshold;
    }

    @Override
    public void mipsSetSimilarityThrehold(float threshold) {
        similarityThreshold = threshold;
    }

    @Override
    public void mipsSetSimilarityThreholdMask(float threshold) {
        similarityMask = threshold;
    }

    @Override
    public void mipsSetTrackConfig(int config) {
    }

    @Override
    public void mipsSetTrackConfig106() {
    }

    @Override
    public void mipsSetTrackConfig21() {
        backendType = 1114368;
    }

    @Override
    public void mipsSetTrackLandscape() {
        trackFlag = 0x01;
    }

    @Override
    public void mipsSetTrackPeriod(int period) {
        if (faceProNative != null && trackHandle != null && trackHandle.getHandle() != 0) {
            faceProNative.setTrackPeriod(trackHandle.getHandle(), period);
        }
    }

    @Override
    public void mipsSetTrackPortrait() {
        trackFlag = 0x02;
    }

    @Override
    public void mipsSetTrackReverseLandscape() {
        trackFlag = 0x04;
    }

    @Override
    public void mipsSetTrackReversePortrait() {
        trackFlag = 0x08;
    }

    @Override
    public void mipsSetVIPDetectFaceWidthThrehold(int threshold) {
        minTrackWidth = threshold;
    }

    @Override
    public void mipsSetVIPPitchAngle(float angle) {
        strictMaxPitch = angle;
        strictMinPitch = -angle;
    }

    @Override
    public void mipsSetVIPRollAngle(float angle) {
        strictMaxRoll = angle;
        strictMinRoll  = -angle;
    }

    @Override
    public void mipsSetVIPYawAngle(float angle) {
        strictMaxYaw = angle;
        strictMinYaw = -angle;
    }

    @Override
    public void mipsSetVerifyScoreThrehold(float threshold) {
        verifyScoreThreshold = threshold;
    }

    @Override
    public void mipsSetYawAngle(float angle) {
        maxYaw = angle;
        minYaw = -angle;
    }

    @Override
    public void mipsUninit() {
        killTread();

        try {
            initLatch.await(10, TimeUnit.MICROSECONDS);
            readyLatch.await(10, TimeUnit.MICROSECONDS);
        } catch (
                InterruptedException e) {
            Log.d("mipsFaceTrackLivenessV2", "mipsUninit: latch.await()");
        }

        if (trackThread != null) {
            try {
                // The slot walker ends only on an interrupt.
                trackThread.interrupt();
                trackThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (livenessHandle != null && livenessHandle.getHandle() != 0) {
            featureLock.lock();
            if (frameCounter2 == 1) {
                faceProNative.destroySingleliveness(livenessHandle.getHandle());
            } else if (frameCounter2 == 2) {
                if (mipsFaceProNative.isSupportDuallivess()) {
                    faceProNative.destroyDualliveness(livenessHandle.getHandle());
                }
            }
            livenessHandle = null;
            featureLock.unlock();
        }

        if (trackHandle != null && trackHandle.getHandle() != 0) {
            trackLock.lock();
            faceProNative.destroyTracker(trackHandle.getHandle());
            trackHandle = null;
            trackLock.unlock();
        }

        // 人脸检测
        if (detectHandle != null && detectHandle.getHandle() != 0) {
            detectLock.lock();
            faceProNative.destroyDetector(detectHandle.getHandle());
            detectHandle = null;
            detectLock.unlock();
        }

        // 人脸库
        if (verifyHandle != null && verifyHandle.getHandle() != 0) {
            featureLock.lock();
            faceProNative.verifyDestroyHandle(verifyHandle.getHandle(), verifyHandle.getHandle2());
            verifyHandle = null;
            featureLock.unlock();
        }

        // 人脸属性
        if (attributeHandle != null && attributeHandle.getHandle() != 0) {
            featureLock.lock();
            faceProNative.destroyAttribute(attributeHandle.getHandle());
            attributeHandle = null;
            featureLock.unlock();
        }

        if (dbFaceGroups != null && dbFaceGroups.size() > 0) {
            Log.d("yunboa", "in mipsUninit , clear mSTfeaturelist : " + dbFaceGroups.size());
            dbFaceGroups.clear();
        }

        if (userIdLists != null && userIdLists.size() > 0) {
            Log.d("yunboa", "in mipsUninit , clear mSTuserID : " + userIdLists.size());
            userIdLists.clear();
        }

        if (allFeatureList != null && allFeatureList.size() > 0) {
            Log.d("yunboa", "in mipsUninit , clear mAllFeatureList : " + allFeatureList.size());
            allFeatureList.clear();
        }

        Log.d("mipsFaceTrackLivenessV2", "mipsUninit: over");
    }

    @Override
    public float mipsVerifyID(mipsFaceFeature idFeature, mipsFaceFeature verifyFeature) {

        if (idFeature == null || idFeature.mfaceFeature == null) {
            return -1;
        }

        if (verifyFeature == null || verifyFeature.mfaceFeature == null) {
            return -1;
        }

        return compareFeatures(idFeature.mfaceFeature, verifyFeature.mfaceFeature);
    }

    @Override
    public int mipsVerifyID(byte[] data, int width, int height, Bitmap vipBitmap) {

        if ((data == null) || (vipBitmap == null)) {
            return -1;
        }
        boolean validFlag = true;
        if (validMode == 0) {
            validFlag = FileUtil.getValidState();
        }

        mipsFaceFeature imageIdFeature = mipsGetFeature(data, width, height);
        if (imageIdFeature == null) {
            return -2;
        }
        mipsFaceFeature vipIdFeature = mipsGetFeature(vipBitmap);
        if (vipIdFeature == null) {
            return -3;
        }

        float verifyScore = compareFeatures(imageIdFeature.mfaceFeature, vipIdFeature.mfaceFeature);

        if (verifyScore >= similarityThreshold && validFlag) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int mipsVerifyInFaceDB(mipsFaceFeature feature) {

        if (feature == null) {
            return -1;
        }

        if (feature.mfaceFeature == null) {
            return -2;
        }

        float[] faceFeatureV = mipsFaceProNative.byteArrayToFloatArray(feature.mfaceFeature);
        featureLock.lock();
        mipsSearchResult tmpresult = searchFace(faceFeatureV, similarityThreshold);
        featureLock.unlock();

        if (tmpresult != null && tmpresult.score >= similarityThreshold) {
            return tmpresult.userID;
        }

        return -3;
    }

    @Override
    public int mipsVerifyInFaceDB(byte[] data, int width, int height) {

        if (data == null) {
            return -1;
        }
        mipsFaceFeature feature = mipsGetFeature(data, width, height);
        if (feature == null) {
            return -2;
        }
        float[] faceFeatureV = mipsFaceProNative.byteArrayToFloatArray(feature.mfaceFeature);
        featureLock.lock();
        mipsSearchResult tmpresult = searchFace(faceFeatureV, similarityThreshold);
        featureLock.unlock();

        if (tmpresult != null && tmpresult.score >= similarityThreshold) {
            return tmpresult.userID;
        }

        return -3;
    }

    @Override
    public void mipsVerifyInit() {
    }

    @Override
    public void mipssDisableRefreshFaceAttr() {
        refreshFaceAttrState = 0;
    }

    @Override
    public int saveFaceDB(String dbPath) {
        int result = -1;
        if (verifyHandle == null) {
            return result;
        }

        result = 0;
        return result;
    }

    public String toJsonString(User2 user) {
        String jsonString = null;
        if (user != null) {
            jsonString = JSON.toJSONString(user);
        }
        return jsonString;
    }

    @Override
    public int verifyVipImage(String[] VipImgAllPaths, int imageCnt) {
        long verifyStartTime = 0;
        verifyStartTime = System.currentTimeMillis();

        if (VipImgAllPaths == null) {
            Log.i("mipsFaceTrackLivenessV2", "imagePath is null");
            return -1;
        }

        if ((detectHandle == null) || (detectHandle.getHandle() == 0)) {
            Log.i("mipsFaceTrackLivenessV2", "detector is null");
            return -1;
        }

        int maxScoreIndex = -1;
        float maxScore = 0.000001f;
        int pathCnt = VipImgAllPaths.length < imageCnt ? VipImgAllPaths.length : imageCnt;
        List<mipsDetectResult> faces = null;
        for (int cnt = 0; cnt < pathCnt; cnt++) {
            Log.i("mipsFaceTrackLivenessV2", "" + VipImgAllPaths[cnt]);
            if (VipImgAllPaths[cnt] == null) {
                Log.i("mipsFaceTrackLivenessV2", "imagePath[" + cnt + "]=null");
                continue;
            }

            Bitmap sourceBitmapFace = BitmapFactory.decodeFile(VipImgAllPaths[cnt]);
            if (sourceBitmapFace == null) {
                Log.i("mipsFaceTrackLivenessV2", "sourceBitmapFace == null " + cnt);
                continue;
            }

            int oldImgWidth = sourceBitmapFace.getWidth();
            int oldImgHeight = sourceBitmapFace.getHeight();

            int maxImageSize = maxImageWidth * maxImageHeight;
            int curImageSize = oldImgWidth * oldImgHeight;
            if (curImageSize > maxImageSize) {
                Log.i("mipsFaceTrackLivenessV2", "sourceBitmapFace.getWidth() * sourceBitmapFace.getHeight()) > " + maxImageWidth + "*"+ maxImageHeight + " pic:" + cnt);
                continue;
            }

            byte[] bgrDatas = bitmapToBgrBytes(sourceBitmapFace);
            if (bgrDatas == null) {
                return -4;
            }

            if (faces != null) {
                faces.clear();
                faces = null;
            }

            // 人脸检测
            detectLock.lock();
            mipsDetectResults detectIDFace = faceProNative.detect_v(detectHandle.getHandle(), detectHandle.getHandle2(), bgrDatas, 5, 
                    sourceBitmapFace.getWidth(), sourceBitmapFace.getHeight(), sourceBitmapFace.getWidth() * 3, 1);
            if (detectIDFace != null) {
                faces = detectIDFace.getDetectResults();
            }
            detectLock.unlock();
            if (faces == null) {
                Log.i("mipsFaceTrackLivenessV2", "faces == null " + cnt);
                continue;
            }

            if (faces.size() <= 0) {
                Log.i("mipsFaceTrackLivenessV2", "faces.length <= 0 " + cnt);
                continue;
            }

            float tmpScore = 0.001f;
            int faceVerifyPassCnt = 0;
            int tmpFaceIndex = -1;
            for (int i = 0; i < faces.size(); i++) {
                Log.i("mipsFaceTrackLivenessV2", "faces.mScore " + faces.get(i).getScore());
                if (faces.get(i).getScore() >= verifyScoreThreshold) {
                    tmpScore = faces.get(i).getScore();
                    faceVerifyPassCnt++;
                    tmpFaceIndex = i;
                }
            }

            if (faceVerifyPassCnt != 1 || tmpFaceIndex < 0) {
                Log.i("mipsFaceTrackLivenessV2", "faceVerifyPassCnt: " + faceVerifyPassCnt);
                continue;
            }

            // check face rect
            mipsDetectResult faceDetResult = faces.get(tmpFaceIndex);
            if (faceDetResult != null) {
                Log.d("yunboa", "verify vip image , width: " + faceDetResult.getRect().width() + " , score:" + faceDetResult.getScore()
                        + " , pitch:" + faceDetResult.getPitch() + " , roll:" + faceDetResult.getRoll() + " , yaw: " + faceDetResult.getYaw());
                if (faceDetResult.getRect().width() < faceWidthThreshold) {
                    Log.i("mipsFaceTrackLivenessV2", "face width error , width :" + faceDetResult.getRect().width() + " , threshold: " + faceWidthThreshold + " , face size: " + faces.size());
                    continue;
                }

                if (faceDetResult.getScore() < verifyScoreThreshold) {
                    Log.i("mipsFaceTrackLivenessV2", "face score error , score :" + faceDetResult.getScore() + " , threshold: " + verifyScoreThreshold + " , face size: " + faces.size());
                    continue;
                }

                if (Math.abs(faceDetResult.getRoll()) > picMaxRoll) {
                    Log.i("mipsFaceTrackLivenessV2", "face Roll rect error , value :" + faceDetResult.getRoll() + " , threshold: " + picMaxRoll + " , face size: " + faces.size());
                    continue;
                }

                if (Math.abs(faceDetResult.getYaw()) > picMaxYaw) {
                    Log.i("mipsFaceTrackLivenessV2", "face Yaw rect error , value :" + faceDetResult.getYaw() + " , threshold: " + picMaxYaw + " , face size: " + faces.size());
                    continue;
                }

                if (Math.abs(faceDetResult.getPitch()) > picMaxPitch) {
                    Log.i("mipsFaceTrackLivenessV2", "face Pitch rect error , value :" + faceDetResult.getPitch() + " , threshold: " + picMaxPitch + " , face size: " + faces.size());
                    continue;
                }
            }

            if (maxScore < tmpScore) {
                maxScore = tmpScore;
                maxScoreIndex = cnt;
            }
        }

        if (faces != null) {
            faces.clear();
        }

        long verifyEndTime = 0;
        verifyEndTime = System.currentTimeMillis();

        return maxScoreIndex;
    }

    @Override
    public mipsFaceVerifyInfo verifyVipImage(Bitmap sourceBitmapFace) {
        long verifyStartTime = 0;
        verifyStartTime = System.currentTimeMillis();

        if ((detectHandle == null) || (detectHandle.getHandle() == 0)) {
            Log.i("mipsFaceTrackLivenessV2", "detector is null");
            return null;
        }

        if (sourceBitmapFace == null) {
            Log.i("mipsFaceTrackLivenessV2", "sourceBitmapFace == null ");
            return null;
        }

        mipsFaceVerifyInfo verifyinfo = new mipsFaceVerifyInfo();
        applyVerifyThresholds(verifyinfo);

        int oldImgWidth = sourceBitmapFace.getWidth();
        int oldImgHeight = sourceBitmapFace.getHeight();
        int maxImageSize = maxImageWidth * maxImageHeight;
        int curImageSize = oldImgWidth * oldImgHeight;
        if (curImageSize > maxImageSize) {
            verifyinfo.infoList = new ArrayList<mipsFaceDetailedInfo>();
            if (verifyinfo.infoList != null) {
                verifyinfo.infoList.add(new mipsFaceDetailedInfo(-1, 0, 0, 0, 0, oldImgWidth, oldImgHeight, -5, null));
                verifyinfo.resultCode = -5;
            }
            return verifyinfo;
        }

        byte[] bgrDatas = bitmapToBgrBytes(sourceBitmapFace);
        if (bgrDatas == null) {
            Log.e("mipsFaceTrackLivenessV2", "verifyVipImage getPixelsBgr error! ");
            return null;
        }

        // 人脸检测
        detectLock.lock();
        mipsDetectResults detectIDFace = faceProNative.detect_v(detectHandle.getHandle(), detectHandle.getHandle2(), bgrDatas, 5, oldImgWidth, oldImgHeight, sourceBitmapFace.getWidth() * 3, 1);
        List<mipsDetectResult> faceList = null;
        if (detectIDFace != null) {
            faceList = detectIDFace.getDetectResults();
        }
        detectLock.unlock();
        if ((faceList == null) || (faceList.size() <= 0)) {
            Log.i("mipsFaceTrackLivenessV2", "faces == null or faces size is <= 0");
            verifyinfo.faceCnt = 0;
            verifyinfo.resultCode = -7;
            return verifyinfo;
        }

        verifyinfo.infoList = new ArrayList<mipsFaceDetailedInfo>();
        int curMaxFaceWidth = 0;
        int curFaceidx = -1;
        for (int i = 0; i < faceList.size(); i++) {
            int ret = 0;
            Log.i("mipsFaceTrackLivenessV2", "faces.mScore " + faceList.get(i).getScore());

            mipsDetectResult faceDetailedInfo = faceList.get(i);
            if ((verifyinfo.infoList == null) || (faceDetailedInfo == null)) {
                continue;
            }

            if (faceDetailedInfo.getRect().width() < faceWidthThreshold) {
                Log.i("mipsFaceTrackLivenessV2", "face width error , width :" + faceDetailedInfo.getRect().width() + " , threshold: " + faceWidthThreshold + " , face size: " + faceList.size());
                ret = -11;
            } else if (faceDetailedInfo.getScore() < verifyScoreThreshold) {
                Log.i("mipsFaceTrackLivenessV2", "face score error , score :" + faceDetailedInfo.getScore() + " , threshold: " + verifyScoreThreshold + " , face size: " + faceList.size());
                ret = -12;
            } else if (Math.abs(faceDetailedInfo.getRoll()) > picMaxRoll) {
                Log.i("mipsFaceTrackLivenessV2", "face Roll rect error , value :" + faceDetailedInfo.getRoll() + " , threshold: " + picMaxRoll + " , face size: " + faceList.size());
                ret = -13;
            } else if (Math.abs(faceDetailedInfo.getYaw()) > picMaxYaw) {
                Log.i("mipsFaceTrackLivenessV2", "face Yaw rect error , value :" + faceDetailedInfo.getYaw() + " , threshold: " + picMaxYaw + " , face size: " + faceList.size());
                ret = -14;
            } else if (Math.abs(faceDetailedInfo.getPitch()) > picMaxPitch) {
                Log.i("mipsFaceTrackLivenessV2", "face Pitch rect error , value :" + faceDetailedInfo.getPitch() + " , threshold: " + picMaxPitch + " , face size: " + faceList.size());
                ret = -15;
            }

            verifyinfo.infoList.add(new mipsFaceDetailedInfo(faceDetailedInfo.getScore(), faceDetailedInfo.getYaw(), faceDetailedInfo.getPitch(), faceDetailedInfo.getRoll(), faceDetailedInfo.getRect().width(), oldImgWidth, oldImgHeight, ret, faceDetailedInfo.getRect()));

            if (faceDetailedInfo.getRect().width() > curMaxFaceWidth) {
                curMaxFaceWidth = faceDetailedInfo.getRect().width();
                curFaceidx = i;
            }

            if (faceList.size() == 1) {
                verifyinfo.resultCode = ret;
            } else {
                if (verifyinfo.infoList.size() >= curFaceidx) {
                    verifyinfo.resultCode = verifyinfo.infoList.get(curFaceidx).ret;
                }
            }
        }
        verifyinfo.faceCnt = faceList.size();

        if (faceList != null) {
            faceList.clear();
        }

        long verifyEndTime = 0;
        verifyEndTime = System.currentTimeMillis();
        long verifyTime = verifyEndTime - verifyStartTime;

        Log.d("yunboa", "verifyVipImage take time in sdk:" + verifyTime);
        return verifyinfo;
    }

    public Bitmap yuvToBitmap(byte[] data, int width, int height, int rotation) {

        byte[] jpgArray = new byte[(width * height * 2)];
        int len = 0;
        len = faceProNative.nv21ToJpeg(data, data.length, width, rotation, width, height, jpgArray, jpgArray.length);
        Bitmap selectedBitmap = BitmapFactory.decodeByteArray(jpgArray, 0, len);
        return selectedBitmap;
    }

    // Per-slot motion state kept by refreshFaceState: the change of box width and the shift of the
    // box centre from the previous frame, and whether dual liveness has passed for the slot.
    private final int[] faceBoxSize = new int[mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME];
    private final int[] faceBoxSpan = new int[mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME];
    private final int[] livenessPassed = new int[mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME];
    /** Width difference in pixels within which an IR box is taken as the colour box's face. */
    int positionTolerance = 20;
    long featureTime;
    int featureFromMirror;

    private boolean validSlot(int faceIndex) {
        return faceIndex >= 0 && faceIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME && faceTracks != null && faceTracks[faceIndex] != null;
    }

    /** Updates the slot's motion state from its new rect; the caller holds the write lock. */
    private void refreshFaceState(int faceIndex) {
        mipsFaceInfoTrack track = faceTracks[faceIndex];
        Rect last = track.faceRectLastFrame;
        Rect cur = track.faceRect;
        if (last != null && cur != null) {
            faceBoxSize[faceIndex] = Math.abs(cur.width() - last.width());
            faceBoxSpan[faceIndex] = Math.abs(cur.centerX() - last.centerX()) + Math.abs(cur.centerY() - last.centerY());
            if (faceBoxSpan[faceIndex] > positionTolerance) {
                track.moveDetectCnt++;
                track.flgFaceMotionless = 0;
            } else {
                track.flgFaceMotionless = 1;
            }
        }
        if (cur != null) {
            track.faceRectLastFrame = new Rect(cur);
        }
    }

    int getFaceBoxSize(int faceIndex) {
        return validSlot(faceIndex) ? faceBoxSize[faceIndex] : Integer.MAX_VALUE;
    }

    int getFaceBoxSpan(int faceIndex) {
        return validSlot(faceIndex) ? faceBoxSpan[faceIndex] : Integer.MAX_VALUE;
    }

    int getFaceDistance(int faceIndex) {
        return getFaceBoxSpan(faceIndex);
    }

    int getFaceLostCount(int faceIndex) {
        return validSlot(faceIndex) ? faceTracks[faceIndex].moveDetectCnt : Integer.MAX_VALUE;
    }

    /** The tracker's level for a slot in use, 0 for an empty one. */
    int getFaceTrackLevel(int faceIndex) {
        return validSlot(faceIndex) && faceTracks[faceIndex].flgInUse != 0 ? trackLevel : 0;
    }

    /** 1 when the slot's face passes the quality thresholds, else 0. */
    private int checkFaceQuality(int faceIndex) {
        if (!validSlot(faceIndex) || faceTracks[faceIndex].faceRect == null) {
            return 0;
        }
        mipsFaceInfoTrack t = faceTracks[faceIndex];
        return checkFaceQuality(new mipsDetectResult(t.faceRect, t.FaceTRrackID, t.mfaceScore, t.mYaw, t.mPitch, t.mRoll, null)) ? 1 : 0;
    }

    int getVipRetryCount(int faceIndex) {
        return validSlot(faceIndex) ? faceTracks[faceIndex].vipVerifiedCnt : Integer.MAX_VALUE;
    }

    int getFaceDepth(int faceIndex) {
        return getVipRetryCount(faceIndex);
    }

    void markFaceSearching(int faceIndex) {
        if (validSlot(faceIndex)) {
            faceTracks[faceIndex].vipVerifiedCnt++;
        }
    }

    int getLivenessRetryCount(int faceIndex) {
        return validSlot(faceIndex) ? faceTracks[faceIndex].livenessDetectedCnt : Integer.MAX_VALUE;
    }

    int getLivenessTotalCount(int faceIndex) {
        return validSlot(faceIndex) ? faceTracks[faceIndex].livenessDetectedCnt + faceTracks[faceIndex].livenessIrDetectedCnt : Integer.MAX_VALUE;
    }

    int getLivenessPassedFlag(int faceIndex) {
        return validSlot(faceIndex) ? livenessPassed[faceIndex] : -1;
    }

    void markLivenessPassed(int faceIndex) {
        if (validSlot(faceIndex)) {
            livenessPassed[faceIndex] = 1;
        }
    }

    /** Counts one more IR detection for the slot and clears its detecting mark. */
    void clearFaceDetectFlag(int faceIndex) {
        if (validSlot(faceIndex)) {
            faceTracks[faceIndex].livenessIrDetectedCnt++;
            faceTracks[faceIndex].livenessDetecting = 0;
        }
    }

    int getFaceMirrorIndex(int faceIndex) {
        return validSlot(faceIndex) ? faceTracks[faceIndex].flgMirror : -1;
    }

    private void resetDetectCount(int faceIndex) {
        if (validSlot(faceIndex)) {
            faceLock.writeLock().lock();
            faceTracks[faceIndex].livenessDetectedCnt = 0;
            faceTracks[faceIndex].livenessIrDetectedCnt = 0;
            faceTracks[faceIndex].vipVerifiedCnt = 0;
            faceTracks[faceIndex].moveDetectCnt = 0;
            livenessPassed[faceIndex] = 0;
            faceLock.writeLock().unlock();
        }
    }

    /** Number of stored users of a priority group. */
    private int getUserCountByPriority(int priority) {
        return faceSearchDb == null ? 0 : faceSearchDb.getUserCountByType(priority);
    }


}
