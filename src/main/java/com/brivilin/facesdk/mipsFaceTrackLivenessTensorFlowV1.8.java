package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Log;
import com.sensetime.senseid.facepro.jniwrapper.library.FaceLibrary;
import com.sensetime.senseid.facepro.jniwrapper.library.a_2;
import com.sensetime.senseid.facepro.jniwrapper.library.d;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.opencv.android.OpenCVLoader;
import org.opencv.ml.SVM;
import org.opencv.video.FarnebackOpticalFlow;

/**
 * Face pipeline built on FaceLibrary handles. mipsInit creates the handles and the worker thread
 * once, and every mipsGetFeature variant reuses them.
 */
public class mipsFaceTrackLivenessTensorFlowV1 extends mipsVideoFaceTrackBase {
    /**
     * Static, so all instances share the library object created by the most recent mipsInit.
     */
    static FaceLibrary faceLibrary;
    static FaceSearchDBManager dbManager;
    private d trackerHandle = null;
    d detectorHandle = null;
    d detectorHandle2 = null;
    d verifyHandle = null;
    int detectInterval = 3;
    int maxFaceCount2 = 1;
    mipsFaceInfoTrack[] faceTracks = null;
    private int channelCount = 1;
    int attrEnabled = 0;
    int livenessMode2 = 2;
    /**
     * Saved at init so mipsEnableFaceLiveness can restore the mode chosen there.
     */
    private int livenessInitMode = 0;//初始化时设定的活体模式

    private int flagC;//1自动0手动
    private Rect verifyArea;

    int idFeatureEnabled = 0;

    int engineStatus;
    int engineStatusB;
    private int modelFlagC;
    private float distanceLimit;
    private int modelFlagB;
    private int modelFlag;
    private int faceSaveMode;
    private int fpsStep;

    private int acceptedCount = 0;

    int detectMode = 1;
    int refreshVipEnabled = 0;
    private int verifyAreaEnabled;
    private int depthLimit;

    /**
     * dbLock guards feature extraction and database reads. detectLock serializes calls on
     * detectorHandle2, and trackLock serializes calls on trackerHandle.
     */
    Lock dbLock = new ReentrantLock();
    Lock detectLock = new ReentrantLock();
    private Lock trackLock = new ReentrantLock();
    private float maxPitchStrict = 30.0f;
    private float pitchAngle = 25.0f;
    private float maxRollStrict = 30.0f;

    float similarityThreshold = 0.83f;
    private float faceScoreThreshold = 0.5f;

    private float faceWidthMax = 25.0f;
    private float gazeMax = 20.0f;
    private float eyeMax = 20.0f;
    private float blurMax = 9.9f;

    private float verifyScoreThreshold = 0.7f;
    private int maxFaceTrackCount = 4;
    private int angleLimitA = 90;
    private int vipFaceWidthThreshold = 90;
    private int picFaceWidthThreshold = 90;
    private float yawThreshold = 10.0f;
    private float pitchThreshold = 10.0f;
    private float rollThreshold = 10.0f;
    private int faceWidthThreshold = 90;
    /**
     * The largest accepted bitmap area is 4096 * 2688 = 11,010,048 pixels. Only the product is
     * compared, so a very wide but short bitmap still passes.
     */
    private int maxImageWidth = 4096;
    private int maxImageHeight = 2688;

    Thread workerThread;

    int livenessMode = 1;
    int frameBufWidth = 0;
    int detectStatus = 0;
    int detectorConfig;
    int auxBufWidth = 0;
    float livenessScoreThreshold = 0.98f;
    float livenessThreshold = 0.80f;
    private float similaritySetThreshold = 0.75f;
    int dbMode = 0;

    int areaLimit;
    private int dbFaceCount;
    List<String[]> featureGroups = new LinkedList<String[]>();
    List<int[]> userIdGroups = new LinkedList<int[]>();
    private List<FeatureInfoItem>[] featureLists;
    private String cachedPath;
    int livenessType;

