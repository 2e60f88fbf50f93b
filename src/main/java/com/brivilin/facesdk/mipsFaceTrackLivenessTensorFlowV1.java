package com.brivilin.facesdk;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import com.cv.faceapi.FaceInfo2;
import com.sensetime.senseid.facepro.jniwrapper.library.DetectedFace;
import com.sensetime.senseid.facepro.jniwrapper.library.FaceLibrary;
import com.sensetime.senseid.facepro.jniwrapper.library.ObjectHolder;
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

/**
 * Tracks faces across video frames and keeps per-face liveness, grey-paper and VIP state in
 * faceTracks. The image helpers work on Android bitmaps through OpenCV and on raw NV21 frames.
 */
public class mipsFaceTrackLivenessTensorFlowV1 extends mipsVideoFaceTrackBase {
    private static int sInitResult = -1;
    private static boolean sInitialized;
    private static final String LOG_TAG = "mipsFaceTrackLivenessV1";
    private static final String MODEL_FILE_PB = "file:///android_asset/mn_v2_ori_128.pb";
    private static final String MODEL_FILE_TFLITE = "mn_v2_128.tflite";
    static FaceSearchDBManager faceSearchDBManager;
    private static boolean sLicenseChecked;
    static FaceLibrary faceLibrary;
    private int trackState;
    Thread workerThread;
    private List<FeatureInfoItem> featureItems;
    private ExecutorService executorService;
    private int featureDbSize;
    private int featureDbCapacity;
    private String featureDbPath;
    private int featureDbVersion;
    private List<FeatureInfoItem> vipFeatureItems;
    private List<FeatureInfoItem> blackFeatureItems;
    private List<FeatureInfoItem> visitorFeatureItems;
    private List<FeatureInfoItem>[] featureItemGroups;
    private String modelDir;
    private Rect verifyArea;
    private FarnebackOpticalFlow opticalFlow;
    private int previewWidth;
    private int previewHeight;
    private int irPreviewWidth;
    private int irPreviewHeight;
    private ObjectHolder detectHandle = null;
    private ObjectHolder trackHandle = null;
    ObjectHolder alignHandle = null;
    ObjectHolder featureHandle = null;
    ObjectHolder verifyHandle = null;
    int detectInterval = 3;
    int detectStep = 1;
    /**
     * A null slot is empty, and every accessor treats it as not found.
     */
    mipsFaceInfoTrack[] faceTracks = null;
    int trackFrameIndex = 0;
    int trackFrameInterval = 2;
    private int faceCount = 0;
    int trackedFaceCount = 0;
    private int verifyFaceCount = 0;
    private int livenessFaceCount = 0;
    int searchEnabled = 1;
    int searchMode = 0;
    private int vipCount = 0;
    private int blackCount = 0;
    /**
     * Guards the entries of faceTracks: lookups take the read lock and updates take the write
     * lock.
     */
    private ReadWriteLock faceInfoLock = new ReentrantReadWriteLock();
    Lock dbLock = new ReentrantLock();
    Lock featureLock = new ReentrantLock();
    private Lock imageLock = new ReentrantLock();
    private Lock livenessLock = new ReentrantLock();
    private float maxYaw = 30.0f;
    private float minYaw = -30.0f;
    private float maxPitch = 25.0f;
    private float minPitch = -25.0f;
    private float maxRoll = 30.0f;
    private float minRoll = -30.0f;
    float verifyThreshold = 0.83f;
    private float qualityThreshold = 0.5f;
    private float livenessThresholdHigh = 0.99f;
    private float irLivenessThresholdHigh = 0.99f;
    private float maxYawStrict = 25.0f;
    private float minYawStrict = -25.0f;
    private float maxPitchStrict = 20.0f;
    private float minPitchStrict = -20.0f;
    private float maxRollStrict = 20.0f;
    private float minRollStrict = -20.0f;
    private float blurThreshold = 9.9f;
    private float irBlurThreshold = 9.9f;
    private float maskThreshold = 0.99f;
    private float occlusionThreshold = 0.7f;
    private int minFaceScale = 4;
    private int minFaceSize = 80;
    private int maxBrightness = 90;
    private int maxIrBrightness = 90;
    private int registerQuality = 90;
    private float maxYawRegister = 10.0f;
    private float minYawRegister = -10.0f;
    private float maxPitchRegister = 10.0f;
    private float minPitchRegister = -10.0f;
    private float maxRollRegister = 10.0f;
    private float minRollRegister = -10.0f;
    private int registerClarity = 90;
    private int maxImageWidth = 4096;
    private int maxImageHeight = 2688;
    private int detectMode = 1;
    int livenessState = 0;
    int livenessStep = 1;
    int livenessInterval = 100;
    byte[] imageBuffer = null;
    byte[] irImageBuffer = null;
    int frameWidth = 0;
    int frameHeight = 0;
    int irFrameWidth = 0;
    int irFrameHeight = 0;
    List<DetectedFace> detectedFaces = new ArrayList<>();
    List<DetectedFace> trackedFaces = new ArrayList<>();
    private List<DetectedFace> irDetectedFaces = new ArrayList<>();
    List<DetectedFace> livenessFaces = new ArrayList<>();
    private int trackIdSeed = 0;
    boolean threadRunning = false;
    final CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * setFaceLivenessScore marks a face live only when its score is strictly below this value. A
     * score of 0.97 sets flgLiveness to 1, while 0.98 sets it to 0.
     */
    float livenessScoreThreshold = 0.98f;
    float irLivenessThreshold = 0.8f;
    List<List> searchResultGroups = new ArrayList<>();
    private int maxFeatureCount = 10000;
    private float searchThreshold = 0.75f;
    long lastFrameTime = 0L;
    int frameCounter = 0;
    private float lastSearchScore = -1.0f;
    List<String[]> pendingNames = new LinkedList<>();
    List<int[]> pendingIds = new LinkedList<>();
    private int livenessTimeoutMs = 20000;
    private int verifyTimeoutMs = 20000;
    private int timeoutCount = 0;
    private int trackTimeoutMs = 10000;
    private int detectTimeoutMs = 12000;
    private int vipIntervalMs = 3000;
    private int minThreadCount = 1;
    private int maxThreadCount = 4;
    private int retryIntervalMs = 3000;
    private int maxRetryCount = 5;
    private final int dbTypeVip;
    private final int dbTypeBlack;
    private final int dbTypeVisitor;
    private int currentDbType;
    int maxFaceCount;
    private String licenseKey;
    private int sdkVersion;
    int maxFrameSize;
    int rotation;
    private int mirror;
    private String licenseFilePath;
    private String systemLicenseFile;
    private String systemLicensePrefix;
    private float minFacePercent;
    private int modeNone;
    private int modeRgb;
    private int modeIr;
    int rgbFrameCount;
    int irFrameCount;
    private Mat prevGreyMat;
    private Mat curGreyMat;
    private SVM svmFusionModel;
    private SVM svmColorModel;
    private String svmGreyModelFile;
    private String svmColorModelFile;
    private mipsLivedetect liveDetect;
    private mipsLiveDetectTFLite liveDetectTFLite;
    private int modelInputSize;
    int livenessEnabled;
    private int livenessType;
    int livenessPassFrames;
    private int verifyPassFrames;
    private int lastTrackId;
    private int lastFaceIndex;
    private int verifyAreaEnabled;
    private int verifyAreaMode;
    private int verifyAreaState;
    private byte[] lastFeature;
    int matchResSize;
    int deleteResSize;
    List<mipsDeleteResult> deleteResults;
    private int maxFps;
    private int minFps;
    private int fpsStep;

