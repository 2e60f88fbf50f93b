package com.brivilin.facesdk;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.sensetime.senseid.facepro.jniwrapper.library.FaceLibrary;
import com.sensetime.senseid.facepro.jniwrapper.library.a_2;
import com.sensetime.senseid.facepro.jniwrapper.library.d;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Face tracking, liveness and verification front end over the native FaceLibrary handles. Each
 * native handle has its own lock: trackLock for the tracker, detectLock for detectorHandle2 and
 * dbLock for verifyHandle. mipsUninit takes the same locks while destroying them.
 */
public class mipsFaceTrackLivenessTensorFlowV1 extends mipsVideoFaceTrackBase {

    static FaceLibrary faceLibrary;
    Thread workThread;
    private d trackerHandle = null;
    private d livenessModelB = null;
    d detectorHandle = null;
    d detectorHandle2 = null;
    d verifyHandle = null;
    int defaultCount = 3;
    // track orientation: 1 landscape, 2 portrait, 4 reverse landscape, 8 reverse portrait
    int maxFaceCount2 =1;
    private int livenessInitMode =0;
    // non-zero skips the validity check in mipsVerifyID
    private int validStateMode = 0;
    private List<FeatureInfoItem>[] featureLists;
    /**
     * Guards matchFace and verifyHandle, so a database search never overlaps verifyDestroyHandle.
     */
    Lock dbLock = new ReentrantLock();
    /**
     * Held around every detect call on detectorHandle2 and around its destruction.
     */
    Lock detectLock = new ReentrantLock();
    private Lock trackLock = new ReentrantLock();
    private float yawMax = 30;
    private float yawMin = -30;
    private float pitchMax = 25;
    private float pitchMin = -25;
    private float maxRollStrict = 30;
    private float minRollStrict = -30;
    /**
     * Inclusive cut-off: a comparison score equal to it counts as a match in mipsVerifyID and
     * mipsVerifyInFaceDB.
     */
    float similarityThreshold = 0.83f;
    private float faceWidthMax = 25;
    private float minYawStrict = -25;

    private float gazeMax = 20;
    private float gazeMin = -20;

    private float eyeMax = 20;
    private float eyeMin = -20;
    private int maxTrackFaceCount = 4;
    private int vipFaceWidthThreshold = 90;
    private int picFaceWidthThreshold = 90;
    private float yawThreshold = 10;
    private float negPicYawAngleThreshold = -10;
    private float pitchThreshold = 10;
    private float negPicPitchAngleThreshold = -10;
    private float rollThreshold = 10;
    private float negPicRollAngleThreshold = -10;
    /**
     * Pixel-count cap for verifyVipImage inputs: 4096 * 2688 = 11,010,048 pixels. The width and
     * height are not checked separately.
     */
    private int maxImageWidth = 4096;
    private int maxImageHeight = 2688;
    final CountDownLatch latch = new CountDownLatch(1);
    List<List> allFeatureList = new ArrayList<>();
    private float similaritySetThreshold = 0.75f;
    List<String[]> stFeatureList = new LinkedList<>();
    List<int[]> stUserIds = new LinkedList<>();
    private int trackConfig;
    int livenessType;
    int maxLivenessDetectCnt;
    private int maxVipVerifyCntThreshold;
    int frameHeight;
    int frameWidth;

    @Override
    public void mipsSetLivenessType(int type) {
        // Values other than 0 and 1 are ignored, and the previous type is kept.
        if (type == 0 || type == 1) {
            livenessType = type;
        }
    }

    @Override
    public void mipsSetMaxFaceTrackCnt(int count) {
        // Locked so the limit is never pushed to a tracker that mipsUninit is destroying.
        // trackerHandle must already be set, or this throws.
        trackLock.lock();
        maxTrackFaceCount = count;
        faceLibrary.trackSetDetectFaceCntLimit(trackerHandle.a(), maxTrackFaceCount);
        trackLock.unlock();
    }

    @Override
    public void mipsSetMaxLivenessDetectCnt(int count) {
        trackLock.lock();
        maxLivenessDetectCnt = count;
        trackLock.unlock();
    }

    @Override
    public void mipsSetMaxVipVerifyCntThrehold(int count) {
        trackLock.lock();
        maxVipVerifyCntThreshold = count;
        trackLock.unlock();
    }