    private SVM svmClassifier;
    private SVM svmFusionModel;
    private FarnebackOpticalFlow opticalFlow;
    private String modelFileOne;
    private String modelClassFile;
    int frameCounter;
    int fpsResetTimer;
    int livenessSaveImage;

    private mipsLivedetect livenessDetector;
    private int inputSize;

    /**
     * The enable and disable methods below store 1 or 0 in a flag that the matching getter reports
     * back.
     */
    @Override
    public void mipsDisableRefreshFaceLiveness() {
        detectMode = 0;
    }

    @Override
    public void mipsDisableRefreshFaceRect() {
        channelCount = 0;
    }

    @Override
    public void mipsDisableRefreshFaceVIP() {
        refreshVipEnabled = 0;
    }

    @Override
    public void mipsDisableUpdataKeyPoint() {
        faceSaveMode = 0;
    }

    @Override
    public void mipsDisableVipFaceVerify() {
        attrEnabled = 0;
    }

    @Override
    public void mipsDisableVipFastMod() {
        fpsStep = 0;
    }

    @Override
    public void mipsEnableFaceAttr() {

    }

    @Override
    public void mipsEnableFaceFeature() {

    }

    @Override
    public int mipsEnableFaceLiveness() {
        // Restores the mode fixed by mipsInit rather than a constant, so before init this sets the
        // default of 0.
        livenessMode2 = livenessInitMode;
        return 0;
    }

    @Override
    public void mipsEnableFaceMoveDetect() {
        modelFlag = 1;
    }

    @Override
    public void mipsEnableFaceVerifyArea() {
        verifyAreaEnabled = 1;
    }

    @Override
    public void mipsEnableIDFeature() {
        idFeatureEnabled = 1;
    }

    @Override
    public void mipsEnableIDFeatureCropFace() {
        engineStatus = 1;
    }

    public void mipsEnableLivenessSaveImage() {
        livenessSaveImage = 1;
    }

    @Override
    public void mipsEnableMirrorFrame() {

    }

    @Override
    public void mipsEnableRefreshFaceAttr() {

    }

    @Override
    public void mipsEnableRefreshFaceLiveness() {
        detectMode = 1;
    }

    @Override
    public void mipsEnableRefreshFaceRect() {
        channelCount = 1;
    }

    @Override
    public void mipsEnableRefreshFaceVIP() {
        refreshVipEnabled = 1;
    }

    @Override
    public void mipsEnableUpdataKeyPoint() {
        faceSaveMode = 1;
    }

    @Override
    public void mipsEnableVipFaceVerify() {
        attrEnabled = 1;
    }

    @Override
    public void mipsEnableVipFastMod() {
        fpsStep = 1;
    }

    @Override
    public void mipsFaceVerifyAreaAutoReset() {
        flagC = 1;
    }

    @Override
    public void mipsFaceVerifyAreaManuReset() {
        flagC = 0;
    }

    @Override
    public String mipsGetAlgorithmInfo() {
        return "SenseTime IDCheck V1";
    }

    @Override
    public int mipsGetDbFaceCnt() {
        int val = 0;

        // In mode 1 the count is the total length of all feature groups; for example, groups of 3
        // and 5 give 8. Otherwise the stored count is reported only while dbManager exists, and 0
        // is returned when it does not.
        if (dbMode == 1) {
            if (featureGroups != null) {
                for (int i = 0; i < featureGroups.size(); i++)
                {
                    val += featureGroups.get(i).length;
                    Log.d("devlog","mipsGetDbFaceCnt2 i:"+i+" , count:"+ val+",mSTfeaturelist size :"+featureGroups.size()+",mSTuserID size:"+userIdGroups.size());
                }
            }
        }
        else {
            if (dbManager != null) {
                val = dbFaceCount;
            }
        }
        return val;
    }

