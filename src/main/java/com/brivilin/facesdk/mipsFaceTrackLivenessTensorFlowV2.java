package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import com.cv.faceapi.c_2;
import com.sensetime.senseid.facepro.jniwrapper.library.a_2;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.brivilin.mipsfacesdk.mipsFaceProNative;
import com.brivilin.mipsfacesdk.mipsHandleResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.DescriptorExtractor;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.FastFeatureDetector;
import org.opencv.imgproc.Imgproc;
import org.opencv.ml.SVM;
import org.opencv.video.FarnebackOpticalFlow;

public class mipsFaceTrackLivenessTensorFlowV2 extends mipsVideoFaceTrackBase {
    static mipsFaceProNative faceProNative;
    Context context;
    private static final String LOG_TAG = "mipsFaceTrackLivenessV2";

    private static final String ASSET_PB_MODEL_PATH = "file:///android_asset/mn_v2_ori_128.pb";
    private static final String ASSET_TFLITE_MODEL_NAME = "mn_v2_128.tflite";
    private static String modelDir = "/system/sampleco/idcheck_models/";
    private String modelName;
    private mipsHandleResult handle_resut;
    private ExecutorService executor;
    mipsHandleResult handle_resut2;
    mipsHandleResult handle_resut3;
    mipsHandleResult trackHandle;
    int trackParam = 3;
    int trackFlag = 1;
    mipsFaceInfoTrack[] faceTracks = null;
    int trackModeSwitch = 0;
    int livenessMode3 = 2;
    private int keyPointUpdate = 0;
    private int frameCounter2 = 0;
    int idFeatureEnabled = 0;
    private int faceCount = 0;
    private int detectCount = 0;
    int refreshFaceLivenessState = 1;
    int refreshFaceVIPState = 0;
    private int rollOffset = 0;
    private int validMode = 0;
    private ReadWriteLock faceLock = new ReentrantReadWriteLock();
    Lock featureLock = new ReentrantLock();
    Thread trackThread;
    Lock detectLock = new ReentrantLock();
    private Lock trackLock = new ReentrantLock();
    private float maxYaw = 30.0F;
    private float minYaw = -30.0F;
    private float maxPitch = 25.0F;
    private float minPitch = -25.0F;
    private float maxRoll = 30.0F;
    private float minRoll = -30.0F;

    float similarityThreshold = 0.83F;
    private float faceScoreThreshold = 0.5F;
    private float similarityThresholdStrict = 0.99F;
    private float similarityThresholdAlt = 0.99F;
    private float strictMaxYaw = 15.0F;
    private float strictMinYaw = -15.0F;
    private float strictMaxPitch = 15.0F;
    private float strictMinPitch = -15.0F;
    private float strictMaxRoll = 15.0F;
    private float strictMinRoll = -15.0F;

    private float faceScoreThresholdVIP = 0.8F;
    private float maxScoreLimit = 9.9F;
    private float livenessScoreLimit = 0.99F;
    private float verifyScoreThreshold = 0.7F;
    private int maxFaceTrackCnt = 2;
    private int trackWidthLimit = 80;
    private int livenessFaceWidthThreshold = 90;
    private int minTrackWidth = 90;
    private int faceWidthThreshold = 90;

    private float picMaxYaw = 15.0F;
    private float picMinYaw = -15.0F;
    private float picMaxPitch = 15.0F;
    private float picPitchAngleNeg = -15.0F;
    private float picMaxRoll = 15.0F;
    private float picMinRoll = -15.0F;
    private int faceWidthThreshold2 = 100;


    private int maxImageWidth = 4096;
    private int maxImageHeight = 2688;
    private int forceUpdate = 1;
    private String dbPath;
    private List<FeatureInfoItem> featureItems;

    int busy = 0;
    private int busyCount = 0;
    int livenessMode = 1;

    int frameLimit = 100;
    byte[] colorFrame = null;
    byte[] auxFrameBuffer = null;
    int frameCounter = 0;
    int frameBufferHeight = 0;
    int auxBufferWidth = 0;
    int auxBufferHeight = 0;

    List<mipsDetectResult> livenessCandidates = new ArrayList<>();
    List<mipsDetectResult> trackCandidates = new ArrayList<>();
    private int frameIndex;
    private List<mipsDetectResult> pendingCandidates = new ArrayList<>();
    List<mipsDetectResult> idResults = new ArrayList<>();
    private int lastFaceCount = 0;
    boolean killed = false;
    private FarnebackOpticalFlow opticalFlow;