    public mipsFaceTrackLivenessTensorFlowV1() {
        dbTypeVip = 1;
        dbTypeBlack = 2;
        dbTypeVisitor = 3;
        currentDbType = 0;
        maxFaceCount = 5;
        licenseKey = null;
        sdkVersion = 1114624;
        maxFrameSize = 2560;
        rotation = 0;
        mirror = 0;
        licenseFilePath = "/sdcard/mipsLic/mipsAi.lic";
        systemLicenseFile = "/system/acme/mipslist1.lic";
        systemLicensePrefix = "/system/acme/mipslist";
        minFacePercent = 10.0f;
        modeNone = 0;
        modeRgb = 1;
        modeIr = 2;
        rgbFrameCount = 0;
        irFrameCount = 0;
        prevGreyMat = null;
        curGreyMat = null;
        svmFusionModel = null;
        svmColorModel = null;
        svmGreyModelFile = "model_g.bin";
        svmColorModelFile = "model_c.bin";
        liveDetect = null;
        liveDetectTFLite = null;
        modelInputSize = 128;
        livenessEnabled = 1;
        livenessType = 0;
        livenessPassFrames = 2;
        verifyPassFrames = 2;
        lastTrackId = -1;
        lastFaceIndex = -1;
        verifyAreaEnabled = 0;
        verifyAreaMode = 0;
        verifyAreaState = 0;
        lastFeature = null;
        matchResSize = 0;
        deleteResSize = 0;
        deleteResults = new ArrayList<>();
        maxFps = 30;
        minFps = 10;
        fpsStep = 1;
    }

