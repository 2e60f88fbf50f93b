/*
 * Runs per-face analysis in the background for a tracker: RGB or IR liveness, attribute
 * extraction, identification by feature search, and feature collection. Results go into the
 * tracker's per-slot tables through its set* calls. Each pass sets detailThreadBusy to 1 and walks
 * lastFaces, then sets detectResult to 1 and clears the list. It then resets the busy flag and
 * blocks on the frameThread monitor until another thread notifies it. The loop stops on
 * threadKilled or interruption, then counts down exitLatch.
 */
package com.brivilin.facesdk;

import android.graphics.Rect;
import android.util.Log;

import java.util.List;

import mobile.ReadFace.YMFace;
import mobile.ReadFace.YMPerson;

class DetailThreadYM extends Thread {
    final mipsFaceTrackLivenessYM tracker;

    DetailThreadYM(mipsFaceTrackLivenessYM ym) {
        tracker = ym;
    }

    @Override
    public void run() {
        try {
            while (true) {
                // Checked once per pass, so a kill request takes effect only after the current
                // pass finishes and the thread has been woken from its wait.
                if (this.tracker.threadKilled) {
                    break;
                }
                // Stays 1 for the whole pass, even when lastFaces is null, and drops to 0 just
                // before the wait.
                this.tracker.detailThreadBusy = 1;
                float[] fea = null;
                if (this.tracker.lastFaces != null) {
                    for (int i = 0; i < this.tracker.lastFaces.size(); i = i + 1) {
                        YMFace faceInfo = this.tracker.lastFaces.get(i);
                        boolean bInVerifyArea = true;
                        // The face rect is [x, y, width, height] and is converted to edges,
                        // truncated to int; e.g. {10, 20, 100, 120} gives Rect(10, 20, 110, 140).
                        if (this.tracker.faceVerifyAreaEnabled == 1) {
                            int t = (int) faceInfo.getRect()[1];
                            int b = (int) (faceInfo.getRect()[1] + faceInfo.getRect()[3]);
                            int l = (int) faceInfo.getRect()[0];
                            int r = (int) (faceInfo.getRect()[0] + faceInfo.getRect()[2]);
                            Rect faceRect = new Rect(l, t, r, b);
                            bInVerifyArea = this.tracker.isInVerifyArea(faceRect);
                        }
                        // A negative index means the track id has no slot in the tracker's table,
                        // so every stage is skipped for this face.
                        int indx = this.tracker.getFaceInfoIndex(faceInfo.getTrackId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        if (indx < 0) {
                            continue;
                        }

                        // Since && binds tighter than ||, this reads ((state 1 and not yet flagged
                        // and no refresh) or refresh 1) and wide enough and in area; with
                        // refreshFaceLiveness 1 it runs on every pass whatever faceLivenessState
                        // is.
                        if (((this.tracker.faceLivenessState == 1 && this.tracker.getFaceLivenessFlag(indx) == 0) && this.tracker.refreshFaceLiveness == 0 || this.tracker.refreshFaceLiveness == 1) && faceInfo.getRect()[2] >= this.tracker.livenessFaceWidthThreshold && bInVerifyArea) {
                            long startTime = System.currentTimeMillis();
                            // The native call addresses the face by its position i in lastFaces,
                            // not by its track id.
                            int[] result2 = this.tracker.faceTrack.livenessDetect(i);
                            long endTime = System.currentTimeMillis();
                            // Only results 0 and 1 are stored; any other value leaves the face's
                            // earlier liveness, which is still written back below.
                            if (result2[0] == 1 || result2[0] == 0) {

                                Log.e(mipsFaceTrackLivenessYM.TAG, "livenessDetectFrame result:" + result2[0]);
                                faceInfo.setLiveness(result2[0]);
                            }
                            // the tracked index may have changed meanwhile, look it up again
                            indx = this.tracker.getFaceInfoIndex(faceInfo.getTrackId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                            if (indx >= 0) {
                                this.tracker.setFaceLiveness(indx, faceInfo.getTrackId(), faceInfo.getLiveness());
                            }
                        }

                        // Same gate as the RGB stage but for faceLivenessState above 1, and it
                        // also needs a non-null irFrame; the face rect is passed unchanged
                        // together with the IR buffer's size.
                        if (((this.tracker.faceLivenessState > 1 && this.tracker.getFaceLivenessFlag(indx) == 0) && this.tracker.refreshFaceLiveness == 0 || this.tracker.refreshFaceLiveness == 1) && faceInfo.getRect()[2] >= this.tracker.livenessFaceWidthThreshold && this.tracker.irFrame != null && bInVerifyArea) {
                            long startTime2 = System.currentTimeMillis();
                            int resultLiveness2 = this.tracker.faceTrack.livenessDetectFrame(this.tracker.irFrame, this.tracker.irBufferWidth, this.tracker.irBufferHeight, faceInfo.getRect());
                            long endTime2 = System.currentTimeMillis();
                            if (resultLiveness2 == 1 || resultLiveness2 == 0) {
                                Log.e(mipsFaceTrackLivenessYM.TAG, "livenessDetectFrame result:" + resultLiveness2);
                                faceInfo.setLiveness(resultLiveness2);

                            }
                            // the tracked index may have changed meanwhile, look it up again
                            int liveIndx = this.tracker.getFaceInfoIndex(faceInfo.getTrackId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                            if (liveIndx >= 0) {
                                this.tracker.setFaceLiveness(liveIndx, faceInfo.getTrackId(), faceInfo.getLiveness());
                            }
                        }
                        //属性检测
                        int attrIndx = this.tracker.getFaceInfoIndex(faceInfo.getTrackId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        // Without a slot, the attribute, identification and collection stages are
                        // all skipped for this face.
                        if (attrIndx < 0) {
                            continue;
                        }
                        // Runs once per slot when attributes are enabled and refresh is 0, or on
                        // every pass when refreshFaceAttr is 1 with an IR frame and the face in
                        // area; the refresh branch does not check faceAttrState.
                        if (((this.tracker.faceAttrState == 1 && this.tracker.getFaceAttrFlag(attrIndx) != 1) && this.tracker.refreshFaceAttr == 0) || (this.tracker.refreshFaceAttr == 1 && this.tracker.irFrame != null && bInVerifyArea)) {
                            // Only a 0 return counts as success; the attribute values are then
                            // read back from faceInfo.
                            if (this.tracker.faceTrack.getFaceAttribute(i, this.tracker.lastFaces) == 0) {
                                // Face quality is divided by 10 as a float, so a quality of 85 is
                                // stored as 8.5.
                                mipsFaceAttrInfo faceAttrInfo = new mipsFaceAttrInfo(faceInfo.getRect(), faceInfo.getLandmarks(), faceInfo.getTrackId(), faceInfo.getGender(), faceInfo.getGenderConfidence(), faceInfo.getAge(), faceInfo.getBeautyScore(), ((float) faceInfo.getFaceQuality()) / 10.0f, faceInfo.getPersonId());
                                this.tracker.setFaceAttr(attrIndx, faceInfo.getTrackId(), faceAttrInfo);
                            }

                        }

                        int vipIndx = this.tracker.getFaceInfoIndex(faceInfo.getTrackId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        if (vipIndx < 0) {
                            continue;
                        }
                        // Needs identification on, and either no VIP flag without refresh or no DB
                        // index with refresh; width must strictly exceed the threshold and
                        // headpose [0], [2], [1] stay under the roll, yaw and pitch limits in
                        // absolute value, e.g. yaw -31 fails a limit of 30.
                        if (this.tracker.vipFaceVerifyState == 1 && ((this.tracker.getFaceVipFlag(vipIndx) == 0 && this.tracker.refreshFaceVip == 0) || (this.tracker.getFaceDbIndex(vipIndx) < 0 && this.tracker.refreshFaceVip == 1)) && faceInfo.getRect()[2] > this.tracker.vipFaceWidthThreshold && Math.abs(faceInfo.getHeadpose()[0]) < this.tracker.vipRollThreshold && Math.abs(faceInfo.getHeadpose()[2]) < this.tracker.vipYawThreshold && Math.abs(faceInfo.getHeadpose()[1]) < this.tracker.vipPitchThreshold && bInVerifyArea) {
                            int identifySuccess = 0;

                            fea = this.tracker.faceTrack.getFaceFeature(i);

                            if (fea != null) {
                                List<YMPerson> persons = this.tracker.faceTrack.findSimilarPerson(fea);
                                if (persons != null && persons.size() > 0) {
                                    YMPerson person = persons.get(0);
                                    int confidence = (int) person.getConfidence();
                                    // Only the top match is used; confidence is truncated to int
                                    // and the threshold scaled by 100, so with 0.75 the bar is 75
                                    // and 74.9 becomes 74 and is rejected.
                                    if (confidence >= this.tracker.similarityThreshold * 100.0f) {

                                        faceInfo.setIdentifiedPerson(person.getPerson_id(), confidence);
                                    } else {

                                        // A rejected match records person id -1 but keeps the
                                        // confidence, which setFaceVip later receives.
                                        faceInfo.setIdentifiedPerson(-1, confidence);
                                    }

                                    Log.i(mipsFaceTrackLivenessYM.TAG, "identifyPerson by findSimilarPerson top 1, personId:" + person.getPerson_id() + ",confidence:" + confidence);
                                }
                            }

                            // Logs the time since trackStartTime once, then clears trackStarted so
                            // later faces do not log it again.
                            if (this.tracker.trackStarted == 1) {
                                this.tracker.trackEndTime = System.currentTimeMillis();
                                this.tracker.trackStarted = 0;
                                Log.e(mipsFaceTrackLivenessYM.TAG, "mipsDetectOneFrame trackMulti total time: " + (this.tracker.trackEndTime - this.tracker.trackStartTime));
                            }

                            if (this.tracker.faceFeatureState == 1) {
                                if (this.tracker.getFaceFeatureFlag(vipIndx) == 0) {
                                    mipsFaceFeature mFaceFeature = this.tracker.getFeatureFromFace(faceInfo, i, fea, identifySuccess);
                                    int featureIndx = this.tracker.getFaceInfoIndex(faceInfo.getTrackId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                                    if (featureIndx >= 0) {
                                        this.tracker.setFaceFeature(featureIndx, faceInfo.getTrackId(), mFaceFeature);
                                    }
                                }

                            }
                            int resultIndx = this.tracker.getFaceInfoIndex(faceInfo.getTrackId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                            Log.e(mipsFaceTrackLivenessYM.TAG, "identifyPerson ,  idx:" + resultIndx + ",personId:" + faceInfo.getPersonId() + "," + faceInfo.getConfidence() + ",trackId:" + faceInfo.getTrackId());
                            if (resultIndx < 0) {
                                continue;
                            }
                            // Setting flag 1 keeps the no-refresh branch of the gate above from
                            // identifying this face again; userId stays -1 without a dataSource,
                            // and a rejected match is still marked.
                            if (this.tracker.getFaceVipFlag(resultIndx) != 1) {
                                int userId = -1;
                                if (this.tracker.dataSource != null) {
                                    userId = this.tracker.dataSource.getUserIdByPersonId(faceInfo.getPersonId());
                                    Log.e(mipsFaceTrackLivenessYM.TAG, "identifyPerson ,  userId 111:" + userId);
                                }
                                Log.e(mipsFaceTrackLivenessYM.TAG, "identifyPerson ,  userId 222:" + userId);
                                this.tracker.setFaceVip(resultIndx, 1, userId, faceInfo.getTrackId(), faceInfo.getConfidence());
                            }
                        }

                        //人脸特征数据收集
                        int collectIndx = this.tracker.getFaceInfoIndex(faceInfo.getTrackId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        // Runs only while identification and its refresh are off, so fea is
                        // normally still null here, and only with a yuvFrame and no stored feature
                        // for the slot.
                        if (collectIndx >= 0 && this.tracker.vipFaceVerifyState != 1 && this.tracker.refreshFaceVip != 1 && (this.tracker.faceFeatureState == 1) && (this.tracker.yuvFrame != null) && (this.tracker.getFaceFeatureFlag(collectIndx) == 0) && bInVerifyArea) {
                            mipsFaceFeature mFaceFeature = this.tracker.getFeatureFromFace(faceInfo, i, fea, 0);
                            int featureIndx = this.tracker.getFaceInfoIndex(faceInfo.getTrackId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                            if (featureIndx >= 0) {
                                this.tracker.setFaceFeature(featureIndx, faceInfo.getTrackId(), mFaceFeature);
                            }

                        }
                    }
                    // Marks a finished pass; clearing the list means the next pass sees only faces
                    // supplied after it.
                    this.tracker.detectResult = 1;
                    this.tracker.lastFaces.clear();
                }

                this.tracker.detailThreadBusy = 0;
                // wait needs the frameThread monitor held; a notify on that object, or a spurious
                // wakeup, starts another pass.
                synchronized (this.tracker.frameThread) {
                    this.tracker.frameThread.wait();
                }
            }
        } catch (InterruptedException e) {
            // Interruption during the wait ends the loop rather than retrying it.
            e.printStackTrace();
        }
        // Reached after the kill flag or an interruption; other exceptions leave run without
        // counting down.
        this.tracker.exitLatch.countDown();
    }
}