    static FaceSearchDBManager faceSearchDb;
    private int frameWidth;
    private int frameHeight;
    private int auxWidth;
    private int auxHeight;
    private int changed;
    private Rect verifyArea;
    final CountDownLatch initLatch = new CountDownLatch(1);
    final CountDownLatch readyLatch = new CountDownLatch(1);
    private List<FeatureInfoItem> featureList1;
    private List<FeatureInfoItem> featureList2;
    private List<FeatureInfoItem> featureList3;
    private List<FeatureInfoItem>[] featureListArray;
    float livenessThresholdHigh = 0.98F;
    float livenessThreshold = 0.8F;
    List<List> allFeatureList = new ArrayList<>();
    private int maxDbSize = 10000;
    private float similaritySetThreshold = 0.75F;
    mipsHandleResult attributeHandle;
    private byte[] frameData;
    private int faceSlot;
    long lastQueryTime = 0;
    int dbMode = 0;

    private static boolean initialized;
    private static boolean ready;
    private int featureLength;

    private float livenessScore = 0.0F;
    List<List> featureQueue = new LinkedList<>();
    List<int[]> featureIdQueue = new LinkedList<>();
    private int detectTimeout = 20000;
    int livenessTimeout = 20000;
    int timeoutCount = 0;
    private int vipTimeout = 12000;
    int retryInterval = 3000;
    private int retryStep = 1;
    private int maxRetry = 4;
    int verifyInterval = 3000;
    private int maxVerifyCount = 5;
    private final int taskTypeDetect;
    private final int taskTypeLiveness;
    private final int taskTypeVerify;
    private int initState;
    int maxLivenessCnt;
    private String licenseKey;
    private int featureMask;
    int featureSize;
    int featureOffset;
    private String licensePath;
    private String licenseListPath;
    private String licenseListPrefix;
    private float sharpnessThreshold;
    private int modeNone;
    private int modeSingle;
    private int modeDual;
    int greyCount;
    int colorCount;
    private Mat meanMat;
    private Mat stdMat;
    SVM faceSvm;
    SVM colorSvm;
    String greyModelName;
    String colorModelName;
    mipsLivedetect livedetect;
    private mipsLiveDetectTFLite liveDetectTFLite;
    int inputSize;
    int numThreads;
    private int livenessFrameCnt;
    int livenessInterval;
    private int maxTrackCount;
    private int lastTrackId;
    private int lastFaceIdx;
    private int cameraCount;
    private int imageWidth;
    private int imageHeight;
    private int imageFormat;
    int deleteCount;
    int deleteIndex;
    List<mipsDeleteResult> deleteResults;
    int searchCount;
    int searchIndex;
    int searchLimit;
    float searchThreshold;
    int searchMode;
    List<mipsDetectResult> searchResults;
    int searchResultCount;
    private int retryCount;
    private int maxFps;
    private int minFps;

    /**
     * Fields with initialisers are set before this body runs. The fields assigned here take their
     * values in the order written.
     */
    public mipsFaceTrackLivenessTensorFlowV2() {
        // These task type codes are final, so the constructor is the only place they can be
        // assigned.
        taskTypeDetect = 1;
        taskTypeLiveness = 2;
        taskTypeVerify = 3;
        initState = 0;
        maxLivenessCnt = 5;
        licenseKey = null;
        featureMask = 1114112;
        featureSize = 2048;
        featureOffset = 0;
        licensePath = "/sdcard/mipsLic/mipsAi.lic";
        licenseListPath = "/system/sampleco/mipslist1.lic";
        licenseListPrefix = "/system/sampleco/mipslist";
        sharpnessThreshold = 10.0F;
        modeNone = 0;
        modeSingle = 1;
        modeDual = 2;
        greyCount = 0;
        colorCount = 0;
        meanMat = null;
        stdMat = null;
        faceSvm = null;
        colorSvm = null;
        greyModelName = "model_g.bin";
        colorModelName = "model_c.bin";
        livedetect = null;
        liveDetectTFLite = null;
        inputSize = 128;
        numThreads = 1;
        livenessFrameCnt = 0;
        livenessInterval = 2;
        maxTrackCount = 10;
        lastTrackId = -1;
        lastFaceIdx = -1;
        handle_resut2 = null;
        handle_resut3 = null;
        attributeHandle = null;
        cameraCount = 1;
        imageWidth = 0;
        imageHeight = 0;
        imageFormat = 0;
        frameData = null;
        deleteCount = 0;
        deleteIndex = 0;
        deleteResults = new ArrayList<>();
        searchCount = 0;
        searchIndex = 0;
        // This must come after maxTrackCount is set, because it copies the value at this point
        // (10). A later change to maxTrackCount does not carry over.
        searchLimit = maxTrackCount;
        searchThreshold = 0.7F;
        searchMode = 1;
        searchResults = new ArrayList<>();
        searchResultCount = 0;
        retryCount = 0;
        maxFps = 30;
        minFps = 10;
    }

