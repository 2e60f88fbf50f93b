/*
 * Runs a worker loop that serves the owner's per-frame face queues on the latest color frame, one
 * pass per wake-up. Each pass handles up to four jobs in order: a single-frame liveness score for
 * the first queued face, feature extraction for the first ID-feature face, extraction plus
 * database search for every queued VIP face, and IR-based liveness for every queued face when
 * livenessMode2 is 2. Results go back into the owner's per-track slots, found by track id, and
 * each queue is cleared after its job so the next pass sees only new entries. Feature extraction
 * runs under dbLock and IR detection under detectLock. The loop waits on owner.workerThread
 * between passes and counts down initLatch once it exits.
 */
package com.brivilin.facesdk;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.util.Log;

import com.sensetime.senseid.facepro.jniwrapper.library.FaceInfo2;

import java.util.List;
import java.util.ListIterator;

class LivenessWorkerV1 extends Thread {
    final mipsFaceTrackLivenessTensorFlowV1 owner;
    LivenessWorkerV1(mipsFaceTrackLivenessTensorFlowV1 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Shared by the ID-feature and VIP jobs; each resets it to null before use, so a value
        // from one face is not carried to the next.
        String verifyFaces = null;
        try {
            // Loops while running is not true; an InterruptedException from the wait at the end of
            // a pass also ends the loop and falls through to the latch.
            while(owner.running != true) {
                // sampleIndex is 1 while a pass is in progress and returns to 0 just before the
                // thread waits.
                owner.sampleIndex = 1;
                // Mode 1 liveness needs a detector handle, a queued face and a color frame; only
                // the first entry of liveFaceResults is scored, because the whole list is cleared
                // afterwards.
                if (owner.livenessMode2 == 1 && owner.detectorHandle != null && owner.detectorHandle.getValue() != null
                        && owner.liveFaceResults.size() > 0 && owner.colorFrame != null) {
                    // Scores that first face on the current color frame with the owner's image
                    // format, frame size and track orientation.
                    float score = mipsFaceTrackLivenessTensorFlowV1.faceLibrary.singlelivenessDetect(owner.detectorHandle.getValue(), owner.colorFrame, owner.imageFormat, owner.frameBufWidth, owner.frameBufHeight, owner.frameBufWidth, owner.trackOrientation, owner.liveFaceResults.get(0)).getValue();
                    // A score of zero or less is discarded: nothing is stored or saved for it.
                    if (score > 0) {
                        // Maps the track id to the owner's slot index; a negative index means no
                        // slot holds that track, and the score is then not stored.
                        int capIndex = owner.findFaceIndexByTrackId(owner.liveFaceResults.get(0).getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        if (capIndex >= 0) {
                            owner.setFaceLivenessScore(capIndex, owner.liveFaceResults.get(0).getId(), score);
                        }

                        // When the score is under livenessScoreThreshold and saving is on, the
                        // frame is written three ways under the track id: as a bitmap converted as
                        // NV21, as raw .yuv bytes and as a .txt of the face info.
                        if ((score < owner.livenessScoreThreshold) && (owner.livenessSaveImage == 1)) {
                            Bitmap bitmapTmp = FileUtil.yuvToBitmap(owner.colorFrame, owner.frameBufWidth, owner.frameBufHeight, ImageFormat.NV21);
                            FileUtil.writeBitmapToSDCard(bitmapTmp, Integer.toString(owner.liveFaceResults.get(0).getId()));
                            FileUtil.writeFileToSDCard(null, owner.liveFaceResults.get(0).getId()+".yuv", owner.colorFrame);
                            FileUtil.writeFileToSDCard(null, owner.liveFaceResults.get(0).getId()+".txt", owner.liveFaceResults.get(0).toString());
                        }
                    }
                    // Cleared whatever the score was, so each queued face is scored at most once.
                    owner.liveFaceResults.clear();
                }

                // The ID-feature job likewise handles only the first entry of faceResultCache.
                if (owner.idFeatureEnabled == 1 && owner.verifyHandle != null && owner.verifyHandle.getValue() != null
                        && owner.faceResultCache.size() > 0 && owner.colorFrame != null) {
                    int capIndex = owner.findFaceIndexByTrackId(owner.faceResultCache.get(0).getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                    // With livenessMode2 at 0 no liveness is required; otherwise the slot's
                    // liveness flag must be 1 before a feature is taken.
                    if (capIndex >= 0 && (owner.livenessMode2 == 0 || (owner.livenessMode2 > 0 && owner.getLivenessFlag(capIndex) == 1))) {
                        verifyFaces = null;
                        // If flgLiveness is not 1 in a liveness mode, verifyFaces stays null and
                        // the stored feature below carries no feature bytes, only the face data.
                        if (owner.livenessMode2 == 0 || owner.faceTracks[capIndex].flgLiveness == 1) {
                            mipsFaceFeature faceFeatureTemp = owner.getFaceFeature(capIndex);
                            // A feature already held for the slot is reused; only when none exists
                            // is it extracted, under dbLock, which serializes extraction with
                            // other holders of that lock.
                            if ((faceFeatureTemp == null) || (faceFeatureTemp.mfaceFeature == null)) {
                                owner.dbLock.lock();
                                verifyFaces = mipsFaceTrackLivenessTensorFlowV1.faceLibrary.verifyGetFeature(owner.verifyHandle.getValue(), owner.colorFrame, owner.imageFormat, owner.frameBufWidth, owner.frameBufHeight, owner.frameBufWidth, owner.faceResultCache.get(0)).getValue();
                                owner.dbLock.unlock();
                            } else {
                                // The stored bytes go through a String here and back to bytes in
                                // the constructor below, both times with the platform default
                                // charset.
                                verifyFaces = new String(faceFeatureTemp.mfaceFeature);
                            }
                        }
                        mipsFaceFeature faceFeature;
                        if (verifyFaces == null) {
                            faceFeature = new mipsFaceFeature(null, owner.faceResultCache.get(0).getRect());
                        } else {
                            faceFeature = new mipsFaceFeature(verifyFaces.getBytes(), owner.faceResultCache.get(0).getRect());
                        }
                        // Score, track id and the yaw, pitch and roll angles are copied from the
                        // same face info the feature came from.
                        faceFeature.mScore = owner.faceResultCache.get(0).getScore();
                        faceFeature.ID = owner.faceResultCache.get(0).getId();
                        faceFeature.mYaw = owner.faceResultCache.get(0).getYaw();
                        faceFeature.mPitch = owner.faceResultCache.get(0).getPitch();
                        faceFeature.mRoll = owner.faceResultCache.get(0).getRoll();
                        // The crop box is the face box grown by half of idProCropFaceBorderwidth
                        // on each side and clamped to the frame: a face box left 10, top 50, right
                        // 110, bottom 470 on a 640x480 frame with border 40 becomes left 0 (10-20
                        // clamps), top 30, right 130, bottom 480 (490 clamps).
                        if (owner.idFeatureCropFaceEnabled == 1) {
                            Rect bitmapRect = new Rect();
                            bitmapRect.top = (owner.faceResultCache.get(0).getRect().top - owner.idProCropFaceBorderwidth / 2) < 0 ? 0 : (owner.faceResultCache.get(0).getRect().top - owner.idProCropFaceBorderwidth / 2);
                            bitmapRect.left = (owner.faceResultCache.get(0).getRect().left - owner.idProCropFaceBorderwidth / 2) < 0 ?  0 : (owner.faceResultCache.get(0).getRect().left - owner.idProCropFaceBorderwidth / 2);
                            bitmapRect.bottom = (owner.faceResultCache.get(0).getRect().bottom + owner.idProCropFaceBorderwidth / 2) > owner.frameBufHeight ? owner.frameBufHeight : (owner.faceResultCache.get(0).getRect().bottom + owner.idProCropFaceBorderwidth / 2);
                            bitmapRect.right = (owner.faceResultCache.get(0).getRect().right + owner.idProCropFaceBorderwidth / 2) > owner.frameBufWidth ? owner.frameBufWidth : (owner.faceResultCache.get(0).getRect().right + owner.idProCropFaceBorderwidth / 2);
                            faceFeature.mBitmapFace = owner.crop_face(owner.colorFrame, bitmapRect, owner.frameBufWidth, owner.frameBufHeight);
                        }
                        // Stored even when verifyFaces is null, so the slot still receives the
                        // face box and angles from this pass.
                        owner.updateFaceFeature(capIndex, faceFeature);
                    }
                    // Cleared whether or not a slot was found, dropping any other queued entries.
                    owner.faceResultCache.clear();
                }

                // Unlike the two jobs above, the VIP job walks every entry of liveFaceCache.
                if (owner.vipFaceVerifyEnabled == 1 && owner.verifyHandle != null && owner.verifyHandle.getValue() != null
                        && owner.liveFaceCache.size() > 0 && owner.colorFrame != null) {
                    ListIterator<FaceInfo2> iter = owner.liveFaceCache.listIterator();
                    while (iter.hasNext()) {
                        FaceInfo2 tmpFaceInfo = iter.next();
                        int capIndex = owner.findFaceIndexByTrackId(tmpFaceInfo.getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        // A face is skipped when its track has no slot, or when it is already
                        // handled: flagged VIP while refresh is off, or carrying a positive IdPro
                        // flag while refresh is on.
                        if (capIndex < 0) {
                            continue;
                        } else if ((owner.getFaceVipFlag(capIndex) == 1 && owner.vipFaceVerifyEnabled == 1 && owner.refreshVipEnabled == 0)
                                || (owner.refreshVipEnabled == 1 && (owner.getIdProFlag(capIndex) > 0) && owner.vipFaceVerifyEnabled == 1)) {
                            continue;
                        }

                        verifyFaces = null;
                        // lastTimestamp holds the extraction time that is added to the reported
                        // search time; resetting it here means a reused or refreshed feature
                        // reports search time only.
                        owner.lastTimestamp = 0;
                        // Three cases: no stored feature, so extract, time and store it; a stored
                        // feature with refresh off, so reuse it; or refresh on, so extract again
                        // without timing or storing the new feature.
                        if ((owner.faceTracks[capIndex].mfaceFeature == null) || (owner.faceTracks[capIndex].mfaceFeature.mfaceFeature == null)) {
                            owner.dbLock.lock();
                            Long searchStart = System.currentTimeMillis();
                            verifyFaces = mipsFaceTrackLivenessTensorFlowV1.faceLibrary.verifyGetFeature(owner.verifyHandle.getValue(), owner.colorFrame, owner.imageFormat, owner.frameBufWidth, owner.frameBufHeight, owner.frameBufWidth, tmpFaceInfo).getValue();

                            owner.lastTimestamp = System.currentTimeMillis() - searchStart;
                            owner.dbLock.unlock();

                            // A null extraction still stores a feature object with null bytes, and
                            // the search below is then skipped for this face.
                            mipsFaceFeature faceFeature = new mipsFaceFeature(verifyFaces == null ? null : verifyFaces.getBytes(), tmpFaceInfo.getRect());
                            faceFeature.mScore = tmpFaceInfo.getScore();
                            faceFeature.ID = tmpFaceInfo.getId();
                            faceFeature.mYaw = tmpFaceInfo.getYaw();
                            faceFeature.mPitch = tmpFaceInfo.getPitch();
                            faceFeature.mRoll = tmpFaceInfo.getRoll();
                            // Same clamped crop as in the ID-feature job, built from this face's
                            // box.
                            if (owner.idFeatureCropFaceEnabled == 1) {
                                Rect bitmapRect = new Rect();
                                bitmapRect.top = (tmpFaceInfo.getRect().top - owner.idProCropFaceBorderwidth / 2) < 0 ? 0 : (tmpFaceInfo.getRect().top - owner.idProCropFaceBorderwidth / 2);
                                bitmapRect.left = (tmpFaceInfo.getRect().left - owner.idProCropFaceBorderwidth / 2) < 0 ? 0 : (tmpFaceInfo.getRect().left - owner.idProCropFaceBorderwidth / 2);
                                bitmapRect.bottom = (tmpFaceInfo.getRect().bottom + owner.idProCropFaceBorderwidth / 2) > owner.frameBufHeight ? owner.frameBufHeight : (tmpFaceInfo.getRect().bottom + owner.idProCropFaceBorderwidth / 2);
                                bitmapRect.right = (tmpFaceInfo.getRect().right + owner.idProCropFaceBorderwidth / 2) > owner.frameBufWidth ? owner.frameBufWidth : (tmpFaceInfo.getRect().right + owner.idProCropFaceBorderwidth / 2);
                                faceFeature.mBitmapFace = owner.crop_face(owner.colorFrame, bitmapRect, owner.frameBufWidth, owner.frameBufHeight);
                            }
                            owner.updateFaceFeature(capIndex, faceFeature);
                        } else if (owner.refreshVipEnabled != 1) {
                            verifyFaces = new String(owner.faceTracks[capIndex].mfaceFeature.mfaceFeature);
                        } else {
                            // Refresh mode: extract the feature again instead of reusing the stored one
                            owner.dbLock.lock();
                            verifyFaces = mipsFaceTrackLivenessTensorFlowV1.faceLibrary.verifyGetFeature(owner.verifyHandle.getValue(), owner.colorFrame, owner.imageFormat, owner.frameBufWidth, owner.frameBufHeight, owner.frameBufWidth, tmpFaceInfo).getValue();
                            owner.dbLock.unlock();
                        }

                        // Only a non-null feature is searched; the VIP verified count rises before
                        // the search, whatever its outcome.
                        if (verifyFaces != null) {
                            owner.incrementVipVerifiedCount(capIndex);
                            Long searchStart = System.currentTimeMillis();
                            mipsSearchResult currentResult;
                            currentResult = owner.searchFace(verifyFaces.getBytes());
                            Long searchEnd = System.currentTimeMillis();
                            if (currentResult != null) {
                                // At or above similarityThreshold the match's userID is recorded;
                                // below it the user id is -1 and the best userID is passed as the
                                // last argument instead. Either way the reported time is the
                                // result's own search debug time plus lastTimestamp.
                                if (currentResult.score >= owner.similarityThreshold) {
                                    owner.setFaceVerifyInfo(capIndex, 1, currentResult.userID, tmpFaceInfo.getId(), currentResult.score, currentResult.mVipSearchTimeDebug+owner.lastTimestamp, currentResult.name, currentResult.serchFaceCount, currentResult.similaritySet);
                                } else {
                                    owner.setFaceVerifyInfo(capIndex, 1, -1, tmpFaceInfo.getId(), currentResult.score, currentResult.mVipSearchTimeDebug+owner.lastTimestamp, currentResult.name, currentResult.serchFaceCount, currentResult.similaritySet, currentResult.userID);
                                }
                            } else {
                                // With no result, the time is the span measured around searchFace
                                // plus any extraction time, recorded with user id -1 and a score
                                // of 0.
                                long timeDebugDiff = searchEnd - searchStart + owner.lastTimestamp;
                                owner.setFaceVerifyInfo(capIndex, 1, -1, tmpFaceInfo.getId(), 0, timeDebugDiff);
                            }
                        }
                    }
                    // Every VIP entry has been visited, so the queue is emptied.
                    owner.liveFaceCache.clear();
                }

                int tmpSize = owner.liveFaceResults.size();
                // IR liveness runs only in mode 2 and only when the auxiliary buffer is present;
                // every queued face is visited, and the list is cleared only when that guard
                // passed.
                if (owner.livenessMode2 == 2) {
                    Long tracknTime = 0L;
                    Long diffTime = 0L;
                    if (owner.liveFaceResults.size() > 0 && owner.auxBuffer != null) {
                        ListIterator<FaceInfo2> iter = owner.liveFaceResults.listIterator();
                        while (iter.hasNext()) {
                            FaceInfo2 face = iter.next();
                            Log.e("FaceTrack", "faceLiveness track id is :" + face.getId());
                            int capIndex = owner.findFaceIndexByTrackId(face.getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                            // A face is processed if refresh state is 0, or if refresh is 1, its
                            // next IR round count is at most twice areaLimit (6 when areaLimit is
                            // 3) and it is not marked motionless.
                            if (!((owner.refreshFaceLivenessState == 1 && owner.getNextIrLivenessCount(capIndex) <= owner.areaLimit * 2
                                    && owner.getFaceMotionlessState(capIndex) != 1) || owner.refreshFaceLivenessState == 0)) {
                                continue;
                            }
                            // The count rises before detection, so a round counts even when no IR
                            // face is found.
                            owner.incrementIrLivenessCount(capIndex);
                            tracknTime = System.currentTimeMillis();
                            // IR faces are detected on auxBuffer with the second detector under
                            // detectLock; the time from tracknTime to the end of detection is
                            // stored as the slot's detect time.
                            owner.detectLock.lock();

                            List<FaceInfo2> infraredFaces = mipsFaceTrackLivenessTensorFlowV1.faceLibrary.detect(owner.detectorHandle2.getValue(), owner.auxBuffer, 3, owner.auxBufWidth, owner.errorCount, owner.auxBufWidth, owner.trackOrientation).getItems();
                            owner.detectLock.unlock();
                            diffTime = System.currentTimeMillis() - tracknTime;
                            // With no slot, detection has still run, but only the total-time call
                            // below is made for this face.
                            if (capIndex >= 0) {
                                owner.updateLivenessDetectTime(capIndex, diffTime);
                                if (((infraredFaces != null) && (infraredFaces.size() > 0))) {
                                    Rect colorFaceRect = face.getRect();
                                    // The color crop is taken once per slot and reused in later
                                    // rounds; its box comes from colorPaperGetRect using the face
                                    // box, landmarks and detector config.
                                    if(owner.getFaceRgbBitmap(capIndex) == null){
                                        Rect tmpRect = owner.colorPaperGetRect(face.getRect(), face.getPoints(), owner.detectorConfig);
                                        owner.setFaceBitmap(capIndex, owner.crop_face(owner.colorFrame, tmpRect, owner.frameBufWidth, owner.frameBufHeight));
                                    }
                                    boolean matchFlag = false;
                                    // Only IR faces whose box lies close to the color face box are checked
                                    for (int i = 0; i < infraredFaces.size(); i++) {
                                        Rect irRect = infraredFaces.get(i).getRect();
                                        // With sampleLimit 20 and a color face 100 wide at left
                                        // 200, top 150, an IR box qualifies if it is 80 to 120
                                        // wide, its left lies in 180..220 and its top in 130..170.
                                        if ((irRect.width() <= (colorFaceRect.width() + owner.sampleLimit)) && (irRect.width() >= (colorFaceRect.width() - owner.sampleLimit))) {
                                            if (infraredFaces.get(i).getRect().left >= (colorFaceRect.left - owner.sampleLimit)
                                                    && infraredFaces.get(i).getRect().left <= (colorFaceRect.left + owner.sampleLimit)
                                                    && infraredFaces.get(i).getRect().top >= (colorFaceRect.top - owner.sampleLimit)
                                                    && infraredFaces.get(i).getRect().top <= (colorFaceRect.top + owner.sampleLimit)) {
                                                double colorPaperResult = 0;
                                                Long colorPaperTime = 0L;
                                                // livenessMode 0 runs the color-paper checks on the
                                                // RGB and IR crops; any other value accepts the
                                                // matched IR face as live at once.
                                                if (owner.livenessMode == 0) {
                                                    if(owner.getFaceRgbBitmap(capIndex) != null){
                                                        double livenessResult;
                                                        Long checkStart = System.currentTimeMillis();
                                                        // predictLiveness works on a copy of the slot's RGB
                                                        // crop; its result and time are stored on the slot.
                                                        Bitmap faceRgbBitmap = owner.copyFaceRgbBitmap(capIndex);
                                                        livenessResult = owner.predictLiveness(faceRgbBitmap);
                                                        colorPaperTime = System.currentTimeMillis() - checkStart;
                                                        owner.updateColorPaperResult(capIndex, livenessResult, colorPaperTime);
                                                        colorPaperResult = livenessResult;
                                                        // A color-paper score above 0.8 rejects this IR
                                                        // candidate and moves to the next one, leaving
                                                        // matchFlag false unless a later candidate passes.
                                                        if(colorPaperResult > 0.8){
                                                            continue;
                                                        }
                                                    }


                                                    // The IR crop is taken only once when refresh is off
                                                    // and on every round when refresh is on, and only
                                                    // while an RGB crop exists; it uses the IR face's
                                                    // box and landmarks, passing auxBufWidth and
                                                    // errorCount where the color crops pass
                                                    // frameBufWidth and frameBufHeight.
                                                    if((owner.refreshFaceLivenessState == 0 && owner.getFaceIrBitmap(capIndex) == null) || (owner.refreshFaceLivenessState == 1)) {
                                                        if(owner.getFaceRgbBitmap(capIndex) != null){
                                                            Rect tmpRect = owner.colorPaperGetRect(infraredFaces.get(i).getRect(), infraredFaces.get(i).getPoints(), owner.detectorConfig);
                                                            owner.setFaceIrBitmap(capIndex, owner.crop_face(owner.auxBuffer, tmpRect, owner.auxBufWidth, owner.errorCount));
                                                        }

                                                    }

                                                    // The paper check needs both crops and, when refresh
                                                    // is on, a next round count within areaLimit and a
                                                    // face not marked motionless; the round count is
                                                    // then incremented.
                                                    if((owner.getFaceIrBitmap(capIndex) != null) && (owner.getFaceRgbBitmap(capIndex) != null)
                                                            && (((owner.refreshFaceLivenessState == 1) && (owner.getNextLivenessCount(capIndex) <= owner.areaLimit) && (owner.getFaceMotionlessState(capIndex) != 1)) || (owner.refreshFaceLivenessState == 0))) {
                                                        owner.incrementLivenessCount(capIndex);
                                                        double livenessResult = 0.0;
                                                        Long livenessTime = 0L;
                                                        if (owner.livenessType == 0) {//通过融合算法来计算
                                                            Long checkStart = System.currentTimeMillis();
                                                            // The fusion score of the slot's IR bitmap is stored
                                                            // with its time; above 0.8 this candidate is
                                                            // rejected.
                                                            livenessResult = owner.predictFusionScore(owner.getIrBitmap(capIndex));
                                                            livenessTime = System.currentTimeMillis() - checkStart;
                                                            owner.setFaceGreyPaper(capIndex, livenessResult, livenessTime);
                                                            colorPaperResult = livenessResult;
                                                            if (colorPaperResult > 0.8) {//色纸
                                                                continue;
                                                            }
                                                        } else  {
                                                            // Any other livenessType uses the histogram score: a
                                                            // grey level of exactly 0 sets the result to 1.0 and
                                                            // rejects the candidate, while any other value sets
                                                            // 0.0001 and lets it pass.
                                                            Long checkStart = System.currentTimeMillis();
                                                            Bitmap tmpBitmap = owner.getIrBitmap(capIndex);
                                                            float faceGrayLevel = (float) owner.predictHistogramScore(tmpBitmap);
                                                            colorPaperTime = System.currentTimeMillis() - checkStart;
                                                            colorPaperResult = 0.0001;
                                                            if(faceGrayLevel == 0){
                                                                colorPaperResult = 1.0;
                                                            }
                                                            owner.setFaceGreyPaper(capIndex, colorPaperResult, colorPaperTime);
                                                            if (colorPaperResult > 0.8) {
                                                                continue;
                                                            }
                                                        }
                                                        // The score is taken as livenessThreshold itself, so
                                                        // the check passes whenever this point is reached;
                                                        // the face is recorded live at that score and the
                                                        // search over IR faces stops.
                                                        float livenessScore = owner.livenessThreshold;
                                                        if (livenessScore >= owner.livenessThreshold) {//真人
                                                            owner.updateLivenessResult(capIndex, face.getId(), livenessScore);
                                                            matchFlag = true;
                                                            break;
                                                        }
                                                    }
                                                } else {//纯IR活体
                                                    // In pure IR mode a size- and position-matched IR
                                                    // face is enough: it is recorded live at the
                                                    // threshold score.
                                                    float livenessScore = owner.livenessThreshold;
                                                    if (livenessScore >= owner.livenessThreshold) {//真人
                                                        owner.updateLivenessResult(capIndex, face.getId(), livenessScore);
                                                        matchFlag = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // No IR face confirmed the color face
                                    if (matchFlag == false) {
                                        // 0.1 is recorded as the not-live score, both here and
                                        // when detection found no IR face at all.
                                        owner.updateLivenessResult(capIndex, face.getId(), 0.1F);
                                    }
                                } else {
                                    owner.updateLivenessResult(capIndex, face.getId(), 0.1F);
                                }
                            }
                            // Total time runs from just before IR detection to now, covering the
                            // crops and checks for this face.
                            owner.updateLivenessTotalTime(capIndex, System.currentTimeMillis() - tracknTime);
                        }
                        // Cleared after all faces, so each queued face gets one IR round per pass.
                        owner.liveFaceResults.clear();
                    }//IR request ended
                }
                owner.sampleIndex = 0;
                // Waits on the monitor of owner.workerThread until another thread notifies it;
                // each wake-up runs one more pass with whatever the queues then hold.
                synchronized (owner.workerThread) {
                    owner.workerThread.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Counted down after the loop ends, whether because running became true or because of an
        // interruption, so a thread waiting on initLatch can proceed.
        owner.initLatch.countDown();
    }
}
