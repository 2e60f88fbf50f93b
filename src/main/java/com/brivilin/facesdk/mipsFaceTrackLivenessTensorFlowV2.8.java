package com.brivilin.facesdk;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.brivilin.mipsfacesdk.mipsDetectResults;
import com.brivilin.mipsfacesdk.mipsFaceProNative;
import com.brivilin.mipsfacesdk.mipsHandleResult;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tracks faces frame by frame through the native tracker and keeps them in the slot array
 * faceTracks. Faces that qualify are queued in the candidate lists, a copy of the frame is kept,
 * and trackThread is woken to process them.
 */
public class mipsFaceTrackLivenessTensorFlowV2 extends mipsVideoFaceTrackBase {

    private mipsHandleResult trackHandle;

    static mipsFaceProNative faceProNative;

    int trackParam = 3; //SDK参数
    int trackFlag = 1; //SDK参数,跟踪参数开关

    mipsFaceInfoTrack[] faceTracks = null;

    private int frameWidth;
    private int frameHeight;

    private int auxWidth;
    private int auxHeight;

    int trackModeSwitch = 0;
    int refreshFaceVIPState = 0;
    /**
     * The single-frame overload only acts on mode 1 and the dual-frame overload only on mode 2.
     * Mode 0 makes the liveness stage count as done for every face.
     */
    int livenessMode3 = 2; //0：关闭活体检测   1：单帧活体检测  2：双帧活体检测
    int refreshFaceLivenessState = 1;
    int idFeatureEnabled = 0;
    private int frameCounter2 = 0;
    private int lastFaceCount = 0; //之前跟踪中检测到的人脸数量

    private int sdkCompatFlag;

    private int faceCount = 0;//最新的跟踪中检测到的人脸数量
    private int detectCount = 0; //track返回的人脸数量

    byte[] colorFrame = null;

    /**
     * Added to the reported roll only when deciding whether a new face may get a slot.
     */
    private int rollOffset = 0; //置位正脸roll角度

    /**
     * Every queueing block checks this, so while it is non-zero tracking and counting go on but no
     * lists or frame copies are filled.
     */
    int busy = 0;//非0时停止收集待处理的人脸
    private int changed;

    final CountDownLatch initLatch = new CountDownLatch(1);
    final CountDownLatch readyLatch = new CountDownLatch(1);

    int trackOption;
    int bufferLen;
    private int depthLimit;
    private int needReset;

    /**
     * Zero-filled frame fed to the tracker once after a reset was requested.
     */
    private byte[] cachedFrame;//补帧专用
    int cachedWidth, cachedHeight;

    int alignMode;
    int elapsedTime;

    //人脸选择条件
    private Lock trackLock = new ReentrantLock();
    /**
     * These looser limits only decide whether an unseen id gets a new slot. The stricter ones
     * below gate recognition and liveness queueing.
     */
    private float maxYaw = 30;//新建跟踪人脸时判断是否符合标准
    private float minYaw = -30;
    private float maxPitch = 25;
    private float minPitch = -25;
    private float maxRoll = 30;
    private float minRoll =-30;
    private float faceScoreThreshold  = 0.5f;

    private float strictMaxYaw = 15;//识别和活体检测时判断是否符合标准
    private float strictMinYaw = -15;
    private float strictMaxPitch = 15;
    private float strictMinPitch = -15;
    private float strictMaxRoll = 15;
    private float strictMinRoll = -15;
    private float faceScoreThresholdVIP = 0.8f;

    private int faceWidthThreshold2 = 100;
    private int livenessFaceWidthThreshold = 90;
    private int minTrackWidth = 90;

    /**
     * When 1, every matched face reports a change even if all its stages are already done.
     */
    private int forceUpdate = 1;//是否强制更新动态库内存在的Track人脸

    byte[] auxFrameBuffer = null;
    int frameCounter = 0;
    int frameBufferHeight = 0;
    int auxBufferWidth = 0;
    int auxBufferHeight = 0;

    List<mipsDetectResult> livenessCandidates = new ArrayList<mipsDetectResult>();
    List<mipsDetectResult> trackCandidates = new ArrayList<mipsDetectResult>();
    List<mipsDetectResult> idResults = new ArrayList<mipsDetectResult>();
    List<mipsDetectResult> attrResults;

    Thread trackThread;