    private int resetLivenessState(int faceIndex) {
        faceLock.writeLock().lock();
        // Every return path below unlocks the write lock by hand, so any new early exit must
        // unlock too. faceTracks must already hold at least MAX_FACE_CNT_ONEfRAME slots, because
        // only the index is range-checked. Returns 0 when the slot was reset, and -1 when the
        // index is out of range or the slot is empty.
        if (faceIndex < 0 || faceIndex >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            faceLock.writeLock().unlock();
            return -1;
        }
        if (faceTracks[faceIndex] != null) {
            faceTracks[faceIndex].flgSetLiveness = 0;
            faceTracks[faceIndex].flgLivenessChanged = 0;
            faceTracks[faceIndex].flgLiveness = 0;
            faceTracks[faceIndex].LivenessTimeDebug = 0;
            // The grey, colour and detect timings go back to -1, but LivenessTimeDebug goes back
            // to 0. LivenessTimeDebug is the timing that getDebugStatus reports.
            faceTracks[faceIndex].LivenessTimeDebugGrey = -1;
            faceTracks[faceIndex].LivenessTimeDebugColor = -1;
            faceTracks[faceIndex].LivenessTimeDebugDetect = -1;
            faceTracks[faceIndex].livenessDetectedCnt = 0;
            faceTracks[faceIndex].livenessIrDetectedCnt = 0;
            faceTracks[faceIndex].livenessDetecting = 0;
            faceLock.writeLock().unlock();
            return 0;
        }
        Log.i(LOG_TAG, "update_face_rect:mFaceTrackIdIdxDB[" + faceIndex + "]: null");
        faceLock.writeLock().unlock();
        return -1;
    }

    private int resetVipState(int faceIndex) {
        faceLock.writeLock().lock();
        // The bounds check and the unlock-on-every-return rule are the same as in
        // resetLivenessState, and so are the return values.
        if (faceIndex < 0 || faceIndex >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            faceLock.writeLock().unlock();
            return -1;
        }
        if (faceTracks[faceIndex] != null) {
            faceTracks[faceIndex].FaceTRrackID = -1;
            faceTracks[faceIndex].flgSetVIP = 0;
            faceTracks[faceIndex].flgVerifyChanged = 0;
            // This clears the same mfaceFeature that resetIdProState clears, so resetting either
            // state drops the feature for the other.
            faceTracks[faceIndex].mfaceFeature = null;
            faceTracks[faceIndex].mVipSearchTimeDebug = -1;
            faceTracks[faceIndex].vipVerifiedCnt = 0;
            faceTracks[faceIndex].flgMirror = 0;
            faceTracks[faceIndex].mDebugFaceIdxDB = -1;
            faceTracks[faceIndex].mDebugFaceSimilarity = 0.0F;
            faceTracks[faceIndex].mDebugMirrorTopOneFaceId = -1;
            faceTracks[faceIndex].mDebugMirrorTopOneFaceSimilarity = 0.0F;
            faceLock.writeLock().unlock();
            return 0;
        }
        Log.i(LOG_TAG, "update_face_rect:mFaceTrackIdIdxDB[" + faceIndex + "]: null");
        faceLock.writeLock().unlock();
        return -1;
    }

    private int resetIdProState(int faceIndex) {
        faceLock.writeLock().lock();
        // The index rules, the return codes and the manual unlock are the same as in the other
        // reset methods. This one also clears mfaceFeature.
        if (faceIndex < 0 || faceIndex >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            faceLock.writeLock().unlock();
            return -1;
        }
        if (faceTracks[faceIndex] != null) {
            faceTracks[faceIndex].flgIDProChanged = 0;
            faceTracks[faceIndex].flgSetIDPro = 0;
            faceTracks[faceIndex].mfaceFeature = null;
            faceTracks[faceIndex].mFeatureTimeDebug = 0L;
            faceLock.writeLock().unlock();
            return 0;
        }
        Log.i(LOG_TAG, "update_face_rect:mFaceTrackIdIdxDB[" + faceIndex + "]: null");
        faceLock.writeLock().unlock();
        return -1;
    }