    @Override
    public void mipsSetMirrorFrameNum(int num) {

    }

    @Override
    public void mipsSetPicFaceWidthThrehold(int width) {
        picFaceWidthThreshold = width;
    }

    @Override
    public void mipsSetPicPitchAngle(float angle) {
        pitchThreshold = angle;
        negPicPitchAngleThreshold = -angle;
    }

    @Override
    public void mipsSetPicRollAngle(float angle) {
        rollThreshold = angle;
        negPicRollAngleThreshold = -angle;
    }

    @Override
    public void mipsSetPicYawAngle(float angle) {
        yawThreshold = angle;
        negPicYawAngleThreshold = -angle;
    }

    @Override
    public void mipsSetPitchAngle(float angle) {
        // Stores a symmetric range; for example, 20 gives pitchMax 20 and pitchMin -20. The other
        // angle setters follow the same pattern.
        pitchMax = angle;
        pitchMin = -angle;
    }

    @Override
    public void mipsSetRollAngle(float angle) {
        maxRollStrict = angle;
        minRollStrict = -angle;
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

    }

    @Override
    public void mipsSetTrackConfig(int config) {
        trackConfig = config;
    }

    @Override
    public void mipsSetTrackConfig106() {
        // Preset tracker configuration value, kept as given.
        trackConfig = 1114624;
    }

    @Override
    public void mipsSetTrackConfig21() {
        trackConfig = 1114368;
    }

    @Override
    public void mipsSetTrackLandscape() {
        maxFaceCount2 = 1;
    }

    @Override
    public void mipsSetTrackPeriod(int period) {

    }

    @Override
    public void mipsSetTrackPortrait() {
        maxFaceCount2 = 2;
    }

    @Override
    public void mipsSetTrackReverseLandscape() {
        maxFaceCount2 = 4;
    }

    @Override
    public void mipsSetTrackReversePortrait() {
        maxFaceCount2 = 8;
    }

    @Override
    public void mipsSetVIPDetectFaceWidthThrehold(int width) {
        vipFaceWidthThreshold = width;
    }

    @Override
    public void mipsSetVIPPitchAngle(float angle) {
        gazeMax = angle;
        gazeMin = -angle;
    }

    @Override
    public void mipsSetVIPRollAngle(float angle) {
        eyeMax = angle;
        eyeMin = -angle;
    }

    @Override
    public void mipsSetVIPYawAngle(float angle) {
        // The VIP yaw limit is stored in faceWidthMax and minYawStrict as a symmetric pair.
        faceWidthMax = angle;
        minYawStrict = -angle;
    }

    @Override
    public void mipsSetVerifyScoreThrehold(float threshold) {
        verifyScoreThreshold = threshold;
    }

    @Override
    public void mipsSetYawAngle(float angle) {
        yawMax = angle;
        yawMin = -angle;
    }

