/*
 * A background worker that, each time it is woken, runs the face-analysis jobs queued on a shared
 * tracker object in a fixed order: attribute detection, single-camera liveness, identity feature
 * extraction, database search and dual-camera liveness. Each step reads the current colour frame
 * and a candidate list on the tracker. It maps each candidate's track id to a slot with
 * findTrackIndex, writes results through the tracker's setters, and then clears the list it
 * consumed. After a pass the thread sets busy to 0 and waits on the tracker.trackThread monitor,
 * so a producer must fill the frame and lists before calling notify. Mode 2 loads SVM models and a
 * liveness detector once before the loop. The loop ends when killed is set or the wait is
 * interrupted, and initLatch is then counted down.
 */
package com.brivilin.facesdk;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.util.Log;

import com.sensetime.mid.faceapi.b.a_2;
import com.brivilin.mipsfacesdk.mipsAttributeResult;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.brivilin.mipsfacesdk.mipsDetectResults;
import com.brivilin.mipsfacesdk.mipsFaceProNative;

import java.io.File;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.ml.SVM;

/**
 * Holds no analysis state of its own apart from the reusable search feature. Every input, lock and
 * output goes through the tracker passed in.
 */
class TrackThread extends Thread {
        private final mipsFaceTrackLivenessTensorFlowV2 tracker;
        /**
         * Only the value 2 makes run load the SVM models and the liveness detector before entering
         * the loop. Any other value starts the loop directly.
         */
        private final int mode;