    @Override
    public int mipsGetFaceAttrState() {
        return 0;
    }

    @Override
    public Bitmap[] mipsGetFaceBitmap() {
        return new Bitmap[0];
    }

    @Override
    public int mipsGetFaceCnt() {

        return acceptedCount;
    }

    @Override
    public int mipsGetFaceFeatureState() {
        return 0;
    }

    @Override
    public mipsFaceInfoTrack[] mipsGetFaceInfoDetected() {
        return faceTracks;
    }

    @Override
    public int mipsGetFaceLivenessState() {
        return livenessMode2;
    }

    @Override
    public int mipsGetFaceMoveDetectRatioMode() {

        return modelFlagB;
    }

    @Override
    public int mipsGetFaceMoveDetectState() {

        return modelFlag;
    }

    @Override
    public int mipsGetFaceMoveDetectTimer() {

        return modelFlagC;
    }

    @Override
    public float mipsGetFaceMoveRitio_THRESHOLD() {

        return distanceLimit;
    }

    @Override
    public float mipsGetFaceScoreThrehold() {

        return faceScoreThreshold;
    }

    /**
     * Shares blurMax with mipsSetFaceScoreThreholdVIP.
     */
    @Override
    public float mipsGetFaceScoreThreholdVIP() {

        return blurMax;
    }

    @Override
    public Rect mipsGetFaceVerifyArea() {
        return verifyArea;
    }

    @Override
    public int mipsGetFaceVerifyAreaState() {
        return verifyAreaEnabled;
    }

    @Override
    public int mipsGetFaceWidthThrehold() {
        return faceWidthThreshold;
    }