    @Override
    public int mipsDetectOneFrame(byte[] frame, int width,int height, int trackId) {
        // -1 means nothing was tracked. Otherwise the result is 0 or 1 for "changed".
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
            // The buffer only grows. A smaller frame reuses it, since only the first
            // width*height*2 bytes matter; for example, 640x480 needs 614400 bytes.
            if (cachedFrame == null || cachedWidth * cachedHeight < width * height) {
                cachedFrame = new byte[width * height * 2];
                cachedWidth = width;
                cachedHeight = height;
                for (int i = 0; i < cachedFrame.length; i++) {
                    cachedFrame[i] = 0;
                }
            }

            trackLock.lock();
            // The blank frame's results replace this call's results, so the incoming frame is not
            // tracked on a reset call. The stride passed is width.
            mipsDetectResults results = faceProNative.track(trackHandle.getHandle(), cachedFrame, trackParam, width, height, width, trackFlag);
            if(results != null) {
                mipsDetectResults = results.getDetectResults();
            }
            trackLock.unlock();

            // A reset lasts exactly one call. It is set again only if a matched face trips
            // checkLivenessRect below.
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

        // Every slot is cleared first and matched ones are re-marked in use, so slots whose id is
        // absent this frame are left for releaseUnusedFaces.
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
                    // Schedules the blank-frame track for the next call. The current face is still
                    // processed normally.
                    if(checkLivenessRect(faceIdx, mipsDetectResults.get(i).getRect()) >= 0)
                        needReset = 1;

                    faceTracks[faceIdx].flgInUse = 1;
                    updateFaceRect(faceIdx, mipsDetectResults.get(i));
                    if(forceUpdate == 1)
                        changed = 1;

                    //判断标志位是否到位，以满足正常流程
                    if((getVipFlag(faceIdx) == 1 && trackModeSwitch == 1 && refreshFaceVIPState == 0 || trackModeSwitch == 0 || refreshFaceVIPState == 1 && getFaceIdxDb(faceIdx) > 0 && trackModeSwitch == 1)
                            && (getSetLivenessFlag(faceIdx) == 1 && refreshFaceLivenessState == 0 && livenessMode3 == 1 || livenessMode3 == 0)
                            && (getSetIDProFlag(faceIdx) == 1 && idFeatureEnabled == 1 || idFeatureEnabled == 0)
                            && (getFaceAttrFlag(faceIdx) == 1 && elapsedTime == 0 && alignMode == 1 || alignMode == 0)
                    )
                    {
                        faceCount++;
                        continue;
                    }
                } else {
                    // New ids must pass: score 0.5, width at least 100, roll plus rollOffset
                    // within ±30, yaw within ±30, pitch within ±25. Rejected faces are not counted
                    // and change nothing.
                    if (mipsDetectResults.get(i).getScore() < faceScoreThreshold || mipsDetectResults.get(i).getRect().width() < faceWidthThreshold2 ||
                            mipsDetectResults.get(i).getRoll() + rollOffset > maxRoll || mipsDetectResults.get(i).getRoll() + rollOffset < minRoll ||
                            mipsDetectResults.get(i).getYaw() > maxYaw || mipsDetectResults.get(i).getYaw() < minYaw ||
                            mipsDetectResults.get(i).getPitch() > maxPitch || mipsDetectResults.get(i).getPitch() < minPitch
                    ) {
                        continue;
                    }

                    //新建人脸位置
                    faceIdx = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                    // No free slot means the face is ignored for this frame and retried as new on
                    // a later one.
                    if (faceIdx >= 0) {
                        createFaceTrack(faceIdx, mipsDetectResults.get(i).getId());

                    } else {
                        continue;
                    }
                }

                //更新人脸信息
                updateFaceRect(faceIdx, mipsDetectResults.get(i));
                if(busy ==  0 && alignMode == 1 && (getFaceAttrFlag(faceIdx) == 0 && elapsedTime == 0 || elapsedTime == 1)) {
                    if(isInVerifyArea(mipsDetectResults.get(i).getRect())) {
                        // The shared copy buffer is reallocated only when the area differs, and
                        // frameCounter holds the width here. For example, 1280x720 gives 1843200
                        // bytes.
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
                if (busy ==  0 && trackModeSwitch == 1 &&
                        (mipsDetectResults.get(i).getScore() >= faceScoreThresholdVIP && mipsDetectResults.get(i).getRect().width() >= minTrackWidth && mipsDetectResults.get(i).getRoll() <= strictMaxRoll &&
                                mipsDetectResults.get(i).getRoll() >= strictMinRoll && mipsDetectResults.get(i).getYaw() <= strictMaxYaw && mipsDetectResults.get(i).getYaw() >= strictMinYaw && mipsDetectResults.get(i).getPitch() <= strictMaxPitch &&
                                mipsDetectResults.get(i).getPitch() >= strictMinPitch
                                && checkFaceQuality(faceIdx) > 0 || (sdkCompatFlag == 1 &&  mipsFaceProNative.SDK_VERSION == 2)) && ((getVipFlag(faceIdx) != 1 && refreshFaceVIPState == 0) || (refreshFaceVIPState == 1 && getFaceIdxDb(faceIdx) < 0 && getVipRetryCount(faceIdx) <= depthLimit))) {
                    if(isInVerifyArea(mipsDetectResults.get(i).getRect())) {
                        if (colorFrame == null || frameCounter * frameBufferHeight != width * height) {
                            colorFrame = new byte[width * height * 2];
                            frameCounter = width;
                            frameBufferHeight = height;
                        }
                        trackCandidates.add(mipsDetectResults.get(i));
                    }
                }

                // Counted even when none of the blocks above queued it.
                faceCount++;
                changed = 1;
                faceTracks[faceIdx].detectTimeDebug = System.currentTimeMillis() - t1;
                t1 = System.currentTimeMillis();
            }
            // The native result list is emptied once all entries are copied into slots or queues.
            mipsDetectResults.clear();
        }