    @Override
    public void mipsUninit() {
        // Order matters: the worker thread is stopped and joined before any native handle is
        // destroyed, so no frame is processed on a freed handle.
        killTread();
        try {
            latch.await(10L, TimeUnit.MICROSECONDS);
        } catch (InterruptedException e) {
            Log.d("mipsFaceTrackLivenessV1", "mipsUninit: latch.await()");
        }
        if (workThread != null) {
            try {
                workThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Each destroy runs under the lock its users hold, so an in-flight call finishes first.
        if (trackerHandle != null && trackerHandle.a() != null) {
            trackLock.lock();
            faceLibrary.destroyTracker(trackerHandle.a());
            trackLock.unlock();
        }
        if (detectorHandle != null && detectorHandle.a() != null) {
            faceLibrary.destroySingleliveness(detectorHandle.a());
        }
        if (livenessModelB != null && livenessModelB.a() != null) {
            faceLibrary.destroyLivenessSelector(livenessModelB.a());
        }
        if (detectorHandle2 != null && detectorHandle2.a() != null) {
            detectLock.lock();
            faceLibrary.destroyDetector(detectorHandle2.a());
            detectLock.unlock();
        }
        if (verifyHandle != null && verifyHandle.a() != null) {
            dbLock.lock();
            faceLibrary.verifyDestroyHandle(verifyHandle.a());
            dbLock.unlock();
        }
        if (stFeatureList != null && stFeatureList.size() > 0) {
            Log.d("devlog", "in mipsUninit , clear mSTfeaturelist : " + stFeatureList.size());
            stFeatureList.clear();
        }
        if (stUserIds != null && stUserIds.size() > 0) {
            Log.d("devlog", "in mipsUninit , clear mSTuserID : " + stUserIds.size());
            stUserIds.clear();
        }
        if (allFeatureList != null && allFeatureList.size() > 0) {
            Log.d("devlog", "in mipsUninit , clear mAllFeatureList : " + allFeatureList.size());
            allFeatureList.clear();
        }
        Log.d("mipsFaceTrackLivenessV1", "mipsUninit: over");
    }

    @Override
    public float mipsVerifyID(mipsFaceFeature feature1, mipsFaceFeature feature2) {
        // Returns -1.0 when either feature or its data is missing; otherwise returns the raw
        // comparison score.
        if (feature1 != null && feature1.mfaceFeature != null && feature2 != null && feature2.mfaceFeature != null)
            return compareFeature(feature1.mfaceFeature, feature2.mfaceFeature);
        return -1.0f;
    }

    @Override
    public int mipsVerifyID(byte[] mInName, int mHeight, int mWidth, Bitmap bitmap) {
        if (mInName == null || bitmap == null)
            return -1;
        // The validity state is read before any feature extraction. A failed check still runs both
        // extractions, but the result can only be 0.
        boolean valid = validStateMode == 0 ? FileUtil.getValidState() : true;
        mipsFaceFeature feature1 = mipsGetFeature(mInName, mHeight, mWidth);
        if (feature1 == null)
            return -2;
        mipsFaceFeature feature2 = mipsGetFeature(bitmap);
        if (feature2 == null)
            return -3;
        // Returns 1 only when the score reaches similarityThreshold and the validity state holds.
        // Codes -1, -2 and -3 mark missing input, a failed first feature and a failed second
        // feature.
        if (compareFeature(feature1.mfaceFeature, feature2.mfaceFeature) >= similarityThreshold && valid)
            return 1;
        return 0;
    }

    @Override
    public int mipsVerifyInFaceDB(mipsFaceFeature inVal) {
        if (inVal == null)
            return -1;
        if (inVal.mfaceFeature == null)
            return -2;
        // dbLock is released before the threshold test; only the search itself needs it.
        dbLock.lock();
        mipsSearchResult result = matchFace(inVal.mfaceFeature);
        dbLock.unlock();
        // Returns a user ID only for a score of at least similarityThreshold. A null result or a
        // low score gives -3.
        if (result != null && result.score >= similarityThreshold)
            return result.userID;
        return -3;

    }
    @Override
    public int mipsVerifyInFaceDB(byte [] mInName, int mHeight, int mWidth) {

        if (mInName == null)
            return -1;
        mipsFaceFeature feature = mipsGetFeature(mInName, mHeight, mWidth);
        if (null == feature)
            return -2;
        dbLock.lock();
        mipsSearchResult result = matchFace(feature.mfaceFeature);
        dbLock.unlock();
        if (result != null && result.score >= similarityThreshold)
            return result.userID;
        return -3;
    }


    @Override
    public void mipsVerifyInit() {

    }

    @Override
    public void mipssDisableRefreshFaceAttr() {

    }

    @Override
    public int saveFaceDB(String path) {
        // The result only reflects whether verifyHandle exists.
        if (verifyHandle == null)
            return -1;
        return 0;
    }

    private float verifyScoreThreshold = 0.7f;
    /**
     * Returns the index of the image whose single qualifying face has the highest detection score,
     * or -1 if none qualifies. A null pixel conversion aborts the whole scan with -4.
     */
    public int verifyVipImage(mipsFaceVipDB[] faceDbs, int vpiCount) {
        long verifyStart = System.currentTimeMillis();
        if (faceDbs == null) {
            Log.i("mipsFaceTrackLivenessV1", "imagePath is null");
            return -1;
        }
        if(detectorHandle2 == null || detectorHandle2.a() == null) {
            Log.i("mipsFaceTrackLivenessV1", "detector is null");
            return -1;
        }

        List<a_2> faces = null;
        int bestIndex = -1;
        float bestScore = 0.000001f;
        // Scans min(faceDbs.length, vpiCount) entries; for example, 5 entries with vpiCount 3
        // checks indices 0 to 2.
        int finalCount = faceDbs.length < vpiCount ? faceDbs.length : vpiCount;
        for (int i = 0; i < finalCount; i++) {
            Log.i("mipsFaceTrackLivenessV1", String.valueOf(faceDbs[i].imagePath));
            if (faceDbs[i].imagePath == null) {
                Log.i("mipsFaceTrackLivenessV1", "imagePath["+i+"]" +"=null");
                continue;
            }
            Bitmap sourceBitmapFace = faceDbs[i].sourceBitmapFace;
            if (sourceBitmapFace == null) {
                Log.i("mipsFaceTrackLivenessV1", "sourceBitmapFace == null "+i);
                // Falls back to decoding imagePath only when no bitmap is supplied. That is why a
                // null imagePath is skipped even if a bitmap is present.
                sourceBitmapFace = BitmapFactory.decodeFile(faceDbs[i].imagePath);
                if (sourceBitmapFace == null) {
                    Log.i("mipsFaceTrackLivenessV1", "sourceBitmapFace == null after  decodeFile , "+i);
                    continue;
                }
            }
            
            if (sourceBitmapFace.getWidth() * sourceBitmapFace.getHeight() > maxImageWidth * maxImageHeight) {
                Log.i("mipsFaceTrackLivenessV1", "sourceBitmapFace.getWidth() * sourceBitmapFace.getHeight()) > "+maxImageWidth+"*"+ maxImageHeight+" pic:"+i);
                continue;
            }


            byte[] pixelsData = bitmapToRgbBytes(sourceBitmapFace);
            if (pixelsData == null)
                return -4;


            if (faces != null)
                faces.clear();
            detectLock.lock();
            // Row stride is width * 3 for 3-byte RGB pixels; for example, a 640-pixel width gives
            // 1920 bytes per row.
            faces = faceLibrary.detect(detectorHandle2.a(), pixelsData, 5, sourceBitmapFace.getWidth(), sourceBitmapFace.getHeight(), sourceBitmapFace.getWidth()*3, 1).a();
            detectLock.unlock();


            if (null == faces) {
                Log.i("mipsFaceTrackLivenessV1", "faces == null " + i);
            } else {
                if (faces.size() > 0) {
                    int faceCnt = 0;
                    int findFaceIndex =-1;
                    float findFaceScore = 0.001f;

                    for (int k = 0; k < faces.size(); k++) {
                        Log.i("mipsFaceTrackLivenessV1", "faces.mScore " + faces.get(k).b());
                        // Counts faces at or above verifyScoreThreshold. An image is used only
                        // when exactly one face passes, so a group photo is rejected even if one
                        // face is good.
                        if (faces.get(k).b() >= verifyScoreThreshold) {
                            faceCnt++;
                            findFaceScore = faces.get(k).b();
                            findFaceIndex = k;
                        }
                    }
                    if (faceCnt != 1 || findFaceIndex < 0) {
                        Log.i("mipsFaceTrackLivenessV1", "faceVerifyPassCnt: " + faceCnt);
                        continue;
                    }
                    // e(): roll
                    if ((faces.get(findFaceIndex).e() > rollThreshold)
                            || (faces.get(findFaceIndex).e() < negPicRollAngleThreshold)) {
                        continue;
                    }

                    // c(): yaw
                    if ((faces.get(findFaceIndex).c() > yawThreshold)
                            || (faces.get(findFaceIndex).c() < negPicYawAngleThreshold)) {
                        continue;
                    }

                    // d(): pitch
                    if ((faces.get(findFaceIndex).d() > pitchThreshold)
                            || (faces.get(findFaceIndex).d() < negPicPitchAngleThreshold)) {
                        continue;
                    }


                    if (faces.get(findFaceIndex).a().width() < picFaceWidthThreshold) {
                        continue;
                    }

                    // Strict comparison, so on equal scores the earlier image index wins. The tiny
                    // starting value lets any face that passed the score filter win.
                    if (bestScore < findFaceScore) {
                        bestScore = findFaceScore;
                        bestIndex = i;
                    }
                } else {
                    Log.i("mipsFaceTrackLivenessV1", "faces.length <= 0 " + i);

                }

            }
        }

        if (faces != null)
            faces.clear();
        long verifyEnd = System.currentTimeMillis();
        return bestIndex;
    }

    @Override
    public int verifyVipImage(String[] filePath, int vpiCount) {
        List<a_2> faces = null;
        int bestIndex =-1;
        float bestScore = 0.000001f;
        // Same selection rules as the overload above, but always decodes from the path. A null
        // pixel conversion returns -2.
        if (filePath == null) {
            Log.i("mipsFaceTrackLivenessV1", "imagePath is null");
            return -1;
        }
        if(detectorHandle2 == null || detectorHandle2.a() == null) {
            Log.i("mipsFaceTrackLivenessV1", "detector is null");
            return -1;
        }

        int finalCount = filePath.length < vpiCount ? filePath.length : vpiCount;
        for (int i = 0; i < finalCount; i++) {
            Log.i("mipsFaceTrackLivenessV1", String.valueOf(filePath[i]));
            if (filePath[i] == null) {
                Log.i("mipsFaceTrackLivenessV1", "imagePath["+i+"]" +"=null");
                continue;
            }
            Bitmap sourceBitmapFace = BitmapFactory.decodeFile(filePath[i]);
            if (sourceBitmapFace == null) {
                Log.i("mipsFaceTrackLivenessV1", "sourceBitmapFace == null "+i);
                continue;
            }

            if (sourceBitmapFace.getWidth() * sourceBitmapFace.getHeight() > maxImageWidth * maxImageHeight) {
                Log.i("mipsFaceTrackLivenessV1", "sourceBitmapFace.getWidth() * sourceBitmapFace.getHeight()) > "+maxImageWidth+"*"+ maxImageHeight+" pic:"+i);
                continue;
            }

            byte[] pixelsData = bitmapToRgbBytes(sourceBitmapFace);
            if (pixelsData == null)
                return -2;

            if (faces != null)
                faces.clear();
            detectLock.lock();
            faces = faceLibrary.detect(detectorHandle2.a(), pixelsData, 5, sourceBitmapFace.getWidth(), sourceBitmapFace.getHeight(), sourceBitmapFace.getWidth()*3, 1).a();
            detectLock.unlock();


            if (null == faces) {
                Log.i("mipsFaceTrackLivenessV1", "faces == null " + i);
            } else {
                if (faces.size() > 0 ) {
                    int faceCnt = 0;
                    int findFaceIndex =-1;
                    float findFaceScore = 0.001f;
                    for (int k = 0; k < faces.size(); k++) {
                        Log.i("mipsFaceTrackLivenessV1", "faces.mScore " + faces.get(k).b());
                        if (faces.get(k).b() >= verifyScoreThreshold) {
                            faceCnt++;
                            findFaceScore = faces.get(k).b();
                            findFaceIndex = k;
                        }
                    }
                    if (faceCnt != 1 || findFaceIndex < 0) {
                        Log.i("mipsFaceTrackLivenessV1", "faceVerifyPassCnt: " + faceCnt);
                        continue;
                    }
                    // Math.abs here matches the explicit range checks above only while the negPic*
                    // fields stay the negation of their thresholds, which the setters keep.
                    if ((Math.abs(faces.get(findFaceIndex).e()) > rollThreshold)) {
                        continue;
                    }

                    if ((Math.abs(faces.get(findFaceIndex).c()) > yawThreshold)) {
                        continue;
                    }

                    if ((Math.abs(faces.get(findFaceIndex).d()) > pitchThreshold)) {
                        continue;
                    }

                    if (faces.get(findFaceIndex).a().width() < picFaceWidthThreshold) {
                        continue;
                    }
                    if (bestScore < findFaceScore) {
                        bestScore = findFaceScore;
                        bestIndex = i;
                    }
                } else {
                    Log.i("mipsFaceTrackLivenessV1", "faces.length <= 0 " + i);

                }

            }

        }

        if (faces != null)
            faces.clear();
        return bestIndex;
    }

    @Override
    public mipsFaceVerifyInfo verifyVipImage(Bitmap bitmap) {
        long verifyStart = System.currentTimeMillis();
        if (bitmap == null) {
            Log.i("mipsFaceTrackLivenessV1", "sourceBitmapFace == null ");
            return null;
        }
        mipsFaceVerifyInfo vResult = new mipsFaceVerifyInfo();
        fillVerifyInfo(vResult);
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Oversized images still return an info entry with the frame size and code -5, so the
        // caller sees why nothing was detected.
        if (bw * bh > maxImageWidth * maxImageHeight) {
            vResult.infoList = new ArrayList<>();
            if (vResult.infoList != null) {
                vResult.infoList.add(new mipsFaceDetailedInfo((float) -1, 0, 0, 0, 0, bw, bh, -5, null));
                vResult.resultCode = -5;
            }
            return vResult;
        }
        byte[] pixelsData = bitmapToRgbBytes(bitmap);

        if (pixelsData == null) {
            Log.e("mipsFaceTrackLivenessV1", "verifyVipImage getPixelsBgr error! ");
            return null;
        }
        int resultCode = 0;

        detectLock.lock();
        List<a_2> faces =  faceLibrary.detect(detectorHandle2.a(), pixelsData, 5, bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth()*3, 1).a();
        detectLock.unlock();

        int faceVerifyScoreIndex = -1;
        // Despite its name, this holds the largest face width seen so far, not a score.
        int faceVerifyScore = 0;


        if (faces != null && faces.size() > 0) {
            vResult.infoList = new ArrayList<>();
            for (int k = 0; k < faces.size(); k++) {
                Log.i("mipsFaceTrackLivenessV1", "faces.mScore " + faces.get(k).b());

                a_2 face = faces.get(k);
                if ( (vResult.infoList == null) || face == null)
                    continue;

                // Reset per face. The checks run in the order width (-11), score (-12), roll
                // (-13), yaw (-14), pitch (-15), and only the first failure is recorded.
                resultCode = 0;
                if (face.a().width() < picFaceWidthThreshold) {
                    Log.i("mipsFaceTrackLivenessV1", "face width error , width :" + face.a().width() + " , threshold: " + picFaceWidthThreshold + " , face size: " + faces.size());
                    resultCode = -11;
                } else if (face.b() < verifyScoreThreshold) {
                    Log.i("mipsFaceTrackLivenessV1", "face score error , score :" + face.b() + " , threshold: " + verifyScoreThreshold + " , face size: " + faces.size());

                    resultCode = -12;
                } else if (Math.abs(face.e()) > rollThreshold) {
                    Log.i("mipsFaceTrackLivenessV1", "face Roll rect error , value :" + face.e() + " , threshold: " + rollThreshold + " , face size: " + faces.size());
                    resultCode = -13;
                } else if (Math.abs(face.c()) > yawThreshold) {
                    Log.i("mipsFaceTrackLivenessV1", "face Yaw rect error , value :" + face.c() + " , threshold: " + yawThreshold + " , face size: " + faces.size());
                    resultCode = -14;
                } else if (Math.abs(face.d()) > pitchThreshold) {
                    Log.i("mipsFaceTrackLivenessV1", "face Pitch rect error , value :" + face.d() + " , threshold: " + pitchThreshold + " , face size: " + faces.size());
                    resultCode = -15;
                }

                vResult.infoList.add(new mipsFaceDetailedInfo(face.b(), face.c(), face.d(), face.e(), face.a().width(), bw, bh, resultCode,face.a()));
                // Strict comparison keeps the first face on equal widths. For widths 80, 120, 100,
                // index 1 is chosen and its code becomes the overall result.
                if (face.a().width() > faceVerifyScore) {
                    faceVerifyScore = face.a().width();
                    faceVerifyScoreIndex = k;
                }

                // A single face reports its own code directly. With several faces the code is
                // re-read after each face, so after the loop it belongs to the widest face
                // overall.
                if (faces.size() == 1) {
                    vResult.resultCode = resultCode;
                } else {
                    if (vResult.infoList.size() >= faceVerifyScoreIndex)
                        vResult.resultCode = vResult.infoList.get(faceVerifyScoreIndex).ret;
                }
            }

            vResult.faceCnt = faces.size();

            if ( null != faces) {
                faces.clear();
            }

            long verifyEnd = System.currentTimeMillis();
            return vResult;
        } else {
            Log.i("mipsFaceTrackLivenessV1", "faces == null or faces size is <= 0");
            vResult.faceCnt = 0;
            vResult.resultCode = -7;
            return vResult;
        }
    }



    public String toJsonString(UserTensorFlow user){
        // A null user gives null rather than a JSON "null" string.
        if (user != null)
             return JSON.toJSONString(user);
        return null;
    }

}