    /**
     * Extracts a feature from the widest face in the bitmap that passes checkFaceQuality and
     * picFaceWidthThreshold. Returns null when a handle is missing, the bitmap is too large,
     * conversion fails or no face qualifies.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap paramBitmap) {
        if (paramBitmap == null) {
            return null;
        }

        if (detectorHandle2 == null) {
            return null;
        }
        if (detectorHandle2.a() == null) {
            return null;
        }

        if ((verifyHandle == null) || (verifyHandle.a() == null)) {
            return null;
        }

        int width = paramBitmap.getWidth();
        int height = paramBitmap.getHeight();
        // A 4000 x 3000 bitmap has 12,000,000 pixels and is rejected; 4096 x 2688 still passes.
        if ((width * height) > (maxImageWidth * maxImageHeight))
        {
            Log.i("mipsFaceTrackLivenessV1", "bitmap.getWidth() * bitmap.getHeight()) >"+ " " + maxImageWidth + "*" + maxImageHeight  );
           return null;
        }


        byte[] rgbBytes = bitmapToRgbBytes(paramBitmap);
        if (rgbBytes == null) {
            return null;
        }

        detectLock.lock();
        // The row stride is passed as width * 3, three bytes per pixel, so a 640-wide bitmap gives
        // 1920.
        List<a_2> faceInfos = faceLibrary.detect(detectorHandle2.a(), rgbBytes, 5, paramBitmap.getWidth(), paramBitmap.getHeight(),paramBitmap.getWidth() * 3, 1).a();
        detectLock.unlock();

        mipsFaceFeature faceFeature = null;
        if (faceInfos != null && faceInfos.size() > 0) {
            int maxPosition = -1;
            int maxWidth = 0;
            for (int i = 0; i < faceInfos.size(); i++) {
                if (checkFaceQuality(faceInfos.get(i))) {
                    // The strict > keeps the earliest face when widths tie. Because maxWidth
                    // starts at 0, any face at or above the threshold width can win.
                    if (faceInfos.get(i).a().width() > maxWidth && faceInfos.get(i).a().width() >= picFaceWidthThreshold) {
                        maxWidth = faceInfos.get(i).a().width();
                        maxPosition = i;
                    }
                }
            }
            if (maxPosition >= 0) {
                byte[] faceFeatureData = null;
                dbLock.lock();
                String hexString = faceLibrary.verifyGetFeature(verifyHandle.a(), rgbBytes, 5, paramBitmap.getWidth(), paramBitmap.getHeight(),paramBitmap.getWidth() * 3, faceInfos.get(maxPosition)).a();
                if (hexString != null) {
                    // The returned string's own character bytes become the feature data. If the
                    // string is null, the feature is still returned with the face rect and null
                    // data.
                    faceFeatureData = hexString.getBytes();
                }
                dbLock.unlock();
                faceFeature = new mipsFaceFeature(faceFeatureData, faceInfos.get(maxPosition).a());
                faceFeature.mScore = faceInfos.get(maxPosition).b();
                faceFeature.ID = faceInfos.get(maxPosition).g();
                faceFeature.mYaw = faceInfos.get(maxPosition).c();
                faceFeature.mPitch = faceInfos.get(maxPosition).d();
                faceFeature.mRoll = faceInfos.get(maxPosition).e();
            }
        }
        if (faceInfos != null) {
            // Emptied only after the chosen face's rect and angles are copied out; the feature
            // keeps its own reference to the rect.
            faceInfos.clear();
        }
        return faceFeature;
    }

    /**
     * Same as the single-argument bitmap variant, except that paramBoolean true bypasses
     * checkFaceQuality.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap paramBitmap, boolean paramBoolean) {
        if (paramBitmap == null) {
            return null;
        }

        if (detectorHandle2 == null) {
            return null;
        }
        if (detectorHandle2.a() == null) {
            return null;
        }

        if ((verifyHandle == null) || (verifyHandle.a() == null)) {
            return null;
        }

        int width = paramBitmap.getWidth();
        int height = paramBitmap.getHeight();
        if ((width * height) > (maxImageWidth * maxImageHeight))
        {
            Log.i("mipsFaceTrackLivenessV1", "bitmap.getWidth() * bitmap.getHeight()) >"+ " " + maxImageWidth + "*" + maxImageHeight  );
            return null;
        }

        byte[] rgbBytes = bitmapToRgbBytes(paramBitmap);
        if (rgbBytes == null) {
            return null;
        }

        detectLock.lock();
        List<a_2> faceInfos = faceLibrary.detect(detectorHandle2.a(), rgbBytes, 5, paramBitmap.getWidth(), paramBitmap.getHeight(),paramBitmap.getWidth() * 3, 1).a();
        detectLock.unlock();

        mipsFaceFeature faceFeature = null;

        if (faceInfos != null && faceInfos.size() > 0) {
            int maxWidth = 0;
            int maxPosition = -1;
            for (int i = 0; i < faceInfos.size(); i++) {
                a_2 faceinfo = faceInfos.get(i);
                // paramBoolean skips the face quality check
                if (paramBoolean || checkFaceQuality(faceinfo)) {

                    // The picFaceWidthThreshold limit still applies when the quality check is
                    // skipped.
                    if (faceInfos.get(i).a().width() > maxWidth && faceInfos.get(i).a().width() >= picFaceWidthThreshold) {
                        maxWidth = faceInfos.get(i).a().width();
                        maxPosition = i;
                    }
                }
            }
            if (maxPosition >= 0) {
                byte[] faceFeatureData = null;
                dbLock.lock();
                String hexString = faceLibrary.verifyGetFeature(verifyHandle.a(), rgbBytes, 5, paramBitmap.getWidth(), paramBitmap.getHeight(),paramBitmap.getWidth() * 3, faceInfos.get(maxPosition)).a();
                if (hexString != null) {
                    faceFeatureData = hexString.getBytes();
                }
                dbLock.unlock();
                faceFeature = new mipsFaceFeature(faceFeatureData, faceInfos.get(maxPosition).a());
                faceFeature.mScore = faceInfos.get(maxPosition).b();
                faceFeature.ID = faceInfos.get(maxPosition).g();
                faceFeature.mYaw = faceInfos.get(maxPosition).c();
                faceFeature.mPitch = faceInfos.get(maxPosition).d();
                faceFeature.mRoll = faceInfos.get(maxPosition).e();
            }
        }
        if (faceInfos != null) {
            faceInfos.clear();
        }
        return faceFeature;
    }

    /**
     * Raw-buffer variant using the detector. A face needs a score of at least verifyScoreThreshold
     * and a width of at least faceWidthThreshold, and the widest remaining face is used. No image
     * size limit is applied here.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(byte[] paramArray, int width, int height) {
        if (paramArray == null) {
            return null;
        }
        if (detectorHandle2 == null) {
            return null;
        }
        if (detectorHandle2.a() == null) {
            return null;
        }
        if ((verifyHandle == null) || (verifyHandle.a() == null)) {
            return null;
        }

        detectLock.lock();
        // The row stride equals width, so rows lie width bytes apart in paramArray.
        List<a_2> faceInfos = faceLibrary.detect(detectorHandle2.a(), paramArray, detectInterval, width, height, width, maxFaceCount2).a();
        detectLock.unlock();

        mipsFaceFeature faceFeature = null;
        if (faceInfos != null && faceInfos.size() > 0) {
            int maxWidth = 0;
            int maxPosition = -1;
            for (int i = 0; i < faceInfos.size(); i++) {
                if (faceInfos.get(i).b() < verifyScoreThreshold) {
                    continue;
                }

                if ((faceInfos.get(i).a().width() < faceWidthThreshold)) //min face width
                {
                    continue;
                }
                if (faceInfos.get(i).a().width() > maxWidth && faceInfos.get(i).a().width() >= faceWidthThreshold) {
                    maxWidth = faceInfos.get(i).a().width();
                    maxPosition = i;
                }
            }
            if (maxPosition >= 0) {
                byte[] faceFeatureData = null;
                dbLock.lock();
                String hexString = faceLibrary.verifyGetFeature(verifyHandle.a(), paramArray, detectInterval, width, height, width, faceInfos.get(maxPosition)).a();
                if (hexString != null) {
                    faceFeatureData = hexString.getBytes();
                }
                dbLock.unlock();
                faceFeature = new mipsFaceFeature(faceFeatureData, faceInfos.get(maxPosition).a());
                faceFeature.mScore = faceInfos.get(maxPosition).b();
                faceFeature.ID = faceInfos.get(maxPosition).g();
                faceFeature.mYaw = faceInfos.get(maxPosition).c();
                faceFeature.mPitch = faceInfos.get(maxPosition).d();
                faceFeature.mRoll = faceInfos.get(maxPosition).e();
            }
        }
        if (faceInfos != null) {
            faceInfos.clear();
        }
        return faceFeature;
    }

    /**
     * Tracker-based variant. Scores are filtered by faceScoreThreshold instead of
     * verifyScoreThreshold, and the face rect and angles are returned even when feature extraction
     * is skipped.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(byte[] paramArray, int width, int height, int paramInt2) {
        if (paramArray == null) {
            return null;
        }

        if ((verifyHandle == null) || (verifyHandle.a() == null)) {
            return null;
        }
        trackLock.lock();
        List<a_2> faceInfos = faceLibrary.track(trackerHandle.a(), paramArray, detectInterval, width, height, width, maxFaceCount2).a();
        trackLock.unlock();

        mipsFaceFeature faceFeature = null;
        if (faceInfos != null && faceInfos.size() > 0) {
            int maxWidth = 0;
            int maxPosition = -1;
            for (int i = 0; i < faceInfos.size(); i++) {
                if (faceInfos.get(i).b() < faceScoreThreshold) {
                    continue;
                }

                if ((faceInfos.get(i).a().width() < faceWidthThreshold)) //min face width
                {
                    continue;
                }
                if (faceInfos.get(i).a().width() > maxWidth && faceInfos.get(i).a().width() >= faceWidthThreshold) {
                    maxWidth = faceInfos.get(i).a().width();
                    maxPosition = i;
                }
            }
            if (maxPosition >= 0) {
                // Feature data starts as null and stays null unless paramInt2 is 0.
                faceFeature = new mipsFaceFeature(null, faceInfos.get(maxPosition).a());
                faceFeature.mScore = faceInfos.get(maxPosition).b();
                faceFeature.ID = faceInfos.get(maxPosition).g();
                faceFeature.mYaw = faceInfos.get(maxPosition).c();
                faceFeature.mPitch = faceInfos.get(maxPosition).d();
                faceFeature.mRoll = faceInfos.get(maxPosition).e();
                // only extract the feature data when paramInt2 is 0
                if (paramInt2 == 0) {
                    byte[] faceFeatureData = null;
                    dbLock.lock();
                    String hexString = faceLibrary.verifyGetFeature(verifyHandle.a(), paramArray, detectInterval, width, height, width, faceInfos.get(maxPosition)).a();
                    if (hexString != null) {
                        faceFeatureData = hexString.getBytes();
                    }
                    dbLock.unlock();
                    faceFeature.mfaceFeature = faceFeatureData;
                }
                // Returns with faceInfos left intact; the clear below runs only when no face
                // qualified.
                return faceFeature;
            }
        }
        if (faceInfos != null) {
            faceInfos.clear();
        }
        return faceFeature;
    }

    /**
     * Looks up a stored feature by user id under dbLock. The result carries no face rect, and the
     * method returns null when dbManager is absent.
     */
    @Override
    public mipsFaceFeature mipsGetFeatureFrDB(int id) {

        mipsFaceFeature faceFeature = null;
        if (dbManager != null) {
            dbLock.lock();
            byte[] verifyFeature = dbManager.getFeatureByUserId(id);
            faceFeature = new mipsFaceFeature(verifyFeature, null);
            dbLock.unlock();
        }
        return faceFeature;
    }

