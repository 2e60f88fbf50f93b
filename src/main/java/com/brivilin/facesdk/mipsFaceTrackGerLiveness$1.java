/*
 * Background worker that repeatedly processes the face data and YUV crop buffer held by the
 * enclosing mipsFaceTrackGerLiveness object. Each pass runs up to three stages in turn: liveness
 * scoring of one pending face, feature extraction plus face-database search for tracked faces, and
 * attribute analysis. Each stage writes its results back through the outer object, keyed by the
 * track index found for the face ID, then clears its input list. Native calls are bracketed by
 * featureLock or attributeLock. After a pass the thread waits on the copyThread monitor until
 * notified, and it ends when stopRequested is seen or the wait is interrupted.
 */
package com.brivilin.facesdk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.sensetime.faceapi.FaceAttributes;
import com.sensetime.faceapi.FaceException;
import com.sensetime.faceapi.FaceFeature;
import com.sensetime.faceapi.FaceInfo2;

class mipsFaceTrackGerLiveness$1 extends Thread {
    /**
     * Outer tracker whose buffers, lists, flags and locks this thread reads and clears on every
     * pass.
     */
    final mipsFaceTrackGerLiveness liveness;

    mipsFaceTrackGerLiveness$1(mipsFaceTrackGerLiveness liveness) {
        this.liveness = liveness;
    }