    /**
     * Returns 1 when the most populated hue bin of the bitmap lies above 20, 0 when it does not,
     * and -1 when no histogram was produced.
     */
    private double computeGreyLevel(Bitmap bitmap) {
        Mat rgb = new Mat();
        Mat hist = new Mat();
        Mat buf = new Mat();
        Mat mask= new Mat();
        Utils.bitmapToMat(bitmap, rgb);
        Imgproc.cvtColor(rgb, buf, Imgproc.COLOR_RGB2HSV);

        MatOfFloat ranges = new MatOfFloat(0, 256);
        MatOfInt histSize = new MatOfInt(256);
        MatOfInt channel = new MatOfInt(0);
        List<Mat> bgr_planes = Arrays.asList(buf);

        Imgproc.calcHist(bgr_planes, channel, mask, hist, histSize, ranges);

        Log.i(LOG_TAG, " isGrey:" + "size:" + hist.size() + " width:" + hist.width() + " cols:" + hist.cols() + " rows:" + hist.rows());
        if (hist.rows() * hist.cols() <= 0)
            return -1;

        // index of the histogram bin holding the most pixels
        double tmp = -1;
        int i = 0;
        for (int r = 0; r < hist.rows(); r++) {
            double[] arr = hist.get(r, 0);
            for (int c = 0; c < arr.length; c++) {
                // The strict comparison keeps the lowest bin on ties. If bins 10 and 40 both hold
                // 500 pixels, the index is 10 and the result is 0.
                if (arr[c] > tmp) {
                    tmp = arr[c];
                    i = r;
                }
            }
        }
        Log.i(LOG_TAG, " " + i);
        // With 256 bins over [0, 256), each bin is one hue step, so the result is 1 when the
        // dominant hue is above 20. OpenCV stores 8-bit hue as 0 to 179, so bins above 179 stay
        // empty.
        if (i > 20) {
            return 1;
        }
        return 0;
    }

    /**
     * Scores two bitmaps with svmFusionModel, which must be loaded before the call. Returns 1
     * without scoring when either bitmap is null.
     */
    private double computeBitmapSimilarity(Bitmap src1, Bitmap src2){
        Mat res = new Mat();
        Mat bufGrey = new Mat();
        Mat bufBlue = new Mat();
        Mat bufColor = new Mat();
        Mat bufTmp1 = new Mat();
        Mat bufTmp2 = new Mat();
        Mat all = new Mat();
        if(src1 == null || src2 == null)
            return 1;
        Mat rgb = bufTmp1;
        Utils.bitmapToMat(src1, rgb);
        Imgproc.cvtColor(rgb, bufGrey, Imgproc.COLOR_RGB2GRAY);
        Mat hist = computeFrequencyHistogram(bufGrey);

        rgb = bufTmp2;
        Utils.bitmapToMat(src2, rgb);
        Imgproc.cvtColor(rgb, bufBlue, Imgproc.COLOR_RGB2GRAY);
        Mat hist2 = hueHistogram(src2);

        Mat hist3 = integralHistogram(bufGrey);

        // The SVM receives the histograms in this order: the integral histogram of src1, the hue
        // histogram of src2, then the frequency histogram of src1. Reordering them changes the
        // feature layout the model scores. hconcat also needs all three to have the same row
        // count.
        List<Mat> list = new ArrayList<Mat>();
        list.add(hist3);
        list.add(hist2);
        list.add(hist);
        //水平拼接Mat
        Core.hconcat(list, all);

        //test score of svm
        svmFusionModel.predict(all,res,0);
        double  __score = res.get(0,0)[0];
        return __score;
    }