    private String getDebugStatus(int faceIndex) {
        // This takes the write lock, not the read lock, so no reset can change the slot while the
        // string is being built. It returns null for a bad index or an empty slot.
        faceLock.writeLock().lock();
        if (faceIndex < 0 || faceIndex >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            faceLock.writeLock().unlock();
            return null;
        }
        if (faceTracks[faceIndex] != null) {
            mipsFaceInfoTrack track = faceTracks[faceIndex];
            String status = "{ MIPSFaceSDK Status: " +
                    "   trackId:" + faceIndex + " " +
                    "[Vip: time:" + track.mVipSearchTimeDebug + " , times:" + track.vipVerifiedCnt
                    + " , flag:" + track.flgSetVIP + " , vipid:" + track.FaceIdxDB + " ,debug_id:" + track.mDebugFaceIdxDB + " , topSimilarity:" + track.mDebugFaceSimilarity
                    + " , mirror:" + track.flgMirror + " , mirrorId:" + track.mDebugMirrorTopOneFaceId + " , mirrorScore:" + track.mDebugMirrorTopOneFaceSimilarity
                    + " , threshold:" + similarityThreshold + " ] " +
                    "  [Liveness: time:" + track.LivenessTimeDebug + " , times:" + track.livenessDetectedCnt
                    + " , flag:" + track.flgSetLiveness + " ,mode:" + livenessMode3 + " , fastMode:" + livenessMode + " ,liveness:" + track.flgLiveness + " , score:" + track.livenessScore + " , threshold:" + livenessThreshold
                    + " ] }";
            faceLock.writeLock().unlock();
            return status;
        }
        Log.i(LOG_TAG, "update_face_rect:mFaceTrackIdIdxDB[" + faceIndex + "]: null");
        faceLock.writeLock().unlock();
        return null;
    }

    // Returns 1 when the first-channel histogram peaks above bin 20, else 0.
    private double isGreyPaper(Bitmap bitmap) {
        Mat rgbaMat = new Mat();
        Mat hist = new Mat();
        Mat grayMat = new Mat();
        Mat mask = new Mat();
        Utils.bitmapToMat(bitmap, rgbaMat);
        // bitmapToMat gives RGBA. After conversion, channel 0 is 8-bit hue, which OpenCV keeps in
        // 0–179.
        Imgproc.cvtColor(rgbaMat, grayMat, Imgproc.COLOR_RGB2HSV);
        // 256 bins over [0, 256) make each bin exactly one value, so the peak row is the most
        // frequent hue itself.
        MatOfFloat ranges = new MatOfFloat(0f, 256f);
        MatOfInt histSize = new MatOfInt(256);
        MatOfInt channels = new MatOfInt(0);
        Imgproc.calcHist(Arrays.asList(grayMat), channels, mask, hist, histSize, ranges);
        Log.i(LOG_TAG, " isGrey:size:" + hist.size() + " width:" + hist.width() + " cols:" + hist.cols() + " rows:" + hist.rows() + "");
        // An empty histogram returns -1, so callers can get -1, 0 or 1.
        if (hist.rows() * hist.cols() <= 0) {
            return -1;
        }
        int peak0 = 0;
        double peak0Val = -1;
        for (int row = 0; row < hist.rows(); row++) {
            // The histogram is a single column, so each get returns one value and the inner loop
            // runs once per row.
            double[] values = hist.get(row, 0);
            for (int col = 0; col < values.length; col++) {
                // The comparison is strict, so on a tie the lowest hue bin wins. For example, if
                // bins 12 and 40 both hold the maximum, the result is 12, giving 0.
                if (values[col] > peak0Val) {
                    peak0Val = values[col];
                    peak0 = row;
                }
            }
        }
        Log.i(LOG_TAG, " " + peak0);
        if (peak0 > 20)
            return 1;
        return 0;
    }