    @Override
    public int mipsGetIDFeatureCropFaceState() {
        return engineStatus;
    }

    @Override
    public int mipsGetIDFeatureState() {

        return idFeatureEnabled;
    }

    @Override
    public int mipsGetIDProCropFaceBorderwidth() {
        return engineStatusB;
    }

    @Override
    public int mipsGetLivenessDetectCnt() {
        return areaLimit;
    }

    @Override
    public int mipsGetLivenessFaceWidthThrehold() {
        return angleLimitA;
    }

    @Override
    public int mipsGetLivenessMode() {
        return livenessMode;
    }

    @Override
    public float mipsGetLivenessScoreThrehold() {
        return livenessScoreThreshold;
    }

    @Override
    public float mipsGetLivenessScoreThreholdBinocular() {
        return livenessThreshold;
    }

    @Override
    public int mipsGetLivenessType() {
        return livenessType;
    }

    @Override
    public int mipsGetMaxFaceTrackCnt() {
        return maxFaceTrackCount;
    }

    @Override
    public int mipsGetMirrorFrameNum() {

        return 0;
    }

    @Override
    public int mipsGetPicFaceWidthThrehold() {
        return picFaceWidthThreshold;
    }

    @Override
    public float mipsGetPicPitchAngle() {
        return pitchThreshold;
    }