    private double computeBinocularScore(
            Bitmap bitmap1,
            Bitmap bitmap2,
            int i) {

        Mat rgb1 = null;
        Mat bufColor1 = null;
        Mat rgb2 = null;
        Mat bufColor2 = null;

        FileUtil.writeBitmapToSDCard(bitmap1, "fake/2/" + Integer.toString(i) + "_1");
        FileUtil.writeBitmapToSDCard(bitmap2, "fake/2/" + Integer.toString(i) + "_2");

        rgb1 = new Mat();
        Utils.bitmapToMat(bitmap1, rgb1);
        bufColor1 = new Mat();
        Imgproc.cvtColor(rgb1, bufColor1, Imgproc.COLOR_RGB2GRAY);

        rgb2 = new Mat();
        Utils.bitmapToMat(bitmap2, rgb2);
        bufColor2 = new Mat();
        Imgproc.cvtColor(rgb2, bufColor2, Imgproc.COLOR_RGB2GRAY);

        Mat src2NewSize = new Mat();
        Imgproc.resize(bufColor2, src2NewSize, bufColor1.size());

        FastFeatureDetector detector = FastFeatureDetector.create(10, true, 0);
        MatOfKeyPoint keypoints_object1 = new MatOfKeyPoint();
        detector.detect(bufColor1, keypoints_object1);
        MatOfKeyPoint keypoints_object2 = new MatOfKeyPoint();
        detector.detect(rgb2, keypoints_object2);

        DescriptorExtractor extractor = DescriptorExtractor.create(1003);
        Mat descriptors_object1 = new Mat();
        Mat descriptors_object2 = new Mat();
        extractor.compute(bufColor1, keypoints_object1, descriptors_object1);
        extractor.compute(src2NewSize, keypoints_object2, descriptors_object2);

        MatOfDMatch matches = new MatOfDMatch();

        DescriptorMatcher matcher = DescriptorMatcher.create(2);
        matcher.match(descriptors_object1, descriptors_object2, matches);
        Log.d(LOG_TAG, "binocular " + descriptors_object1.height() * descriptors_object1.width() + ": " + descriptors_object2.height() * descriptors_object2.width() + ": " + matches.height() * matches.width() + ": " + 1f * matches.height() * matches.width() / (descriptors_object1.height() * descriptors_object1.width() > descriptors_object2.height() * descriptors_object2.width() ? descriptors_object1.height() * descriptors_object1.width() : (descriptors_object2.height() * descriptors_object2.width())));

        return 0.1f;
    }

    /**
     * Both buffers are sized from item.rect, so the bitmap is expected to be the face crop of that
     * size. The mean covers only pixels with a positive Sobel response.
     */
    private double computeSobelMean(Bitmap bitmap, FaceInfo2 item) {
        Mat rgb = new Mat();
        Utils.bitmapToMat(bitmap, rgb);
        Mat bufGrey = new Mat();
        Imgproc.cvtColor(rgb, bufGrey, Imgproc.COLOR_RGB2GRAY);
        byte[] greyBuf = new byte[item.rect.width() * item.rect.height()];
        bufGrey.get(0, 0, greyBuf);
        Mat mat = new Mat();
        // Depth 2 is CV_16U, so negative gradients saturate to 0 and drop out of the mean.
        Imgproc.Sobel(bufGrey, mat, 2, 1, 1);
        int greyCols = bufGrey.cols();
        int greyRows = bufGrey.rows();
        int sobelCols = mat.cols();
        int sobelRows = mat.rows();
        short[] byteBuf = new short[item.rect.width() * item.rect.height()];
        mat.get(0, 0, byteBuf);
        long sum = 0;
        int num = 0;
        for (int i = 0; i < item.rect.width() * item.rect.height(); ++i)
            if (byteBuf[i] > 0) {
                sum += byteBuf[i];
                ++num;
            }
        return (double) sum / num;
    }

