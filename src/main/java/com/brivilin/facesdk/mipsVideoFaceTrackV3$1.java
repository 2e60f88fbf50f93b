/*
 * Runs as a background worker of a mipsVideoFaceTrackV3 tracker. It reads that tracker's pending
 * face list, frame buffer, switches and thresholds directly from its fields, and writes attribute
 * results, feature records and VIP match outcomes back through the tracker's static helpers. Each
 * batch runs with saveFlag at 1. The list is then cleared, saveFlag goes back to 0, and the thread
 * blocks on the feedThread monitor until notified. Calls into the attribute model and the verifier
 * are serialised with attrLock and featureLock. The loop ends when killed is set or the wait is
 * interrupted, and exitLatch is then counted down.
 */
package com.brivilin.facesdk;

import android.graphics.Rect;
import android.util.Log;

import com.sensetime.faceapi.b_2;
import com.sensetime.faceapi.e;
import com.sensetime.faceapi.m;

/**
 * Keeps only the tracker reference, so every flag, buffer and result this thread touches is a
 * field shared with the rest of that tracker.
 */
class mipsVideoFaceTrackV3$1 extends Thread {
    final mipsVideoFaceTrackV3 tracker;

    /**
     * Storing the tracker does not start the thread; start() must be called for run to execute.
     */
    mipsVideoFaceTrackV3$1(final mipsVideoFaceTrackV3 screen) {
        super();
        this.tracker = screen;
    }