    private double predictColorPaper(Bitmap face, Bitmap back) {
        Mat out = new Mat();
        Mat matFaceGrey = new Mat();
        Mat matBackGrey = new Mat();
        Mat matFinal = new Mat();
        Mat matFace = new Mat();
        Mat matBack = new Mat();
        Mat matFace2 = new Mat();

        // A null face or background counts as class 1 without running the SVM.
        if (face == null || back == null) return 1;

        Utils.bitmapToMat(face, matFace);
        Imgproc.cvtColor(matFace, matFaceGrey, Imgproc.COLOR_RGB2GRAY);
        Log.i(LOG_TAG, "isColorPaper: matFaceGrey cols:" + matFaceGrey.cols() + " rows:" + matFaceGrey.rows() + " type:" + matFaceGrey.type() + " ");

        // The three parts are joined side by side, so Core.hconcat needs them to have the same row
        // count and the same type.
        Mat mDft = computeDftHistogram(matFaceGrey);

        Utils.bitmapToMat(back, matFace2);

        Imgproc.cvtColor(matFace2, matBackGrey, Imgproc.COLOR_RGB2GRAY);
        Mat mBackHist = computeGrayHistogram(back);

        Mat matEq = equalizedHistogram(matFaceGrey);

        // Feature vector: equalized face, background histogram, face spectrum.
        List<Mat> listImg = new ArrayList<>();
        listImg.add(matEq);
        listImg.add(mBackHist);
        listImg.add(mDft);
        Core.hconcat(listImg, matFinal);

        // faceSvm must be loaded before this call. The value returned is the first cell of out,
        // not ret.
        float ret = faceSvm.predict(matFinal, out, 0);
        Log.i(LOG_TAG, "liveness:isColorPaper: results:size:" + out.size() + " width:" + out.width() + " cols:" + out.cols() + " rows:" + out.rows() + " rows:" + out.rows() + " data:" + out.get(0, 0)[0] + " ret:" + ret);
        return out.get(0, 0)[0];
    }

    private double computeBinocularScore(Bitmap imag1, Bitmap bitmap2, int val) {

        Mat matLeft = new Mat();
        Mat matLeft2 = new Mat();

        Mat matRight = new Mat();
        Mat matRight2 = new Mat();
        Mat matRight3 = new Mat();

        // Every call writes both input bitmaps to the SD card under fake/2/, named by val with _1
        // and _2.
        FileUtil.writeBitmapToSDCard(imag1, "fake/2/" + Integer.toString(val) + "_1");
        FileUtil.writeBitmapToSDCard(bitmap2, "fake/2/" + Integer.toString(val) + "_2");

        Utils.bitmapToMat(imag1, matLeft);
        Imgproc.cvtColor(matLeft, matLeft2, Imgproc.COLOR_RGB2GRAY);

        Utils.bitmapToMat(bitmap2, matRight);
        Imgproc.cvtColor(matRight, matRight2, Imgproc.COLOR_RGB2GRAY);

        // The right image is scaled to the left image's size before descriptors are computed on
        // it.
        Imgproc.resize(matRight2, matRight3, matLeft2.size());
        // FAST uses a threshold of 10, with non-maximum suppression and the 5/8 pattern.
        FastFeatureDetector fastFeatureDetector = FastFeatureDetector.create(10, true, FastFeatureDetector.TYPE_5_8);

        MatOfKeyPoint keyPoint = new MatOfKeyPoint();
        fastFeatureDetector.detect(matLeft2, keyPoint);
        MatOfKeyPoint keyPoint2 = new MatOfKeyPoint();
        fastFeatureDetector.detect(matRight, keyPoint2);

        Mat descriptors1 = new Mat();
        Mat descriptors2 = new Mat();

        DescriptorExtractor briefDescriptorExtractor = DescriptorExtractor.create(DescriptorExtractor.OPPONENT_ORB);

        briefDescriptorExtractor.compute(matLeft2, keyPoint, descriptors1);
        briefDescriptorExtractor.compute(matRight3, keyPoint2, descriptors2);

        DescriptorMatcher matcher = DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE);

        MatOfDMatch dmatch = new MatOfDMatch();
        matcher.match(descriptors1, descriptors2, dmatch);

        // The logged ratio is the number of match elements divided by the larger descriptor
        // element count. For example, 40 matches against 100 and 80 gives 40 / 100 = 0.4.
        Log.d(LOG_TAG, "binocular " + descriptors1.height() * descriptors1.width() + ": " + descriptors2.height() * descriptors2.width() + ": " + dmatch.height() * dmatch.width() + ": "
                + ((float) dmatch.height() * dmatch.width() / (descriptors1.height() * descriptors1.width() > descriptors2.height() * descriptors2.width() ? descriptors1.height() * descriptors1.width() : descriptors2.height() * descriptors2.width())));