        TrackThread(mipsFaceTrackLivenessTensorFlowV2 tracker, int i) {
            this.tracker = tracker;
            this.mode = i;
        }
        @Override
        public void run() {
            try
            {
                // Scratch feature for the search step, declared outside the loop. It is set to
                // null after each search, so a later candidate whose extraction fails never reuses
                // an earlier face's feature.
                float[] feature = null;
                if(mode == 2)
                {
                    // The OpenCV native library has to be loaded before SVM.load can build models.
                    OpenCVLoader.initDebug();

                    // Both model paths resolve inside the app's internal files directory, not the
                    // APK assets, so these files must already exist there when mode 2 starts.
                    tracker.histSvm = SVM.load(tracker.context.getFilesDir().getAbsolutePath() + File.separator + tracker.assetFileName);

                    tracker.faceSvm = SVM.load(tracker.context.getFilesDir().getAbsolutePath() + File.separator + tracker.secondAssetFileName);

                    // This detector is read from the APK assets through the asset URL. It is built
                    // with the tracker's inputSize and livenessThreshold.
                    tracker.livenessDetector = new mipsLivedetect("file:///android_asset/mn_v2_ori_128.pb", tracker.inputSize, tracker.livenessThreshold, tracker.context.getAssets());
                }


                while (true) {
                    // killed is checked only at the top of a pass, so setting it takes effect once
                    // the current pass ends and the thread is woken again.
                    if (tracker.killed) break;
                    // busy stays 1 for the whole pass and is reset to 0 just before the thread
                    // waits, so other code can tell whether a pass is running.
                    tracker.busy = 1;

                    // 1. attribute detect
                    if (tracker.faceAttrEnabled == 1 && tracker.attributeHandle != null && tracker.attributeHandle.getHandle() != 0 && tracker.attrResults.size() > 0 && tracker.colorFrame != null) {
                        Long t0 = System.currentTimeMillis();
                        // Only the first queued attribute request is handled. The list is cleared
                        // afterwards, so any other requests queued for the same pass are dropped.
                        int id = tracker.findTrackIndex(tracker.attrResults.get(0).getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        // With refreshFaceAttrState 0, attributes run once per track, while its attribute
                        // flag is still unset. With refreshFaceAttrState 1 they run on every pass.
                        if(id >= 0 &&
                                ((tracker.getFaceAttrFlag(id) == 0 && tracker.refreshFaceAttrState == 0)
                                        || tracker.refreshFaceAttrState == 1)) {
                            Long t01 = System.currentTimeMillis();
                            // frameCounter is passed on both sides of frameBufferHeight, the same
                            // width, height, width pattern used with auxBufferWidth in the
                            // detect_v call below.
                            mipsAttributeResult attributeResult = mipsFaceTrackLivenessTensorFlowV2.faceProNative.attributeDetect(  tracker.attributeHandle.getHandle(),
                                                                                            tracker.colorFrame, tracker.trackParam, tracker.frameCounter, tracker.frameBufferHeight, tracker.frameCounter,
                                                                                            tracker.attrResults.get(0).getPointsArray(), tracker.trackFlag);
                            Long t1 = System.currentTimeMillis();
                            Log.d("timedebug:", "attr: " + (t1-t01));
                            // Only result code 0 is written to the track slot. Any other code is
                            // only logged, so the slot keeps whatever attribute state it had.
                            if(attributeResult.mResultCode == 0)
                            {
                                tracker.setFaceAttributes(id, 1,tracker.attrResults.get(0).getId(), attributeResult, t1 - t01);
                            }
                            else
                            {
                                Log.d("searchFace:", "attributeDetect: " + attributeResult.mResultCode);
                            }
                        }
                        // The list is cleared even when the track id was not found or the
                        // attributes were skipped.
                        tracker.attrResults.clear();
                    }

                    // 2. mono liveness detect
                    if (tracker.livenessMode3 == 1 && tracker.livenessHandle != null && tracker.livenessHandle.getHandle() != 0 && tracker.livenessCandidates.size() > 0 && tracker.colorFrame != null) {
                        Long t0 = System.currentTimeMillis();
                        // As in step 1, only the first liveness candidate is scored, using its
                        // landmarks and rectangle on the colour frame.
                        float monoscore = mipsFaceTrackLivenessTensorFlowV2.faceProNative.singlelivenessDetect_v(tracker.livenessHandle.getHandle(), tracker.colorFrame, tracker.trackParam, tracker.frameCounter, tracker.frameBufferHeight, tracker.frameCounter, tracker.trackFlag, tracker.livenessCandidates.get(0).getPointsArray(),tracker.livenessCandidates.get(0).getRect());
                        Log.d("timedebug:", "mono liveness: " + (System.currentTimeMillis()-t0));
                        // A score of zero or below is discarded: nothing is stored and no image is
                        // saved.
                        if (monoscore > 0) {
                            int id = tracker.findTrackIndex(tracker.livenessCandidates.get(0).getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                            if(id >= 0 )
                            {
                                tracker.setFaceLiveness(id,tracker.livenessCandidates.get(0).getId(), monoscore);
                            }
                            // A positive score below livenessScoreThreshold is treated as a
                            // failure. When saving is enabled it writes a bitmap, the raw frame as
                            // .yuv and the candidate's text form, each named by the track id.
                            if (monoscore < tracker.livenessScoreThreshold) {
                                if(tracker.livenessSaveImage == 1)
                                {
                                    Bitmap bm = null;
                                    // The bitmap is built by yuvToBitmap as NV21 when the native
                                    // layer reports JPEG support, otherwise by a_2.a with the same
                                    // frame and size.
                                    if(mipsFaceProNative.isSupportNv21ToJpeg()) {
                                        bm = tracker.yuvToBitmap(tracker.colorFrame, tracker.frameCounter, tracker.frameBufferHeight,ImageFormat.NV21);
                                    } else {
                                        bm = a_2.a(tracker.colorFrame, tracker.frameCounter, tracker.frameBufferHeight);
                                    }
                                    FileUtil.writeBitmapToSDCard(bm, Integer.toString(tracker.livenessCandidates.get(0).getId()));
                                    FileUtil.writeFileToSDCard(null, tracker.livenessCandidates.get(0).getId() + ".yuv", tracker.colorFrame);
                                    FileUtil.writeFileToSDCard(null, tracker.livenessCandidates.get(0).getId() + ".txt", tracker.livenessCandidates.get(0).toString());
                                }
                            }
                        }
                        // The list is always cleared, so a failed or skipped candidate is not
                        // retried unless the producer queues it again.
                        tracker.livenessCandidates.clear();
                    }

                    // 3. verify feature
                    if (tracker.idFeatureEnabled == 1 && tracker.verifyHandle != null && tracker.verifyHandle.getHandle() != 0 && tracker.idResults.size() > 0 && tracker.colorFrame != null) {
                        // find track index according to key trackID
                        int id = tracker.findTrackIndex(tracker.idResults.get(0).getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        // With livenessMode3 0 no liveness is needed. Otherwise the track's
                        // set-liveness flag must be 1 before any feature is stored.
                        if (id >= 0) {
                            if (tracker.livenessMode3 == 0 || (tracker.livenessMode3 > 0 && tracker.getSetLivenessFlag(id) == 1)) {
                                // get feature
                                Long t0 = 0L, t1 = 0L;
                                float[] feature1f = null;
                                // A second gate on the track's own flgLiveness field. If it fails,
                                // feature1f stays null, yet a feature record with a null feature
                                // is still stored below.
                                if (tracker.livenessMode3 == 0 || (tracker.livenessMode3 > 0 && tracker.faceTracks[id].flgLiveness == 1)) {
                                    // if id feature is null, should get the feature
                                    mipsFaceFeature faceFeatureTemp = tracker.getFaceFeature(id);
                                    // A feature already cached on the track is reused, which skips
                                    // the native call and leaves both timestamps at 0.
                                    if (faceFeatureTemp != null && faceFeatureTemp.mfaceFeature != null) {
                                        feature1f = mipsFaceProNative.byteArrayToFloatArray(faceFeatureTemp.mfaceFeature);
                                    } else {
                                        t0 = System.currentTimeMillis();
                                        // featureLock serialises native feature extraction. The
                                        // same lock is held around searchFace in step 4.
                                        tracker.featureLock.lock();
                                        feature1f = mipsFaceTrackLivenessTensorFlowV2.faceProNative.verifyGetFeature_v(tracker.verifyHandle.getHandle(), tracker.colorFrame, tracker.trackParam, tracker.frameCounter, tracker.frameBufferHeight, tracker.frameCounter, tracker.idResults.get(0).getPointsArray(), tracker.idResults.get(0).getRect(), tracker.trackFlag).getFeature();
                                        tracker.featureLock.unlock();
                                        t1 = System.currentTimeMillis();
                                        Log.d("timedebug:", "feature: " + (t1 - t0));
                                    }
                                }

                                mipsFaceFeature faceFeatureTmp = null;
                                // The record is built even without a feature, so the rectangle,
                                // score and pose are still stored for the track.
                                if (feature1f == null) {
                                    faceFeatureTmp = new mipsFaceFeature(null, tracker.idResults.get(0).getRect());
                                } else {
                                    faceFeatureTmp = new mipsFaceFeature(mipsFaceProNative.floatArrayToByteArray(feature1f), tracker.idResults.get(0).getRect());
                                }
                                faceFeatureTmp.mScore = tracker.idResults.get(0).getScore();
                                faceFeatureTmp.ID = tracker.idResults.get(0).getId();
                                faceFeatureTmp.mYaw = tracker.idResults.get(0).getYaw();
                                faceFeatureTmp.mPitch = tracker.idResults.get(0).getPitch();
                                faceFeatureTmp.mRoll = tracker.idResults.get(0).getRoll();
                                if(tracker.idCropFace == 1)
                                {
                                    Rect rest = new Rect();
                                    // The crop pads each side by half of idProCropFaceBorderwidth
                                    // and clamps to the frame. Example: border 40 on rect
                                    // (100,80)-(300,280) gives (80,60)-(320,300). Bottom is
                                    // clamped to frameBufferHeight and right to frameCounter.
                                    rest.top = tracker.idResults.get(0).getRect().top - tracker.idProCropFaceBorderwidth/2 < 0?0:tracker.idResults.get(0).getRect().top -tracker.idProCropFaceBorderwidth/2;
                                    rest.left= tracker.idResults.get(0).getRect().left-tracker.idProCropFaceBorderwidth/2 < 0?0:tracker.idResults.get(0).getRect().left-tracker.idProCropFaceBorderwidth/2;
                                    rest.bottom= tracker.idResults.get(0).getRect().bottom +tracker.idProCropFaceBorderwidth/2 > tracker.frameBufferHeight?tracker.frameBufferHeight:tracker.idResults.get(0).getRect().bottom +tracker.idProCropFaceBorderwidth/2;
                                    rest.right= tracker.idResults.get(0).getRect().right +tracker.idProCropFaceBorderwidth/2 > tracker.frameCounter?tracker.frameCounter:tracker.idResults.get(0).getRect().right +tracker.idProCropFaceBorderwidth/2;
                                    faceFeatureTmp.mBitmapFace = tracker.crop_face(tracker.colorFrame, rest, tracker.frameCounter, tracker.frameBufferHeight);
                                }

                                // Both timestamps are nonzero only after a native extraction, so
                                // the stored time is the extraction time then and 0 for a cached
                                // feature.
                                if (t0 != 0 & t1 != 0) {
                                    tracker.setFaceFeatureWithTime(id, tracker.idResults.get(0).getId(), faceFeatureTmp, t1 - t0);
                                } else {
                                    tracker.setFaceFeatureWithTime(id, tracker.idResults.get(0).getId(), faceFeatureTmp, 0L);
                                }
                            }

                        }
                        // The list is cleared whether or not the track was found or its liveness
                        // gate passed.
                        tracker.idResults.clear();
                    }
                    // 4. search
                    if (tracker.vipFaceVerifyEnabled == 1 && tracker.verifyHandle != null && tracker.verifyHandle.getHandle() != 0 && tracker.trackCandidates.size() > 0 && tracker.colorFrame != null) {

                        // Unlike steps 1 to 3, every queued search candidate is processed in this
                        // pass.
                        for (mipsDetectResult track : tracker.trackCandidates) {
                            int id = tracker.findTrackIndex(track.getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                            // Skips a track that has no slot. Skips one already matched in the
                            // database while refresh is 0, and, with refresh 1, one whose VIP flag
                            // is already positive. The vipFaceVerifyEnabled terms are always true
                            // here because the outer condition requires it.
                            if ((id >= 0) && !(tracker.getFaceIdxDb(id) == 1 && tracker.vipFaceVerifyEnabled == 1 && tracker.refreshFaceVIPState == 0) && !(tracker.refreshFaceVIPState == 1 && tracker.getVipFlag(id) > 0 && tracker.vipFaceVerifyEnabled == 1)) {
                                // get first feature
                                tracker.featureFromMirror = 0;
                                tracker.featureTime = 0;
                                // First branch: the track already has a cached feature.
                                if(tracker.faceTracks[id].mfaceFeature != null && tracker.faceTracks[id].mfaceFeature.mfaceFeature != null) {
                                    if(tracker.refreshFaceVIPState == 1) {
                                        // With refresh on, the feature is re-extracted from a
                                        // padded crop through getFeatureMirror only when the VIP
                                        // flag is negative and the mirror index equals
                                        // mirrorFrameNum. Any other refresh-on case goes to the
                                        // native extractor instead.
                                        if(tracker.refreshFaceVIPState == 1 && tracker.getVipFlag(id) < 0 && tracker.getFaceMirrorIndex(id) == tracker.mirrorFrameNum) {
                                            Log.d("devtrace", "we mirror preview nv21 data to get featrue");
                                            Rect crop_temp = new Rect();
                                            // Pads every side by a quarter of the face width, not
                                            // the height, then clamps to the frame. Example: width
                                            // 200 on (100,80)-(300,280) gives pad 50 and crop
                                            // (50,30)-(350,330).
                                            crop_temp.top = track.getRect().top-track.getRect().width()/4 < 0 ? 0 : track.getRect().top-track.getRect().width()/4;
                                            crop_temp.left = track.getRect().left-track.getRect().width()/4 < 0 ? 0 : track.getRect().left-track.getRect().width()/4;
                                            crop_temp.bottom = track.getRect().bottom+track.getRect().width()/4 > tracker.frameBufferHeight ? tracker.frameBufferHeight : track.getRect().bottom+track.getRect().width()/4;
                                            crop_temp.right = track.getRect().right+track.getRect().width()/4 > tracker.frameCounter ? tracker.frameCounter : track.getRect().right+track.getRect().width()/4;
                                            byte[] f_feature = tracker.getFeatureMirror(tracker.colorFrame, crop_temp, tracker.frameCounter, tracker.frameBufferHeight);
                                            if(f_feature != null) {
                                                feature = mipsFaceProNative.byteArrayToFloatArray(f_feature);
                                                if(tracker.faceTracks[id] != null && tracker.faceTracks[id].mfaceFeature != null) {
                                                    // The new mirror feature overwrites the cached one,
                                                    // so later passes with refresh 0 reuse it.
                                                    tracker.faceTracks[id].mfaceFeature.mfaceFeature = f_feature;
                                                    tracker.featureFromMirror = 1;
                                                }
                                            } else {
                                                Log.e("devtrace", "we mirror preview nv21 data to get featrue , feature is null");
                                                if(tracker.faceTracks[id] != null && tracker.faceTracks[id].mfaceFeature != null) {
                                                    // When extraction fails the cached feature is
                                                    // cleared. A later pass then takes the no-cache
                                                    // branch, and feature stays null, so no search runs
                                                    // now.
                                                    tracker.faceTracks[id].mfaceFeature.mfaceFeature = null;
                                                }
                                            }
                                        } else {
                                            Long t0 = System.currentTimeMillis();
                                            tracker.featureLock.lock();
                                            feature = mipsFaceTrackLivenessTensorFlowV2.faceProNative.verifyGetFeature_v(tracker.verifyHandle.getHandle(), tracker.colorFrame, tracker.trackParam, tracker.frameCounter, tracker.frameBufferHeight, tracker.frameCounter, track.getPointsArray(), track.getRect(), tracker.trackFlag).getFeature();
                                            tracker.featureLock.unlock();
                                            Long t1 = System.currentTimeMillis();
                                            Log.d("timedebug:", "feature: " + (t1 - t0));
                                        }
                                    } else {
                                        // With refresh 0 the cached feature is searched as is,
                                        // without a new extraction.
                                        feature = mipsFaceProNative.byteArrayToFloatArray(tracker.faceTracks[id].mfaceFeature.mfaceFeature);
                                    }
                                } else {
                                    mipsFaceFeature faceFeatureTmp = null;
                                    // Second branch: no cached feature. The mirror path is used
                                    // when refresh is 0, or when mirrorFrame is 1, refresh is 1
                                    // and mirrorFrameNum is 1. Otherwise the native extractor is
                                    // used.
                                    if((tracker.mirrorFrame == 1 && tracker.refreshFaceVIPState == 1 && tracker.mirrorFrameNum == 1) ||
                                    tracker.refreshFaceVIPState == 0) {
                                        Rect crop_temp = new Rect();
                                        crop_temp.top = track.getRect().top-track.getRect().width()/4 < 0 ? 0 : track.getRect().top-track.getRect().width()/4;
                                        crop_temp.left = track.getRect().left-track.getRect().width()/4 < 0 ? 0 : track.getRect().left-track.getRect().width()/4;
                                        crop_temp.bottom = track.getRect().bottom+track.getRect().width()/4 > tracker.frameBufferHeight ? tracker.frameBufferHeight : track.getRect().bottom+track.getRect().width()/4;
                                        crop_temp.right = track.getRect().right+track.getRect().width()/4 > tracker.frameCounter ? tracker.frameCounter : track.getRect().right+track.getRect().width()/4;
                                        byte[] f_feature = tracker.getFeatureMirror(tracker.colorFrame, crop_temp, tracker.frameCounter, tracker.frameBufferHeight);
                                        // If the mirror extraction returns null, nothing is cached
                                        // and feature stays null, so this candidate is neither
                                        // stored nor searched.
                                        if(f_feature != null) {
                                            feature = mipsFaceProNative.byteArrayToFloatArray(f_feature);
                                            faceFeatureTmp = new mipsFaceFeature(f_feature, track.getRect());
                                            tracker.featureFromMirror = 1;
                                        }
                                    } else {
                                        tracker.featureLock.lock();
                                        Long t0 = System.currentTimeMillis();
                                        feature = mipsFaceTrackLivenessTensorFlowV2.faceProNative.verifyGetFeature_v(tracker.verifyHandle.getHandle(), tracker.colorFrame, tracker.trackParam, tracker.frameCounter, tracker.frameBufferHeight, tracker.frameCounter, track.getPointsArray(), track.getRect(), tracker.trackFlag).getFeature();
                                        // Only this path records featureTime. It is added to the
                                        // search time reported below, and stays 0 on all other
                                        // paths.
                                        tracker.featureTime = System.currentTimeMillis() - t0;
                                        tracker.featureLock.unlock();
                                        faceFeatureTmp = new mipsFaceFeature(mipsFaceProNative.floatArrayToByteArray(feature), track.getRect());
                                        Log.d("timedebug:", "feature: " + tracker.featureTime);
                                    }

                                    // The record gets the same crop and pose fields as in step 3
                                    // before it is cached on the track.
                                    if (faceFeatureTmp != null) {
                                        faceFeatureTmp.mScore = track.getScore();
                                        faceFeatureTmp.ID = track.getId();
                                        faceFeatureTmp.mYaw = track.getYaw();
                                        faceFeatureTmp.mPitch = track.getPitch();
                                        faceFeatureTmp.mRoll = track.getRoll();
                                        if(tracker.idCropFace == 1)
                                        {
                                            Rect rest = new Rect();
                                            // Same half-border crop as in step 3, here taken from
                                            // this candidate's rectangle.
                                            rest.top = track.getRect().top - tracker.idProCropFaceBorderwidth/2 < 0?0:track.getRect().top -tracker.idProCropFaceBorderwidth/2;
                                            rest.left= track.getRect().left-tracker.idProCropFaceBorderwidth/2 < 0?0:track.getRect().left-tracker.idProCropFaceBorderwidth/2;
                                            rest.bottom= track.getRect().bottom +tracker.idProCropFaceBorderwidth/2 > tracker.frameBufferHeight?tracker.frameBufferHeight:track.getRect().bottom +tracker.idProCropFaceBorderwidth/2;
                                            rest.right= track.getRect().right +tracker.idProCropFaceBorderwidth/2 > tracker.frameCounter?tracker.frameCounter:track.getRect().right +tracker.idProCropFaceBorderwidth/2;
                                            faceFeatureTmp.mBitmapFace = tracker.crop_face(tracker.colorFrame, rest, tracker.frameCounter, tracker.frameBufferHeight);
                                        }
                                        tracker.setFaceFeature(id, faceFeatureTmp);
                                    }
                                }

                                if (feature != null){
                                    // The threshold starts as similarityThreshold. It becomes
                                    // similarityMask only when attributes are enabled, the track's
                                    // attributes are set and a mask was detected.
                                    float thresholdTemp = tracker.similarityThreshold;
                                    if (tracker.faceAttrEnabled == 1) {
                                        if(tracker.getFaceAttrFlag(id) == 1)
                                        {
                                            if (tracker.getFaceMask(id) > 0) // mask mode
                                            {
                                                thresholdTemp = tracker.similarityMask;
                                                Log.d("searchFace:", "mask mode:" + thresholdTemp);
                                            }
                                        }
                                    } else {
                                        Log.d("searchFace:", "enableFaceAttr:" + tracker.faceAttrEnabled + ",getAttrMask:" + tracker.getFaceMask(id) + ",getflgSetAttr:" + tracker.getFaceAttrFlag(id));
                                    }
                                    // Logs the threshold only when it was not replaced by the mask
                                    // value.
                                    if(thresholdTemp == tracker.similarityThreshold)
                                    {
                                        Log.d("searchFace:", "threshold:" + thresholdTemp);
                                    }

                                    // The track is marked as searching before the lock is taken
                                    // and the database search runs.
                                    tracker.markFaceSearching(id);
                                    Long t0 = 0L, t1 = 0L;
                                    tracker.featureLock.lock();
                                    t0 = System.currentTimeMillis();

                                    // searchFace runs under featureLock, so it never overlaps a
                                    // native extraction guarded by the same lock. t0 and t1
                                    // measure only the search.
                                    mipsSearchResult serchResult = tracker.searchFace(feature, thresholdTemp);
                                    t1 = System.currentTimeMillis();
                                    tracker.featureLock.unlock();
                                    if (serchResult != null) {
                                        Log.e("searchFace:", "threshold:" + thresholdTemp + ",score:" + serchResult.score);
                                        // At or above the threshold, the matched userID is stored
                                        // along with the mirror flag.
                                        if (serchResult.score >= thresholdTemp) {
                                            tracker.setFaceSearchInfoWithMirror(id, 1,serchResult.userID, track.getId(), serchResult.score, (serchResult.mVipSearchTimeDebug+tracker.featureTime), serchResult.name, serchResult.serchFaceCount, serchResult.similaritySet, tracker.featureFromMirror);
                                        } else {
                                            // Below the threshold, the user id stored is -1. The
                                            // best candidate's userID is still passed separately
                                            // as the top-one entry.
                                            tracker.setFaceSearchInfoWithTopOne(id, 1,-1, track.getId(), serchResult.score, (serchResult.mVipSearchTimeDebug+tracker.featureTime), serchResult.name, serchResult.serchFaceCount, serchResult.similaritySet,serchResult.userID,tracker.featureFromMirror);
                                        }
                                    } else {
                                        // With no result, the slot gets user -1, score 0 and the
                                        // time of the search plus any feature extraction.
                                        long searchtime = (t1 - t0 + tracker.featureTime);
                                        tracker.setVipFaceInfoWithTime(id, 1, -1, track.getId(), 0.00f, searchtime);
                                    }
                                    feature = null;
                                }

                            }
                        }
                        // Every candidate has been handled, so the whole list is cleared.
                        tracker.trackCandidates.clear();
                    }

                    // 5. dual camera liveness
                    tracker.livenessCandidates.size();
                    // Dual-camera liveness uses the same livenessCandidates list as step 2. Step 2
                    // requires livenessMode3 1 and this step requires 2, so at most one of them
                    // consumes the list in a pass.
                    if(tracker.livenessMode3 == 2 && tracker.livenessCandidates.size() > 0 && tracker.auxFrameBuffer != null)
                    {
                        for (mipsDetectResult detect : tracker.livenessCandidates) {
                            Log.e("mipsFaceTrackLivenessV2", "faceLiveness track id is :" + detect.getId());
                            int id = tracker.findTrackIndex(detect.getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                            // With refresh on, only faces within 2*maxLivenessDetectCnt that have not yet
                            // passed are checked. With refresh off, every candidate is checked on
                            // every pass.
                            if((tracker.refreshFaceLivenessState == 1 && tracker.getFaceDistance(id) <= 2*tracker.maxLivenessDetectCnt && tracker.getLivenessPassedFlag(id) != 1) || tracker.refreshFaceLivenessState == 0) {
                                {
                                    // The face's detect flag is cleared before the aux frame is
                                    // searched for a matching face.
                                    tracker.clearFaceDetectFlag(id);
                                    Long t0 = System.currentTimeMillis();
                                    tracker.detectLock.lock();
                                    // The whole aux frame is detected once per candidate while
                                    // detectLock is held. A null result leaves list null, which
                                    // counts as no aux face.
                                    mipsDetectResults r = mipsFaceTrackLivenessTensorFlowV2.faceProNative.detect_v(tracker.detectHandle.getHandle(), tracker.detectHandle.getHandle2(), tracker.auxFrameBuffer, 3, tracker.auxBufferWidth, tracker.auxBufferHeight, tracker.auxBufferWidth, tracker.trackFlag);
                                    List<mipsDetectResult> list = null;
                                    if(r != null) {
                                        list = r.getDetectResults();
                                    }

                                    tracker.detectLock.unlock();
                                    Long t1 = System.currentTimeMillis();
                                    Log.d("timedebug:", "detect_v: " + (t1 - t0));
                                    // Results are written only when the track has a slot. Without
                                    // one, the detection time is still passed to
                                    // setLivenessTimeDebug below.
                                    if (id >= 0) {
                                        tracker.addLivenessTime(id, (t1 - t0));
                                        boolean passed = false;
                                        if ((list != null) && (list.size() > 0)) {
                                            Rect rect = detect.getRect();
                                            // The RGB crop is taken only once per track. Later
                                            // passes reuse it for the colour-paper check.
                                            if(tracker.getFaceRgbBitmap(id) == null)
                                            {
                                                tracker.setFaceBitmapRGB(id, tracker.crop_face(tracker.colorFrame, tracker.colorPaperGetRect(detect.getRect(), detect.getPointsArray(), tracker.bufferLen), tracker.frameCounter, tracker.frameBufferHeight));
                                            }
                                            for (int i = 0; i < list.size(); i++) {
                                                // An aux face is kept only if its width, left and
                                                // top are each within positionTolerance of the
                                                // colour rect. Example: tolerance 20, width 200,
                                                // left 100, top 80 accepts width 180 to 220, left 80
                                                // to 120 and top 60 to 100.
                                                if(list.get(i).getRect().width() > (rect.width()+tracker.positionTolerance) ||
                                                   list.get(i).getRect().width() < (rect.width()-tracker.positionTolerance) ||
                                                   list.get(i).getRect().left < rect.left-tracker.positionTolerance ||
                                                   list.get(i).getRect().left > rect.left+tracker.positionTolerance ||
                                                   list.get(i).getRect().top < rect.top-tracker.positionTolerance ||
                                                   list.get(i).getRect().top > rect.top+tracker.positionTolerance)
                                                {
                                                    continue;
                                                }

                                                float liveness = 0;
                                                if(tracker.livenessMode == 0)
                                                {
                                                    // With native dual liveness, the first aux face
                                                    // within tolerance ends the search.
                                                    if (mipsFaceProNative.isSupportDuallivess()) {
                                                        Long t2 = System.currentTimeMillis();
                                                        liveness = mipsFaceTrackLivenessTensorFlowV2.faceProNative.duallivenessDetect(tracker.livenessHandle.getHandle(), tracker.colorFrame, tracker.auxFrameBuffer, tracker.trackParam, tracker.frameCounter, tracker.frameBufferHeight, tracker.frameCounter, tracker.trackFlag, detect.getPointsArray(), list.get(i).getPointsArray());
                                                        Long t3 = System.currentTimeMillis();
                                                        Log.d("timedebug:", "dual liveness: " + (t3 - t2));
                                                        tracker.setFaceLiveness(id, detect.getId(), liveness);
                                                        // the dual liveness score is final, no fallback result is set
                                                        passed = true;
                                                        break;
                                                    }
                                                    else {
                                                        if (tracker.getFaceRgbBitmap(id) != null) {
                                                            // trying color paper
                                                            Long tt1 = System.currentTimeMillis();
                                                            // Colour-paper check on the RGB crop. A score above
                                                            // 0.8 rejects this aux face and moves on to the next
                                                            // one.
                                                            double tempScore = tracker.predictHistSvm(tracker.copyFaceRgbBitmap(id));
                                                            Long tt2 = System.currentTimeMillis();
                                                            tracker.setColorPaperScore(id, tempScore, (tt2 - tt1));
                                                            if (tempScore > 0.8) {
                                                                continue;
                                                            }
                                                        }

                                                        // The IR crop is taken from the matched aux face
                                                        // only after an RGB crop exists. With refresh 0 it
                                                        // is taken once; with refresh 1 it is retaken every
                                                        // time.
                                                        if (((tracker.refreshFaceLivenessState == 0 && tracker.getFaceIrBitmap(id) == null) || tracker.refreshFaceLivenessState == 1) && (tracker.getFaceRgbBitmap(id) != null)) {
                                                            tracker.setFaceIrBitmap(id, tracker.crop_face(tracker.auxFrameBuffer, tracker.colorPaperGetRect(list.get(i).getRect(), list.get(i).getPointsArray(), tracker.bufferLen), tracker.auxBufferWidth, tracker.auxBufferHeight));
                                                        }
                                                        // Both bitmaps must exist. With refresh 1, a face is
                                                        // also skipped once its lost count exceeds maxLivenessDetectCnt
                                                        // or it has already passed. With refresh 0, only the
                                                        // bitmaps are checked; any other refresh value
                                                        // always skips.
                                                        if (tracker.getFaceIrBitmap(id) == null || tracker.getFaceRgbBitmap(id) == null || ((tracker.refreshFaceLivenessState != 1 || tracker.getFaceLostCount(id) > tracker.maxLivenessDetectCnt || tracker.getLivenessPassedFlag(id) == 1) && tracker.refreshFaceLivenessState != 0)) {
                                                            continue;
                                                        }
                                                        // The track is marked before the paper checks run,
                                                        // so a rejection below leaves the mark in place.
                                                        tracker.markLivenessPassed(id);
                                                        if (tracker.livenessType == 0) {
                                                            Long t2 = System.currentTimeMillis();
                                                            // With livenessType 0 the IR and RGB crops go
                                                            // through predictColorPaper, and a score above 0.8
                                                            // rejects this aux face.
                                                            double tempScore = tracker.predictColorPaper(tracker.copyFaceIrBitmap(id), tracker.copyFaceRgbBitmap(id));
                                                            Long t3 = System.currentTimeMillis();
                                                            tracker.setGreyPaperInfo(id, tempScore, (t3 - t2));
                                                            Log.e("devtrace", "liveness detect 2--> :" + tempScore + ",take time:" + (t3 - t2));
                                                            if (tempScore > 0.8) {
                                                                continue;
                                                            }
                                                        } else {
                                                            Long t2 = System.currentTimeMillis();
                                                            // Otherwise the IR crop is classified by
                                                            // predictFaceSvm. Class 0 rejects the face and is
                                                            // recorded as 1, while any other class is recorded
                                                            // as 0.0001.
                                                            float tempScore = (float) tracker.predictFaceSvm(tracker.copyFaceIrBitmap(id));
                                                            Long t3 = System.currentTimeMillis();
                                                            tracker.setGreyPaperInfo(id, tempScore == 0 ? 1 : 0.0001, (t3 - t2));
                                                            if (tempScore == 0) {
                                                                continue;
                                                            }
                                                        }
                                                        // A face that survives every check gets exactly
                                                        // livenessThreshold as its score, so the check below
                                                        // always passes.
                                                        liveness = tracker.livenessThreshold;
                                                    }

                                                    if (liveness >= tracker.livenessThreshold) {
                                                        tracker.setLivenessResult(id, detect.getId(), liveness);
                                                        passed = true;
                                                        break;
                                                    }
                                                }
                                                else
                                                {
                                                    // With livenessMode nonzero, no model runs: the
                                                    // first aux face within tolerance passes with the
                                                    // threshold score.
                                                    liveness = tracker.livenessThreshold;
                                                    if (liveness >= tracker.livenessThreshold) {
                                                        tracker.setLivenessResult(id, detect.getId(), liveness);
                                                        passed = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // If no aux face passed, or none was found, the track gets
                                        // a fallback score of 0.1.
                                        if (!passed)
                                        {
                                            tracker.setLivenessResult(id, detect.getId(), (float) (0.1));
                                        }
                                    }

                                    // The recorded time runs from before the aux detection to now,
                                    // so it covers detection and every liveness check for this
                                    // candidate.
                                    tracker.setLivenessTimeDebug(id,System.currentTimeMillis() - t0);
                                }
                            }
                        }
                        // Clearing here keeps step 2 from ever seeing candidates already handled
                        // by this step.
                        tracker.livenessCandidates.clear();
                    }

                    // busy returns to 0 before waiting, so a producer that sees 0 knows the pass
                    // is finished.
                    tracker.busy = 0;
                    synchronized (tracker.trackThread) {
                        // The thread blocks on the tracker.trackThread monitor until another
                        // thread calls notify on it or interrupts it. A notify sent while a pass
                        // is running is not remembered.
                        tracker.trackThread.wait();
                    }
                }
            }
            catch (InterruptedException e) {
                // An interrupt during the wait ends the loop for good. The thread does not
                // restart.
                e.printStackTrace();
            }
            // The latch is counted down after the loop ends, whether by killed or by interruption,
            // so code waiting on initLatch is released when the worker stops.
            tracker.initLatch.countDown();
        }

    }