    @Override
    public float mipsGetPicRollAngle() {
        return rollThreshold;
    }

    @Override
    public float mipsGetPicYawAngle() {
        return yawThreshold;
    }

    @Override
    public float mipsGetPitchAngle() {
        return pitchAngle;
    }

    @Override
    public int mipsGetRefreshFaceAttrState() {
        return 0;
    }

    @Override
    public int mipsGetRefreshFaceLivenessState() {
        return detectMode;
    }

    @Override
    public int mipsGetRefreshFaceVIPState() {
        return refreshVipEnabled;
    }

    @Override
    public float mipsGetRollAngle() {
        return maxRollStrict;
    }

    @Override
    public mipsSdkParameters mipsGetSdkParameters() {
        return null;
    }

    public float mipsGetSimilaritySetThrehold() {
        return similaritySetThreshold;
    }

    @Override
    public float mipsGetSimilarityThrehold() {
        return similarityThreshold;
    }


    @Override
    public float mipsGetSimilarityThreholdMask() {
        return 0.01f;
    }

    @Override
    public String mipsGetTrackerStatus(int paramInt) {
        return null;
    }

    @Override
    public int mipsGetVIPDetectFaceWidthThrehold() {
        return vipFaceWidthThreshold;
    }

    @Override
    public float mipsGetVIPPitchAngle() {
        return gazeMax;
    }

