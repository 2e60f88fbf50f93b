/*
 * Runs as a background worker of a mipsVideoFaceTrackV4 tracker, consuming the StFace list in
 * detectedFaces against the last stored frame. For each tracked face it may compute attributes
 * with faceAttribute under attrLock. When the quality gates pass, it then extracts a feature with
 * faceVerifier under verifyLock, counts the verification, saves a mipsFaceFeature record and
 * searches the registered faces. busyFlag is 1 while a batch runs and 0 once the list is cleared,
 * after which the thread waits on the notifyThread monitor. It stops when killed is set or that
 * wait is interrupted, then counts down exitLatch.
 */
package com.brivilin.facesdk;

import android.graphics.Rect;
import android.util.Log;

import com.sensetime.ad.core.StFaceException;
import com.sensetime.ad.sdk.StFace;
import com.sensetime.ad.sdk.StRect;

/**
 * Keeps only the tracker reference, so every buffer, switch, threshold and result used here is a
 * shared field of that tracker.
 */
class mipsVideoFaceTrackV4$1 extends Thread {
    final mipsVideoFaceTrackV4 tracker;

    /**
     * Storing the tracker does not start the thread; start() must be called for run to execute.
     */
    mipsVideoFaceTrackV4$1(final mipsVideoFaceTrackV4 screen) {
        super();
        this.tracker = screen;
    }