    @Override
    public void run() {
        // An interrupt that hits the wait at the end of a batch leaves this try and stops the
        // worker. One that arrives during a 10 ms sleep is caught and printed, and processing goes
        // on.
        try {
            // process the queued faces (attributes, then VIP verification), then wait for the next batch
            while (!this.tracker.killed) {
                this.tracker.saveFlag = 1;
                // Each face that gets a track slot costs two 10 ms pauses; a null or untracked
                // face costs one. Three tracked faces therefore delay the batch by at least 60 ms.
                for (b_2 faceInfo : this.tracker.pendingFaceList) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                    }
                    if (faceInfo == null) {
                        continue;
                    }
                    // The face id from h() is looked up among at most MAX_FACE_CNT_ONEfRAME slots.
                    // A negative result means no slot was found, and the face is skipped before
                    // any model call.
                    int abs = mipsVideoFaceTrackV3.findTrackIndexOf(this.tracker, faceInfo.h(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                    if (abs < 0) {
                        continue;
                    }
                    boolean valida = true;
                    // With the verify area off, every face counts as inside. Otherwise the box is
                    // built from a, b, c and d as left, top, right and bottom and tested with
                    // isInVerifyArea. A face outside the area skips both stages.
                    if (this.tracker.verifyAreaEnabled == 1) {
                        m faceRect = faceInfo.a();
                        valida = this.tracker.isInVerifyArea(new Rect(faceRect.a, faceRect.b, faceRect.c, faceRect.d));
                    }
                    // With attrRefreshEnabled at 0, attributes are computed once per slot, while
                    // its attribute flag is still 0. At 1 they are recomputed every batch. A null
                    // model or attrEnabled other than 1 skips the stage.
                    if (this.tracker.attributeModel != null && this.tracker.attrEnabled == 1 && ((mipsVideoFaceTrackV3.getAttrFlagOf(this.tracker, abs) == 0 && this.tracker.attrRefreshEnabled == 0) || this.tracker.attrRefreshEnabled == 1) && valida == true) {
                        Long startTime = System.currentTimeMillis();
                        this.tracker.attrLock.lock();
                        try {
                            // Passes the whole bigFrameBuffer with format code 3, frameWidth,
                            // frameHeight, frameWidth again, and the face info. An exception sets
                            // attrResult to null, so no result is stored below.
                            this.tracker.attrResult = this.tracker.attributeModel.a(this.tracker.bigFrameBuffer, 3, this.tracker.frameWidth, this.tracker.frameHeight, this.tracker.frameWidth, faceInfo);
                        } catch (e e1) {
                            this.tracker.attrResult = null;
                            e1.printStackTrace();
                        }
                        this.tracker.attrLock.unlock();
                        Long attrTime = System.currentTimeMillis();
                        if (this.tracker.attrResult != null) {
                            // The stored time runs from before taking attrLock to after the model
                            // call, so it includes any wait for the lock.
                            mipsVideoFaceTrackV3.updateFaceAttrTimedOf(this.tracker, abs, faceInfo.h(), this.tracker.attrResult, attrTime - startTime);
                        }
                    }
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    // With refresh off, VIP matching is tried once per slot. With
                    // vipRefreshEnabled at 1 it is retried each batch while the slot's face index
                    // is still -1.
                    if (this.tracker.verifier != null && this.tracker.vipVerifyEnabled == 1 && ((mipsVideoFaceTrackV3.getVipFlagOf(this.tracker, abs) == 0 && this.tracker.vipRefreshEnabled == 0) || (mipsVideoFaceTrackV3.getFaceIdxOf(this.tracker, abs) == -1 && this.tracker.vipRefreshEnabled == 1)) && valida == true) {
                        Long startTime = System.currentTimeMillis();
                        // All gates must hold. The score must be at least vipScoreThreshold. The
                        // box width (c minus a) must be strictly above vipFaceWidthThreshold:
                        // right 260 and left 100 give 160, which passes 150, but exactly 150
                        // fails. Roll plus angleOffset, yaw and pitch must each lie strictly
                        // between their min and max limits, and the motionless state must be
                        // positive.
                        if (faceInfo.c() >= this.tracker.vipScoreThreshold && faceInfo.a().c - faceInfo.a().a > this.tracker.vipFaceWidthThreshold && faceInfo.f() + this.tracker.angleOffset < this.tracker.vipRollThreshold && faceInfo.f() + this.tracker.angleOffset > this.tracker.minVipRollThreshold && faceInfo.e() < this.tracker.vipYawThreshold && faceInfo.e() > this.tracker.minVipYawThreshold && faceInfo.d() < this.tracker.vipPitchThreshold && faceInfo.d() > this.tracker.minVipPitchThreshold && this.tracker.getMotionlessState(abs) > 0) {
                            long featureTime = System.currentTimeMillis();
                            this.tracker.featureLock.lock();
                            try {
                                // Uses the same buffer and dimensions as the attribute call, under
                                // featureLock. A failure leaves featureHolder null, so this face
                                // gets no record and no match in this batch.
                                this.tracker.featureHolder = this.tracker.verifier.a(this.tracker.bigFrameBuffer, 3, this.tracker.frameWidth, this.tracker.frameHeight, this.tracker.frameWidth, faceInfo);
                            } catch (e e3) {
                                this.tracker.featureHolder = null;
                                Log.d(mipsVideoFaceTrackV3.TAG, "run: verify.getFeature:" + e3.getLocalizedMessage());
                            }
                            this.tracker.featureLock.unlock();
                            featureTime = System.currentTimeMillis();
                            if (this.tracker.featureHolder != null) {
                                try {
                                    // The record stores the raw roll from f(), without
                                    // angleOffset, even though the gate above compared the shifted
                                    // value.
                                    mipsFaceFeature featureCache = new mipsFaceFeature(this.tracker.featureHolder.a(), new Rect(faceInfo.a().a, faceInfo.a().b, faceInfo.a().c, faceInfo.a().d));
                                    featureCache.mScore = faceInfo.c();
                                    featureCache.ID = faceInfo.h();
                                    featureCache.mYaw = faceInfo.e();
                                    featureCache.mPitch = faceInfo.d();
                                    featureCache.mRoll = faceInfo.f();
                                    if (this.tracker.idCropEnabled == 1) {
                                        Rect cropRect = new Rect();
                                        // Half of idCropBorder is added on each side, then clamped
                                        // to 0 and to bufferWidth and bufferHeight. With a border
                                        // of 40, a face at left 10 and right 630 in a 640-wide
                                        // buffer gives left 0 and right 640 instead of -10 and
                                        // 650.
                                        cropRect.top = faceInfo.a().b - this.tracker.idCropBorder / 2 < 0 ? 0 : faceInfo.a().b - this.tracker.idCropBorder / 2;
                                        cropRect.left = faceInfo.a().a - this.tracker.idCropBorder / 2 < 0 ? 0 : faceInfo.a().a - this.tracker.idCropBorder / 2;
                                        cropRect.bottom = faceInfo.a().d + this.tracker.idCropBorder / 2 > this.tracker.bufferHeight ? this.tracker.bufferHeight : faceInfo.a().d + this.tracker.idCropBorder / 2;
                                        cropRect.right = faceInfo.a().c + this.tracker.idCropBorder / 2 > this.tracker.bufferWidth ? this.tracker.bufferWidth : faceInfo.a().c + this.tracker.idCropBorder / 2;
                                        featureCache.mBitmapFace = this.tracker.crop_face(this.tracker.bigFrameBuffer, cropRect, this.tracker.bufferWidth, this.tracker.bufferHeight);
                                    }
                                    mipsVideoFaceTrackV3.updateFaceFeatureOf(this.tracker, abs, featureCache);
                                } catch (e e4) {
                                    Log.d(mipsVideoFaceTrackV3.TAG, "run: verify.getFeature:" + e4.getLocalizedMessage());
                                }
                                this.tracker.featureLock.lock();
                                // The search runs under featureLock because featureHolder is a
                                // tracker field that this thread also assigns under that lock.
                                SearchResult result = mipsVideoFaceTrackV3.searchFeatureInDBOf(this.tracker, this.tracker.featureHolder);
                                this.tracker.featureLock.unlock();
                                Long compareTime = System.currentTimeMillis();
                                if (result != null) {
                                    // Only a score at or above similarityThreshold stores the
                                    // matched userID and score. A weaker score or a null result
                                    // stores -1 and 0.0. Every branch passes 1 and the time
                                    // elapsed since the stage began.
                                    if (result.score >= this.tracker.similarityThreshold) {
                                        this.tracker.setVipFlagsTimed(abs, 1, result.userID, faceInfo.h(), result.score, compareTime - startTime);
                                    } else {
                                        this.tracker.setVipFlagsTimed(abs, 1, -1, faceInfo.h(), 0.0f, compareTime - startTime);
                                    }
                                } else {
                                    this.tracker.setVipFlagsTimed(abs, 1, -1, faceInfo.h(), 0.0f, compareTime - startTime);
                                }
                                // b() is called on the holder after the search, whatever the match
                                // outcome.
                                this.tracker.featureHolder.b();
                            }
                            featureTime = System.currentTimeMillis();
                        }
                    }
                }
                // Every queued face is dropped here, including any skipped above, and saveFlag
                // returns to 0 only after the list is empty.
                this.tracker.pendingFaceList.clear();
                this.tracker.saveFlag = 0;
                // Each notify on feedThread starts a new batch, after killed is checked again.
                synchronized (this.tracker.feedThread) {
                    this.tracker.feedThread.wait();
                }
            }
        } catch (InterruptedException e5) {
            e5.printStackTrace();
        }
        // Reached whether the loop ended through killed or through an interrupted wait, which
        // releases any thread awaiting exitLatch.
        this.tracker.exitLatch.countDown();
    }
}