    @Override
    public float mipsGetVIPRollAngle() {
        return eyeMax;
    }

    @Override
    public float mipsGetVIPYawAngle() {
        return faceWidthMax;
    }

    @Override
    public float mipsGetVerifyScoreThrehold() {
        return verifyScoreThreshold;
    }

    @Override
    public int mipsGetVipFaceVerifyState() {
        return attrEnabled;
    }

    @Override
    public int mipsGetVipFastMod() {
        return fpsStep;
    }

    @Override
    public int mipsGetVipVerifyCntThrehold() {
        return depthLimit;
    }

    @Override
    public float mipsGetYawAngle() {
        return maxPitchStrict;
    }

    @Override
    public List<mipsFaceInfoTrack> mipsImageAttribute(Bitmap paramBitmap) {
        return null;
    }

    @Override
    public List<mipsFaceInfoTrack> mipsImageAttribute(byte[] paramArray, int paramInt1, int paramInt2) {
        return null;
    }

    /**
     * Copies model assets, picks the license and liveness models, then creates the handles. Each
     * step returns its own negative code on failure, and a successful run returns 0.
     */
    @Override
    public int mipsInit(Context context, int width, int height, String homePath, int livenessType) {
        // Model files must be on disk before any handle or SVM load reads them. A negative code
        // from copyModelFile is passed through unchanged.
        int ret = FileUtil.copyModelFile(context);
        if (ret < 0)
            return ret;

        ret = FileUtil.copyFilefrAsset(context, modelFileOne);
        if (ret < 0)
            return -14;

        ret = FileUtil.copyFilefrAsset(context, modelClassFile);
        if (ret < 0)
            return -15;

        faceLibrary = new FaceLibrary();

        // livenessType 1 selects the liveness license and fixes the mode at 1; any other value
        // becomes the mode itself.
        if (livenessType == 1) {
            cachedPath = "license_facepro_liveness.lic";
            livenessMode2 = 1;
            livenessInitMode = livenessMode2;
        } else {
            cachedPath = "license_facepro.lic";
            livenessMode2 = livenessType;
            livenessInitMode = livenessMode2;

            // Binocular mode needs OpenCV, both SVM models from the files directory and the
            // mipsLivedetect model from assets. Failures return -11, -12 and -13 in that order of
            // loading.
            if (livenessType == 2)//binocular
            {
                OpenCVLoader.initDebug();

                svmClassifier = SVM.load(context.getFilesDir().getAbsolutePath() + File.separator + modelFileOne);
                if (svmClassifier != null) {
                    svmFusionModel = SVM.load(context.getFilesDir().getAbsolutePath() + File.separator + modelClassFile);
                    if (svmFusionModel != null) {
                        livenessDetector = new mipsLivedetect("file:///android_asset/mn_v2_ori_128.pb", inputSize, livenessThreshold, context.getAssets());
                        if (livenessDetector == null) {
                            return -13;
                        }
                    } else {
                        return -12;
                    }
                } else {
                    return -11;
                }
            }
        }

        // Handles are created only while still null, so calling mipsInit again keeps earlier
        // handles. A handle that fails to create is reset to null so the next call retries it.
        if (trackerHandle == null) {
            ret = createTracker();
            if (ret != 0) {
                trackerHandle = null;
                return -2;
            }
        }

        if (detectorHandle == null) {
            // The liveness detector handle is built only in mode 1; in other modes detectorHandle
            // stays null.
            if (livenessMode2 == 1) {
                ret = createLivenessModel(context);
                if (ret != 0) {
                    detectorHandle = null;
                    return -3;
                }
            }
        }

        if (verifyHandle == null) {
            String modelPath = FileUtil.getModelPathVerify(context);
            verifyHandle = faceLibrary.verifyCreateHandle(modelPath);

            if (verifyHandle.a() == null) {
                verifyHandle = null;
                return -5;
            }
        }

        if (detectorHandle2 == null) {
            // detectorConfig is read only here, so mipsSetDetectorConfig calls take effect only
            // before detectorHandle2 is first created.
            detectorHandle2 = faceLibrary.createDetector(null, detectorConfig);
            if (detectorHandle2.a() == null) {
                detectorHandle2 = null;
                return -6;
            }
        }
        if (faceTracks == null) {
            initFaceTracks();
        }

        // Started once. Looper.prepare followed by Looper.loop keeps this thread alive, processing
        // its message queue until the looper is quit.
        if (workerThread == null) {
            workerThread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                    Looper.loop();
                }
            };
            workerThread.start();
        }

        return 0;
    }

    @Override
    public int mipsInit(Context paramContext, String panRoot) {
        return 0;
    }

    @Override
    public int mipsInit(Context paramContext, String path, int paramInt2) {
        return 0;
    }

    @Override
    public void mipsResetTracker(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {

    }

    @Override
    public void mipsSetDetectorConfig(int paramInt) {
        // Only read when mipsInit creates detectorHandle2; the 106 and 21 setters below store
        // fixed values under the same rule.
        detectorConfig = paramInt;
    }

    @Override
    public void mipsSetDetectorConfig106() {
        detectorConfig = 512;
    }

    @Override
    public void mipsSetDetectorConfig21() {
        detectorConfig = 256;
    }

    @Override
    public void mipsSetFaceMoveDetectRatioMode(int paramInt) {
        modelFlagB = paramInt;
    }

    @Override
    public void mipsSetFaceMoveDetectTimer(int paramInt) {
        modelFlagC = paramInt;
    }

    @Override
    public void mipsSetFaceMoveRitio_THRESHOLD(float paramFloat) {
        distanceLimit = paramFloat;
    }

    @Override
    public void mipsSetFaceScoreThrehold(float paramFloat) {
        faceScoreThreshold = paramFloat;
    }

    @Override
    public void mipsSetFaceScoreThreholdVIP(float paramFloat) {
        blurMax = paramFloat;
    }

    @Override
    public void mipsSetFaceVerifyArea(Rect rect) {
        // Copies the rect so later changes to the caller's object do not move the verify area.
        verifyArea = new Rect(rect);
    }

    @Override
    public void mipsSetFaceWidthThrehold(int paramInt) {
        faceWidthThreshold = paramInt;
    }

    @Override
    public void mipsSetIDProCropFaceBorderwidth(int paramInt) {
        engineStatusB = paramInt;
    }

    @Override
    public void mipsSetLivenessFaceWidthThrehold(int paramInt) {
        angleLimitA = paramInt;
    }

    @Override
    public void mipsSetLivenessMode(int paramInt) {
        livenessMode = paramInt;
    }

    @Override
    public void mipsSetLivenessScoreThrehold(float paramFloat) {
        livenessScoreThreshold = paramFloat;
    }

    @Override
    public void mipsSetLivenessScoreThreholdBinocular(float paramFloat) {
        livenessThreshold = paramFloat;
    }
}