    /**
     * Returns the fraction of the face crop that is brighter than the mean of its bright pixels.
     * Returns 0 when the face cannot be cropped.
     */
    private double measureFaceBinaryRatio(byte[] frameImage, int width, int height, DetectedFace item) {
        Bitmap bitmap = crop_face(frameImage, item.getRect(), width, height);
        if (bitmap == null) return 0;
        Mat rgb = new Mat();
        Mat bufGrey = new Mat();
        Utils.bitmapToMat(bitmap, rgb);
        Imgproc.cvtColor(rgb, bufGrey, Imgproc.COLOR_RGB2GRAY);
        Mat bufEdit = new Mat();
        byte[] greyBuf = new byte[bufGrey.cols() * bufGrey.rows()];
        bufGrey.get(0, 0, greyBuf);
        // remove dark
        int sum = 0;
        int num = 0;
        for (int i = 0; i < greyBuf.length; ++i)
            if ((greyBuf[i] & 0xff) > 100) {//Range [0, 255]
                sum += (greyBuf[i] & 0xff);
                ++num;
            }
        double value = 0;
        // When no pixel is brighter than 100, the plain mean of the crop is used instead, so the
        // threshold is always defined.
        if (num > 0) {
            value = 1.0 * sum / num;
        } else {
            value = Core.mean(bufGrey).val[0];
        }
        // THRESH_BINARY sets pixels strictly above the value to 255 and the rest to 0. For
        // example, pixels 120, 140 and 50 give a bright mean of 130, so only 140 turns white and
        // the ratio is 1/3.
        Imgproc.threshold(bufGrey, bufEdit, value, 255, Imgproc.THRESH_BINARY);
        Log.i(LOG_TAG, " binocular:" + value);
        byte[] bufByte = new byte[bufEdit.cols() * bufEdit.rows()];
        bufEdit.get(0, 0, bufByte);
        int sumWhite = 0;
        for (int i = 0; i < bufByte.length; ++i) {
            if (i >= bufByte.length) {
                Log.i(LOG_TAG, " binocular: !!!" + i + " " + bufByte.length);
                break;
            }
            // Java bytes are signed, so a pixel set to 255 by the threshold reads back as -1. A
            // negative value is therefore exactly a white pixel.
            if (bufByte[i] < 0)
                ++sumWhite;
        }
        bufEdit.release();
        rgb.release();
        bufGrey.release();
        return 1.0 * sumWhite / bufByte.length;
    }

