package com.brivilin.facesdk;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.brivilin.mipsfacesdk.mipsDetectResults;
import com.brivilin.mipsfacesdk.mipsFaceProNative;
import com.brivilin.mipsfacesdk.mipsHandleResult;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class mipsFaceTrackLivenessTensorFlowV2 extends mipsVideoFaceTrackBase {

    /**
     * 跟踪角度范围设置
     */
    private float maxYaw = 30.0f;    // 角度最大值
    private float minYaw = -30.0f;   // 角度最小值
    private float maxPitch = 25.0f;  // 角度最大值
    private float minPitch = -25.0f; // 角度最小值
    private float maxRoll = 30.0f;   // 角度最大值
    private float minRoll = -30.0f;  // 角度最小值

    /**
     * 人证比对角度设置
     */
    private float strictMaxYaw = 15.0f;
    private float strictMinYaw = -15.0f;
    private float strictMaxPitch = 15.0f;
    private float strictMinPitch = -15.0f;
    private float strictMaxRoll = 15.0f;
    private float strictMinRoll = -15.0f;

    int trackParam = 0x02 | 0x01;
    int trackFlag = 1;

    private float similaritySetThreshold = 0.75f;
    private float verifyScoreThreshold = 0.70f;

    private int minTrackWidth = 90;
    private int faceWidthThreshold = 90;

    private float picMaxYaw = 15.0f;
    private float picMinYaw = -15.0f;
    private float picMaxPitch = 15.0f;
    private float picMaxRoll = 15.0f;
    private float picMinRoll = -15.0f;

    // 线程
    Thread trackThread;
    // track参数
    private mipsHandleResult trackHandle;

    private int frameCounter = 0;

    // 活体类型：1 单目，2 双目
    private int frameCounter2 = 0;

    private int validMode = 0;

    // 人脸属性
    mipsHandleResult attributeHandle;
    // 人脸检测
    mipsHandleResult detectHandle;
    // 活体检测
    mipsHandleResult livenessHandle;
    // 人脸比对
    mipsHandleResult verifyHandle;

    /**
     * featureLock covers the liveness, verify and attribute handles and the face search.
     * detectLock covers the detector and trackLock covers the tracker.
     */
    Lock featureLock = new ReentrantLock();
    Lock detectLock = new ReentrantLock();
    private Lock trackLock = new ReentrantLock();

    // 默认相似度阈值
    float similarityThreshold = 0.83f;
    /**
     * Pictures above 4096 * 2688 pixels are rejected by both verifyVipImage overloads.
     */
    private int maxImageWidth = 4096;
    private int maxImageHeight = 2688;

    int width = 0;
    float similarityMask;

    int bufferLen;

    int elapsedTime;

    int cachedWidth;
    static mipsFaceProNative faceProNative;

    private int backendType;

    int detectFaceIndex;

    final CountDownLatch initLatch = new CountDownLatch(1);

    final CountDownLatch readyLatch = new CountDownLatch(1);

    List<List> allFeatureList = new ArrayList<>();

    List<List> dbFaceGroups = new LinkedList<>();

    List<int[]> userIdLists = new LinkedList<>();

    /**
     * Angle setters store a symmetric range, so an angle of 20 gives -20 to 20. A negative angle
     * makes the minimum larger than the maximum.
     */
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

    /**
     * trackFlag holds one orientation bit: 0x01 landscape, 0x02 portrait, 0x04 reverse landscape,
     * 0x08 reverse portrait.
     */
    @Override
    public void mipsSetTrackLandscape() {
        trackFlag = 0x01;
    }

    @Override
    public void mipsSetTrackPeriod(int period) {
        // This has an effect only once the tracker handle exists. Calls made before that are
        // dropped.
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

    /**
     * The tracking thread is stopped and joined first, so no frame is inside the tracker when it
     * is destroyed. Each native handle is then freed under the same lock its users take.
     */
    @Override
    public void mipsUninit() {
        killTread();

        try {
            // Each wait is 10 microseconds, so these waits only pass latches already counted down.
            // They do not wait for initialisation to finish.
            initLatch.await(10, TimeUnit.MICROSECONDS);
            readyLatch.await(10, TimeUnit.MICROSECONDS);
        } catch (
                InterruptedException e) {
            Log.d("mipsFaceTrackLivenessV2", "mipsUninit: latch.await()");
        }

        if (trackThread != null) {
            try {
                trackThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (livenessHandle != null && livenessHandle.getHandle() != 0) {
            featureLock.lock();
            // frameCounter2 selects the destroy call that matches the liveness handle: 1 single, 2
            // dual. Any other value leaves the handle alone.
            if (frameCounter2 == 1) {
                faceProNative.destroySingleliveness(livenessHandle.getHandle());
            } else if (frameCounter2 == 2) {
                // Dual liveness is destroyed only when the native library reports support for it.
                if (mipsFaceProNative.isSupportDuallivess()) {
                    faceProNative.destroyDualliveness(livenessHandle.getHandle());
                }
            }
            featureLock.unlock();
        }

        if (trackHandle != null && trackHandle.getHandle() != 0) {
            trackLock.lock();
            faceProNative.destroyTracker(trackHandle.getHandle());
            trackLock.unlock();
        }

        // 人脸检测
        if (detectHandle != null && detectHandle.getHandle() != 0) {
            detectLock.lock();
            faceProNative.destroyDetector(detectHandle.getHandle());
            detectLock.unlock();
        }

        // 人脸库
        if (verifyHandle != null && verifyHandle.getHandle() != 0) {
            featureLock.lock();
            faceProNative.verifyDestroyHandle(verifyHandle.getHandle(), verifyHandle.getHandle2());
            featureLock.unlock();
        }

        // 人脸属性
        if (attributeHandle != null && attributeHandle.getHandle() != 0) {
            featureLock.lock();
            faceProNative.destroyAttribute(attributeHandle.getHandle());
            featureLock.unlock();
        }

        // Clearing these lists leaves this object with an empty face library.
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

    /**
     * Returns the native comparison score for two features, or -1 when either feature or its data
     * is missing.
     */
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

    /**
     * Result codes: -1 null input, -2 no feature from the frame, -3 no feature from vipBitmap. It
     * returns 1 when the score reaches similarityThreshold and the valid state allows it,
     * otherwise 0.
     */
    @Override
    public int mipsVerifyID(byte[] data, int width, int height, Bitmap vipBitmap) {

        if ((data == null) || (vipBitmap == null)) {
            return -1;
        }
        boolean validFlag = true;
        // With validMode 0 the outcome also depends on FileUtil.getValidState(). Any other mode
        // skips that check and validFlag stays true.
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

    /**
     * Returns the matched userID, -1 for a null feature, -2 for missing feature data, or -3 when
     * no stored face reaches similarityThreshold.
     */
    @Override
    public int mipsVerifyInFaceDB(mipsFaceFeature feature) {

        if (feature == null) {
            return -1;
        }

        if (feature.mfaceFeature == null) {
            return -2;
        }

        float[] faceFeatureV = mipsFaceProNative.byteArrayToFloatArray(feature.mfaceFeature);
        // featureLock guards the face library search against concurrent use and against
        // verifyDestroyHandle in mipsUninit.
        featureLock.lock();
        mipsSearchResult tmpresult = searchFace(faceFeatureV, similarityThreshold);
        featureLock.unlock();

        // The score is checked again here, so a result below similarityThreshold still gives -3.
        if (tmpresult != null && tmpresult.score >= similarityThreshold) {
            return tmpresult.userID;
        }

        return -3;
    }

    /**
     * Same codes as the feature overload. Here -2 means no feature could be taken from the frame.
     */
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
        elapsedTime = 0;
    }

    /**
     * Returns -1 when no verify handle exists and 0 otherwise.
     */
    @Override
    public int saveFaceDB(String dbPath) {
        int result = -1;
        if (verifyHandle == null) {
            return result;
        }

        result = 0;
        return result;
    }

    /**
     * Returns null for a null user, not the text "null".
     */
    public String toJsonString(User user) {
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
        // Starts just above zero so any accepted image replaces it. If no image is accepted, -1 is
        // returned.
        float maxScore = 0.000001f;
        // Only the first min(array length, imageCnt) paths are examined. For example, 5 paths with
        // imageCnt 3 checks indexes 0 to 2.
        int pathCnt = VipImgAllPaths.length < imageCnt ? VipImgAllPaths.length : imageCnt;
        List<mipsDetectResult> faces = null;
        for (int cnt = 0; cnt < pathCnt; cnt++) {
            Log.i("mipsFaceTrackLivenessV2", VipImgAllPaths[cnt]);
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

            // The limit is on pixel count, not on each side. 4096 * 2688 = 11,010,048, so a
            // 4000x3000 image (12,000,000) is skipped even though it is under 4096 wide.
            int maxImageSize = maxImageWidth * maxImageHeight;
            int curImageSize = oldImgWidth * oldImgHeight;
            if (curImageSize > maxImageSize) {
                Log.i("mipsFaceTrackLivenessV2", "sourceBitmapFace.getWidth() * sourceBitmapFace.getHeight()) > " + maxImageWidth + "*"+ maxImageHeight + " pic:" + cnt);
                continue;
            }

            byte[] bgrDatas = getPixelsBgr(sourceBitmapFace);
            // A failed conversion ends the whole call with -4, and the remaining paths are not
            // examined.
            if (bgrDatas == null) {
                return -4;
            }

            if (faces != null) {
                faces.clear();
                faces = null;
            }

            // 人脸检测
            detectLock.lock();
            // The stride is width * 3 because getPixelsBgr gives three bytes per pixel.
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
            // tmpScore and tmpFaceIndex end up holding the last face at or above the threshold,
            // not the best one.
            for (int i = 0; i < faces.size(); i++) {
                Log.i("mipsFaceTrackLivenessV2", "faces.mScore " + faces.get(i).getScore());
                if (faces.get(i).getScore() >= verifyScoreThreshold) {
                    tmpScore = faces.get(i).getScore();
                    faceVerifyPassCnt++;
                    tmpFaceIndex = i;
                }
            }

            // An image counts only when exactly one face reaches verifyScoreThreshold. Zero or
            // several passing faces skip the image.
            if (faceVerifyPassCnt != 1 || tmpFaceIndex < 0) {
                Log.i("mipsFaceTrackLivenessV2", "faceVerifyPassCnt: " + faceVerifyPassCnt);
                continue;
            }

            // check face rect
            mipsDetectResult faceDetResult = faces.get(tmpFaceIndex);
            if (faceDetResult != null) {
                Log.d("yunboa", "verify vip image , width: " + faceDetResult.getRect().width() + " , score:" + faceDetResult.getScore()
                        + " , pitch:" + faceDetResult.getPitch() + " , roll:" + faceDetResult.getRoll() + " , yaw: " + faceDetResult.getYaw());
                // Angles are compared by magnitude against the picture limits, so picMaxRoll 15
                // accepts a roll from -15 to 15.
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

            // The strict comparison keeps the earliest image when two images tie on score.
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

    /**
     * Checks every detected face in one picture and returns a report for each face. Returns null
     * when there is no detector, the bitmap is null or conversion fails. resultCode is -5 for an
     * oversized picture and -7 when no face is found.
     */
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
        initVerifyInfo(verifyinfo);

        int oldImgWidth = sourceBitmapFace.getWidth();
        int oldImgHeight = sourceBitmapFace.getHeight();
        int maxImageSize = maxImageWidth * maxImageHeight;
        int curImageSize = oldImgWidth * oldImgHeight;
        // An oversized picture gets a single placeholder entry with ret -5 that still carries the
        // picture size.
        if (curImageSize > maxImageSize) {
            verifyinfo.infoList = new ArrayList<mipsFaceDetailedInfo>();
            if (verifyinfo.infoList != null) {
                verifyinfo.infoList.add(new mipsFaceDetailedInfo(-1, 0, 0, 0, 0, oldImgWidth, oldImgHeight, -5, null));
                verifyinfo.resultCode = -5;
            }
            return verifyinfo;
        }

        byte[] bgrDatas = getPixelsBgr(sourceBitmapFace);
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

            // Checks run in this order and only the first failure is recorded: -11 width, -12
            // score, -13 roll, -14 yaw, -15 pitch. 0 means all checks passed.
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

            // Tracks the widest face seen so far. With several faces, resultCode is taken from
            // that face's ret.
            if (faceDetailedInfo.getRect().width() > curMaxFaceWidth) {
                curMaxFaceWidth = faceDetailedInfo.getRect().width();
                curFaceidx = i;
            }

            // A single face reports its own ret directly.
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

    /**
     * The JPEG buffer holds width * height * 2 bytes, for example 614,400 for 640x480. Only the
     * len bytes written by nv21ToJpeg are decoded.
     */
    public Bitmap yuvToBitmap(byte[] data, int width, int height, int rotation) {

        byte[] jpgArray = new byte[(width * height * 2)];
        int len = 0;
        len = faceProNative.nv21ToJpeg(data, data.length, width, rotation, width, height, jpgArray, jpgArray.length);
        Bitmap selectedBitmap = BitmapFactory.decodeByteArray(jpgArray, 0, len);
        return selectedBitmap;
    }

}