        return 0.10000000149011612D;
    }

    // Mean of the positive Sobel responses over the face area.
    private double computeSobelMean(Bitmap left, c_2 faceFull) {

        Mat matLeft = new Mat();
        Mat matLeft2 = new Mat();
        Utils.bitmapToMat(left, matLeft);
        Imgproc.cvtColor(matLeft, matLeft2, Imgproc.COLOR_RGB2GRAY);
        // Both buffers are sized from faceFull.a, so the bitmap must have the same width and
        // height as that region. Otherwise, part of the image is skipped or the buffers are left
        // partly unfilled.
        byte[] left3 = new byte[faceFull.a.width() * faceFull.a.height()];
        matLeft2.get(0, 0, left3);

        Mat matSobel = new Mat();
        // With a CV_16U output, negative derivatives saturate to 0, so only positive mixed x/y
        // gradients remain.
        Imgproc.Sobel(matLeft2, matSobel, CvType.CV_16U, 1, 1);

        int x = matLeft2.cols();
        int y = matLeft2.rows();

        int x1 = matSobel.cols();
        int y1 = matSobel.rows();
        short[] left2 = new short[faceFull.a.width() * faceFull.a.height()];
        matSobel.get(0, 0, left2);
        long sobelSum = 0;
        int sobelItems = 0;
        for (int i = 0; i < faceFull.a.width() * faceFull.a.height(); i++) {
            // Java shorts are signed, so responses of 32768 or more read as negative and are left
            // out of the mean. If no response is positive, 0 / 0 makes the result NaN.
            if (left2[i] > 0) {
                sobelSum += left2[i];
                sobelItems++;
            }
        }
        return (double) sobelSum / sobelItems;
    }

    // Share of face pixels above a brightness threshold (mean of pixels over 100, else the plain mean).
    private double computeBinocularRatio(byte[] bindata, int frameW, int frameH, a_2 mFaceInfo) {
        Rect r = mFaceInfo.a();
        Bitmap bmp = crop_face(bindata, r, frameW, frameH);
        // Returns 0 when the face cannot be cropped.
        if (bmp == null) return 0f;
        Mat matLeft = new Mat();
        Mat matLeft2 = new Mat();
        Utils.bitmapToMat(bmp, matLeft);
        Imgproc.cvtColor(matLeft, matLeft2, Imgproc.COLOR_RGB2GRAY);

        Mat matRight = new Mat();

        double grayscaleValue = 0;
        int grayscaleTotal = 0;
        int grayscaleCount = 0;

        byte[] left3 = new byte[matLeft2.cols() * matLeft2.rows()];
        matLeft2.get(0, 0, left3);
        for (int i = 0; i < matLeft2.cols() * matLeft2.rows(); i++) {
            // Masking with 0xFF reads the byte as 0–255 instead of -128–127.
            grayscaleValue = (double) ((int) left3[i] & 0xFF);
            if (grayscaleValue > 100) {
                grayscaleTotal += grayscaleValue;
                grayscaleCount++;
            }
        }
        // grayscaleTotal is an int, so the compound assignment above truncates each value before
        // adding it.
        if (grayscaleCount > 0) grayscaleValue = (double) grayscaleTotal / grayscaleCount;

        // For example, pixels 50, 120 and 140 give a bright mean of (120 + 140) / 2 = 130. With no
        // pixel above 100, the plain mean of the whole face is used instead.
        double thresh = grayscaleCount > 0 ? grayscaleValue : Core.mean(matLeft2).val[0];

        // THRESH_BINARY sets to 255 only the pixels strictly above thresh. With the pixels above,
        // only 140 passes, so the ratio is 1 / 3 ≈ 0.33.
        Imgproc.threshold(matLeft2, matRight, thresh, 255, Imgproc.THRESH_BINARY);
        Log.i(LOG_TAG, " binocular:" + thresh);
        byte[] left4 = new byte[matRight.cols() * matRight.rows()];
        int sum = 0;
        matRight.get(0, 0, left4);
        for (int i = 0; i < matRight.cols() * matRight.rows(); i++) {
            if (i >= matRight.cols() * matRight.rows()) {
                Log.i(LOG_TAG, " binocular: !!!" + i + " " + matRight.cols() * matRight.rows());
                break;
            }
            // Thresholded pixels are 255, which reads as a negative byte.
            if (left4[i] < 0) sum++;
        }
        matRight.release();
        matLeft.release();
        matLeft2.release();
        return (double) sum / (matRight.cols() * matRight.rows());
    }

}