    @Override
    public void run() {
        try {
            while (!this.liveness.stopRequested) {
                // Set to 1 while a pass is running and back to 0 just before waiting, so other
                // code can tell whether this thread is busy.
                this.liveness.pendingCopy = 1;
                FaceAttributes attrObj = null;
                if (this.liveness.livenessEnabled == 1 && this.liveness.livenessHandle != null && this.liveness.livenessHandle.serialize() != null && this.liveness.pendingFeatures.size() > 0 && this.liveness.cropBuffer != null) {
                    Long enter = Long.valueOf(System.currentTimeMillis());
                    // Only the first pending face is scored; the row stride passed is the buffer
                    // width, so the crop is treated as unpadded.
                    float score = mipsFaceTrackGerLiveness.faceLibrary.singlelivenessDetect(this.liveness.livenessHandle.serialize(), this.liveness.cropBuffer, this.liveness.detectMode, this.liveness.xBufferWidth, this.liveness.xBufferHeight, this.liveness.xBufferWidth, this.liveness.trackDirection, this.liveness.pendingFeatures.get(0)).getScore();
                    Long exit = Long.valueOf(System.currentTimeMillis());
                    // A score of zero or below skips the track update, but pendingFeatures is
                    // still cleared below. Any other queued faces are therefore dropped, not
                    // carried to the next pass.
                    if (score > 0.0f) {
                        // A negative index means the face ID is no longer tracked, so the score is
                        // discarded.
                        int index = this.liveness.findTrackIndex(this.liveness.pendingFeatures.get(0).getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        if (index >= 0) {
                            // Elapsed time covers only the native liveness call, for example 1000
                            // to 1042 ms gives 42.
                            this.liveness.updateLivenessWithTime(index, this.liveness.pendingFeatures.get(0).getId(), score, exit.longValue() - enter.longValue());
                        }
                        // Dump the frame and face data when the liveness score is below the threshold
                        if (score < this.liveness.livenessThreshold && this.liveness.unusedSwitch == 1) {
                            Bitmap sBitmap = FileUtil.yuvToBitmap(this.liveness.cropBuffer, this.liveness.xBufferWidth, this.liveness.xBufferHeight, 17);
                            FileUtil.writeBitmapToSDCard(sBitmap, Integer.toString(this.liveness.pendingFeatures.get(0).getId()));
                            FileUtil.writeFileToSDCard(null, this.liveness.pendingFeatures.get(0).getId() + ".yuv", this.liveness.cropBuffer);
                            FileUtil.writeFileToSDCard(null, this.liveness.pendingFeatures.get(0).getId() + ".txt", this.liveness.pendingFeatures.get(0).toString());
                        }
                    }
                    this.liveness.pendingFeatures.clear();
                }
                if (this.liveness.vipVerifyEnabled == 1 && this.liveness.featureVerifier != null) {
                    if (this.liveness.livenessResults.size() > 0) {
                        if (this.liveness.cropBuffer != null) {
                            for (FaceInfo2 info : this.liveness.livenessResults) {
                                Long before = Long.valueOf(System.currentTimeMillis());
                                int index2 = this.liveness.findTrackIndex(info.getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                                // Feature extraction is skipped for faces whose liveness state is
                                // 1.
                                if (index2 >= 0 && this.liveness.getLivenessState(index2) != 1) {
                                    // The unlock comes after the catch, so a FaceException from
                                    // getFeature still releases featureLock.
                                    this.liveness.featureLock.lock();
                                    FaceFeature feature = null;
                                    try {
                                        // Unlike the liveness stage and the crop, extraction
                                        // passes frameWidth and frameHeight as the image size.
                                        feature = this.liveness.featureVerifier.getFeature(this.liveness.cropBuffer, 3, this.liveness.frameWidth, this.liveness.frameHeight, this.liveness.frameWidth, info);
                                    } catch (FaceException e) {
                                        Log.d(mipsFaceTrackGerLiveness.logTag, "run: verify.getFeature:" + e.getLocalizedMessage());
                                    }
                                    this.liveness.featureLock.unlock();
                                    if (feature != null) {
                                        try {
                                            mipsFaceFeature ft = new mipsFaceFeature(feature.serialize(), new Rect(info.getRect().left, info.getRect().top, info.getRect().right, info.getRect().bottom));
                                            ft.mScore = info.getScore();
                                            ft.ID = info.getId();
                                            ft.mYaw = info.getYaw();
                                            ft.mPitch = info.getPitch();
                                            ft.mRoll = info.getRoll();
                                            if (this.liveness.cropFaceEnabled == 1) {
                                                // Face box widened by half the border on each side, clamped to the frame
                                                Rect rect = new Rect();
                                                // Worked case: with cropBorderWidth 41 the
                                                // half-border is 20 by integer division; a top of 10
                                                // gives -10 and is clamped to 0, and a bottom of 470
                                                // in a 480-high buffer gives 490, clamped to 480.
                                                rect.top = info.getRect().top - (this.liveness.cropBorderWidth / 2) < 0 ? 0 : info.getRect().top - (this.liveness.cropBorderWidth / 2);
                                                rect.left = info.getRect().left - (this.liveness.cropBorderWidth / 2) < 0 ? 0 : info.getRect().left - (this.liveness.cropBorderWidth / 2);
                                                rect.bottom = info.getRect().bottom + (this.liveness.cropBorderWidth / 2) > this.liveness.xBufferHeight ? this.liveness.xBufferHeight : info.getRect().bottom + (this.liveness.cropBorderWidth / 2);
                                                rect.right = info.getRect().right + (this.liveness.cropBorderWidth / 2) > this.liveness.xBufferWidth ? this.liveness.xBufferWidth : info.getRect().right + (this.liveness.cropBorderWidth / 2);
                                                ft.mBitmapFace = this.liveness.crop_face(this.liveness.cropBuffer, rect, this.liveness.xBufferWidth, this.liveness.xBufferHeight);
                                            }
                                            // The feature is stored on the track before the
                                            // search, so it is kept even if the search finds no
                                            // match.
                                            this.liveness.setFaceFeature(index2, ft);
                                        } catch (FaceException e2) {
                                            Log.d(mipsFaceTrackGerLiveness.logTag, "run: verify.getFeature:" + e2.getLocalizedMessage());
                                        }
                                        this.liveness.featureLock.lock();
                                        // The search runs under featureLock, as extraction does.
                                        SearchResult sResult = this.liveness.searchFaceDb(feature);
                                        this.liveness.featureLock.unlock();
                                        Long after = Long.valueOf(System.currentTimeMillis());
                                        if (sResult != null) {
                                            // For example, with a threshold of 0.8 a match scoring
                                            // 0.75 is recorded as user -1 with score 0.0, exactly
                                            // like an empty search result.
                                            if (sResult.score >= this.liveness.similarityThreshold) {
                                                // The flag value 1 is written in every branch, so
                                                // each searched face is marked whatever the outcome.
                                                this.liveness.setVipFlagWithTime(index2, 1, sResult.userID, info.getId(), sResult.score, after.longValue() - before.longValue());
                                            } else {
                                                this.liveness.setVipFlagWithTime(index2, 1, -1, info.getId(), 0.0f, after.longValue() - before.longValue());
                                            }
                                        } else {
                                            this.liveness.setVipFlagWithTime(index2, 1, -1, info.getId(), 0.0f, after.longValue() - before.longValue());
                                        }
                                        // Released only after the serialized copy and the search
                                        // have both used it.
                                        feature.release();
                                    }
                                    Long.valueOf(System.currentTimeMillis());
                                }
                            }
                            // Cleared only when the crop buffer was present; otherwise the results
                            // wait for a later pass.
                            this.liveness.livenessResults.clear();
                        }
                    }
                }
                // Attribute stage: runs only when an analyzer exists, attributes are enabled and a
                // crop buffer is present.
                if (this.liveness.attributeAnalyzer != null && this.liveness.attrEnabled == 1 && this.liveness.livenessVipResults.size() > 0 && this.liveness.cropBuffer != null) {
                    for (FaceInfo2 info2 : this.liveness.livenessVipResults) {
                        Long before2 = Long.valueOf(System.currentTimeMillis());
                        try {
                            // Since before2 is taken before this sleep, each reported attribute
                            // time includes about 10 ms of it.
                            Thread.sleep(10L);
                        } catch (InterruptedException e3) {
                            e3.printStackTrace();
                        }
                        if (info2 != null) {
                            int index3 = this.liveness.findTrackIndex(info2.getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                            if (index3 >= 0) {
                                // Attributes are recomputed for a face whose VIP state is not 1,
                                // or for every face while refreshAttrFlag is non-zero.
                                if (this.liveness.getVipState(index3) != 1 || this.liveness.refreshAttrFlag != 0) {
                                    this.liveness.attributeLock.lock();
                                    attrObj = null;
                                    try {
                                        attrObj = this.liveness.attributeAnalyzer.getAttributes(this.liveness.cropBuffer, 3, this.liveness.frameWidth, this.liveness.frameHeight, this.liveness.frameWidth, info2);
                                    } catch (FaceException e4) {
                                        e4.printStackTrace();
                                    }
                                    // Unlocked outside the try, so a FaceException from
                                    // getAttributes does not leave attributeLock held.
                                    this.liveness.attributeLock.unlock();
                                    Long after2 = Long.valueOf(System.currentTimeMillis());
                                    if (attrObj != null) {
                                        this.liveness.updateAttributesWithTime(index3, info2.getId(), attrObj, after2.longValue() - before2.longValue());
                                    }
                                }
                            }
                        }
                    }
                    this.liveness.livenessVipResults.clear();
                }
                this.liveness.pendingCopy = 0;
                // Sleep until the next frame is handed over
                synchronized (this.liveness.copyThread) {
                    // stopRequested is tested only after waking, so a stop takes effect only once
                    // this thread is notified or interrupted.
                    this.liveness.copyThread.wait();
                }
            }
        } catch (InterruptedException e5) {
            // An interrupt during the wait leaves the loop, since the sleep above handles its own
            // interrupt.
            e5.printStackTrace();
        }
        // Runs however the loop ended, signalling the outer object that this thread has finished.
        this.liveness.initLatch.countDown();
    }
}