        //删除没有使用的人脸位置

        releaseUnusedFaces();

        // Also reports a change when the face count moved or consumeChangedFlags reports one.
        if(lastFaceCount != faceCount || 1 == consumeChangedFlags())
        {
            changed = 1;
        }
        if(busy ==  0 && (livenessCandidates.size() > 0 || trackCandidates.size() > 0 || idResults.size() > 0 || attrResults.size() > 0)) {
            // One copy serves every queue and is made after the loop, so all candidates of this
            // call refer to the same frame.
            System.arraycopy(frame, 0, colorFrame, 0, frame.length);
            // notify must be called while holding trackThread's monitor, or Java throws
            // IllegalMonitorStateException.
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

        // The second-frame size is kept separately because it can differ from the tracked frame.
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
                    if((getVipFlag(faceIdx) == 1 && trackModeSwitch == 1 && refreshFaceVIPState == 0 || trackModeSwitch == 0 || refreshFaceVIPState == 1 && getFaceIdxDb(faceIdx) > 0 && trackModeSwitch == 1) &&
                            (getSetLivenessFlag(faceIdx) == 1 && refreshFaceLivenessState == 0 && livenessMode3 == 2 ||
                                getLivenessFlag(faceIdx) == 1 && refreshFaceLivenessState == 1 && livenessMode3 == 2 ||
                                livenessMode3 == 0) &&
                            (getSetIDProFlag(faceIdx) == 1 && idFeatureEnabled == 1 || idFeatureEnabled == 0) && (getFaceAttrFlag(faceIdx) == 1 && elapsedTime == 0 && alignMode == 1 || alignMode == 0)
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

                    } else {
                        continue;
                    }
                }

                //更新人脸信息
                updateFaceRect(faceIdx, mipsDetectResults.get(i));
                if(busy ==  0 && alignMode == 1 && (getFaceAttrFlag(faceIdx) == 0 && elapsedTime == 0 || elapsedTime == 1)) {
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
                    (sdkCompatFlag == 1 &&  mipsFaceProNative.SDK_VERSION == 2)) &&
                        (getSetLivenessFlag(faceIdx) != 1 && refreshFaceLivenessState == 0 || (refreshFaceLivenessState == 1 && getLivenessRetryCount(faceIdx)<=(bufferLen) && getLivenessTotalCount(faceIdx)<=(bufferLen*2) && getLivenessFlag(faceIdx) != 1))
                        ) {
                    if(isInVerifyArea(mipsDetectResults.get(i).getRect())) {
                        if (colorFrame == null || frameCounter * frameBufferHeight != width * height) {
                            colorFrame = new byte[width * height * 2];
                            frameCounter = width;
                            frameBufferHeight = height;
                        }
                        // Allocated only here, from width2*height2*2, so the second frame has a
                        // destination only once a liveness candidate has been seen.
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
                if (busy ==  0 && trackModeSwitch == 1 &&
                        (mipsDetectResults.get(i).getScore() >= faceScoreThresholdVIP && mipsDetectResults.get(i).getRect().width() >= minTrackWidth && mipsDetectResults.get(i).getRoll() <= strictMaxRoll &&
                                mipsDetectResults.get(i).getRoll() >= strictMinRoll && mipsDetectResults.get(i).getYaw() <= strictMaxYaw && mipsDetectResults.get(i).getYaw() >= strictMinYaw && mipsDetectResults.get(i).getPitch() <= strictMaxPitch &&
                                mipsDetectResults.get(i).getPitch() >= strictMinPitch &&
                                checkFaceQuality(faceIdx)>0 || (sdkCompatFlag == 1 &&  mipsFaceProNative.SDK_VERSION == 2))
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
            // frame2 is copied only when a liveness candidate exists, which is the only case where
            // auxFrameBuffer was sized for it.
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

}
