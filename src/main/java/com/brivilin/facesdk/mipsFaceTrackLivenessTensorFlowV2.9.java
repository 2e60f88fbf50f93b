package com.brivilin.facesdk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.brivilin.mipsfacesdk.mipsDetectResults;
import com.brivilin.mipsfacesdk.mipsFaceProNative;
import com.brivilin.mipsfacesdk.mipsHandleResult;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tracks faces frame by frame and keeps one slot per tracker ID. It collects attribute, liveness,
 * ID and VIP candidates, then copies the frame and wakes trackThread to process them.
 */
public class mipsFaceTrackLivenessTensorFlowV2 extends mipsVideoFaceTrackBase {
    Thread trackThread;

    static mipsFaceProNative faceProNative;

    private mipsHandleResult trackHandle;//跟踪

    private Rect verifyArea;
    private int auxWidth,auxHeight,changed,frameWidth, frameHeight;

    int trackParam = 3;
    int trackFlag = 1;
    mipsFaceInfoTrack[] faceTracks = null;

    int trackModeSwitch = 0;

    /**
     * The loop treats 2 as liveness on and 0 as liveness off.
     */
    int livenessMode3 = 2;

    private int keyPointUpdate = 0;  //关键点
    private int frameCounter2    = 0;
    int idFeatureEnabled = 0;

    private int faceCount = 0;
    private int detectCount = 0;

    int refreshFaceLivenessState = 1;

    int refreshFaceVIPState = 0;

    private int rollOffset = 0;

    Lock featureLock = new ReentrantLock();

    Lock detectLock = new ReentrantLock();

    private Lock trackLock = new ReentrantLock();

    /**
     * Loose pose limits only decide whether a new face gets a slot. Liveness, ID and VIP selection
     * use the ±15 degree strict limits below.
     */
    private float maxYaw = 30.0f;
    private  float minYaw = -30.0f;
    private float  maxPitch = 25.0f;
    private float minPitch = -25.0f;
    private float maxRoll = 30.0f;
    private float minRoll = -30.0f;
    private float faceScoreThreshold = 0.5f;

    private float strictMaxYaw = 15.0f;
    private float strictMinYaw = -15.0f;
    private float  strictMaxPitch = 15.0f;
    private float strictMinPitch = -15.0f;
    private float strictMaxRoll = 15.0f;
    private float strictMinRoll = -15.0f;

    private float faceScoreThresholdVIP = 0.8f;  //验证搜索

    private int livenessFaceWidthThreshold = 90;

    private int minTrackWidth = 90;
    private int faceWidthThreshold = 90;
    private int faceWidthThreshold2 = 100;

    private int maxImageWidth = 4096;
    private int maxImageHeight= 2688;

    private int forceUpdate=1;

    int busy = 0;

    byte[] colorFrame = null;
    byte[] auxFrameBuffer = null;

    int frameCounter = 0;
    int frameBufferHeight = 0;
    int auxBufferWidth = 0;
    int auxBufferHeight = 0;
    List<mipsDetectResult> livenessCandidates = new ArrayList<mipsDetectResult>();
    List<mipsDetectResult> trackCandidates = new ArrayList<mipsDetectResult>();

    static FaceSearchDBManager faceSearchDb;

    List<mipsDetectResult> idResults = new ArrayList<mipsDetectResult>();
    List<mipsDetectResult> attrResults;
    private int lastFaceCount = 0;
    final CountDownLatch initLatch = new CountDownLatch(1);
    final CountDownLatch readyLatch = new CountDownLatch(1);
    int dbMode = 0;

    List<List> dbFaceGroups = new LinkedList<List>();

    int workMode;
    int outputMode;
    int livenessSaveImage;
    private float faceMoveRatioThreshold;
    private int moveDetectState;
    private int faceMoveDetectRatioMode;
    private int faceMoveDetectTimer;
    int idCropFace;
    private int dbFaceCount;
    int boxLimit;
    private int depthLimit;
    mipsHandleResult verifyHandle;
    mipsHandleResult detectHandle;
    private int livenessEnabled;
    private int needReset;
    private int livenessMode2;
    private byte[] cachedFrame;
    int cachedWidth;
    int cachedHeight;
    int mirrorFrame;
    int alignMode;
    int elapsedTime;
    private int sdkCompatFlag;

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