    // mean of the chroma plane of an NV21 face region, scaled to [0, 1]
    private double cropNv21Region(byte[] frameImage, Rect rectFace, int width, int height) {
        final double none = -1;
        // An empty or inverted rectangle, or a missing frame, yields -1. Callers can tell this
        // apart from a score in [0, 1].
        if (rectFace.left >= rectFace.right || rectFace.top >= rectFace.bottom)
            return none;
        if (frameImage == null)
            return none;

        int tmp;
        // Clamping writes into the caller's Rect, so the caller sees the clipped bounds
        // afterwards.
        if (rectFace.right > width)
            rectFace.right = width;
        if (rectFace.bottom > height)
            rectFace.bottom = height;
        if (rectFace.left < 0)
            rectFace.left = 0;
        if (rectFace.top < 0)
            rectFace.top = 0;

        // NV21 chroma is subsampled 2x2, so the bounds are snapped to even values: left and top
        // round down, right and bottom round up. For example, left 5 and right 11 become 4 and 12,
        // a width of 8.
        tmp = rectFace.left / 2;
        int left = tmp * 2;
        tmp = (rectFace.right + 1) / 2;
        int right = tmp * 2;
        tmp = rectFace.top / 2;
        int top = tmp * 2;
        tmp = (rectFace.bottom + 1) / 2;
        int bottom = tmp * 2;

        int dstWidth = right - left;
        int dstHeight = bottom - top;

        int sizeSrc = width * height * 2;
        int sizeDst = dstWidth * dstHeight * 2;
        byte[] faceBuf = new byte[dstWidth * dstHeight];
        // There is one chroma row of dstWidth bytes for every two luma rows, so the chroma buffer
        // is half the size of the luma buffer.
        byte[] faceBufUV = new byte[dstWidth * dstHeight / 2];

        int addrBaseSrc = top * width + left;
        int addrBaseDst = 0;
        for (int i = 0; i < dstHeight; ++i) {
            // Every row copy is bounds-checked. If one row is out of range, the whole crop is
            // abandoned with -1 rather than returning a partial region.
            if (addrBaseSrc <= sizeSrc && addrBaseSrc + dstWidth <= sizeSrc && addrBaseDst <= sizeDst && addrBaseDst + dstWidth <= sizeDst) {
                System.arraycopy(frameImage, addrBaseSrc, faceBuf, addrBaseDst, dstWidth);
            } else {
                Log.e(LOG_TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(LOG_TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return none;
            }
            addrBaseSrc += width;
            addrBaseDst += dstWidth;
        }
        // The interleaved VU plane starts after the width*height luma bytes. Each chroma row
        // serves two luma rows but is still width bytes long. For a 640x480 frame with top 100 and
        // left 50, the first chroma byte is at 307200 + 50*640 + 50 = 339250. An even left keeps
        // each V,U pair together.
        addrBaseSrc = width * height + top / 2 * width + left;
        addrBaseDst = 0;
        for (int i = 0; i < dstHeight / 2; ++i) {
            if (addrBaseSrc <= sizeSrc && addrBaseSrc + dstWidth <= sizeSrc && addrBaseDst <= sizeDst && addrBaseDst + dstWidth <= sizeDst) {
                System.arraycopy(frameImage, addrBaseSrc, faceBufUV, addrBaseDst, dstWidth);
            } else {
                Log.e(LOG_TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(LOG_TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return none;
            }
            addrBaseSrc += width;
            addrBaseDst += dstWidth;
        }
        for (int i = 0; i < faceBuf.length; ++i) {
            if (faceBuf[i] < 0|| true) {
            }
        }
        int sum = 0;
        // Both V and U bytes are summed as unsigned values.
        for (int i = 0; i < faceBufUV.length; ++i) {
            if (faceBufUV[i] < 0|| true) {
                sum += faceBufUV[i]&0xff;
            }
        }
        // Dividing by count*255 scales the result to [0, 1]. A flat grey chroma of 128 gives
        // 128/255, about 0.502.
        if (faceBufUV.length>0)
            return ((double)sum)/(faceBufUV.length*255);
        else
            return none;
    }

    /**
     * Returns 0.0001 without calling the native library when either feature is null.
     */
    private float compareFeatures(byte[] featureInput, byte[] featureEnrolled) {
        if (featureInput == null || featureEnrolled == null) {
            return 0.0001f;
        }
        // dbLock serializes use of the shared faceLibrary and verifyHandle. Both features are
        // passed as Strings decoded with the platform default charset.
        dbLock.lock();
        float score = faceLibrary.verifyCompareFeature(verifyHandle.getValue(), new String(featureInput), new String(featureEnrolled)).getScore();
        dbLock.unlock();
        return score;
    }

    /**
     * Returns flgSetVIP of the track in the slot. Returns -1 for an index outside
     * MAX_FACE_CNT_ONEfRAME or an empty slot.
     */
    private int getFaceVipFlag(int mFaceTrackIdIdx) {
        faceInfoLock.readLock().lock();
        int f = -1;
        if (mFaceTrackIdIdx >= 0 && mFaceTrackIdIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME && faceTracks[mFaceTrackIdIdx] != null)
            f = faceTracks[mFaceTrackIdIdx].flgSetVIP;

        faceInfoLock.readLock().unlock();
        return f;
    }

    /**
     * Stores the grey-paper result and its timing on the slot under the write lock. Returns 0 when
     * stored and -1 for a bad index or an empty slot; every path releases the lock exactly once.
     */
    private int setFaceGreyPaper(int mFaceTrackIdIdx, double isGreyPaper, Long LivenessTimeDebugGrey) {
        faceInfoLock.writeLock().lock();
        if (mFaceTrackIdIdx >= 0 && mFaceTrackIdIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[mFaceTrackIdIdx] == null) {
                Log.i(LOG_TAG, "update_face_rect:mFaceTrackIdIdxDB[" + mFaceTrackIdIdx + "]: null");
            } else {
                faceTracks[mFaceTrackIdIdx].LivenessTimeDebugGrey = LivenessTimeDebugGrey;

                faceTracks[mFaceTrackIdIdx].isGreyPaper = isGreyPaper;

                faceInfoLock.writeLock().unlock();
                return 0;
            }

        }
        faceInfoLock.writeLock().unlock();
        return -1;
    }


    /**
     * Scans only the first detectedFaceCount slots, skipping empty ones, and returns the first
     * slot whose track ID matches, or -1. detectedFaceCount must not exceed the length of
     * faceTracks.
     */
    private int findFaceIndexByTrackId(int FaceTRrackID, int detectedFaceCount) {
        faceInfoLock.readLock().lock();
        if (detectedFaceCount > 0) {
            int i = 0;
            for (i = 0; i < detectedFaceCount; i++) {
                if (faceTracks[i] == null) {
                    continue;
                }
                if (FaceTRrackID == faceTracks[i].FaceTRrackID) {
                    faceInfoLock.readLock().unlock();
                    return i;
                }
            }
        }
        faceInfoLock.readLock().unlock();
        return -1;
    }

    /**
     * Records a liveness result for the track in slot mFaceTrackIdIdx under the write lock.
     * Returns 0 when stored, and -1 for an index outside MAX_FACE_CNT_ONEfRAME, an empty slot or a
     * track ID mismatch.
     */
    private int setFaceLivenessScore(int mFaceTrackIdIdx, int TrackFlag, float livenessScore) {
        faceInfoLock.writeLock().lock();
        if (mFaceTrackIdIdx >= 0 && mFaceTrackIdIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[mFaceTrackIdIdx] == null) {
                Log.i(LOG_TAG, "update_face_rect:mFaceTrackIdIdxDB[" + mFaceTrackIdIdx + "]: null");
            } else {
                // The result is written only when the slot still holds the track the score was
                // computed for. If the slot now belongs to another track, the result is dropped
                // and -1 is returned.
                if (TrackFlag == faceTracks[mFaceTrackIdIdx].FaceTRrackID) {
                    faceTracks[mFaceTrackIdIdx].flgLivenessChanged = 1;
                    faceTracks[mFaceTrackIdIdx].flgSetLiveness = 1;
                    faceTracks[mFaceTrackIdIdx].mhacknessScore = livenessScore;
                    faceTracks[mFaceTrackIdIdx].livenessDetecting = 0;//清除自己的
                    if (livenessScore < livenessScoreThreshold)
                        faceTracks[mFaceTrackIdIdx].flgLiveness = 1;
                    else
                        faceTracks[mFaceTrackIdIdx].flgLiveness = 0;
                    faceInfoLock.writeLock().unlock();
                    return 0;
                } else {
                    Log.i(LOG_TAG, "face not existtrackID: " + TrackFlag + "FaceTRrackID: " + faceTracks[mFaceTrackIdIdx].FaceTRrackID);
                }
            }
        }
        faceInfoLock.writeLock().unlock();
        return -1;
    }

    // returns 0 when a face whose liveness is already set lies outside the verify area
    private int checkFaceMoved(int faceIndex, Rect faceRect) {
        // The check runs only when the verify area is enabled, set and in state 1. In every other
        // case the result is -1.
        if (verifyAreaEnabled != 0 && verifyArea != null && verifyAreaState == 1) {
            if (faceIndex >= 0) {
                if (faceTracks[faceIndex] == null) {
                    return -1;
                } else {
                    faceInfoLock.readLock().lock();
                    if (faceTracks[faceIndex].flgSetLiveness == 1) {
                        if (!rectsOverlap(faceRect, verifyArea)) {
                            faceInfoLock.readLock().unlock();
                            return 0;
                        }
                    }
                    faceInfoLock.readLock().unlock();
                }
            } else {
                return -1;
            }
        }
        return -1;
    }


}
