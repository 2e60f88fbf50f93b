package com.brivilin.facesdk;

import android.content.Context;
import com.sensetime.senseid.facepro.jniwrapper.library.FaceLibrary;
import com.sensetime.senseid.facepro.jniwrapper.library.a_2;
import com.sensetime.senseid.facepro.jniwrapper.library.b_2;
import com.sensetime.senseid.facepro.jniwrapper.library.d;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class mipsFaceTrackLivenessTensorFlowV1 extends mipsVideoFaceTrackBase {

    private int frameWidth;
    private int frameHeight;
    private int auxWidth;
    private int auxHeight;
    int maxFaceCount2 = 1;
    mipsFaceInfoTrack[] faceTracks = null;
    int attrEnabled = 0;
    int idFeatureEnabled = 0;
    private int acceptedCount = 0;
    private int faceCount = 0;
    int refreshVipEnabled = 0;

    /**
     * Angle windows applied only when a new track is created; the roll limits are compared with
     * e() + angleOffset.
     */
    private float maxPitchStrict = 30.0F;
    private float minPitchStrict = -30.0F;
    private float maxYawStrict = 25.0F;
    private float minYawStrict = -25.0F;
    private float maxRollStrict = 30.0F;
    private float minRollStrict = -30.0F;
    private float faceScoreThreshold = 0.5F;
    /**
     * Width minimum for ID feature and attribute queuing; faceWidthThreshold is the minimum for
     * creating a new track.
     */
    private int vipFaceWidthThreshold = 90;
    private int faceWidthThreshold = 90;
    private int channelCount = 1;
    int sampleIndex = 0;

    /**
     * colorFrame is sized together with frameBufWidth and detectStatus; the size checks multiply
     * those two fields, so they must change together.
     */
    byte[] colorFrame = null;
    /**
     * auxBuffer is sized together with auxBufWidth and errorCount in the same way.
     */
    byte[] auxBuffer = null;
    int frameBufWidth = 0;
    int detectStatus = 0;
    int auxBufWidth = 0;
    int errorCount = 0;

    /**
     * Filled on the detection thread only when sampleIndex is 0; a non-empty list triggers the
     * frame copy and the worker notify.
     */
    List<a_2> faceResultCache = new ArrayList<a_2>();

    private List<FeatureInfoItem>[] featureLists;
    /**
     * Static, so every instance shares one FaceLibrary reference.
     */
    static FaceLibrary faceLibrary;
    private String dbName;

    /**
     * Either user id without a stored feature returns 1.0E-4 instead of a comparison result.
     */
    public float mipsCompareFeatureInfaceDb(Context context, int idx1, int idx2) {
        FeatureInfoItem feature1 = FaceSearchDBManager.getInstance(context, dbName).getFeatureInfoByUserId(idx1);
        FeatureInfoItem feature2 = FaceSearchDBManager.getInstance(context, dbName).getFeatureInfoByUserId(idx2);

        if (feature1 != null && feature2 != null) {
            // dbLock covers only the native comparison, not the two database lookups. new
            // String(byte[]) decodes with the platform default charset.
            dbLock.lock();
            float similarity = faceLibrary.verifyCompareFeature(verifyHandle.a(), new String(feature1.getFeature()), new String(feature2.getFeature())).a();
            dbLock.unlock();
            return similarity;
        }
        return 1.0E-4f;
    }

    List<a_2> liveFaceResults = new ArrayList<a_2>();
    List<a_2> liveFaceCache = new ArrayList<a_2>();

    int frameIndex;
    private int angleOffset = 0;
    /**
     * Windows used by the liveness, ID feature and attribute gates: c() is checked against
     * faceWidthMax/Min, d() against gazeMax/Min and e() against eyeMax/Min.
     */
    private float faceWidthMax = 25.0F;
    private float faceWidthMin = -25.0F;
    private float gazeMax = 20.0F;
    private float gazeMin = -20.0F;
    private float eyeMax = 20.0F;
    private float eyeMin = -20.0F;

    Lock dbLock = new ReentrantLock();
    int areaLimit;
    private int depthLimit;
    private int verifyAreaEnabled;
    private int modelFlag;

    /**
     * Compared with the face width as the minimum for liveness queuing.
     */
    private int angleLimitA = 90;
    int engineStatus;
    Thread workerThread;

    int detectMode = 1;
    private d trackerHandle = null;
    d detectorHandle = null;
    /**
     * 0 means liveness is not required; 1 is used by the colour-only overload and 2 by the IR
     * overloads.
     */
    int livenessMode2 = 2;
    d verifyHandle = null;

    int detectInterval = 3;
    private int detectResult;

    private Lock trackLock = new ReentrantLock();
    int livenessSaveImage;

    private int trackResetPending;
    int frameCounter;
    /**
     * blankWidth and frameCounter record the width and height the blank buffer was sized for.
     */
    private byte[] blankBuffer;
    int blankWidth;

    private int lastAcceptedCount = 0;

    final CountDownLatch initLatch = new CountDownLatch(1);

    @Override
    public List<mipsDetectResult> mipsDetectFaces(byte[] frameData, int width, int height) {
        return null;
    }

    @Override
    public int mipsDetectOneFrame(byte[] frameData, int width, int height) {
        return 0;
    }

    /**
     * Returns -1 when trackerHandle, faceLibrary, colorFrame or trackerHandle.a() is null, 1 when
     * faces or flags changed or a face was accepted, otherwise 0.
     */
    @Override
    public int mipsDetectOneFrame(byte[] colorFrame, int width, int height, int trackId) {
        if (this.trackerHandle != null && faceLibrary != null && colorFrame != null) {
            if (this.trackerHandle.a() == null) {
                return -1;
            } else {
                List<a_2> faceList = null;
                Long start = System.currentTimeMillis();
                b_2 trackResult;
                // after checkFaceMoved flagged a face, one blank frame is tracked instead of the camera frame
                if (this.trackResetPending == 1) {
                    // The blank buffer only grows: it is replaced when blankWidth * frameCounter
                    // is smaller than the new area. For example, after 1280 x 720 (1,843,200
                    // bytes) a 640 x 480 frame reuses it.
                    if (this.blankBuffer == null || this.blankWidth * this.frameCounter < width * height) {
                        this.blankBuffer = new byte[width * height * 2];
                        this.blankWidth = width;
                        this.frameCounter = height;

                        for (int i = 0; i < this.blankBuffer.length; ++i) {
                            this.blankBuffer[i] = 0;
                        }
                    }

                    // trackLock guards only the track call; the per-face bookkeeping below runs
                    // without it.
                    this.trackLock.lock();
                    trackResult = faceLibrary.track(trackerHandle.a(), this.blankBuffer, this.detectInterval, width, height, width, this.maxFaceCount2);
                    if (trackResult != null) {
                        faceList = trackResult.a();
                    }

                    this.trackLock.unlock();
                    // Cleared only after the blank frame is tracked; checkFaceMoved in the loop
                    // below may set it again for the next call.
                    this.trackResetPending = 0;
                } else {
                    this.trackLock.lock();
                    trackResult = faceLibrary.track(trackerHandle.a(), colorFrame, this.detectInterval, width, height, width, this.maxFaceCount2);
                    if (trackResult != null) {
                        faceList = trackResult.a();
                    }

                    this.trackLock.unlock();
                }

                // Keep this before the loop and releaseUnusedTracks after it. In between, each
                // face seen in this frame either gets flgInUse = 1 or a fresh createFaceInfo.
                mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                this.detectResult = 0;
                this.acceptedCount = 0;
                this.frameWidth = width;
                this.frameHeight = height;

                if (faceList != null && faceList.size() > 0) {
                    this.faceCount = faceList.size();

                    for (int j = 0; j < this.faceCount; ++j) {
                        int index = this.findFaceIndexByTrackId(((a_2) faceList.get(j)).g(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        if (index >= 0) {
                            // This runs before the score check, so even a low-score known face can
                            // schedule the blank frame for the next call.
                            if (this.checkFaceMoved(index, ((a_2) faceList.get(j)).a()) >= 0) {
                                this.trackResetPending = 1;
                            }

                            // A known face below faceScoreThreshold (0.5) is neither marked in use
                            // nor counted in this frame.
                            if (((a_2) faceList.get(j)).b() < faceScoreThreshold) {
                                continue;
                            }

                            faceTracks[index].flgInUse = 1;
                            this.updateFaceRect(index, faceList.get(j));
                            // With channelCount 1, any known face above the score threshold makes
                            // this frame report 1.
                            if (this.channelCount == 1) {
                                this.detectResult = 1;
                            }

                            // This is the early exit for a known face that needs no further work:
                            // it is counted and skips all queuing below. In this overload only
                            // livenessMode2 values 0 and 1 can satisfy the liveness clause; with
                            // the default 2 the clause is false.
                            if ((this.getFaceVipFlag(index) == 1 && this.attrEnabled == 1 && this.refreshVipEnabled == 0 || this.attrEnabled == 0
                                    || this.refreshVipEnabled == 1 && this.getFaceIdx(index) > 0 && this.attrEnabled == 1)
                                    && (this.getLivenessFlag(index) == 1 && this.detectMode == 0 && this.livenessMode2 == 1 || this.livenessMode2 == 0)
                                    && (this.getIdProFlag(index) == 1 && this.idFeatureEnabled == 1 || this.idFeatureEnabled == 0)) {
                                ++this.acceptedCount;
                                continue;
                            }
                        } else {
                            // New faces must pass stricter gates than known ones. Score, width and
                            // all three angle windows apply only when a track is first created; an
                            // existing track keeps being followed outside them.
                            if (((a_2) faceList.get(j)).b() < faceScoreThreshold) {
                                continue;
                            }

                            if (((a_2) faceList.get(j)).a().width() < this.faceWidthThreshold) {
                                continue;
                            }

                            // With angleOffset 0 this keeps e() within ±30, c() within ±30 and d()
                            // within ±25. With angleOffset 10, an e() of 25 gives 35 and is
                            // rejected.
                            if (((a_2) faceList.get(j)).e() + this.angleOffset > maxRollStrict
                                    || ((a_2) faceList.get(j)).e() + this.angleOffset < minRollStrict
                                    || ((a_2) faceList.get(j)).c() > maxPitchStrict
                                    || ((a_2) faceList.get(j)).c() < minPitchStrict
                                    || ((a_2) faceList.get(j)).d() > maxYawStrict
                                    || ((a_2) faceList.get(j)).d() < minYawStrict) {
                                continue;
                            }

                            // A negative index means no free slot among MAX_FACE_CNT_ONEfRAME. The
                            // face is dropped for this frame and retried on the next one.
                            index = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                            if (index < 0) {
                                continue;
                            }

                            this.createFaceInfo(index, ((a_2) faceList.get(j)).g());
                        }

                        this.updateFaceRect(index, faceList.get(j));

                        // Liveness is queued only for the face whose g() equals trackId, only
                        // while findLivenessSetTrack() is negative, and only at width ≥
                        // angleLimitA (90). In this overload that also requires livenessMode2 ==
                        // 1.
                        if (this.sampleIndex == 0 && this.livenessMode2 == 1
                                && trackId == faceList.get(j).g()
                                && this.findLivenessSetTrack() < 0
                                && faceList.get(j).a().width() >= this.angleLimitA
                                && (this.getLivenessFlag(index) != 1 && this.detectMode == 0 || this.detectMode == 1 && this.getLiveness(index) != 1)
                                && this.isInVerifyArea(faceList.get(j).a())) {

                            // colorFrame is reallocated on any change of area, not only growth.
                            // frameBufWidth and detectStatus hold the size it was made for, e.g.
                            // 640 x 480 gives 614,400 bytes; 480 x 640 has the same product and
                            // reuses it.
                            if (this.colorFrame == null || this.frameBufWidth * this.detectStatus != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.detectStatus = height;
                            }

                            this.liveFaceResults.add(faceList.get(j));
                            this.startLivenessDetecting(index);
                        }

                        // The ID feature gate uses tighter windows than new-face creation: e()
                        // within ±20, c() within ±25 and d() within ±20. The face must also be
                        // motionless and in the verify area.
                        if (this.sampleIndex == 0 && this.idFeatureEnabled == 1
                                && trackId == faceList.get(j).g()
                                && faceList.get(j).a().width() >= this.vipFaceWidthThreshold
                                && faceList.get(j).e() <= this.eyeMax
                                && faceList.get(j).e() >= this.eyeMin
                                && faceList.get(j).c() <= this.faceWidthMax
                                && faceList.get(j).c() >= this.faceWidthMin
                                && faceList.get(j).d() <= this.gazeMax
                                && faceList.get(j).d() >= this.gazeMin
                                && this.getFaceMotionlessState(index) > 0
                                && this.getIdProFlag(index) != 1
                                && this.isInVerifyArea(faceList.get(j).a())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.detectStatus != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.detectStatus = height;
                            }

                            this.faceResultCache.add(faceList.get(j));
                        }

                        // Unlike liveness and ID feature, attribute work has no trackId check, so
                        // every face meeting these gates is queued. With refreshVipEnabled 1, a
                        // face is requeued while getFaceIdx is negative and the next verified
                        // count is ≤ depthLimit.
                        if (this.sampleIndex == 0 && this.attrEnabled == 1
                                && faceList.get(j).a().width() >= this.vipFaceWidthThreshold
                                && faceList.get(j).e() <= this.eyeMax
                                && faceList.get(j).e() >= this.eyeMin
                                && faceList.get(j).c() <= this.faceWidthMax
                                && faceList.get(j).c() >= this.faceWidthMin
                                && faceList.get(j).d() <= this.gazeMax
                                && faceList.get(j).d() >= this.gazeMin
                                && this.getFaceMotionlessState(index) > 0
                                && (this.getFaceVipFlag(index) != 1 && this.refreshVipEnabled == 0
                                || this.refreshVipEnabled == 1
                                && this.getFaceIdx(index) < 0
                                && this.getNextVipVerifiedCount(index) <= this.depthLimit)
                                && this.isInVerifyArea(faceList.get(j).a())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.detectStatus != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.detectStatus = height;
                            }

                            this.liveFaceCache.add(faceList.get(j));
                        }

                        // Every face that reaches here is counted and sets detectResult, whether
                        // or not anything was queued for it. Faces that took an early continue
                        // skip this and the timing below.
                        ++this.acceptedCount;
                        this.detectResult = 1;
                        // start is taken before the track call, so the first face's time includes
                        // tracking. Each later face measures from the previous face's end.
                        this.faceTracks[index].detectTimeDebug = System.currentTimeMillis() - start;
                        start = System.currentTimeMillis();
                    }

                    faceList.clear();
                }

                this.releaseUnusedTracks();
                // Because of ||, consumeChangedFlags() runs only when the accepted count is
                // unchanged from the previous frame; swapping the operands changes how often it is
                // called.
                if (this.lastAcceptedCount != this.acceptedCount || this.consumeChangedFlags() == 1) {
                    this.detectResult = 1;
                }

                // The frame is copied only when a queue is non-empty, so the worker reads this
                // object's copy rather than the caller's array.
                if (this.sampleIndex == 0
                        && (this.liveFaceResults.size() > 0
                        || this.liveFaceCache.size() > 0
                        || this.faceResultCache.size() > 0)) {
                    // The colorFrame parameter shadows the field. The copy needs this.colorFrame
                    // to hold at least colorFrame.length bytes; each branch that queues a face
                    // sizes it to width * height * 2 first.
                    System.arraycopy(colorFrame, 0, this.colorFrame, 0, colorFrame.length);

                    // Object.notify requires holding workerThread's monitor, otherwise it throws
                    // IllegalMonitorStateException; it wakes one thread waiting on that monitor.
                    synchronized (this.workerThread) {
                        this.workerThread.notify();
                    }
                }

                // Must stay after the comparison above; the next call compares its own count
                // against the value stored here.
                this.lastAcceptedCount = this.acceptedCount;
                return this.detectResult;
            }
        } else {
            return -1;
        }
    }

    /**
     * This overload has no trackId filter, so any face passing the gates may be queued for
     * liveness. It never adds to faceResultCache.
     */
    @Override
    public int mipsDetectOneFrame(byte[] colorFrame, int width, int height, byte[] infraredFrame, int irWidth, int irHeight) {
        if (this.trackerHandle != null && faceLibrary != null && colorFrame != null) {
            if (this.trackerHandle.a() == null) {
                return -1;
            } else {
                List<a_2> faceList = null;
                Long start = System.currentTimeMillis();
                b_2 trackResult;
                // after checkFaceMoved flagged a face, one blank frame is tracked instead of the camera frame
                if (this.trackResetPending == 1) {
                    if (this.blankBuffer == null || this.blankWidth * this.frameCounter < width * height) {
                        this.blankBuffer = new byte[width * height * 2];
                        this.blankWidth = width;
                        this.frameCounter = height;

                        for (int i = 0; i < this.blankBuffer.length; ++i) {
                            this.blankBuffer[i] = 0;
                        }
                    }

                    this.trackLock.lock();
                    trackResult = faceLibrary.track(trackerHandle.a(), this.blankBuffer, this.detectInterval, width, height, width, this.maxFaceCount2);
                    if (trackResult != null) {
                        faceList = trackResult.a();
                    }

                    this.trackLock.unlock();
                    this.trackResetPending = 0;
                } else {
                    this.trackLock.lock();
                    trackResult = faceLibrary.track(trackerHandle.a(), colorFrame, this.detectInterval, width, height, width, this.maxFaceCount2);
                    if (trackResult != null) {
                        faceList = trackResult.a();
                    }

                    this.trackLock.unlock();
                }

                mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                this.detectResult = 0;
                this.acceptedCount = 0;
                this.frameWidth = width;
                this.frameHeight = height;
                this.auxWidth = irWidth;
                this.auxHeight = irHeight;

                if (faceList != null && faceList.size() > 0) {
                    this.faceCount = faceList.size();

                    for (int j = 0; j < this.faceCount; ++j) {
                        int index = this.findFaceIndexByTrackId(((a_2) faceList.get(j)).g(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        if (index >= 0) {
                            if (this.checkFaceMoved(index, ((a_2) faceList.get(j)).a()) >= 0) {
                                this.trackResetPending = 1;
                            }

                            if (((a_2) faceList.get(j)).b() < faceScoreThreshold) {
                                continue;
                            }

                            faceTracks[index].flgInUse = 1;
                            this.updateFaceRect(index, faceList.get(j));
                            if (this.channelCount == 1) {
                                this.detectResult = 1;
                            }

                            // Here livenessMode2 2 is satisfied by getLivenessFlag in detectMode 0
                            // or by getLiveness in detectMode 1; 0 means liveness is not required.
                            if ((this.getFaceVipFlag(index) == 1 && this.attrEnabled == 1 && this.refreshVipEnabled == 0 || this.attrEnabled == 0
                                    || this.refreshVipEnabled == 1 && this.getFaceIdx(index) > 0 && this.attrEnabled == 1)
                                    && (this.getLivenessFlag(index) == 1 && this.detectMode == 0 && this.livenessMode2 == 2
                                    || this.getLiveness(index) == 1 && this.detectMode == 1 && this.livenessMode2 == 2 || this.livenessMode2 == 0)
                                    && (this.getIdProFlag(index) == 1 && this.idFeatureEnabled == 1 || this.idFeatureEnabled == 0)) {
                                ++this.acceptedCount;
                                continue;
                            }
                        } else {
                            if (((a_2) faceList.get(j)).b() < faceScoreThreshold) {
                                continue;
                            }

                            if (((a_2) faceList.get(j)).a().width() < this.faceWidthThreshold) {
                                continue;
                            }

                            if (((a_2) faceList.get(j)).e() + this.angleOffset > maxRollStrict
                                    || ((a_2) faceList.get(j)).e() + this.angleOffset < minRollStrict
                                    || ((a_2) faceList.get(j)).c() > maxPitchStrict
                                    || ((a_2) faceList.get(j)).c() < minPitchStrict
                                    || ((a_2) faceList.get(j)).d() > maxYawStrict
                                    || ((a_2) faceList.get(j)).d() < minYawStrict) {
                                continue;
                            }

                            index = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                            if (index < 0) {
                                continue;
                            }

                            this.createFaceInfo(index, ((a_2) faceList.get(j)).g());
                        }

                        this.updateFaceRect(index, faceList.get(j));

                        // In detectMode 1 the counts cap retries: with areaLimit 3, the next
                        // liveness count may reach 3 and the next IR count 6. The field defaults
                        // to 0.
                        if (this.sampleIndex == 0 && this.livenessMode2 == 2
                                && faceList.get(j).e() <= this.eyeMax
                                && faceList.get(j).e() >= this.eyeMin
                                && faceList.get(j).c() <= this.faceWidthMax
                                && faceList.get(j).c() >= this.faceWidthMin
                                && faceList.get(j).d() <= this.gazeMax
                                && faceList.get(j).d() >= this.gazeMin
                                && faceList.get(j).a().width() >= this.angleLimitA
                                && this.getFaceMotionlessState(index) > 0
                                && (this.getLivenessFlag(index) != 1 && this.detectMode == 0 || this.detectMode == 1 && this.getNextLivenessCount(index) <= this.areaLimit && this.getNextIrLivenessCount(index) <= this.areaLimit * 2 && this.getLiveness(index) != 1)
                                && this.isInVerifyArea(faceList.get(j).a())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.detectStatus != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.detectStatus = height;
                            }

                            // The IR buffer is sized from irWidth * irHeight, e.g. 640 x 360 gives
                            // 460,800 bytes, and is reallocated on any change of area.
                            if (this.auxBuffer == null || this.auxBufWidth * this.errorCount != irWidth * irHeight) {
                                this.auxBuffer = new byte[irWidth * irHeight * 2];
                                this.auxBufWidth = irWidth;
                                this.errorCount = irHeight;
                            }

                            this.liveFaceResults.add(faceList.get(j));
                            this.startLivenessDetecting(index);
                        }

                        if (this.sampleIndex == 0 && this.attrEnabled == 1
                                && faceList.get(j).a().width() >= this.vipFaceWidthThreshold
                                && faceList.get(j).e() <= this.eyeMax
                                && faceList.get(j).e() >= this.eyeMin
                                && faceList.get(j).c() <= this.faceWidthMax
                                && faceList.get(j).c() >= this.faceWidthMin
                                && faceList.get(j).d() <= this.gazeMax
                                && faceList.get(j).d() >= this.gazeMin
                                && this.getFaceMotionlessState(index) > 0
                                && (this.getFaceVipFlag(index) != 1 && this.refreshVipEnabled == 0
                                || this.refreshVipEnabled == 1
                                && this.getFaceIdx(index) < 0
                                && this.getNextVipVerifiedCount(index) <= this.depthLimit)
                                && this.isInVerifyArea(faceList.get(j).a())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.detectStatus != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.detectStatus = height;
                            }

                            this.liveFaceCache.add(faceList.get(j));
                        }

                        ++this.acceptedCount;
                        this.detectResult = 1;
                        this.faceTracks[index].detectTimeDebug = System.currentTimeMillis() - start;
                        start = System.currentTimeMillis();
                    }

                    faceList.clear();
                }

                this.releaseUnusedTracks();
                if (this.lastAcceptedCount != this.acceptedCount || this.consumeChangedFlags() == 1) {
                    this.detectResult = 1;
                }

                if (this.sampleIndex == 0 && (this.liveFaceResults.size() > 0 || this.liveFaceCache.size() > 0 || this.faceResultCache.size() > 0)) {
                    System.arraycopy(colorFrame, 0, this.colorFrame, 0, colorFrame.length);
                    // auxBuffer is allocated only in the liveness branch, so the IR copy is tied
                    // to liveFaceResults being non-empty. infraredFrame.length must not exceed
                    // auxBuffer's size.
                    if (this.liveFaceResults.size() > 0) {
                        System.arraycopy(infraredFrame, 0, auxBuffer, 0, infraredFrame.length);
                    }

                    synchronized (this.workerThread) {
                        this.workerThread.notify();
                    }
                }

                this.lastAcceptedCount = this.acceptedCount;
                return this.detectResult;
            }
        } else {
            return -1;
        }
    }

    /**
     * Same as the overload without trackId, except liveness and ID feature work is queued only for
     * the face whose g() equals trackId.
     */
    @Override
    public int mipsDetectOneFrame(byte[] colorFrame, int width, int height, byte[] infraredFrame, int irWidth, int irHeight, int trackId) {
        if (this.trackerHandle != null && faceLibrary != null && colorFrame != null) {
            if (this.trackerHandle.a() == null) {
                return -1;
            } else {
                List<a_2> faceList = null;
                Long start = System.currentTimeMillis();
                b_2 trackResult;
                // after checkFaceMoved flagged a face, one blank frame is tracked instead of the camera frame
                if (this.trackResetPending == 1) {
                    if (this.blankBuffer == null || this.blankWidth * this.frameCounter < width * height) {
                        this.blankBuffer = new byte[width * height * 2];
                        this.blankWidth = width;
                        this.frameCounter = height;

                        for (int i = 0; i < this.blankBuffer.length; ++i) {
                            this.blankBuffer[i] = 0;
                        }
                    }

                    this.trackLock.lock();
                    trackResult = faceLibrary.track(trackerHandle.a(), this.blankBuffer, this.detectInterval, width, height, width, this.maxFaceCount2);
                    if (trackResult != null) {
                        faceList = trackResult.a();
                    }

                    this.trackLock.unlock();
                    this.trackResetPending = 0;
                } else {
                    this.trackLock.lock();
                    trackResult = faceLibrary.track(trackerHandle.a(), colorFrame, this.detectInterval, width, height, width, this.maxFaceCount2);
                    if (trackResult != null) {
                        faceList = trackResult.a();
                    }

                    this.trackLock.unlock();
                }

                mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                this.detectResult = 0;
                this.acceptedCount = 0;
                this.frameWidth = width;
                this.frameHeight = height;
                this.auxWidth = irWidth;
                this.auxHeight = irHeight;

                if (faceList != null && faceList.size() > 0) {
                    this.faceCount = faceList.size();

                    for (int j = 0; j < this.faceCount; ++j) {
                        int index = this.findFaceIndexByTrackId(((a_2) faceList.get(j)).g(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        if (index >= 0) {
                            if (this.checkFaceMoved(index, ((a_2) faceList.get(j)).a()) >= 0) {
                                this.trackResetPending = 1;
                            }

                            if (((a_2) faceList.get(j)).b() < faceScoreThreshold) {
                                continue;
                            }

                            faceTracks[index].flgInUse = 1;
                            this.updateFaceRect(index, faceList.get(j));
                            if (this.channelCount == 1) {
                                this.detectResult = 1;
                            }

                            if ((this.getFaceVipFlag(index) == 1 && this.attrEnabled == 1 && this.refreshVipEnabled == 0 || this.attrEnabled == 0
                                    || this.refreshVipEnabled == 1 && this.getFaceIdx(index) > 0 && this.attrEnabled == 1)
                                    && (this.getLivenessFlag(index) == 1 && this.detectMode == 0 && this.livenessMode2 == 2
                                    || this.getLiveness(index) == 1 && this.detectMode == 1 && this.livenessMode2 == 2 || this.livenessMode2 == 0)
                                    && (this.getIdProFlag(index) == 1 && this.idFeatureEnabled == 1 || this.idFeatureEnabled == 0)) {
                                ++this.acceptedCount;
                                continue;
                            }
                        } else {
                            if (((a_2) faceList.get(j)).b() < faceScoreThreshold) {
                                continue;
                            }

                            if (((a_2) faceList.get(j)).a().width() < this.faceWidthThreshold) {
                                continue;
                            }

                            if (((a_2) faceList.get(j)).e() + this.angleOffset > maxRollStrict
                                    || ((a_2) faceList.get(j)).e() + this.angleOffset < minRollStrict
                                    || ((a_2) faceList.get(j)).c() > maxPitchStrict
                                    || ((a_2) faceList.get(j)).c() < minPitchStrict
                                    || ((a_2) faceList.get(j)).d() > maxYawStrict
                                    || ((a_2) faceList.get(j)).d() < minYawStrict) {
                                continue;
                            }

                            index = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                            if (index < 0) {
                                continue;
                            }

                            this.createFaceInfo(index, ((a_2) faceList.get(j)).g());
                        }

                        this.updateFaceRect(index, faceList.get(j));

                        if (this.sampleIndex == 0 && this.livenessMode2 == 2
                                && trackId == faceList.get(j).g()
                                && faceList.get(j).e() <= this.eyeMax
                                && faceList.get(j).e() >= this.eyeMin
                                && faceList.get(j).c() <= this.faceWidthMax
                                && faceList.get(j).c() >= this.faceWidthMin
                                && faceList.get(j).d() <= this.gazeMax
                                && faceList.get(j).d() >= this.gazeMin
                                && faceList.get(j).a().width() >= this.angleLimitA
                                && this.getFaceMotionlessState(index) > 0
                                && (this.getLivenessFlag(index) != 1 && this.detectMode == 0 || this.detectMode == 1 && this.getNextLivenessCount(index) <= this.areaLimit && this.getNextIrLivenessCount(index) <= this.areaLimit * 2 && this.getLiveness(index) != 1)
                                && this.isInVerifyArea(faceList.get(j).a())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.detectStatus != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.detectStatus = height;
                            }

                            if (this.auxBuffer == null || this.auxBufWidth * this.errorCount != irWidth * irHeight) {
                                this.auxBuffer = new byte[irWidth * irHeight * 2];
                                this.auxBufWidth = irWidth;
                                this.errorCount = irHeight;
                            }

                            this.liveFaceResults.add(faceList.get(j));
                            this.startLivenessDetecting(index);
                        }

                        // This is the only IR overload that fills faceResultCache.
                        if (this.sampleIndex == 0 && this.idFeatureEnabled == 1
                                && trackId == faceList.get(j).g()
                                && faceList.get(j).a().width() >= this.vipFaceWidthThreshold
                                && faceList.get(j).e() <= this.eyeMax
                                && faceList.get(j).e() >= this.eyeMin
                                && faceList.get(j).c() <= this.faceWidthMax
                                && faceList.get(j).c() >= this.faceWidthMin
                                && faceList.get(j).d() <= this.gazeMax
                                && faceList.get(j).d() >= this.gazeMin
                                && this.getFaceMotionlessState(index) > 0
                                && this.getIdProFlag(index) != 1
                                && this.isInVerifyArea(faceList.get(j).a())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.detectStatus != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.detectStatus = height;
                            }

                            this.faceResultCache.add(faceList.get(j));
                        }

                        if (this.sampleIndex == 0 && this.attrEnabled == 1
                                && faceList.get(j).a().width() >= this.vipFaceWidthThreshold
                                && faceList.get(j).e() <= this.eyeMax
                                && faceList.get(j).e() >= this.eyeMin
                                && faceList.get(j).c() <= this.faceWidthMax
                                && faceList.get(j).c() >= this.faceWidthMin
                                && faceList.get(j).d() <= this.gazeMax
                                && faceList.get(j).d() >= this.gazeMin
                                && this.getFaceMotionlessState(index) > 0
                                && (this.getFaceVipFlag(index) != 1 && this.refreshVipEnabled == 0
                                || this.refreshVipEnabled == 1 && this.getFaceIdx(index) < 0 && this.getNextVipVerifiedCount(index) <= this.depthLimit)
                                && this.isInVerifyArea(faceList.get(j).a())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.detectStatus != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.detectStatus = height;
                            }

                            this.liveFaceCache.add(faceList.get(j));
                        }

                        ++this.acceptedCount;
                        this.detectResult = 1;
                        this.faceTracks[index].detectTimeDebug = System.currentTimeMillis() - start;
                        start = System.currentTimeMillis();
                    }

                    faceList.clear();
                }

                this.releaseUnusedTracks();
                if (this.lastAcceptedCount != this.acceptedCount || this.consumeChangedFlags() == 1) {
                    this.detectResult = 1;
                }

                if (this.sampleIndex == 0 && (this.liveFaceResults.size() > 0 || this.liveFaceCache.size() > 0 || this.faceResultCache.size() > 0)) {
                    System.arraycopy(colorFrame, 0, this.colorFrame, 0, colorFrame.length);
                    if (this.liveFaceResults.size() > 0) {
                        System.arraycopy(infraredFrame, 0, auxBuffer, 0, infraredFrame.length);
                    }

                    synchronized (this.workerThread) {
                        this.workerThread.notify();
                    }
                }

                this.lastAcceptedCount = this.acceptedCount;
                return this.detectResult;
            }
        } else {
            return -1;
        }
    }

    @Override
    public void mipsDisableFaceLiveness() {
        // With 0 the liveness clause of the done check always passes, and no overload queues
        // liveness work.
        this.livenessMode2 = 0;
    }

    @Override
    public void mipsDisableFaceMoveDetect() {
        this.modelFlag = 0;
    }

    @Override
    public void mipsDisableFaceVerifyArea() {
        this.verifyAreaEnabled = 0;
    }

    @Override
    public void mipsDisableFaceAttr() {
        // 不支持此方法
    }

    @Override
    public void mipsDisableIDFeature() {
        // With 0 the ID clause of the done check always passes, and faceResultCache is no longer
        // filled.
        this.idFeatureEnabled = 0;
    }

    @Override
    public void mipsDisableRefreshFaceAttr() {
        // 不支持此方法
    }

    @Override
    public void mipsDisableIDFeatureCropFace() {
        this.engineStatus = 0;
    }

    @Override
    public void mipsDisableFaceFeature() {
        // 不支持此方法
    }

    @Override
    public void mipsDisableMirrorFrame() {
        // 不支持此方法
    }

    public void mipsDisableLivenessSaveImage() {
        this.livenessSaveImage = 0;
    }
}