    @Override
    public void run() {
        // Interrupts end the worker only when they hit the wait at the bottom of the loop. One
        // arriving during a 10 ms sleep is caught and printed, and the batch carries on.
        try {
            // process the queued faces (attributes, then VIP verification), then wait for the next batch
            while (!this.tracker.killed) {
                this.tracker.busyFlag = 1;
                // A face costs 10 ms of pause, or 20 ms once it has a slot, so five tracked faces
                // delay the batch by at least 100 ms.
                for (final StFace face : this.tracker.detectedFaces) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                    }
                    if (face == null) {
                        continue;
                    }
                    // The StFace id is looked up among at most MAX_FACE_CNT_ONEfRAME slots. A
                    // negative index means no slot was found, and the face is skipped.
                    final int abs = mipsVideoFaceTrackV4.findTrackIndexOf(this.tracker, face.getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                    if (abs < 0) {
                        continue;
                    }
                    boolean valida = true;
                    // The face box is tested only when the verify area is enabled; a face outside
                    // the area skips both the attribute stage and the VIP stage.
                    if (this.tracker.verifyAreaEnabled == 1) {
                        StRect faceRect = face.getFaceRect();
                        valida = this.tracker.isInVerifyArea(new Rect(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom));
                    }
                    // With refreshAttrEnabled at 0, a slot gets attributes once, while its
                    // attribute flag is 0. At 1 they are recomputed on every batch.
                    if (this.tracker.faceAttribute != null && this.tracker.attrEnabled == 1 && ((mipsVideoFaceTrackV4.getFaceAttrFlagOf(this.tracker, abs) == 0 && this.tracker.refreshAttrEnabled == 0) || this.tracker.refreshAttrEnabled == 1) && valida == true) {
                        final Long startTime = System.currentTimeMillis();
                        this.tracker.attrLock.lock();
                        // Clearing lastAttrResult before the call means a StFaceException leaves
                        // it null. The update below is then skipped instead of storing an earlier
                        // face's result.
                        this.tracker.lastAttrResult = null;
                        try {
                            this.tracker.lastAttrResult = this.tracker.faceAttribute.attribute(this.tracker.lastFrameData, 3, this.tracker.frameWidth, this.tracker.frameHeight, face);
                        }
                        catch (StFaceException e1) {
                            e1.printStackTrace();
                        }
                        this.tracker.attrLock.unlock();
                        final Long attrTime = System.currentTimeMillis();
                        if (this.tracker.lastAttrResult != null) {
                            // The stored time runs from before taking attrLock to after the call,
                            // so it includes time spent waiting for the lock.
                            mipsVideoFaceTrackV4.updateAttrWithTimeOf(this.tracker, abs, face.getId(), this.tracker.lastAttrResult, attrTime - startTime);
                        }
                    }
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    // With refreshVipEnabled at 0, a slot is verified once, while its VIP flag is
                    // 0. At 1 it is retried each batch until its database index is no longer -1.
                    if (this.tracker.faceVerifier != null && this.tracker.vipVerifyEnabled == 1 && ((mipsVideoFaceTrackV4.getVipFlagOf(this.tracker, abs) == 0 && this.tracker.refreshVipEnabled == 0) || (mipsVideoFaceTrackV4.getFaceIdxDbOf(this.tracker, abs) == -1 && this.tracker.refreshVipEnabled == 1)) && valida == true) {
                        Long startTime = System.currentTimeMillis();
                        // All gates must hold. The score must be at least vipSimilarityThreshold,
                        // and the box width strictly greater than vipDetectWidth. Roll plus
                        // rollOffset must lie strictly between vipRollLimitNeg and vipRollLimit:
                        // roll 12 with rollOffset -4 is checked as 8, which passes limits of -10
                        // and 10. Yaw and pitch must lie strictly inside their limits, and the
                        // motionless flag must be positive.
                        if (face.getScore() >= this.tracker.vipSimilarityThreshold && face.getFaceRect().right - face.getFaceRect().left > this.tracker.vipDetectWidth && face.getRoll() + this.tracker.rollOffset < this.tracker.vipRollLimit && face.getRoll() + this.tracker.rollOffset > this.tracker.vipRollLimitNeg && face.getYaw() < this.tracker.vipYawLimit && face.getYaw() > this.tracker.vipYawLimitNeg && face.getPitch() < this.tracker.vipPitchLimit && face.getPitch() > this.tracker.vipPitchLimitNeg && mipsVideoFaceTrackV4.getMotionlessFlagOf(this.tracker, abs) > 0) {
                            long featureTime = System.currentTimeMillis();
                            this.tracker.verifyLock.lock();
                            // cachedFeature is reset first, so an extraction failure, which is
                            // only logged, leaves it null and skips matching for this face.
                            this.tracker.cachedFeature = null;
                            try {
                                this.tracker.cachedFeature = this.tracker.faceVerifier.getFeature(this.tracker.lastFrameData, 3, this.tracker.frameWidth, this.tracker.frameHeight, face);
                            } catch (StFaceException e3) {
                                Log.d(mipsVideoFaceTrackV4.logTag, "run: verify.getFeature:" + e3.getLocalizedMessage());
                            }
                            this.tracker.verifyLock.unlock();
                            featureTime = System.currentTimeMillis();
                            if (this.tracker.cachedFeature != null) {
                                // The slot's verified count rises as soon as a feature exists,
                                // before the record is built or the search runs.
                                mipsVideoFaceTrackV4.incVipVerifiedCntOf(this.tracker, abs);
                                try {
                                    mipsFaceFeature featureCache = new mipsFaceFeature(this.tracker.cachedFeature.getByteFeature(), new Rect(face.getFaceRect().left, face.getFaceRect().top, face.getFaceRect().right, face.getFaceRect().bottom));
                                    featureCache.mScore = face.getScore();
                                    featureCache.ID = face.getId();
                                    featureCache.mYaw = face.getYaw();
                                    featureCache.mPitch = face.getPitch();
                                    featureCache.mRoll = face.getRoll();
                                    if (this.tracker.idCropEnabled == 1) {
                                        Rect cropRect = new Rect();
                                        // Half of idCropBorder is added on every side, then
                                        // clamped to 0 and to lastFrameWidth and lastFrameHeight.
                                        // With a border of 30, a face top of 5 becomes 0, and a
                                        // bottom of 470 in a 480-high frame becomes 480 instead of
                                        // 485.
                                        cropRect.top = face.getFaceRect().top - this.tracker.idCropBorder / 2 < 0 ? 0 : face.getFaceRect().top - this.tracker.idCropBorder / 2;
                                        cropRect.left = face.getFaceRect().left - this.tracker.idCropBorder / 2 < 0 ? 0 : face.getFaceRect().left - this.tracker.idCropBorder / 2;
                                        cropRect.bottom = face.getFaceRect().bottom + this.tracker.idCropBorder / 2 > this.tracker.lastFrameHeight ? this.tracker.lastFrameHeight : face.getFaceRect().bottom + this.tracker.idCropBorder / 2;
                                        cropRect.right = face.getFaceRect().right + this.tracker.idCropBorder / 2 > this.tracker.lastFrameWidth ? this.tracker.lastFrameWidth : face.getFaceRect().right + this.tracker.idCropBorder / 2;
                                        featureCache.mBitmapFace = this.tracker.crop_face(this.tracker.lastFrameData, cropRect, this.tracker.lastFrameWidth, this.tracker.lastFrameHeight);
                                    }
                                    mipsVideoFaceTrackV4.setFaceFeatureOf(this.tracker, abs, featureCache);
                                } catch (StFaceException e4) {
                                    // A failure while building the record is only logged; the
                                    // search below still uses the extracted feature.
                                    Log.d(mipsVideoFaceTrackV4.logTag, "run: verify.getFeature:" + e4.getLocalizedMessage());
                                }
                                this.tracker.verifyLock.lock();
                                // Runs under verifyLock because cachedFeature is a tracker field
                                // that this thread also assigns under that lock.
                                SearchResult result = mipsVideoFaceTrackV4.searchFaceInListOf(this.tracker, this.tracker.cachedFeature);
                                this.tracker.verifyLock.unlock();
                                Long compareTime = System.currentTimeMillis();
                                if (result != null) {
                                    // Only a score at or above similarityThreshold stores the
                                    // matched userID and score. A weaker or null result stores -1
                                    // and 0.0. Each branch passes the time since the stage began.
                                    if (result.score >= this.tracker.similarityThreshold) {
                                        this.tracker.setVipInfoWithTime(abs, 1, result.userID, face.getId(), result.score, compareTime - startTime);
                                    } else {
                                        this.tracker.setVipInfoWithTime(abs, 1, -1, face.getId(), 0.0f, compareTime - startTime);
                                    }
                                } else {
                                    this.tracker.setVipInfoWithTime(abs, 1, -1, face.getId(), 0.0f, compareTime - startTime);
                                }
                                // recycle() is called once matching is done, whatever the outcome.
                                this.tracker.cachedFeature.recycle();
                            }
                            featureTime = System.currentTimeMillis();
                        }
                    }
                }
                // All queued faces are dropped here, and only afterwards does busyFlag return to
                // 0.
                this.tracker.detectedFaces.clear();
                this.tracker.busyFlag = 0;
                // Each notify on notifyThread starts a new batch once killed has been checked
                // again.
                synchronized (this.tracker.notifyThread) {
                    this.tracker.notifyThread.wait();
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