        // On the call after a reset is requested, the tracker sees the zero-filled buffer instead
        // of the caller's frame. So faces reported for this call come from that buffer, and
        // needReset goes back to 0.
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
            // All native track calls on trackHandle go through trackLock.
            trackLock.lock();
            // The row stride passed equals frameWidth, so frame rows must be packed with no
            // padding.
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
        // Every slot is marked unused before matching. Slots not set back to flgInUse by this
        // frame's results are released by releaseUnusedFaces after the loop.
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
                    // A negative index means the tracker ID has no slot yet, so the face is
                    // treated as newly appeared.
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
                        if ((getVipFlag(faceIdx) == 1 && trackModeSwitch == 1 && refreshFaceVIPState == 0) || trackModeSwitch == 0 || (refreshFaceVIPState == 1 && getFaceIdxDb(faceIdx)>0 && trackModeSwitch ==1)) {
                            if ((getSetLivenessFlag(faceIdx) == 1 && refreshFaceLivenessState == 0 && livenessMode3 ==2) || (getLivenessFlag(faceIdx) == 1 && refreshFaceLivenessState == 1 && livenessMode3 ==2) || livenessMode3 == 0) {
                                if ((getSetIDProFlag(faceIdx) == 1 && idFeatureEnabled == 1) || idFeatureEnabled == 0) {
                                    if ((getFaceAttrFlag(faceIdx) == 1 && elapsedTime == 0 && alignMode == 1) || alignMode == 0) {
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
                            // New faces must pass the score, width and loose pose limits. Roll is
                            // shifted by rollOffset before its check, but yaw and pitch are
                            // compared raw.
                            continue;
                        }
                        // When every slot is taken, the face is dropped for this frame. Its ID
                        // still has no slot, so it is tried again on the next frame.
                        faceIdx = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                        if (faceIdx < 0) {
                            continue;
                        }
                        createFaceTrack(faceIdx, faceResults.get(i).getId());
                    }
                    updateFaceRect(faceIdx, faceResults.get(i));
                    ////////////////////////////////////////////////////////////////////////人脸属性检测
                    if (busy == 0 && this.alignMode == 1) {
                        if ((getFaceAttrFlag(faceIdx) == 0 && elapsedTime == 0) || this.elapsedTime == 1) {

                            if (isInVerifyArea(faceResults.get(i).getRect())) {

                                // Only the area is compared, so a 640x480 buffer is reused for
                                // 480x640. frameCounter holds the buffer width here.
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
                                ||(sdkCompatFlag == 1 && mipsFaceProNative.SDK_VERSION == 2)) {

                            // Without refresh, a face is queued until its liveness flag is set.
                            // With refresh, it is re-queued while not yet live, its box size is at
                            // most boxLimit and its span is at most twice that. For example,
                            // boxLimit 10 allows a span up to 20.
                            if (((getSetLivenessFlag(faceIdx) != 1 && refreshFaceLivenessState == 0) ||
                                    (refreshFaceLivenessState == 1 && getFaceBoxSize(faceIdx) <= boxLimit &&
                                            getFaceBoxSpan(faceIdx) <= (boxLimit * 2) && (getLivenessFlag(faceIdx) != 1)))
                                    && isInVerifyArea(faceResults.get(i).getRect())) {

                                if (this.colorFrame == null || this.frameCounter * this.frameBufferHeight != frameWidth * frameHeight) {
                                    this.colorFrame = new byte[frameWidth * frameHeight * 2];
                                    this.frameCounter = frameWidth;
                                    this.frameBufferHeight = frameHeight;
                                }

                                // The aux buffer is sized from the aux dimensions, at 2 bytes per
                                // pixel, independent of the main frame.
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
                    if (busy == 0 && trackModeSwitch == 1
                            && ((faceResults.get(i).getScore() >= faceScoreThresholdVIP
                            && faceResults.get(i).getRect().width() >= this.minTrackWidth
                            && faceResults.get(i).getRoll() <= strictMaxRoll && faceResults.get(i).getRoll() >= strictMinRoll
                            && faceResults.get(i).getYaw() <= strictMaxYaw && faceResults.get(i).getYaw() >= strictMinYaw
                            && faceResults.get(i).getPitch() <= strictMaxPitch && faceResults.get(i).getPitch() >= strictMinPitch
                            && getFaceTrackLevel(faceIdx) > 0) || (sdkCompatFlag == 1 && mipsFaceProNative.SDK_VERSION == 2))) {

                        // With refresh on, a face is re-queued while it has no database index
                        // (below 0) and its depth is within depthLimit.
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
                    // The first face's time includes the native track call, because t1 was taken
                    // before it. Later faces measure only the time since the previous face.
                    this.faceTracks[faceIdx].detectTimeDebug = System.currentTimeMillis() - t1;
                    t1 = System.currentTimeMillis();
                }
                faceResults.clear();
            }
        }
        releaseUnusedFaces();

        // consumeChangedFlags runs only when the face count is unchanged, because ||
        // short-circuits. Its flags are left pending on frames where the count differs.
        if (lastFaceCount != faceCount || consumeChangedFlags() == 1) {
            changed = 1;
        }

        // 有待处理的人脸时复制帧数据并唤醒处理线程
        if (busy == 0 && (livenessCandidates.size() > 0 || trackCandidates.size() > 0 || idResults.size() > 0 || this.attrResults.size() > 0)) {
            // Copies frame.length bytes into a buffer of frameWidth * frameHeight * 2 bytes, so
            // the frame passed in must not be longer than that. A frame of width * height * 1.5
            // bytes fits with room left over.
            System.arraycopy(frame, 0, this.colorFrame, 0, frame.length);

            if (livenessCandidates.size() > 0) {
                // Unqualified colorFrame here is the method parameter (the auxiliary image), which
                // shadows the field. So auxFrameBuffer receives the aux image, not the main frame.
                // The parameter must be non-null, and its length must not exceed auxWidth *
                // auxHeight * 2, or arraycopy throws.
                System.arraycopy(colorFrame, 0, auxFrameBuffer, 0, colorFrame.length);
            }

            // notify must be called while holding trackThread's monitor, otherwise it throws
            // IllegalMonitorStateException. trackThread must be non-null whenever candidates are
            // queued.
            synchronized (trackThread) {
                trackThread.notify();
            }
        }

        // Stored after the comparison above so that the next call compares against this frame's
        // count.
        lastFaceCount = faceCount;
        return changed;
    }

    @Override
    public void mipsDisableFaceAttr() {
        this.alignMode=0;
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
        this.livenessEnabled = 0;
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
        this.trackModeSwitch = 0;
    }

    @Override
    public void mipsDisableVipFastMod() {
        this.sdkCompatFlag = 0;
    }

    @Override
    public void mipsEnableFaceAttr() {
        this.alignMode=1;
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
        this.livenessEnabled = 1;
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
        this.elapsedTime =1;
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
        this.trackModeSwitch =1;
    }

    @Override
    public void mipsEnableVipFastMod() {
        this.sdkCompatFlag = 1;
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
        // In dbMode 1 the count is the sum of all group sizes. Otherwise dbFaceCount is reported
        // only while faceSearchDb exists, and 0 otherwise.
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
        return alignMode;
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
        return this.livenessEnabled;
    }

    @Override
    public int mipsGetFaceWidthThrehold() {
        return this.faceWidthThreshold2;
    }

    /**
     * Returns the feature of the widest face that passes checkFaceQuality and faceWidthThreshold.
     * Returns null when the bitmap is null, a handle is missing or zero, the image is too large,
     * or no face qualifies.
     */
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

        // The limit is on pixel count: 4096 * 2688 = 11,010,048. A 2688x4096 bitmap passes too.
        if (bmpFace.getWidth() * bmpFace.getHeight() > (maxImageWidth * maxImageHeight)) {
            Log.i("mipsFaceTrackLivenessV2", "bitmap.getWidth() * bitmap.getHeight()) > " + maxImageWidth + "*" + maxImageHeight);
            return null;
        }

        byte[] imageData = bitmapToBgrBytes(bmpFace);

        if (imageData == null) {
            return null;
        }

        // Detection uses detectLock, not trackLock, so still-image detection does not wait for
        // frame tracking.
        detectLock.lock();
        // The BGR row stride is width * 3, so a 640-wide bitmap gives 1920 bytes per row.
        mipsDetectResults detectResult = faceProNative.detect_v(detectHandle.getHandle(), detectHandle.getHandle2(), imageData, 5, bmpFace.getWidth(), bmpFace.getHeight(), bmpFace.getWidth() * 3, 1);

        List<mipsDetectResult> faceResults = null;

        if (detectResult != null) {
            faceResults = detectResult.getDetectResults();
        }

        detectLock.unlock();

        // if with valid face, extract feature
        if (faceResults != null && faceResults.size() > 0) {
            // Starting from 0 with a strict > means that among equally wide faces the first one
            // listed wins. A face narrower than faceWidthThreshold is never chosen even when it is
            // the only one.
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

                // A null float feature still yields a result object, with null feature bytes and
                // the face's rect, score, ID and pose.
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
     * Same as the single-argument version, except that emptyquality set to true skips
     * checkFaceQuality. The width threshold still applies.
     */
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
}
