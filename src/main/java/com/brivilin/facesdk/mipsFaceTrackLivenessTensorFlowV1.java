package com.brivilin.facesdk;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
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
import org.opencv.features2d.ORB;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.FastFeatureDetector;
import org.opencv.imgproc.Imgproc;
import org.opencv.ml.SVM;
import org.opencv.video.FarnebackOpticalFlow;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import com.alibaba.fastjson.JSON;
import com.brivilin.deviceauth.Auth;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.sensetime.senseid.facepro.jniwrapper.library.FaceInfo2;
import com.sensetime.senseid.facepro.jniwrapper.library.ItemList;

import com.sensetime.senseid.facepro.jniwrapper.library.e;
import com.sensetime.senseid.facepro.jniwrapper.library.StringHolder;
import com.sensetime.senseid.facepro.jniwrapper.library.FloatValueHolder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.MatOfDouble;
import org.opencv.core.Size;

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
    ObjectHolder featureHandle = null;                     //人脸检测 句柄
    ObjectHolder verifyHandle = null;
    int imageFormat = 3;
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
    private float maxPitchStrict = 25.0f;
    private float minPitchStrict = -25.0f;

    /**
     * Angle windows applied only when a new track is created; the roll limits are compared with
     * getRoll() + angleOffset.
     */
    private float maxYawStrict = 30.0F;
    private float minYawStrict = -30.0F;
    private float maxRollStrict = 30.0F;
    private float minRollStrict = -30.0F;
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
    int refreshFaceLivenessState = 1;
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
    private int maxFaceCount = 20000;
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
    int livenessType;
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
    private int vipFastMode;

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
        inputSize = modelInputSize;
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
        vipFastMode = 1;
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

        ORB extractor = ORB.create();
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
    private double computeSobelMean(Bitmap bitmap, com.cv.faceapi.c_2 item) {
        Mat rgb = new Mat();
        Utils.bitmapToMat(bitmap, rgb);
        Mat bufGrey = new Mat();
        Imgproc.cvtColor(rgb, bufGrey, Imgproc.COLOR_RGB2GRAY);
        byte[] greyBuf = new byte[item.getRect().width() * item.getRect().height()];
        bufGrey.get(0, 0, greyBuf);
        Mat mat = new Mat();
        // Depth 2 is CV_16U, so negative gradients saturate to 0 and drop out of the mean.
        Imgproc.Sobel(bufGrey, mat, 2, 1, 1);
        int greyCols = bufGrey.cols();
        int greyRows = bufGrey.rows();
        int sobelCols = mat.cols();
        int sobelRows = mat.rows();
        short[] byteBuf = new short[item.getRect().width() * item.getRect().height()];
        mat.get(0, 0, byteBuf);
        long sum = 0;
        int num = 0;
        for (int i = 0; i < item.getRect().width() * item.getRect().height(); ++i)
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
        float score = faceLibrary.verifyCompareFeature(verifyHandle.getValue(), new String(featureInput), new String(featureEnrolled)).getValue();
        dbLock.unlock();
        return score;
    }

    /**
     * Returns flgSetVIP of the track in the slot. Returns -1 for an index outside
     * MAX_FACE_CNT_ONEfRAME or an empty slot.
     */
    int getFaceVipFlag(int mFaceTrackIdIdx) {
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
    int setFaceGreyPaper(int mFaceTrackIdIdx, double isGreyPaper, Long LivenessTimeDebugGrey) {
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
    int findFaceIndexByTrackId(int FaceTRrackID, int detectedFaceCount) {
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
    int setFaceLivenessScore(int mFaceTrackIdIdx, int TrackFlag, float livenessScore) {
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
    static FaceSearchDBManager dbManager;
    int errorCount = 0;
    private ObjectHolder trackerHandle = null;
    private ObjectHolder livenessModelB = null;
    ObjectHolder detectorHandle = null;
    float similarityThreshold = 0.83f;
    private float verifyScoreThreshold = 0.7f;
    private int picFaceWidthThreshold = 90;
    private float yawThreshold = 10;
    private float pitchThreshold = 10;
    private float rollThreshold = 10;
    int dbMode = 0;
    List<String[]> featureGroups = new LinkedList<>();
    List<int[]> userIdGroups = new LinkedList<>();
    private int batchSizeA = 10000;
    private int delayMs = 3000;

    private int updateFaceRect(int faceIdx, FaceInfo2 findFaces) {
        faceInfoLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {


                // The current rect must be copied to faceRectLastFrame before faceRect is
                // overwritten below, or the previous frame's position is lost.
                faceTracks[faceIdx].faceRectLastFrame.top = faceTracks[faceIdx].faceRect.top;
                faceTracks[faceIdx].faceRectLastFrame.bottom = faceTracks[faceIdx].faceRect.bottom;
                faceTracks[faceIdx].faceRectLastFrame.left = faceTracks[faceIdx].faceRect.left;
                faceTracks[faceIdx].faceRectLastFrame.right = faceTracks[faceIdx].faceRect.right;

                faceTracks[faceIdx].faceRect.top = findFaces.getRect().top;
                faceTracks[faceIdx].faceRect.bottom = findFaces.getRect().bottom;
                faceTracks[faceIdx].faceRect.left = findFaces.getRect().left;
                faceTracks[faceIdx].faceRect.right = findFaces.getRect().right;
                faceTracks[faceIdx].mfaceScore = findFaces.getScore();

                faceTracks[faceIdx].mYaw = findFaces.getYaw();
                faceTracks[faceIdx].mPitch = findFaces.getPitch();
                faceTracks[faceIdx].mRoll = findFaces.getRoll();

                // Runs with the write lock still held.
                updateFaceMotionState(faceIdx);

                if (faceSaveMode == 1)
                    recordFaceQuality(faceIdx, findFaces);

                faceInfoLock.writeLock().unlock();
                return 0;
            } else {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
            }
        }
        faceInfoLock.writeLock().unlock();
        return -1;
    }

    int frameBufWidth = 0;
    int auxBufWidth = 0;

    private List<FeatureInfoItem>[] featureListArray;
    List<List> allFeatureList = new ArrayList<>();
    private int featureLength;
    private int fpsMin = 0;
    /**
     * Adds a feature to the priority lists under dbLock. Returns 0 when a list was loaded or the
     * item was split into the search groups, and 1 otherwise. Every early return must unlock
     * dbLock itself.
     */
    private int addFeatureToGroups(int priority, FeatureInfoItem item, int batchSize)
    {
        int ret = 1;
        dbLock.lock();
        List<FeatureInfoItem> tmpList;
        Long tsLong = System.currentTimeMillis();
        if(allFeatureList != null) {
            // On the first call, list 1 is filled from the database and the passed item is not
            // appended. If the database returns nothing, the method falls through with 1.
            if (allFeatureList.size() == 0) {
                tmpList = dbManager.getAllFeatureInfosLivenessByType(1);
                if (tmpList != null && tmpList.size() > 0) {
                    allFeatureList.add(tmpList);
                    splitFeatureList(tmpList, 1);
                    Log.e("yunboa2", "priority:1, size:" + tmpList.size() + ",get info take time:" + String.valueOf(System.currentTimeMillis() - tsLong));
                    ret = 0;
                    dbLock.unlock();
                    return ret;
                }
            } else if (allFeatureList.size() == 1 && batchSize == batchSizeA) {
                tmpList = dbManager.getAllFeatureInfosLivenessByType(1);
                if (tmpList != null && tmpList.size() > 0) {
                    allFeatureList.clear();
                    allFeatureList.add(tmpList);
                    refreshFeatureGroups();
                }
            } else if (allFeatureList.size() == 1 && priority == 2) {
                tmpList = dbManager.getAllFeatureInfosLivenessByType(2);
                if (tmpList != null && tmpList.size() > 0) {
                    allFeatureList.add(tmpList);
                    splitFeatureList(tmpList, 2);
                    Log.e("yunboa2", "priority:2, size:" + tmpList.size() + ",get info take time:" + String.valueOf(System.currentTimeMillis() - tsLong));
                    ret = 0;
                    dbLock.unlock();
                    return ret;
                }
            } else if (allFeatureList.size() == 2 && priority == 3) {
                tmpList = dbManager.getAllFeatureInfosLivenessByType(3);
                if (tmpList != null && tmpList.size() > 0) {
                    allFeatureList.add(tmpList);
                    splitFeatureList(tmpList, 3);
                    Log.e("yunboa2", "priority:3, size:" + tmpList.size() + ",get info take time:" + String.valueOf(System.currentTimeMillis() - tsLong));
                    ret = 0;
                    dbLock.unlock();
                    return ret;

                }
            } else if (allFeatureList.size() >= priority && priority >= 1) {
                allFeatureList.get(priority - 1).add(item);
                if (allFeatureList.size() == 2 && priority == 2) {
                    // Here delayMs works as a count, not as a time. For example, 3000 * (4 groups
                    // - 1) = 9000 items. If featureGroups is empty the limit is -3000, so any size
                    // passes.
                    int delaySize = delayMs * (featureGroups.size() - 1);
                    // Until the list grows past the limit, the item is only appended and not split
                    // into the search groups.
                    if (allFeatureList.get(priority - 1).size() > delaySize) {
                        tmpList = new ArrayList<>();
                        tmpList.add(item);
                        splitFeatureList(tmpList, priority);
                        ret = 0;
                        dbLock.unlock();
                        return ret;
                    }
                }
            }
        }
        dbLock.unlock();
        return ret;
    }

    int updateFaceFeature(int faceIdx, mipsFaceFeature feature)
    {
        faceInfoLock.writeLock().lock();
        if(faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[faceIdx] != null) {
                faceTracks[faceIdx].flgIDProChanged = 1;
                faceTracks[faceIdx].flgSetIDPro = 1;

                // A null feature still sets both flags but keeps the previous feature.
                if(feature != null)
                    faceTracks[faceIdx].mfaceFeature = feature;
                faceInfoLock.writeLock().unlock();
                return 0;
            }
            else {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
            }
        }
        faceInfoLock.writeLock().unlock();
        return -1;
    }
    int updateLivenessDetectTime(int faceIdx, Long startTime) {


        faceInfoLock.writeLock().lock();
        if(faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[faceIdx] != null) {
                faceTracks[faceIdx].LivenessTimeDebugDetect = startTime;
                faceInfoLock.writeLock().unlock();
                return 0;
            } else {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
            }
        }
        faceInfoLock.writeLock().unlock();
        return -1;
    }

    private int createLivenessModel(Context context) {

        String path = FileUtil.getModelPathLiveness(context);
        Log.d("SenseId", "begin to createSingleliveness: " + path + ", at: " + SystemClock.elapsedRealtime());
        detectorHandle = faceLibrary.createSingleliveness(path, 0);
        Log.d("SenseId", "createSingleliveness: " + detectorHandle.getValue() + ", at: " + SystemClock.elapsedRealtime());

        // Returns -4 when the handle's getValue() is null.
        if (detectorHandle.getValue() == null)
            return -4;

        return 0;
    }


    /**
     * index and similarity must hold at least ret.c() entries. Returns 0 when there is no verify
     * handle or no result.
     */
    private int searchFaceInList(String[] listFaceToVerify, String feature, int num, int[] index, float[] similarity){
        e ret = null;
        if(verifyHandle != null && verifyHandle.getValue()!=null)
        {
            featureLock.lock();
            ret = faceLibrary.verifySearchFaceFromList(verifyHandle.getValue(), listFaceToVerify, listFaceToVerify.length,
                    feature, num, feature.length());
            featureLock.unlock();
            if(ret == null)
                return 0;
            for(int i = 0; i < ret.c(); ++i)
            {
                index[i] = ret.a()[i];
                similarity[i] = ret.b()[i];
            }
        }
        return ret!=null? ret.c(): 0;
    }
    /**
     * Only dbMode 1 searches. Any other mode, a null feature, a missing handle or empty groups
     * give null.
     */
    private mipsSearchResult searchFaceGroups(byte[] feature)
    {
        int[] addedIds= new int[featureLength];
        float[] confidence = new float[featureLength];
        int topScoreId = -1;
        mipsSearchResult searchResult = null;
        // A group's top score must be above this floor to count as the best match.
        float curSimil = 0.0001f;
        int confidentUserIndex = -1;
        FeatureInfoItem result = null;
        if(feature == null)
            return null;
        // The feature bytes become a string in the platform default charset, and its length is
        // passed as the feature length.
        String strSearchFeature = new String(feature);
        if(verifyHandle == null || verifyHandle.getValue()==null)
        {
            return null;
        }
        else if(dbMode == 1) {
            featureLock.lock();
            if(featureGroups == null || featureGroups.size() == 0)
            {
                featureLock.unlock();
                return null;
            }
            // featureGroups and userIdGroups are parallel: entry i of userIdGroups maps positions
            // in group i to user ids.
            e [] tmpRet = new e[featureGroups.size()];
            topScoreId = -1;
            Long currentTsLong = System.currentTimeMillis();
            for(int i = 0; i < featureGroups.size(); ++i) {
                tmpRet[i] = faceLibrary.verifySearchFaceFromList(verifyHandle.getValue(), featureGroups.get(i),
                        featureGroups.get(i).length, strSearchFeature, fpsMin, strSearchFeature.length());
                if(tmpRet[i].a() != null && tmpRet[i].b() != null) {
                    if (tmpRet[i].b()[0] > curSimil) {
                        curSimil = tmpRet[i].b()[0];
                        // Result positions are 1-based, so 1 is subtracted before the lookup in
                        // userIdGroups.
                        confidentUserIndex = userIdGroups.get(i)[tmpRet[i].a()[0] - 1];
                        // topScoreId records only matches above similarityThreshold.
                        if(curSimil > similarityThreshold)
                            topScoreId = i;
                    }
                    Log.d("mipsFaceTrackLivenessV1", "i : " + i + ", top score :" + tmpRet[i].b()[0] + ",top user id:" + userIdGroups.get(i)[tmpRet[i].a()[0] - 1]);
                }
                System.currentTimeMillis();
            }
            featureLock.unlock();
            Long serchFinishTsLong = System.currentTimeMillis();

            // A result is built whenever some group had a best match, even below
            // similarityThreshold. Callers must compare the returned similarity themselves.
            if(topScoreId >=0 || (confidentUserIndex >= 0 && curSimil > 0))
            {
                Long startTimeLong = System.currentTimeMillis();
                result = findFeatureInGroup(confidentUserIndex, 0);
                String featureName = null;
                if(result != null) {
                    featureName = result.getmFeatureName();
                }
                startTimeLong = System.currentTimeMillis();
                // The reported time covers only the group search done under featureLock.
                searchResult = new mipsSearchResult(confidentUserIndex, curSimil, (serchFinishTsLong - currentTsLong), featureName, 0, "");
            }
            else
            {
                searchResult = null;
            }
        }

        return searchResult;
    }

    /**
     * Copies an asset to the sensetime folder on external storage. Returns the full path, or null
     * on any IO failure or when an old copy or the parent folders cannot be handled.
     */
    private String copyAssetToSdcard(Context context, String filePath){
        InputStream is = null;
        OutputStream os = null;
        String fileFullName = Environment.getExternalStorageDirectory().getPath() +"/sensetime/" + filePath;
        try{
            File file = new File(fileFullName);
            // An existing copy is deleted first and rewritten from the asset. A failed delete
            // returns null.
            if(file.exists()) {
                if(!file.delete())
                    return null;
            }
            else
            {
                File parent = file.getParentFile();
                if(parent != null && !parent.exists()) {
                    if(!parent.mkdirs())
                        return null;
                }

            }
            is = context.getApplicationContext().getAssets().open(filePath);
            os = new FileOutputStream(fileFullName);
            byte[] buffer = new byte[1024];
            int count = 0;
            // read returns -1 at end of stream, so the loop stops on the first non-positive count.
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            is.close();
            os.close();
            return fileFullName;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException ignored) {
            }
            try {
                if (os != null)
                    os.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Builds a normalized 256-bin histogram of edge strength. The input Mat is changed in place:
     * it is converted to 8-bit and then equalized.
     */
    private Mat equalizedSobelHistogram(Mat inputMat) {
        Mat histValues = new Mat();
        Mat histRanges = new Mat();
        Mat histRanges1 = new Mat();
        float[] rangeArray = {0, 256};
        float[] rangeArray1 = {0, 256};

        MatOfFloat matOfRange = new MatOfFloat(rangeArray);
        MatOfFloat matOfRange1 = new MatOfFloat(rangeArray1);
        Mat matSobel = new Mat();

        Mat matx = new Mat();
        Mat maty = new Mat();
        int depth = CvType.CV_8UC1;
        inputMat.convertTo(inputMat, depth);
        Imgproc.equalizeHist(inputMat, inputMat);

        // 16-bit signed output keeps negative gradients, which 8-bit output would clip.
        Imgproc.Sobel(inputMat, matx, CvType.CV_16S, 1, 0);
        Imgproc.Sobel(inputMat, maty, CvType.CV_16S, 0, 1);
        short[] data = new short[(int) (matx.rows() * matx.cols())];
        matx.get(0, 0, data);
        short[] data2 = new short[(int) (maty.rows() * maty.cols())];
        maty.get(0, 0, data2);

        Mat matXT = Mat.zeros(matx.size(), CvType.CV_16SC1);
        Mat matYT = Mat.zeros(matx.size(), CvType.CV_16SC1);
        Log.i("mipsFaceTrackLivenessV1", "isColorPaper: cols:" + matx.cols() + " rows:" + matx.rows() + " type:" + matx.type() + " ");

        // The absolute difference against a zero Mat gives the absolute gradient in x, and the
        // next lines do the same for y.
        Core.absdiff(matx, matXT, matYT);

        Mat matXT2 = Mat.zeros(maty.size(), CvType.CV_16SC1);
        Core.absdiff(maty, matXT, matXT2);
        // Edge strength is the average of the two absolute gradients, each weighted 0.5.
        Core.addWeighted(matYT, 0.5, matXT2, 0.5,0, matSobel);
        int depth16u = CvType.CV_16UC1;
        matSobel.convertTo(matSobel, depth16u);
        Log.i("mipsFaceTrackLivenessV1", "isColorPaper: matSobel cols:" + matSobel.cols() + " rows:" + matSobel.rows() + " type:" + matSobel.type() + " ");

        MatOfFloat ranges = new MatOfFloat(0f, 256f);
        MatOfInt histSize = new MatOfInt(256);
        MatOfInt ch = new MatOfInt(0);
        List<Mat> bgrPlanes = Arrays.asList(matSobel);
        // The range [0, 256) counts only strengths up to 255. Larger values after the 16-bit
        // conversion fall outside the bins.
        Imgproc.calcHist(bgrPlanes, ch, histRanges1, histValues, histSize, ranges);
        // Min-max scaling puts the largest bin at 255 and the smallest at 0.
        Core.normalize(histValues, matOfRange, 0, 255, Core.NORM_MINMAX);
        // The transpose turns the 256x1 column into one 1x256 row, which is the returned value.
        Mat mMatTmp1 = matOfRange.t();
        Log.i("mipsFaceTrackLivenessV1", "isColorPaper: mMatTmp1 cols:" + mMatTmp1.cols() + " rows:" + mMatTmp1.rows() + " type:" + mMatTmp1.type() + " ");
        float[] bacthBuff1 = new float[(int) (mMatTmp1.rows() * mMatTmp1.cols())];
        mMatTmp1.get(0, 0, bacthBuff1);
        for(int i=0; i<bacthBuff1.length; i++) {
            Log.i("mipsFaceTrackLivenessV1", "isColorPaper: " + i + ":" + bacthBuff1[i]);
        }
        return  mMatTmp1;
    }
    /**
     * All setFaceVerifyInfo overloads write only when the track id still matches the slot. That
     * keeps a result for one face from landing on another face that now holds the slot.
     */
    private void setFaceVerifyInfo(final int arrayarrayIndex, int flgSetVIP, int FaceIdxDB, int FaceTRrackID, float faceSimilarity) {
        faceInfoLock.writeLock().lock();
        if(arrayarrayIndex >= 0 && arrayarrayIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[arrayarrayIndex] == null) {
            } else {
                if(FaceTRrackID != faceTracks[arrayarrayIndex].FaceTRrackID){
                    Log.i("mipsFaceTrackLivenessV1", "[setflgSetVIP]face not exist" + "trackID: " + FaceTRrackID + "FaceTRrackID: " + faceTracks[arrayarrayIndex].FaceTRrackID);
                }
                else {
                    faceTracks[arrayarrayIndex].flgSetVIP = flgSetVIP;
                    faceTracks[arrayarrayIndex].FaceIdxDB = FaceIdxDB;
                    // flgVerifyChanged is set to 1 on every accepted update.
                    faceTracks[arrayarrayIndex].flgVerifyChanged = 1;
                    faceTracks[arrayarrayIndex].mfaceSimilarity = faceSimilarity;
                }
            }
        }
        faceInfoLock.writeLock().unlock();
    }

    final void setFaceVerifyInfo(int arrayarrayIndex, int flgSetVIP, int FaceIdxDB, int FaceTRrackID, float faceSimilarity, long vipSearchTime) {
        faceInfoLock.writeLock().lock();
        if(arrayarrayIndex >= 0 && arrayarrayIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[arrayarrayIndex] == null) {
            } else {
                if(FaceTRrackID != faceTracks[arrayarrayIndex].FaceTRrackID){
                    Log.i("mipsFaceTrackLivenessV1", "[setflgSetVIP]face not exist" + "trackID: " + FaceTRrackID + "FaceTRrackID: " + faceTracks[arrayarrayIndex].FaceTRrackID);
                }
                else {
                    faceTracks[arrayarrayIndex].flgSetVIP = flgSetVIP;
                    faceTracks[arrayarrayIndex].FaceIdxDB = FaceIdxDB;
                    faceTracks[arrayarrayIndex].flgVerifyChanged = 1;
                    faceTracks[arrayarrayIndex].mfaceSimilarity = faceSimilarity;
                    faceTracks[arrayarrayIndex].mVipSearchTimeDebug = vipSearchTime;
                }
            }
        }
        faceInfoLock.writeLock().unlock();
    }

    final void setFaceVerifyInfo(int arrayarrayIndex, int flgSetVIP, int FaceIdxDB, int FaceTRrackID,
                                 float faceSimilarity, long vipSearchTime, String name, int serchFaceCount, String similaritySet) {
        faceInfoLock.writeLock().lock();
        if(arrayarrayIndex >= 0 && arrayarrayIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[arrayarrayIndex] == null) {
            } else {
                if(FaceTRrackID != faceTracks[arrayarrayIndex].FaceTRrackID){
                    Log.i("mipsFaceTrackLivenessV1", "[setflgSetVIP]face not exist" + "trackID: " + FaceTRrackID + "FaceTRrackID: " + faceTracks[arrayarrayIndex].FaceTRrackID);
                }
                else {
                    faceTracks[arrayarrayIndex].flgSetVIP = flgSetVIP;
                    faceTracks[arrayarrayIndex].FaceIdxDB = FaceIdxDB;
                    faceTracks[arrayarrayIndex].flgVerifyChanged = 1;
                    faceTracks[arrayarrayIndex].mfaceSimilarity = faceSimilarity;
                    faceTracks[arrayarrayIndex].mVipSearchTimeDebug = vipSearchTime;
                    faceTracks[arrayarrayIndex].name = name;
                    faceTracks[arrayarrayIndex].serchFaceCount = serchFaceCount;
                    faceTracks[arrayarrayIndex].similaritySet = similaritySet;
                }
            }
        }
        faceInfoLock.writeLock().unlock();
    }

    final void setFaceVerifyInfo(int arrayarrayIndex, int flgSetVIP, int FaceIdxDB, int FaceTRrackID,
                                 float faceSimilarity, long vipSearchTime, String name, int serchFaceCount, String similaritySet, int topOneId) {
        faceInfoLock.writeLock().lock();
        if(arrayarrayIndex >= 0 && arrayarrayIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[arrayarrayIndex] == null) {
            } else {
                if(FaceTRrackID != faceTracks[arrayarrayIndex].FaceTRrackID){
                    Log.i("mipsFaceTrackLivenessV1", "[setflgSetVIP]face not exist" + "trackID: " + FaceTRrackID + "FaceTRrackID: " + faceTracks[arrayarrayIndex].FaceTRrackID);
                }
                else {
                    faceTracks[arrayarrayIndex].flgSetVIP = flgSetVIP;
                    faceTracks[arrayarrayIndex].FaceIdxDB = FaceIdxDB;
                    faceTracks[arrayarrayIndex].flgVerifyChanged = 1;
                    faceTracks[arrayarrayIndex].mfaceSimilarity = faceSimilarity;
                    faceTracks[arrayarrayIndex].mVipSearchTimeDebug = vipSearchTime;
                    faceTracks[arrayarrayIndex].name = name;
                    faceTracks[arrayarrayIndex].serchFaceCount = serchFaceCount;
                    faceTracks[arrayarrayIndex].similaritySet = similaritySet;
                    faceTracks[arrayarrayIndex].topOneId = topOneId;
                }
            }
        }
        faceInfoLock.writeLock().unlock();
    }
    void setFaceBitmap(int faceIdx, Bitmap faceBitmap) {
        faceInfoLock.writeLock().lock();
        if(faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] == null) {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
            } else {
                faceTracks[faceIdx].mBitmapFaceRGB = faceBitmap;
            }
        }
        faceInfoLock.writeLock().unlock();
    }


    /**
     * Copies the current picture limits onto the verify info. A null argument is ignored.
     */
    private void applyVerifyThresholds(mipsFaceVerifyInfo faceToVerify) {
        if(faceToVerify != null)
        {
            faceToVerify.PIC_FACE_WIDTH_THRESHOLD = picFaceWidthThreshold;
            faceToVerify.PIC_SCORE_THRESHOLD = verifyScoreThreshold;
            faceToVerify.PIC_ROLL_THRESHOLD = rollThreshold;
            faceToVerify.PIC_YAW_THRESHOLD = yawThreshold;
            faceToVerify.PIC_PITCH_THRESHOLD = pitchThreshold;
            faceToVerify.PIC_RESOLUTION_X_THRESHOLD = maxImageWidth;
            faceToVerify.PIC_RESOLUTION_Y_THRESHOLD = maxImageHeight;
        }
    }

    /**
     * Does nothing when the source is missing. Any exception is printed and swallowed, so the
     * caller gets no failure signal.
     */
    private void copyFileContent(String fileNameSource, String fileNameDest) {
        try{
            File fileA = new File(fileNameSource);
            if(fileA.exists()){
                InputStream inputStream = new FileInputStream(fileNameSource);
                FileOutputStream fos = new FileOutputStream(fileNameDest);
                byte[] bytes = new byte[1444];
                int count = 0;
                while(-1 != (count=inputStream.read(bytes))){
                    fos.write(bytes, 0, count);
                }
                inputStream.close();
                fos.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static, so once a license is added it counts for every instance in the process, and
     * initLicense skips addLicense after that.
     */
    private static boolean licenseActivated = false;  // guards faceTracks

    private List<FeatureInfoItem>[] featureLists;
    private int batchSizeB = 12000;

    private int minLevel = 1;
    private int maxLevel = 4;
    private int leastFrequentCount = 3000;
    private int maxItemsB = 20000;

    private int firstGroupIndex = 0;


    /**
     * The level must be 1, 2 or 3. Any other level leaves batchSize at 0, and the outer loop then
     * never advances i. Batches are appended, so earlier groups stay in the lists. For example,
     * 25000 items with a batch size of 10000 give groups of 10000, 10000 and 5000.
     */
    void splitFeatureList(List<FeatureInfoItem> list, int level) {
        if (list.size() > 0) {
            int groupSize = list.size();
            int batchSize  = 0;

            if(level == 1) {
                if(list.size() > maxItemsB) {
                    Log.e("jdoe", "MOST FREQUENTLY QUERY USER COUNT is out of range(0~5000):" + list.size());
                }
                batchSize = batchSizeA;
            } else if (level == 2) {
                if (list.size() > batchSizeB) {
                    Log.e("jdoe", "FREQUENTLY QUERY USER COUNT is out of range(0~12000):" + list.size());
                }
                batchSize = delayMs;
            } else if (level == 3){
                if (list.size() >leastFrequentCount) {
                    Log.e("jdoe", "LEAST FREQUENTLY QUERY USER COUNT is out of range(0~3000):" + list.size());
                }
                batchSize = leastFrequentCount;
            }

            String[] mSTitems;
            int[] mSTitemsUserId;



            // i is advanced inside the inner loop, once per copied item, not by the for statement.
            for (int i = 0; i < groupSize; ) {
                int lastgroupSize = groupSize - i;
                if (lastgroupSize > batchSize) {
                    mSTitems = new String[batchSize];
                    mSTitemsUserId = new int[batchSize];
                } else {
                    mSTitems = new String[lastgroupSize];
                    mSTitemsUserId = new int[lastgroupSize];
                }
                for (int j = 0; j < mSTitems.length; j++) {
                    mSTitems[j] = new String(list.get(i).getFeature());
                    mSTitemsUserId[j] = list.get(i).getFeatureUserID();
                    i++;
                }
                featureGroups.add(mSTitems);
                userIdGroups.add(mSTitemsUserId);
            }
            for (int i = 0; i < featureGroups.size(); i++) {
                Log.e("jdoe","refreshSTFeatureList2 mSTfeaturelist.size() :" +featureGroups.size()+ " ,i :"+i + " , user count: " +featureGroups.get(i).length);
            }
        }
    }

    /**
     * Returns a new array one longer than the input, with key at index. For example, [1,2,3] with
     * key 9 at index 1 gives [1,9,2,3]. The index must lie in 0..array.length, or arraycopy
     * throws.
     */
    private static int[] InSertItem(int[] array,int key,int index){
        int arrayCurrentLen = array.length;
        int[] arrayNew = new int[arrayCurrentLen+1];
        System.arraycopy(array,0,arrayNew,0,index);
        arrayNew[index] = key;
        System.arraycopy(array,index,arrayNew,index+1,arrayCurrentLen-index);
        return arrayNew;
    }

    /**
     * Bubble sort into descending user id order. Each swap also moves the matching string, so the
     * id and feature pairs stay together. mSTitems must be at least as long as mSTitemsUserId.
     */
    private static void sortByUserId(int[] mSTitemsUserId,String[] mSTitems){
        for (int i = 0; i < mSTitemsUserId.length - 1; i++){
            for (int j = 0; j < mSTitemsUserId.length - i - 1; j++){
                if (mSTitemsUserId [j + 1] > mSTitemsUserId[j]){

                    int tempId = mSTitemsUserId[j];
                    String tempString = mSTitems[j];
                    mSTitemsUserId[j] = mSTitemsUserId[j + 1];
                    mSTitemsUserId [j + 1] = tempId;

                    mSTitems[j] = mSTitems[j + 1];
                    mSTitems[j + 1] = tempString;
                }

            }
        }

    }

    int frameIndex;
    private int faceSaveMode;

    private boolean rectsOverlap(Rect faceRect, Rect areaRect) {

        // A disabled area check, or a missing rect, counts as no overlap.
        if ( (verifyAreaEnabled == 0) || (areaRect == null)  || (faceRect == null) )
            return false;

        // overlap if a corner of either rect lies inside the other
        return	faceRect.contains(areaRect.left, areaRect.top) || faceRect.contains(areaRect.right, areaRect.bottom) ||
               areaRect.contains(faceRect.left, faceRect.top) || areaRect.contains(faceRect.right, faceRect.bottom);

    }

    /**
     * Tests run in a fixed order and stop at the first failure, so only that failure is logged.
     * The angle limits compare absolute values, so -12 fails a limit of 10 just as 12 does.
     */
    private boolean checkFaceQuality(FaceInfo2 faceInfo) {

        // check face quality inside track block
        boolean enable = true;
        StringBuilder warnings =  null;

        if(faceInfo.getRect().width() < picFaceWidthThreshold) {
            enable = false;
            warnings = (new StringBuilder())
                    .append("face width error , width :")
                    .append(faceInfo.getRect().width())
                    .append(" , threshold: ")
                    .append(picFaceWidthThreshold);
        }
        else if(faceInfo.getScore() < verifyScoreThreshold) {
            enable = false;
            warnings = (new StringBuilder())
                    .append("face score error , score :")
                    .append(faceInfo.getScore())
                    .append(" , threshold: ")
                    .append(verifyScoreThreshold);
        }
        else if(Math.abs(faceInfo.getRoll()) > rollThreshold) {
            enable = false;
            warnings = (new StringBuilder())
                    .append("face Roll rect error , value :")
                    .append(faceInfo.getRoll())
                    .append(" , threshold: ")
                    .append(rollThreshold);
        }
        else if(Math.abs(faceInfo.getYaw()) > yawThreshold) {
            enable = false;
            warnings = (new StringBuilder())
                    .append("face Yaw rect error , value :")
                    .append(faceInfo.getYaw())
                    .append(" , threshold: ")
                    .append(yawThreshold);
        }
        else if(Math.abs(faceInfo.getPitch()) > pitchThreshold)  {
            enable = false;
            warnings = (new StringBuilder())
                    .append("face Pitch rect error , value :")
                    .append(faceInfo.getPitch())
                    .append(" , threshold: ")
                    .append(pitchThreshold);
        }

        // Every failing branch sets warnings, so it is never null below.
        if(enable)
            return true;

        Log.i("mipsFaceTrackLivenessV1", warnings.toString());
        return false;

    }
    int frameBufHeight = 0;


    float livenessThreshold  = (float)0.8;
    private float bestScore = (float)-1.0;

    /**
     * Returns -2 for an index outside the slot range, -1 for an empty slot, and otherwise the
     * slot's FaceIdxDB.
     */
    private int getFaceIdx(int trackFaceIdx) {

        faceInfoLock.readLock().lock();
        if (trackFaceIdx < 0 || trackFaceIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            faceInfoLock.readLock().unlock();
            return -2;
        }
        int faceIdx = -1;
        if (faceTracks[trackFaceIdx] != null) {
            faceIdx = faceTracks[trackFaceIdx].FaceIdxDB;
        }
        faceInfoLock.readLock().unlock();
        return faceIdx;
    }

    /**
     * livenessScore takes the current bestScore field, not a value passed by the caller.
     */
    int updateColorPaperResult(int faceIdx, double isColorPaper, Long TimeDebugColor)
    {
        faceInfoLock.writeLock().lock();
        if(faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[faceIdx] != null) {
                faceTracks[faceIdx].LivenessTimeDebugColor = TimeDebugColor;
                faceTracks[faceIdx].isColorPaper = isColorPaper;
                faceTracks[faceIdx].livenessScore = bestScore;

                faceInfoLock.writeLock().unlock();
                return 0;
            }
            else {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
            }
        }
        faceInfoLock.writeLock().unlock();
        return -1;
    }

    int updateLivenessResult(int faceIdx, int FaceTrackID, float tmpScore)
    {
        faceInfoLock.writeLock().lock();
        if(faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[faceIdx] != null) {
                // A slot can be reused for another face. A result whose track ID no longer matches
                // the slot is dropped, so it cannot be written onto a different face.
                if(FaceTrackID == faceTracks[faceIdx].FaceTRrackID) {
                    faceTracks[faceIdx].flgLivenessChanged = 1;
                    faceTracks[faceIdx].flgSetLiveness = 1;
                    faceTracks[faceIdx].mhacknessScore = tmpScore;
                    faceTracks[faceIdx].livenessDetecting = 0;
                    // The threshold is inclusive: with 0.8, a score of 0.8 is live and 0.79 is
                    // not.
                    if (tmpScore >= livenessThreshold) {
                        faceTracks[faceIdx].flgLiveness = 1;
                    } else {
                        faceTracks[faceIdx].flgLiveness = 0;
                    }
                    faceInfoLock.writeLock().unlock();
                    return 0;
                }
                else {
                    Log.i("mipsFaceTrackLivenessV1","face not existtrackID: "+ FaceTrackID +"FaceTRrackID: "+ faceTracks[faceIdx].FaceTRrackID);
                }
            }
            else {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
            }
        }
        faceInfoLock.writeLock().unlock();
        return -1;
    }

    private boolean hasLicenseFile(String path) {

        File f  = new File(path);
        // listFiles returns null when the path is not a readable directory. That case counts as no
        // license.
        File[] findFiles = f.listFiles();
        if(findFiles == null)
            return false;

        for(int i = 0; i < findFiles.length; ++i) {
            String fileName = findFiles[i].getName();
            if (fileName.equals(".") || fileName.equals("..") || findFiles[i].isDirectory()) {
                continue;
            }

            int lastPos = fileName.lastIndexOf('.');
            // Only an exact, case-sensitive "lic" extension is accepted. "a.lic" passes, while
            // "a." and "lic" do not. The search stops at the first file that Auth accepts.
            if(lastPos > -1 && lastPos < fileName.length()-1 && fileName.substring(lastPos+1).equals("lic")) {
                // check licese
                if(Auth.startAuthList(findFiles[i].getAbsolutePath()) == true)
                    return true;
            }
        }
        return false;
    }

    private int initLicense(Context context, String licenseFile) {
        String licStr = FileUtil.readFileFromSDCard2(FileUtil.getModelPath() + File.separator + licenseFile);
        // Returns -5 when the license file cannot be read.
        if (licStr == null)
            return -5;
        Log.d("SenseId", "begin to call addLicense, at: " + SystemClock.elapsedRealtime());
        if (!licenseActivated) {
            int result = -1;
            {
                int j;
                // Makes up to frameIndex attempts, 10 ms apart. If frameIndex is 0, no attempt is
                // made and the method returns -6.
                for(j = 0; j < frameIndex; ++j) {
                    int ret = faceLibrary.addLicense(licStr);
                    result = ret;
                    Log.d("SenseId", "addLicense: " + result + ", " + FaceLibrary.a(result) + ", at: " + SystemClock.elapsedRealtime());
                    if(ret >= 0)
                        break;

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d("mipsFaceTrackLivenessV1", "mipsInit: initLicense failed! tyr again");
                }

                // j is below frameIndex only when the loop broke on success.
                if(j < frameIndex) {
                    licenseActivated = true;
                }else {
                    return -6;
                }
            }
        }
        return 0;
    }

    private int writeDebugLog(String FileName, String msg)
    {
        byte[] messageBytes;

        String path = Environment.getExternalStorageDirectory().getPath() + "/FreezeTest/"+FileName;

        File file = new File(path);

        try {
            if (!file.exists()) {
                File dir = file.getParentFile();
                if ((dir != null) && (!dir.exists())) {
                    boolean bCreatePassed = dir.mkdirs();
                    if (!bCreatePassed)
                        return -1;
                }
            }

            // Appends to the file and ends each message with CRLF. The bytes use the platform
            // default charset.
            OutputStream ops = new FileOutputStream(path, true);
            try {
                messageBytes = msg.getBytes();
                ops.write(messageBytes);
                ops.write("\r\n".getBytes());
            } finally {
                ops.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        return 1;
    }

    /**
     * Searches every batch and keeps the one whose first score is highest. The starting value of
     * 0.0001 means a batch scoring at or below that is never chosen, and the method then returns
     * null.
     */
    mipsSearchResult searchFace(byte[] bytesFeature) {
        int bufferLen = featureLength;
        int[] buf = new int[bufferLen];
        float[] mScores = new float[bufferLen];
        int large = -1;
        if (bytesFeature == null)
            return null;
        String feature = new String(bytesFeature);
        if (featureGroups == null || featureGroups.size() == 0)
            return null;
        if (verifyHandle == null || verifyHandle.getValue() == null)
            return null;

        e mVerifyResult[] = new e[featureGroups.size()];
        Long startTime = System.currentTimeMillis();
        float mSearchScoreTmp = 0.0001f;

        if (userIdGroups != null && userIdGroups.size() > 0) {
            for (int i = 0; i < userIdGroups.size(); i++) {
                for (int j = 0;j < userIdGroups.get(i).length;j++){
                    Log.d("mipsFaceTrackLivenessV1","mSTuserID.size() :" +userIdGroups.size()+ ", j :"+j + ", id:"+userIdGroups.get(i)[j]);
                }
            }
        }

        for(int i = 0; i<featureGroups.size(); ++i) {
            // The lock covers only the native search call, one batch at a time.
            featureLock.lock();
            mVerifyResult[i] = faceLibrary.verifySearchFaceFromList(verifyHandle.getValue(), featureGroups.get(i), featureGroups.get(i).length, feature, bufferLen, feature.length());
            featureLock.unlock();
            if (mVerifyResult[i].a() != null && mVerifyResult[i].b() != null) {
                if (mVerifyResult[i].b()[0] > mSearchScoreTmp) {
                    mSearchScoreTmp = mVerifyResult[i].b()[0];
                    large = i;
                }
            }
        }

        Long endTime = System.currentTimeMillis();

        mipsSearchResult result = null;

        // queryType is 1 for firstGroupIndex, 2 for minLevel..maxLevel, and 3 above maxLevel. With
        // the defaults: batch 0 gives 1, batches 1-4 give 2, and batch 5 and up give 3.
        if(large >= 0) {
            int queryType = 1;
            if(large != firstGroupIndex) {
                if(large >=minLevel && large <= maxLevel)
                    queryType=2;
                else if(large > maxLevel){
                    queryType=3;
                }
                else
                    queryType=1;
            }

            buf = mVerifyResult[large].a();

            mScores = mVerifyResult[large].b();
            // buf[0] is used as a 1-based position in the batch, so a value of 1 maps to the
            // batch's first user id.
            result = new mipsSearchResult(userIdGroups.get(large)[buf[0] - 1],mScores[0],endTime-startTime,queryType);// 1 most

        }
        return result;
    }

    /**
     * Builds 256 bins from channel 0 of the converted bitmap and scales them so the largest bin
     * becomes 255. The result is transposed into a single row of 256 values.
     */
    private Mat computeColorHistogram(Bitmap image){
        Mat I = new Mat();

        Mat hist = new Mat();
        Mat hist1 = new Mat();
        MatOfFloat range1 = new MatOfFloat(0f, 256f);
        Mat mask = new Mat();
        Mat Igray = new Mat();
        MatOfFloat histImg = new MatOfFloat(0f, 256f);
        Mat normMat = new Mat();

        Utils.bitmapToMat(image,I);

        Imgproc.cvtColor(I,Igray,Imgproc.COLOR_RGB2GRAY);
        MatOfFloat normf = new MatOfFloat(0, 255);
        MatOfInt sz = new MatOfInt(256);
        MatOfInt chans = new MatOfInt(0);

        // histogram of the first channel of the bitmap
        Imgproc.calcHist(Arrays.asList(I), chans, mask, hist, sz, normf);

        Core.normalize(hist, histImg, 0, 255, Core.NORM_MINMAX);

        return histImg.t();
    }
    /**
     * Modifies the caller's Igray in place. equalizeHist requires an 8-bit single-channel Mat, and
     * the Mat is then converted to 32-bit float.
     */
    private Mat computeFrequencyHistogram(Mat Igray){

        Mat normMat2 = new Mat();
        Mat hist1 = new Mat();
        Mat mask = new Mat();
        Mat Igary = new Mat();
        MatOfFloat range2 = new MatOfFloat(0f, 256f);
        MatOfFloat histImg2 = new MatOfFloat(0f, 256f);
        Mat normMat = new Mat();
        MatOfFloat range1 = new MatOfFloat(0f, 256f);
        MatOfInt histSize = new MatOfInt(256);
        MatOfInt channels = new MatOfInt(0);
        MatOfFloat magMat = new MatOfFloat();

        Imgproc.equalizeHist(Igray,Igray );
        Igray.convertTo(Igray, CvType.CV_32F);
        Mat planes = Igray;
        Core.dft(planes,magMat);
        // Computing frequency data
        Mat mMatFrequency = Mat.zeros(magMat.size(), CvType.CV_32F);
        Mat mMatTmp = Mat.zeros(magMat.size(), CvType.CV_32F);

        // The absolute difference from a zero matrix gives the magnitude of each DFT value.
        Core.absdiff(magMat, mMatFrequency, mMatTmp);
        MatOfFloat matTmp =new MatOfFloat();

        Core.log(mMatTmp, matTmp);

        float[] testMat = new float[matTmp.rows()*matTmp.cols()];
        matTmp.get(0,0,testMat);
        // Log values are scaled by 20 and then saturated to 8 bits. For example, 5.0 becomes 100,
        // anything above 12.75 clamps to 255, and negatives become 0.
        Mat freqdata = matTmp.mul(new MatOfDouble(20));
        float[] scaledData = new float[freqdata.rows()*freqdata.cols()];
        freqdata.get(0,0,scaledData);
        freqdata.convertTo(freqdata, CvType.CV_8U);
        byte[] freqdataByte = new byte[freqdata.rows()*freqdata.cols()];
        freqdata.get(0,0,freqdataByte);

        Imgproc.calcHist(Arrays.asList(freqdata), channels, mask, hist1, histSize, range2);

        Core.normalize(hist1, histImg2, 0, 255, Core.NORM_MINMAX);
        // The normalized 256-bin histogram is returned as one row, the same shape
        // computeColorHistogram returns.
        Mat mMatTmp2 = histImg2.t();
        Log.i("mipsFaceTrackLivenessV1", "isColorPaper: mMatTmp1 cols:" + mMatTmp2.cols() + " rows:" + mMatTmp2.rows() + " type:" + mMatTmp2.type() + " ");
        return mMatTmp2;
    }
    private void createFaceInfo(int faceIdx, int FaceTrackID){
        faceInfoLock.writeLock().lock();
        if(faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            // Replaces any face already held in this slot.
            faceTracks[faceIdx] = new mipsFaceInfoTrack(FaceTrackID, -1, 0.0f);
        }
        faceInfoLock.writeLock().unlock();
    }

    private int createTracker() {
        // trackConfig is passed to the tracker as its config, together with a null Context.
        int config = trackConfig;

        Context context = null;

        Log.d("SenseId", "begin to createTracker with config: " + config + ", at: " + SystemClock.elapsedRealtime());
        trackerHandle = faceLibrary.createTracker(context, config);
        Log.d("SenseId", "createTracker: " + trackerHandle + ", at: " + SystemClock.elapsedRealtime());
        // Returns -4 when the tracker handle's getValue() is null. Otherwise the tracker is reset before
        // first use.
        if (trackerHandle.getValue() == null)
            return -4;

        Log.d("SenseId", "begin to resetTracker: " + trackerHandle.getValue() + ", at: " + SystemClock.elapsedRealtime());
        faceLibrary.resetTracker(trackerHandle.getValue());
        Log.d("SenseId", "resetTracker, at: " + SystemClock.elapsedRealtime());
        return 0;
    }

    /**
     * Returns -1 both for an index outside the slot range and for an empty slot. Otherwise it
     * returns the slot's flgLiveness, which updateLivenessResult sets to 1 or 0.
     */
    private int getLiveness(int faceIdx) {

        faceInfoLock.readLock().lock();
        if (faceIdx < 0 || faceIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            faceInfoLock.readLock().unlock();
            return -1;
        }
        int is_liveness = -1;
        if (faceTracks[faceIdx] != null) {
            is_liveness = faceTracks[faceIdx].flgLiveness;
        }
        faceInfoLock.readLock().unlock();
        return is_liveness;
    }

    int configLevel = 3;

    int blankWidth;
    private float similaritySetThreshold = 0.75f;
    private SVM svmClassifier;

    private mipsLivedetect livenessDetector;
    private int inputSize;

    /**
     * For each peer in this user's similarity set, loads the peer's own set and rewrites the entry
     * that refers back to SfeatureID. The similarity and name are kept and bandID is swapped in.
     * Each database call takes dbLock on its own.
     */
    private int updateUserSimilarity(int SfeatureID, int bandID) {

        String stSimilaritySet;
        List<UserTensorFlow> groupSimilaritySets;

        dbLock.lock();
        FeatureInfoItem item = dbManager.getFeatureInfoByUserId(SfeatureID);
        dbLock.unlock();

        if (item != null) {

            stSimilaritySet = item.getmFeatureSimilaritySet();
            groupSimilaritySets = JSON.parseArray(stSimilaritySet, UserTensorFlow.class);

            if (groupSimilaritySets != null) {
                for (int i = 0; i < groupSimilaritySets.size(); i++) {
                    UserTensorFlow user = groupSimilaritySets.get(i);

                    dbLock.lock();
                    FeatureInfoItem item1 = dbManager.getFeatureInfoByUserId(user.getVipId());
                    dbLock.unlock();
                    if (item1 != null) {
                        String stSimilaritySet1 = item1.getmFeatureSimilaritySet();
                        List<UserTensorFlow> SimilaritySets = JSON.parseArray(stSimilaritySet1, UserTensorFlow.class);
                        if (SimilaritySets != null) {
                            for (int j = 0; j < SimilaritySets.size(); j++) {
                                UserTensorFlow user1 = SimilaritySets.get(j);

                                if (SfeatureID == user1.getVipId()) {
                                    float similarity = user1.getSimilarity();
                                    String name = user1.getName();

                                    // Removing and re-adding at index j keeps the updated entry in
                                    // its old position, so the serialized order of the peer's set
                                    // does not change. The loop does not break, so every entry
                                    // pointing back at SfeatureID is rewritten.
                                    SimilaritySets.remove(j);
                                    SimilaritySets.add(j, new UserTensorFlow(SfeatureID, similarity, name, bandID));

                                    dbLock.lock();
                                    int result = dbManager.updateSimilaritySetInfo(user.getVipId(), JSON.toJSONString(SimilaritySets, true));
                                    dbLock.unlock();
                                    Log.d("yunboa", "updateResult:" + result);
                                }
                            }
                        }
                    }
                }
            }
        }

        return -1;
    }

    /**
     * 初始化授权
     *
     * @param keyPath 授权文件路径
     */
    private int addLicense(Context context, String keyPath) {
        // Returns -5 when the license file yields null, -6 when every activation try fails, and 0
        // on success or when a previous call already activated.
        String licensePath = FileUtil.getModelPath() + File.separator + keyPath;
        String license = FileUtil.getStringContent(licensePath);

        if (license == null) {
            return -5;
        }
        Log.d("SenseId", "begin to call addLicense, at: " + SystemClock.elapsedRealtime());

        if (!licenseActivated) {
            int count = 0;
            // frameIndex bounds the number of activation tries, with 10 ms between them. If
            // frameIndex is 0 or less, no try is made and -6 is returned, since count 0 is already
            // at or past the limit.
            for (count = 0; count < frameIndex; count++) {
                StringHolder activiteid = faceLibrary.getActivationCode(license);
                if (faceLibrary.activite(activiteid.getValue()) >= 0) {
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("mipsFaceTrackLivenessV1", "mipsInit: initLicense failed! tyr again");
            }
            if (count >= frameIndex) {
                return -6;
            }

            licenseActivated = true;
        }

        return 0;
    }

    private int removeFeatureFromGroup(int vipID, int group)
    {
        // Only the first matching entry is removed. Returning right after remove keeps the loop
        // from reading past the shortened list with the stale groupSize.
        if (allFeatureList != null && allFeatureList.size() > 0 && allFeatureList.size() > group) {
            int groupSize = allFeatureList.get(group).size();
            List<FeatureInfoItem> pFeatureList = allFeatureList.get(group);

            for (int i = 0 ; i < groupSize ; i++) {
                if (vipID == pFeatureList.get(i).getFeatureUserID()) {
                    allFeatureList.get(group).remove(i);
                    return 1;
                }
            }
        }
        return -1;
    }


    /**
     * Returns the first entry with this user id, or null for a group outside 0..size-1.
     */
    private FeatureInfoItem findFeatureInGroup(int vipID, int group) {
        if (allFeatureList != null && allFeatureList.size() > 0 && allFeatureList.size() > group && group >= 0) {
            int groupSize = allFeatureList.get(group).size();
            List<FeatureInfoItem> pFeatureList = allFeatureList.get(group);

            for (int i = 0; i < groupSize; i++) {
                if (vipID == pFeatureList.get(i).getFeatureUserID()) {
                    return pFeatureList.get(i);
                }
            }
        }
        return null;
    }


    /**
     * A null bitmap gives 1.0 without calling the SVM. The feature row is the gray-image frequency
     * histogram followed by the color histogram.
     */
    double predictFusionScore(Bitmap bitmap) {

        Mat combinedFeaturesMat = new Mat();

        Mat grayMat = new Mat();
        Mat mat = new Mat();
        Mat pred = new Mat();
        if (null == bitmap) {
            return 1.0f;
        }
        Utils.bitmapToMat(bitmap, mat);
        Utils.bitmapToMat(bitmap, mat);

        Imgproc.cvtColor(mat, grayMat, Imgproc.COLOR_RGB2GRAY);

        Mat freqMat = computeFrequencyHistogram(grayMat);

        Mat colorHistogramROI = computeColorHistogram(bitmap);

        List<Mat> features = new ArrayList<>();
        features.add(freqMat);
        features.add(colorHistogramROI);

        // hconcat needs both Mats to have the same row count and type, or OpenCV throws.
        Core.hconcat(features, combinedFeaturesMat);

        svmFusionModel.predict(combinedFeaturesMat, pred, 0);

        return pred.get(0, 0)[0];
    }

    double predictHistogramScore(Bitmap bitmap) {

        Mat mat = new Mat();
        Mat mHistTmp1 = new Mat();
        Mat mMatTmp1 = new Mat();
        Mat mMask = new Mat();
        MatOfFloat mRangesTmp1 = new MatOfFloat(0, 256);
        Mat pred = new Mat();
        if (null == bitmap) {
            return 1.0f;
        }
        Utils.bitmapToMat(bitmap, mat);
        Imgproc.cvtColor(mat, mMatTmp1, Imgproc.COLOR_RGB2HSV);

        MatOfFloat range = new MatOfFloat(0f, 255f);
        MatOfInt hisize = new MatOfInt(256);
        MatOfInt channels = new MatOfInt(0);

        Imgproc.calcHist(Arrays.asList(mMatTmp1), channels, mMask, mHistTmp1, hisize, range);

        // 32 is the value of Core.NORM_MINMAX, which scales the bin counts to 0..255.
        Core.normalize(mHistTmp1, mRangesTmp1, 0, 255, 32);
        // The SVM reads one sample per row, so the 256x1 histogram is transposed to 1x256.
        Mat transposedHist = mRangesTmp1.t();

        svmClassifier.predict(transposedHist, pred, 0);
        return pred.get(0, 0)[0];
    }

    /**
     * Returns 1 only when a detector is set and its raw score exceeds livenessThreshold. A null
     * bitmap or a missing detector gives 0.
     */
    int predictLiveness(Bitmap bitmap) {

        if (null == bitmap) {
            return 0;
        }
        Mat mat = new Mat();
        Mat mInput = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        // The face is resized to an inputSize square, so its aspect ratio is not kept.
        Size inputSize = new Size(this.inputSize, this.inputSize);
        Imgproc.resize(mat, mInput, inputSize);
        Bitmap mCurrentBitmap = Bitmap.createBitmap(mInput.width(), mInput.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mInput, mCurrentBitmap);
        if (livenessDetector != null) {

            livenessDetector.getPicturePixel(mCurrentBitmap);
            // the threshold is checked against the unrounded score
            float score = bestScore = livenessDetector.predict();
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(2);
            String result = numberFormat.format(bestScore);
            // bestScore keeps the score rounded to two fraction digits. For example, 0.8049
            // formats as "0.8" and parses back to 0.8.
            bestScore = Float.parseFloat(result);
            if (score > livenessThreshold) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns null for a null img, no feature groups, or no usable verifyHandle. Otherwise it
     * returns a list that may be empty. featureLock is held per group, so group updates can
     * interleave between groups.
     */
    private List<mipsSearchResult> searchFaceDB(byte[] img) {

        String feature;
        int[] ids = new int[featureLength];
        float[] scores = new float[featureLength];
        List<mipsSearchResult> listResult=new ArrayList<>();

        if (img == null)
            return null;

        // Decodes with the platform default charset. The length passed to the search is the char
        // count of this string.
        feature = new String(img);

        if (featureGroups == null || featureGroups.size() == 0 || verifyHandle == null)
            return null;
        if (verifyHandle.getValue() == null)
            return null;

        e[] SearchResult = new e[featureGroups.size()];
        long StartTime = System.currentTimeMillis();
        Log.e("yunboa", "mSTfeaturelist.size(): " + featureGroups.size());


        for (int i = 0; i < featureGroups.size(); i++) {

            featureLock.lock();

            Long Starttime = System.currentTimeMillis();
            String[] selectList = featureGroups.get(i);
            if (selectList != null) {

                for (int j = 0; j < selectList.length; j++) {
                    String btFeature = selectList[j];
                    // Stored features are expected to be 700 chars long. A mismatch is only logged
                    // and the search still runs.
                    if (btFeature.length() != 700) {
                        Log.e("yunboa", "searchInFaceDB3 ==> we get a big problem ,  index of mSTfeaturelist  :" + i + " , location: " + j + " , actually feature length: " + btFeature.length());
                    }
                }
            } else {
                Log.e("yunboa", "searchInFaceDB3 ==> mSTfeaturelist.get( " + i + " ) is null !");
            }

            if (feature.isEmpty()) {
                Log.e("yunboa", "debug ==> before  verifySearchFaceFromList , the feature is null");
            }
            Log.d("yunboa", "debug ==> before  verifySearchFaceFromList , ( " + i + " )  mSTfeaturelist.get( " + i + " ).lendght ：" + featureGroups.get(i).length + ", feature.lenght:" + feature.length());
            SearchResult[i] = faceLibrary.verifySearchFaceFromList(verifyHandle.getValue(), selectList, selectList.length, feature,
                    featureLength, feature.length());
            Log.d("yunboa", "debug ==> end  verifySearchFaceFromList , ( " + i + " ) " );

            long Endtime = System.currentTimeMillis();

            featureLock.unlock();

            Log.e("yunboa", "score: search time:" + (Endtime - Starttime) + ",compare take time:" + (System.currentTimeMillis() - Endtime) +
                    ",compare result:" + 0.0f + ",compare id:" + 0);

            if (SearchResult[i].a() != null) {
                if (SearchResult[i].b() != null) {

                    Log.e("yunboa", "debug  i: " + i + " score :" + SearchResult[i].b()[0] + ", lenght:" + SearchResult[i].b().length);
                    int level = 1;
                    for (int j = 0; j < SearchResult[i].a().length; j++) {
                        final e result=SearchResult[i];
                        Log.e("yunboa", "i: " + i + ", j:" + j + " score :" +result.b()[j]);
                        // The comparison is strict, so a score of exactly 0.75 ends the scan for
                        // this group.
                        if (result.b()[j] > similaritySetThreshold) {
                            if (i == firstGroupIndex) {
                                level=1;
                            } else if (i >= minLevel && i <= maxLevel) {
                                level=2;
                            } else if (i > maxLevel) {
                                level=3;
                            }
                            // Only the leading run of scores above similaritySetThreshold is kept,
                            // because the loop stops at the first score at or below it. Ids in a()
                            // are treated as 1-based: id 3 maps to userIdGroups.get(i)[2]. The
                            // level comes from the group index. With the defaults, group 0 gives
                            // level 1, groups 1 to 4 give level 2, and group 6 gives level 3.
                            listResult.add(new mipsSearchResult(userIdGroups.get(i)[result.a()[j] - 1],result.b()[j], Endtime - Starttime,level));

                        } else {
                            Log.e("yunboa", "i: " + i + ", j:" + j + " searchInFaceDB3   break ~~~~~");
                            break;
                        }
                    }
                }

            }

        }

        long EndTime = System.currentTimeMillis();

        return listResult;
    }

    // normalized histogram of the hue channel
    private Mat hueHistogram(Bitmap bitmap){
        Mat imgHSV = new Mat();
        Mat imgRGB = new Mat();
        Mat hist_hue = new Mat();
        Mat src_hsv = new Mat();
        Mat hue = new Mat();
        Mat mask = new Mat();
        MatOfFloat ranges = new MatOfFloat(0f, 256);
        MatOfFloat ranges_sat = new MatOfFloat(0, 256);
        Mat transposedHist = new Mat();

        Utils.bitmapToMat(bitmap,imgRGB);
        // Convert to HSV
        Imgproc.cvtColor(imgRGB, imgHSV, Imgproc.COLOR_RGB2HSV);

        // Like the other histogram helpers, this returns a 1x256 row. 8-bit OpenCV hue spans
        // 0..179, so the bins above 179 stay empty.
        MatOfFloat range = new MatOfFloat(0f, 255f);
        MatOfInt histSize = new MatOfInt(256);
        MatOfInt channels = new MatOfInt(0);
        Imgproc.calcHist(Arrays.asList(imgHSV), channels, mask, hist_hue, histSize, range);

        Core.normalize(hist_hue, ranges, 0 , 255, Core.NORM_MINMAX);
        return ranges.t();
    }

    // normalized histogram of the saturation channel
    private Mat saturationHistogram(Bitmap bitmap){
        Mat imgHSV = new Mat();
        Mat imgRGB = new Mat();
        Mat hist_sat = new Mat();
        Mat hue_sat = new Mat();
        Mat hue = new Mat();
        Mat mask = new Mat();
        MatOfFloat ranges = new MatOfFloat(0f, 256);
        MatOfFloat ranges_sat = new MatOfFloat(0, 256);
        Mat transpedHist = new Mat();

        Utils.bitmapToMat(bitmap,imgRGB);
        // Convert to HSV
        Imgproc.cvtColor(imgRGB, imgHSV, Imgproc.COLOR_RGB2HSV);

        MatOfFloat range = new MatOfFloat(0f, 255f);
        MatOfInt histSize = new MatOfInt(256);
        // Channel 1 of HSV is saturation, which spans the full 0..255.
        MatOfInt channels = new MatOfInt(1);
        Imgproc.calcHist(Arrays.asList(imgHSV), channels, mask, hist_sat, histSize, range);

        Core.normalize(hist_sat, ranges, 0 , 255, Core.NORM_MINMAX);
        return ranges.t();
    }

    private Mat laplacianHistogram(Mat srcMat) {
        Mat hist = new Mat();
        Mat grayImage = new Mat();
        Mat mask = new Mat();
        MatOfFloat ranges_sat = new MatOfFloat(0, 256);
        MatOfFloat ranges_unused = new MatOfFloat(0, 256);
        Mat imgHSV = new Mat();
        Mat mat = new Mat();
        // srcMat is converted and equalized in place, so the caller's Mat is changed by this call.
        srcMat.convertTo(srcMat,CvType.CV_8U);
        Imgproc.equalizeHist(srcMat,srcMat);
        // CV_16S keeps negative Laplacian responses. absdiff against a zero Mat then turns them
        // into magnitudes before the histogram.
        Imgproc.Laplacian(srcMat,mat,CvType.CV_16S);

        //使用 absdiff 来实现梯度
        Mat matGrad = Mat.zeros(mat.size(),CvType.CV_16S);
        Mat matSobel = Mat.zeros(mat.size(),CvType.CV_16S);

        Log.i("mipsFaceTrackLivenessV1","isColorPaper: cols:"+mat.cols()+" rows:"+mat.rows()+" type:"+mat.type()+" ");
        Core.absdiff(mat, matGrad, matSobel);

        matSobel.convertTo(matSobel,CvType.CV_16U);
        Log.i("mipsFaceTrackLivenessV1","isColorPaper: matSobel cols:"+matSobel.cols()+" rows:"+matSobel.rows()+" type:"+matSobel.type()+" ");


        //直方图大小为256个单位（bins）
        MatOfFloat ranges = new MatOfFloat(0f, 256f);
        MatOfInt histSize = new MatOfInt(256);
        MatOfInt channels = new MatOfInt(0);
        // Bins cover [0, 256), so only magnitudes 0 to 255 are counted, and calcHist skips larger
        // ones.
        Imgproc.calcHist(Arrays.asList(matSobel), channels, mask, hist, histSize, ranges);
        Core.normalize(hist,ranges_sat,0,255,Core.NORM_MINMAX);
        Mat transpedHist = ranges_sat.t();
        Log.i("mipsFaceTrackLivenessV1","isColorPaper: mMatTmp1 cols:"+transpedHist.cols()+" rows:"+transpedHist.rows()+" type:"+transpedHist.type()+" ");
        return transpedHist;

    }

    private Mat integralHistogram(Mat srcMat) {
        Mat hist = new Mat();
        Mat grayImage = new Mat();
        Mat mask = new Mat();
        MatOfFloat ranges_sat = new MatOfFloat(0, 256);
        MatOfFloat ranges_unused = new MatOfFloat(0, 256);
        Mat imgHSV = new Mat();
        Mat matIntegral = new Mat();
        // srcMat is converted and equalized in place, as in laplacianHistogram.
        srcMat.convertTo(srcMat,CvType.CV_8U);
        Imgproc.equalizeHist(srcMat,srcMat);

        // The integral image is one row and one column larger than the input, and that extra row
        // and column are zero. For a 100x100 input, the result is 101x101 and 201 zeros land in
        // bin 0.
        Imgproc.integral(srcMat,matIntegral, CvType.CV_32S);

        Core.normalize(matIntegral,matIntegral,0,255,Core.NORM_MINMAX);
        // Min-max scaling to 0..255 followed by the 8U conversion makes every integral value fit
        // the 256 bins.
        matIntegral.convertTo(matIntegral,CvType.CV_8U);
        //直方图大小为256个单位（bins）
        MatOfFloat ranges = new MatOfFloat(0f, 256f);
        MatOfInt histSize = new MatOfInt(256);
        MatOfInt channels = new MatOfInt(0);
        Imgproc.calcHist(Arrays.asList(matIntegral), channels, mask, hist, histSize, ranges);
        Core.normalize(hist,ranges_sat,0,255,Core.NORM_MINMAX);
        Mat transpedHist = ranges_sat.t();
        Log.i("mipsFaceTrackLivenessV1","isColorPaper: mMatTmp1 cols:"+transpedHist.cols()+" rows:"+transpedHist.rows()+" type:"+transpedHist.type()+" ");
        return transpedHist;

    }

    /**
     * Slots are indexed by track index, and null marks a free slot.
     */
    private void initFaceTracks() {
        faceTracks = new mipsFaceInfoTrack[mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME];
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; ++i) {
            faceTracks[i] = null;
        }
    }

    /**
     * Frees slots whose flgInUse is 0. Bitmap fields are set to null first, so nothing else
     * reached through the track keeps them. This changes the slot array, so it takes the write
     * lock.
     */
    private void releaseUnusedTracks() {
        faceInfoLock.writeLock().lock();
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; ++i) {
            if (faceTracks[i] != null) {
                if (faceTracks[i].flgInUse == 0) {
                    if(faceTracks[i].mBitmapFaceRGB!=null){
                        faceTracks[i].mBitmapFaceRGB=null;
                    }
                    if(faceTracks[i].mBitmapFaceIR!=null){
                        faceTracks[i].mBitmapFaceIR=null;
                    }
                    if(faceTracks[i].mfaceFeature!=null&&faceTracks[i].mfaceFeature.mBitmapFace!=null){
                        faceTracks[i].mfaceFeature.mBitmapFace=null;
                    }
                    faceTracks[i] = null;
                }
            }
        }
        faceInfoLock.writeLock().unlock();
    }



    /**
     * Gives -1 for an index outside the slot range or an empty slot.
     */
    int getIdProFlag(int idxFaceTracks) {
        int flg = -1;

        faceInfoLock.readLock().lock();

        if (idxFaceTracks >= 0 && idxFaceTracks < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idxFaceTracks] != null) {
                flg = faceTracks[idxFaceTracks].flgSetIDPro;
            }
        }
        faceInfoLock.readLock().unlock();

        return flg;
    }

    /**
     * Gives -1 for an index outside the slot range or an empty slot.
     */
    int getLivenessFlag(int idxFaceTracks) {
        int flgLiveness = -1;

        faceInfoLock.readLock().lock();

        if (idxFaceTracks >= 0 && idxFaceTracks < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idxFaceTracks] != null) {
                flgLiveness = faceTracks[idxFaceTracks].flgSetLiveness;
            }
        }
        faceInfoLock.readLock().unlock();

        return flgLiveness;
    }

    /**
     * Returns the slot's own feature object, not a copy. Returns null for an index outside
     * 0..MAX_FACE_CNT_ONEfRAME-1 or an empty slot.
     */
    mipsFaceFeature getFaceFeature(int idxFaceTracks) {

        mipsFaceFeature mfaceFeature = null;

        faceInfoLock.readLock().lock();
        if (idxFaceTracks >= 0 && idxFaceTracks < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idxFaceTracks] != null) {
                mfaceFeature = faceTracks[idxFaceTracks].mfaceFeature;
                faceInfoLock.readLock().unlock();
                return mfaceFeature;
            } else {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + idxFaceTracks + "]: null");
            }
        }
        faceInfoLock.readLock().unlock();

        return null;
    }

    /**
     * Clears all three change flags on every track and returns 1 if any of them was set. Each
     * change is therefore reported once.
     */
    private int consumeChangedFlags() {
        int flg = 0;
        int i = 0;

        faceInfoLock.readLock().lock();

        for (i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; ++i) {
            if (faceTracks[i] != null) {
                if (faceTracks[i].flgLivenessChanged == 1) {
                    faceTracks[i].flgLivenessChanged = 0;
                    flg = 1;
                }
                if (faceTracks[i].flgVerifyChanged == 1) {
                    faceTracks[i].flgVerifyChanged = 0;
                    flg = 1;
                }
                if (faceTracks[i].flgIDProChanged == 1) {
                    faceTracks[i].flgIDProChanged = 0;
                    flg = 1;
                }
            }
        }
        faceInfoLock.readLock().unlock();

        return flg;
    }

    /**
     * If several tracks are detecting, the highest index wins, because later matches overwrite
     * earlier ones.
     */
    private int findDetectingTrack() {
        int idxDetect = -1;
        int i = 0;

        faceInfoLock.readLock().lock();

        for (i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; ++i) {
            if (faceTracks[i] != null) {
                if (faceTracks[i].livenessDetecting == 1) {
                    idxDetect = i;
                }
            }
        }
        faceInfoLock.readLock().unlock();

        return idxDetect;
    }

    /**
     * As in findDetectingTrack, the highest matching index is returned, and -1 if none match.
     */
    private int findLivenessSetTrack() {
        int idxDetect = -1;
        int i = 0;

        faceInfoLock.readLock().lock();

        for (i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; ++i) {
            if (faceTracks[i] != null) {
                if (faceTracks[i].flgSetLiveness == 1) {
                    idxDetect = i;
                }
            }
        }
        faceInfoLock.readLock().unlock();

        return idxDetect;
    }

    /**
     * Returns null for an index outside the slot range or an empty slot.
     */
    Bitmap getIrBitmap(int idxFaceTracks) {

        Bitmap bmRes = null;

        faceInfoLock.writeLock().lock();
        if (idxFaceTracks >= 0 && idxFaceTracks < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idxFaceTracks] != null) {
                bmRes = Bitmap.createBitmap(faceTracks[idxFaceTracks].mBitmapFaceIR) ;
                faceInfoLock.writeLock().unlock();
                return bmRes;

            } else {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + idxFaceTracks + "]: null");
            }
        }
        faceInfoLock.writeLock().unlock();

        return null;
    }

    /**
     * Returns 0 after marking the slot as detecting, or -1 for an index outside the slot range or
     * an empty slot.
     */
    private int  startLivenessDetecting(int idxFaceTracks) {
        int ret = -1;
        faceInfoLock.writeLock().lock();

        if (idxFaceTracks >= 0 && idxFaceTracks < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[idxFaceTracks] != null) {
                faceTracks[idxFaceTracks].livenessDetecting = 1;
                faceInfoLock.writeLock().unlock();
                return 0;
            } else {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + idxFaceTracks + "]: null");
            }
        }
        faceInfoLock.writeLock().unlock();

        return ret;
    }

    private static int defaultFaceIndex = -1;
    private static boolean libraryLoaded;

    private List<FeatureInfoItem> featureInfoList;

    private int auxWidth;
    private int auxHeight;
    ObjectHolder detectorHandle2 = null;
    int trackOrientation = 1;
    int statusFlag = 0;
    private int maxFeaturesPerGroup = 10000;
    private int priorityThreeIndex = 5;
    private float faceMoveRatioThreshold;
    private int moveDetectState;
    private int faceMoveDetectRatioMode;
    private int faceMoveDetectTimer;
    private int freeGroupIndex;
    private int freeGroupSlots;
    int deleteCount;
    int deleteIndex;

    // RGBA 像素转为 BGR 字节
    private byte [] bitmapToBytes(Bitmap srcBitmap) {
        int bmpSize =srcBitmap.getByteCount();
        byte [] byteData = new byte[bmpSize/4*3];
        ByteBuffer srcBitmapAsBuffer = ByteBuffer.allocate(bmpSize);
        srcBitmap.copyPixelsToBuffer(srcBitmapAsBuffer);

        byte[] bytBGRTmp= srcBitmapAsBuffer.array();

        int i=0, j=0;
        for (i=0,j=0; i<(bytBGRTmp.length/4); i=i+1,j=j+3)
        {
            byteData[0+j] = bytBGRTmp[2+i*4];	// B
            byteData[1+j] = bytBGRTmp[1+i*4];	// G
            byteData[2+j] = bytBGRTmp[0+i*4];	// R
        }

        return byteData;
    }

    /**
     * Returns the track's own IR bitmap reference, or null for a bad index or an empty slot. The
     * lock covers only the lookup, not later use of the bitmap.
     */
    final Bitmap getFaceIrBitmap(int i)
    {
        Bitmap hr=null;
        faceInfoLock.writeLock().lock();

        do{
            if (i<0 || i>= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
            {
                break;
            }

            if (faceTracks[i]==null)
            {
                Log.i("mipsFaceTrackLivenessV1","update_face_rect:mFaceTrackIdIdxDB["+i+"]: null");
                break;
            }

            hr =faceTracks[i].mBitmapFaceIR;
            faceInfoLock.writeLock().unlock();
            return hr;
        }while (false);
        faceInfoLock.writeLock().unlock();
        return null;
    }

    /**
     * Drops each item's byte feature when it has a liveness feature, then empties every cache
     * list. The lists stay allocated so they can be refilled.
     */
    private void clearFeatureCaches() {
        int idx;

        if (featureInfoList != null) {
            for (idx = 0; idx < featureInfoList.size(); idx++) {
                if (featureInfoList.get(idx).getSTFeatureLiveness() != null) {
                    featureInfoList.get(idx).mByteFeature = null;
                }
            }
            featureInfoList.clear();
        }
        if (featureGroups != null && featureGroups.size() > 0) {
            featureGroups.clear();
        }
        if (userIdGroups != null && userIdGroups.size() > 0) {
            userIdGroups.clear();
        }
        if (allFeatureList!= null && allFeatureList.size() > 0) {
            allFeatureList.clear();
        }
    }


    /**
     * Same as getFaceIrBitmap but for the RGB crop.
     */
    final Bitmap getFaceRgbBitmap(int i)
    {
        Bitmap hr=null;
        faceInfoLock.writeLock().lock();

        do{
            if (i<0 || i>= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
            {
                break;
            }

            if (faceTracks[i]==null)
            {
                Log.i("mipsFaceTrackLivenessV1","update_face_rect:mFaceTrackIdIdxDB["+i+"]: null");
                break;
            }

            hr =faceTracks[i].mBitmapFaceRGB;
            faceInfoLock.writeLock().unlock();
            return hr;
        }while (false);
        faceInfoLock.writeLock().unlock();
        return null;
    }

    /**
     * For every stored user with at least one match above 0.8, copies each matching image and the
     * user's own image from imageVIP to imageSet. Files are named after the user name with ".jpg".
     */
    private void copySimilarImages() {
        int i = 0, j = 0;
        String srcPath = "";
        String destPath = "";
        int count = 0;
        if (allFeatureList!= null && allFeatureList.size() > 0) {

            srcPath = Environment.getExternalStorageDirectory()
                    .getPath() + "/faceVIP/imageVIP/";

            destPath = Environment.getExternalStorageDirectory()
                    .getPath() + "/faceVIP/imageSet/";

            for (i = 0; i < allFeatureList.size(); i++) {
                List<FeatureInfoItem> subFeatureList = allFeatureList.get(i);
                if (subFeatureList != null && subFeatureList.size() > 0) {

                    int[] cnt = new int[subFeatureList.size()];
                    String[] names = new String[subFeatureList.size()];
                    for (j = 0; j < subFeatureList.size(); j++) {
                        count = 0;
                        List<UserTensorFlow> tensors = JSON.parseArray(subFeatureList.get(j).getmFeatureSimilaritySet(), UserTensorFlow.class);
                        if(null != tensors){
                            cnt[j] = tensors.size();

                            for (int k = 0; k < tensors.size(); k++) {
                                if (tensors.get(k).getSimilarity() > 0.9f) {
                                }
                                if (tensors.get(k).getSimilarity() > 0.85f) {
                                }
                                if (tensors.get(k).getSimilarity() > 0.8) {
                                    count++;

                                    String name = tensors.get(k).getName() + ".jpg";
                                    copyFileContent(srcPath + name, destPath + name);

                                }
                                if (tensors.get(k).getSimilarity() > 0.75f) {
                                }
                            }
                            if (count > 0) {
                                String name = subFeatureList.get(j).getmFeatureName() + ".jpg";
                                copyFileContent(srcPath + name, destPath + name);
                            }
                        }
                    }
                }
            }

        }
    }


    /**
     * Unlike getFaceRgbBitmap, this passes the crop through Bitmap.createBitmap before returning
     * it.
     */
    final Bitmap copyFaceRgbBitmap(int i)
    {
        Bitmap hr=null;
        faceInfoLock.writeLock().lock();

        do{
            if (i<0 || i>= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
            {
                break;
            }

            if (faceTracks[i]==null)
            {
                Log.i("mipsFaceTrackLivenessV1","update_face_rect:mFaceTrackIdIdxDB["+i+"]: null");
                break;
            }

            hr = faceTracks[i].mBitmapFaceRGB != null ? Bitmap.createBitmap(faceTracks[i].mBitmapFaceRGB) : null;
            faceInfoLock.writeLock().unlock();
            return hr;
        }while (false);
        faceInfoLock.writeLock().unlock();
        return null;
    }


    /**
     * Writes one line per user into record<i>.txt for each priority list i. Each line holds match
     * counts at the 0.9, 0.85, 0.8 and 0.75 cut-offs.
     */
    private void recordSimilarityReport() {

        int i = 0, j = 0;
        if (allFeatureList != null && allFeatureList.size() > 0) {

            for (i = 0; i < allFeatureList.size(); i++) {
                List<FeatureInfoItem> subFeatureList = allFeatureList.get(i);
                if (subFeatureList != null && subFeatureList.size() > 0) {

                    int[] cnt = new int[subFeatureList.size()];
                    String[] names = new String[subFeatureList.size()];
                    for (j = 0; j < subFeatureList.size(); j++) {
                        int count_9 = 0, count_85 = 0, count_8 = 0, count_75 = 0;
                        List<UserTensorFlow> tensors = JSON.parseArray(subFeatureList.get(j).getmFeatureSimilaritySet(), UserTensorFlow.class);
                        if(null != tensors){
                            cnt[j] = tensors.size();
                            // The 0.7+ figure is simply the number of entries in the similarity
                            // set; no threshold is checked for it.
                            int count_7 = tensors.size();
                            for (int k = 0; k < tensors.size(); k++) {
                                if (tensors.get(k).getSimilarity() >= 0.9f) {
                                    count_9++;
                                }
                                if (tensors.get(k).getSimilarity() >= 0.85f) {
                                    count_85++;
                                }
                                if (tensors.get(k).getSimilarity() > 0.8) {
                                    count_8++;
                                }
                                if (tensors.get(k).getSimilarity() >= 0.75f) {
                                    count_75++;
                                }
                            }
                            names[j] = "userName: " + subFeatureList.get(j).getmFeatureName() + "        ,userId: "
                                    + subFeatureList.get(j).getFeatureUserID() + "        " + "( 0.9+：" + count_9 + " ,0.85+：" + count_85 + " ,0.8+：" + count_8 + " ,0.75+："
                                    + count_75 + " ,0.7+：" + count_7 + " )";
                        }
                    }
                    sortByUserId(cnt, names);

                    for (int m = 0; m < cnt.length; m++) {
                        String content = "cnt:" + cnt[m] + " , " + names[m];
                        if (writeDebugLog("record"+i+".txt", content) > 0) {
                            Log.d("yunboa", "record done , well done !!!!");
                        }
                    }
                }
            }

        }
    }


            /**
             * Linear scan that returns the first index whose user id matches, or -1.
             */
            private int findFeatureIndexByUserId(int id) {
                int idx = 0;
                for (idx = 0; idx < featureInfoList.size(); idx++) {
                    if (id == featureInfoList.get(idx).getFeatureUserID()) {
                        return idx;
                    }
                }
                return -1;
            }


    /**
     * Rebuilds featureGroups and userIdGroups from featureInfoList in chunks of at most
     * maxFeaturesPerGroup. For example, 25000 features give groups of 10000, 10000 and 5000. Both
     * lists use the same index and length, so entry j of group g in one matches entry j of group g
     * in the other.
     */
    private void refreshFeatureGroups() {
        int i = 0, j = 0;
        if (featureGroups.size() > 0) {
            featureGroups.clear();
        }
        if (userIdGroups.size() > 0) {
            userIdGroups.clear();
        }


        if (featureInfoList.size() > 0) {

            Log.i("yunboa", "refreshSTFeatureList mFeatureList size:" + featureInfoList.size());

            String[] subSTfeaturelist;
            int[] subSTuserIDlist;
            for (i = 0; i < featureInfoList.size(); ) {

                if (featureInfoList.size() - i > maxFeaturesPerGroup) {
                    subSTfeaturelist = new String[maxFeaturesPerGroup];
                    subSTuserIDlist = new int[maxFeaturesPerGroup];
                } else {
                    subSTfeaturelist = new String[featureInfoList.size() - i];
                    subSTuserIDlist = new int[featureInfoList.size() - i];
                }


                for (j = 0; j < subSTfeaturelist.length; j++) {
                    subSTfeaturelist[j] = new String(featureInfoList.get(i).getFeature());
                    subSTuserIDlist[j] = featureInfoList.get(i).getFeatureUserID();
                    // The outer index advances here, not in the outer for header. The next chunk
                    // therefore starts where this one ended.
                    i++;
                }

                featureGroups.add(subSTfeaturelist);
                userIdGroups.add(subSTuserIDlist);
            }
        }

    }

    /**
     * Updates a track's motionless flag by comparing this frame's rect with the last frame's. When
     * moveDetectState is 0, motion tracking is off and the method returns 0 without touching any track.
     */
    private int updateFaceMotionState(int iFaceIdx) {
        int hr = -1;
        do {
            if(moveDetectState == 0) {
                hr = 0;
                break;
            }
            faceInfoLock.readLock().lock();
            if(iFaceIdx >=0 && iFaceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME &&
                    faceTracks[iFaceIdx] !=null &&
                    faceTracks[iFaceIdx].faceRectLastFrame != null &&
                    faceTracks[iFaceIdx].faceRect != null ) {

                Rect rectLastFrame = faceTracks[iFaceIdx].faceRectLastFrame; //上一帧的人脸框
                Rect rectThisFrame = faceTracks[iFaceIdx].faceRect;  //本帧的人脸框

                int DeltaX = Math.abs(rectThisFrame.left - rectLastFrame.left);
                int DeltaY = Math.abs(rectThisFrame.top - rectLastFrame.top);

                if (faceMoveDetectRatioMode == 0) {
                    // Relative mode compares each shift against the face size. Example: width 200
                    // and a 10 px shift of left gives 0.05, which counts as still when
                    // faceMoveRatioThreshold is 0.1. A zero-sized rect gives Infinity or NaN, which fails
                    // the < test and counts as movement.
                    float RateX = (float) DeltaX / rectThisFrame.width();
                    float RateY = (float) DeltaY / rectThisFrame.height();

                    if (RateX < faceMoveRatioThreshold && RateY < faceMoveRatioThreshold) {
                        // The test uses the counter's old value before the post-increment.
                        // Starting from 0 with faceMoveDetectTimer = 2, old values 0, 1, 2 fail and the
                        // fourth still frame (old value 3) marks the face motionless. That is
                        // faceMoveDetectTimer + 2 consecutive still frames.
                        if (faceTracks[iFaceIdx].moveDetectCnt++ > (faceMoveDetectTimer)) {
                            faceTracks[iFaceIdx].flgFaceMotionless = 1; //人脸不动
                        }
                    } else {
                        faceTracks[iFaceIdx].moveDetectCnt = 0;
                        faceTracks[iFaceIdx].flgFaceMotionless = 0; //人脸动
                    }
                } else {
                    // Absolute mode compares the raw pixel shifts of left and top directly with
                    // faceMoveRatioThreshold.
                    if (DeltaX < faceMoveRatioThreshold && DeltaY < faceMoveRatioThreshold) {
                        if (faceTracks[iFaceIdx].moveDetectCnt++ > (faceMoveDetectTimer)) {
                            faceTracks[iFaceIdx].flgFaceMotionless = 1; //人脸不动
                        }
                    } else {
                        faceTracks[iFaceIdx].moveDetectCnt = 0;
                        faceTracks[iFaceIdx].flgFaceMotionless = 0; //人脸动
                    }
                }
            }
            faceInfoLock.readLock().unlock();
        }while(false);
        return hr;
    }

    private void reloadFeatureGroupsFromDb() {
        if (featureGroups == null || userIdGroups == null) {
            return;
        }

        if (featureGroups.size() > 0) {
            featureGroups.clear();
        }
        if (userIdGroups.size() > 0) {
            userIdGroups.clear();
        }
        if (allFeatureList!= null && allFeatureList.size() > 0) {
            allFeatureList.clear();
        }

        Log.e("yunboa", "after clear mSTfeaturelist size :" + featureGroups.size() + " mSTuserID size :" + userIdGroups.size());

        // Loads priorities 1 to 3 in order, so allFeatureList index 0 holds priority 1.
        // resplitFeatureGroups relies on that order. The db lock is held per priority, not across
        // all three loads.
        for(int priority =1;priority<=3;priority++) {
            dbLock.lock();
            List<FeatureInfoItem> subList = dbManager.getAllFeatureInfosLivenessByType(priority);
            allFeatureList.add(subList);
            splitFeatureList(subList,priority);
            Log.e("yunboa", "update mSTfeaturelist and mSTuserID :" + priority + ", size:" + subList.size());
            dbLock.unlock();
        }


    }

    /**
     * Returns -5 when the license file cannot be read from /system, 0 when the library accepts it,
     * and -1 after two failed attempts 10 ms apart. It uses the static faceLibrary, so
     * mipsAt24Init must have created it first.
     */
    public static int mipsAt24CheckLic(Context context, String licFileName) {
        String licContent = FileUtil.readFileFromSDCard2("/system/" + FileUtil.getModelPathLiveness() + File.separator + licFileName);
        if (licContent == null) {
            return -5;
        }
        int tryCnt;
        // 最多尝试两次加载授权
        for (tryCnt = 0; tryCnt < 2; tryCnt++) {
            int addLicense = faceLibrary.addLicense(licContent);
            Log.d("SenseId", "addLicense: " + addLicense + ", " + FaceLibrary.a(addLicense) + ", at: "
                    + SystemClock.elapsedRealtime());
            if (addLicense >= 0) {
                break;
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d("mipsFaceTrackLivenessV1", "mipsInit: initLicense failed! tyr again");
        }
        // tryCnt stays below 2 only when the loop left through the success break.
        if (tryCnt < 2) {
            return 0;
        }
        return -1;
    }

    /**
     * Tries the liveness license first (index 1) and falls back to the plain license (index 0). It
     * returns -1 if both fail. After one success, later calls return the cached index without
     * reading any license again. A failed call leaves the state as it was, so the next call tries
     * again.
     */
    public static int mipsAt24Init(Context context) {
        if (faceLibrary == null) {
            faceLibrary = new FaceLibrary();
        }
        if (!libraryLoaded) {
            if (defaultFaceIndex < 0) {
                int licResult = mipsAt24CheckLic(context, "license_facepro_liveness.lic");
                Log.d("SenseId", "addLicense: " + licResult + ", " + FaceLibrary.a(licResult) + ", at: "
                        + SystemClock.elapsedRealtime());
                if (licResult >= 0) {
                    defaultFaceIndex = 1;
                    libraryLoaded = true;
                }
            }
            if (defaultFaceIndex < 0) {
                int licResult = mipsAt24CheckLic(context, "license_facepro.lic");
                Log.d("SenseId", "addLicense: " + licResult + ", " + FaceLibrary.a(licResult) + ", at: "
                        + SystemClock.elapsedRealtime());
                if (licResult >= 0) {
                    defaultFaceIndex = 0;
                    libraryLoaded = true;
                }
            }
        }
        return defaultFaceIndex;
    }

    public static String mipsGetVersion() {
        return "MIPS_AI_Basic_LivenessIDCheckOffline_V1.0_1";
    }

    private void resplitFeatureGroups() {
        if (featureGroups != null && userIdGroups != null) {
            if (featureGroups.size() > 0) {
                featureGroups.clear();
            }
            if (userIdGroups.size() > 0) {
                userIdGroups.clear();
            }
            if (allFeatureList != null && allFeatureList.size() > 0) {
                int priority = 0;
                while (priority < allFeatureList.size()) {
                    List subList = allFeatureList.get(priority);
                    // Incremented before the split so list index 0 is passed as priority 1, the
                    // same mapping the DB reload uses.
                    priority++;
                    splitFeatureList(subList, priority);
                }
            }
        }
    }

            /**
             * Scans every id group under featureLock. The early return must unlock first, as it
             * does here.
             */
            private boolean isUserIdUnique(int userId) {

        long st = System.currentTimeMillis();
        boolean result = true;

        featureLock.lock();
        if (userIdGroups != null) {
            for (int i = 0; i < userIdGroups.size(); i++) {
                int[] ints = userIdGroups.get(i);
                if (ints != null && ints.length > 0) {
                    for (int j = 0; j < ints.length; j++) {
                        if (userId == ints[j]) {
                            result = false;
                            featureLock.unlock();
                            Log.d("mipsFaceTrackLivenessV1", "the vipId:" + userId +
                                    " is already exist! take time:" + (System.currentTimeMillis() - st));
                            return result;
                        }
                    }
                }
            }
        }
        featureLock.unlock();
        return result;
    }

    /**
     * Returns a running count and sets freeGroupIndex and freeGroupSlots as side effects. Callers
     * must read those fields only after this call. When nothing qualifies, the fields keep their
     * previous values.
     */
    private int findFreeGroupForPriority(int priority) {
                int result = 0;
                int groupCount = featureGroups != null?featureGroups.size():0;
                Log.d("yunboa","mipsGetUserListCount mSTfeaturelist size:" + featureGroups.size());

                // Priority 1 picks the first group holding fewer than batchSizeA entries. The
                // result is the sum of group lengths up to and including that group. If every
                // group is full, the result is the total of all scanned groups.
                if(priority==1) {
                    if (groupCount > 0) {
                        for (int i = 0; i < groupCount; i++) {
                            if (featureGroups.get(i) != null) {
                                result += featureGroups.get(i).length;
                                if (featureGroups.get(i).length < batchSizeA) {
                                    freeGroupIndex = i;
                                    freeGroupSlots = featureGroups.get(i).length;
                                    Log.d("yunboa", "add one face to db mipsGetUserListCount priority 1 :" + freeGroupIndex + " , freeIndex :" + freeGroupSlots);
                                    return result;
                                }
                            }
                        }
                    }
                }

                // Priority 2 scans indices minLevel..maxLevel. The last group under 3000 entries
                // wins, not the first. The result sums every existing group in that range.
                if(priority==2){
                    for(int priorityLevel=minLevel;priorityLevel<=maxLevel;priorityLevel++) {
                        if (groupCount > priorityLevel&&featureGroups.get(priorityLevel)!=null){
                            result += featureGroups.get(priorityLevel).length;
                        if (featureGroups.get(priorityLevel).length < 3000) {
                            freeGroupIndex = priorityLevel;
                            freeGroupSlots = featureGroups.get(priorityLevel).length;
                        }
                    }
                }
                    Log.d("yunboa", "add one face to db mipsGetUserListCount priority 2:" + freeGroupIndex + " , freeIndex : " + freeGroupSlots);
                    return result;
                }

                // Priority 3 only ever uses the group at priorityThreeIndex and returns its
                // length. It returns 0 when that group does not exist yet.
                if(priority==3){
                    if(groupCount>priorityThreeIndex&&featureGroups.get(priorityThreeIndex)!=null){
                        freeGroupIndex = priorityThreeIndex;
                        freeGroupSlots = featureGroups.get(priorityThreeIndex).length;
                        Log.d("yunboa","add one face to db mipsGetUserListCount  priority 3:" + freeGroupIndex + " , freeIndex :" + freeGroupSlots);
                        return freeGroupSlots;
                    }
                }
                Log.e("yunboa", "add one face to db mipsGetUserListCount end !!");
                return result;
            }

            /**
             * Removes the user by moving the last entry into its slot and shrinking the array by
             * one. Order within a group is therefore not kept. Ids and features are shortened
             * together so the same index still pairs an id with its feature.
             */
            private int removeUserFromGroups(int uID) {
                int userIndex = -1;
                if (userIdGroups != null && userIdGroups.size() > 0)
                for (int i = 0; i < userIdGroups.size(); i++) {
                    int[] ints = userIdGroups.get(i);
                    for (int j = 0; j < ints.length; j++) {
                        if (uID == ints[j]) {
                            userIndex = i;
                            ints[j] = ints[ints.length - 1];
                            ints = Arrays.copyOf(ints, ints.length - 1);
                            userIdGroups.set(i, ints);

                            featureLock.lock();
                            String[] features = featureGroups.get(i);
                            features[j] = features[features.length - 1];
                            features = Arrays.copyOf(features, features.length - 1);
                            featureGroups.set(i, features);
                            featureLock.unlock();
                        }
                    }
                }
                // Returns the group index where the id was found, or -1 if it was not found. Hits
                // in groups firstGroupIndex..minLevel (0..1 by default) are all reported as 1.
                if (userIndex >= firstGroupIndex && userIndex <= minLevel) {
                    userIndex = 1;
                }
                return userIndex;
            }

    /**
     * Returns the liveness count plus one without storing it. Returns 0 for a bad index or an
     * empty slot.
     */
    final int getNextLivenessCount(int iFaceIdx) {
        int hr = 0;
        faceInfoLock.writeLock().lock();
        do {
            if (iFaceIdx < 0 || iFaceIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
                break;
            }
            if (faceTracks[iFaceIdx] == null) {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + iFaceIdx + "]: null");
                break;
            }

            hr = faceTracks[iFaceIdx].livenessDetectedCnt + 1;
            faceInfoLock.writeLock().unlock();
            return hr;
        } while (false);
        faceInfoLock.writeLock().unlock();
        return hr;
    }

    /**
     * Returns 0 after incrementing, or -1 for a bad index or an empty slot.
     */
    final int incrementLivenessCount(int iFaceIdx) {
        int hr = -1;
        faceInfoLock.writeLock().lock();
        do {
            if (iFaceIdx < 0 || iFaceIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
                break;
            }
            if (faceTracks[iFaceIdx] == null) {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + iFaceIdx + "]: null");
                break;
            }
            faceTracks[iFaceIdx].livenessDetectedCnt = faceTracks[iFaceIdx].livenessDetectedCnt + 1;
            faceInfoLock.writeLock().unlock();
            return 0;
        } while (false);
        faceInfoLock.writeLock().unlock();
        return hr;
    }

    /**
     * IR counterpart of getNextLivenessCount. Returns 0 for a bad index or an empty slot.
     */
    final int getNextIrLivenessCount(int iFaceIdx) {
        int hr = 0;
        faceInfoLock.writeLock().lock();
        do {
            if (iFaceIdx < 0 || iFaceIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
                break;
            }
            if (faceTracks[iFaceIdx] == null) {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + iFaceIdx + "]: null");
                break;
            }

            hr = faceTracks[iFaceIdx].livenessIrDetectedCnt + 1;
            faceInfoLock.writeLock().unlock();
            return hr;
        } while (false);
        faceInfoLock.writeLock().unlock();
        return hr;
    }

    /**
     * IR counterpart of incrementLivenessCount. Returns -1 for a bad index or an empty slot.
     */
    final int incrementIrLivenessCount(int iFaceIdx) {
        int hr = -1;
        faceInfoLock.writeLock().lock();
        do {
            if (iFaceIdx < 0 || iFaceIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
                break;
            }
            if (faceTracks[iFaceIdx] == null) {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + iFaceIdx + "]: null");
                break;
            }

            faceTracks[iFaceIdx].livenessIrDetectedCnt = faceTracks[iFaceIdx].livenessIrDetectedCnt + 1;
            faceInfoLock.writeLock().unlock();
            return 0;
        } while (false);
        faceInfoLock.writeLock().unlock();
        return hr;
    }


    /**
     * Returns 1 when motion tracking is off, so callers then treat every face as still. Returns -1
     * for a bad index, an empty slot or a missing rect, otherwise the track's flgFaceMotionless.
     */
    int getFaceMotionlessState(int iFaceIdx) {
        int hr = -1;
        do {
            if(moveDetectState == 0){
                hr = 1;
                break;
            }
            faceInfoLock.readLock().lock();
            do {
                if(iFaceIdx < 0 || iFaceIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) break;

                if(faceTracks[iFaceIdx] == null)
                {
                    break;
                }

                if(faceTracks[iFaceIdx].faceRectLastFrame == null ||
                        faceTracks[iFaceIdx].faceRect == null)	{
                    break;
                }

                hr = faceTracks[iFaceIdx].flgFaceMotionless;	//人脸是否静止
            }while(false);

            faceInfoLock.readLock().unlock();
        }while(false);
        return hr;
    }

    /**
     * Returns the VIP-verified count plus one without storing it. Returns 0 for a bad index or an
     * empty slot.
     */
    private int getNextVipVerifiedCount(int iFaceIdx) {
        int hr = 0;
        faceInfoLock.writeLock().lock();
        do
        {
            if(iFaceIdx < 0 || iFaceIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) break;

            if(faceTracks[iFaceIdx] == null)
            {
                Log.i("mipsFaceTrackLivenessV1","update_face_rect:mFaceTrackIdIdxDB["+iFaceIdx+"]: null");
                break;
            }

            hr = faceTracks[iFaceIdx].vipVerifiedCnt + 1;
            faceInfoLock.writeLock().unlock();
            return hr;
        }while(false);
        faceInfoLock.writeLock().unlock();
        return hr;
    }

    /**
     * Returns 0 after incrementing, or -1 for a bad index or an empty slot.
     */
    final int incrementVipVerifiedCount(int iFaceIdx) {
        int hr = -1;
        faceInfoLock.writeLock().lock();
        do
        {
            if(iFaceIdx < 0 || iFaceIdx >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) break;

            if(faceTracks[iFaceIdx] == null)
            {
                Log.i("mipsFaceTrackLivenessV1","update_face_rect:mFaceTrackIdIdxDB["+iFaceIdx+"]: null");
                break;
            }

            faceTracks[iFaceIdx].vipVerifiedCnt += 1;

            faceInfoLock.writeLock().unlock();
            return 0;
        }while(false);
        faceInfoLock.writeLock().unlock();
        return hr;
    }

    byte[] colorFrame = null;
    byte[] auxBuffer = null;

    boolean running = false;
    /**
     * Serializes faceLibrary.detect calls on detectorHandle2.
     */
    Lock detectLock = new ReentrantLock();
    int trackCounter;
    int verifyCounter;
    private int dbMode2;
    private int dbFaceCount;
    private String dbName;
    /**
     * Both are reset to -1 after a group rebuild, so the rebuild runs only once per recorded
     * free-group position.
     */

    public User2 JsonToJavaBean(String strJosnObj) {
        return JSON.parseObject(strJosnObj, User2.class);
    }

    /**
     * Returns null, not "[]", for a null or empty list.
     */
    public String ListToJson(List<UserTensorFlow> userList) {
        if (userList == null || userList.size() == 0) {
            return null;
        } else {
            return JSON.toJSONString(userList, true);
        }

    }

    @Override
    public int addOneFaceToDB(final Context con, mipsFaceVipDB face) {
        long time0 = System.currentTimeMillis();
        if (  //总容量超过当前使用限制值，返回-10
                mipsGetDbFaceCnt() >= maxFaceCount
        ) {
            return -10;
        }
        Bitmap sourceBitmapFace = null;
        // Only a bitmap decoded here is recycled. A caller-supplied face.sourceBitmapFace is left
        // to the caller on every return path.
        int needRecycle = -1;

        if (face.sourceBitmapFace == null) {
            sourceBitmapFace = BitmapFactory.decodeFile(face.imagePath);
            needRecycle = 1;
        } else {
            needRecycle = -1;
            sourceBitmapFace = face.sourceBitmapFace;
        }
        if (sourceBitmapFace == null) {
            Log.i("mipsFaceTrackLivenessV1", "erro file:" + face.imagePath);
            return -1;
        }
        String tmpName;
        // The name is the file name without directory and extension, so "/sdcard/a/bob.jpg" gives
        // "bob". Without an existing file, the numeric id is used instead.
        if (FileUtil.fileIsExists(face.imagePath)) {
            tmpName = FileUtil.baseName(face.imagePath);
        } else {
            tmpName = String.valueOf(face.idxInFaceDB);
        }

        Log.i("mipsFaceTrackLivenessV1", " addOneFaceToDB path：" + face.imagePath +
                ",name:" + tmpName);

        if ((sourceBitmapFace.getWidth() * sourceBitmapFace.getHeight()) > maxImageWidth * maxImageHeight) {
            Log.i("mipsFaceTrackLivenessV1", "sourceBitmapFace.getWidth() * sourceBitmapFace.getHeight()) > " + maxImageWidth + "*" + maxImageHeight);
            if (needRecycle == 1) {
                if (sourceBitmapFace != null) {
                    sourceBitmapFace.recycle();
                    sourceBitmapFace = null;
                }
            }
            return -5;
        }
        if (detectorHandle2 == null || detectorHandle2.getValue() == null) {
            Log.i("mipsFaceTrackLivenessV1", "detector is null");
            if (needRecycle == 1) {
                if (sourceBitmapFace != null) {
                    sourceBitmapFace.recycle();
                    sourceBitmapFace = null;
                }
            }
            return -6;
        } else if (verifyHandle == null || verifyHandle.getValue() == null) {
            Log.i("mipsFaceTrackLivenessV1", "verify is null");
            if (needRecycle == 1) {
                if (sourceBitmapFace != null) {
                    sourceBitmapFace.recycle();
                    sourceBitmapFace = null;
                }
            }
            return -2;
        } else if (face.idxInFaceDB < 0) {
            Log.i("mipsFaceTrackLivenessV1", "idxInFaceDB < 0:" + face.idxInFaceDB);
            if (needRecycle == 1) {
                if (sourceBitmapFace != null) {
                    sourceBitmapFace.recycle();
                    sourceBitmapFace = null;
                }
            }
            return -3;
        } else if (!isUserIdUnique(face.idxInFaceDB)) {
            Log.i("mipsFaceTrackLivenessV1", "idxInFaceDB < 0:" + face.idxInFaceDB);
            if (needRecycle == 1) {
                if (sourceBitmapFace != null) {
                    sourceBitmapFace.recycle();
                    sourceBitmapFace = null;
                }
            }
            return -3;
        }
        byte[] imageData = bitmapToRgbBytes(sourceBitmapFace);
        if (imageData == null) {
            if (needRecycle == 1) {
                if (sourceBitmapFace != null) {
                    sourceBitmapFace.recycle();
                    sourceBitmapFace = null;
                }
            }
            return -4;
        }

        detectLock.lock();
        // The row stride is width * 3, so imageData is read as tightly packed 3-byte pixels.
        // detectLock is released right after, before any checks on the result.
        List<FaceInfo2> faces = faceLibrary.detect(detectorHandle2.getValue(), imageData, 5,
                sourceBitmapFace.getWidth(), sourceBitmapFace.getHeight(), sourceBitmapFace.getWidth() * 3, 1).getItems();
        detectLock.unlock();
        if (faces == null) {
            Log.i("mipsFaceTrackLivenessV1", "faces == null");
            if (needRecycle == 1) {
                if (sourceBitmapFace != null) {
                    sourceBitmapFace.recycle();
                    sourceBitmapFace = null;
                }
            }
            return -7;
        }

        if (faces.size() <= 0) {
            Log.i("mipsFaceTrackLivenessV1", "faces.length <= 0" + ":" + faces.size());
            if (needRecycle == 1) {
                if (sourceBitmapFace != null) {
                    sourceBitmapFace.recycle();
                    sourceBitmapFace = null;
                }
            }
            return -8;
        }
        int faceId = -1;
        int ret = 0;
        int tmp_facewidth = 0;
        int tmp_ret = -1;
        // Each face must pass every threshold in turn. The first failing check sets tmp_ret and
        // skips the face, so if all faces fail, the code of the last rejected face is returned.
        for (int j = 0; j < faces.size(); j++) {
            String faceInfo = tmpName + "  , score :" + faces.get(j).getScore() + "  , width :" + faces.get(j).getRect().width()
                    + "  , pitch :" + faces.get(j).getPitch() + "  ,  yaw :" + faces.get(j).getYaw() + "  , roll :" + faces.get(j).getRoll();
            Log.d("mipsFaceTrackLivenessV1", "addOneFaceToDB :" + faceInfo);

            if (faces.get(j).getRect().width() < picFaceWidthThreshold) {
                Log.i("mipsFaceTrackLivenessV1", "face width error , width :" + faces.get(j)
                        .getRect().width() + " , threshold: " + picFaceWidthThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmp_ret = -11;
                continue;
            }
            if (faces.get(j).getScore() < verifyScoreThreshold) {
                Log.i("mipsFaceTrackLivenessV1", "face score error , score :" + faces.get(j)
                        .getScore() + " , threshold: " + verifyScoreThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmp_ret = -12;
                continue;
            }
            if (Math.abs(faces.get(j).getRoll()) > rollThreshold) {
                Log.i("mipsFaceTrackLivenessV1", "face Roll rect error , value :" + faces.get(j)
                        .getRoll() + " , threshold: " + rollThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmp_ret = -13;
                continue;
            }
            if (Math.abs(faces.get(j).getYaw()) > yawThreshold) {
                Log.i("mipsFaceTrackLivenessV1", "face Yaw rect error , value :" + faces.get(j)
                        .getYaw() + " , threshold: " + yawThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmp_ret = -14;
                continue;
            }
            if (Math.abs(faces.get(j).getPitch()) > pitchThreshold) {
                Log.i("mipsFaceTrackLivenessV1", "face Pitch rect error , value :" + faces.get(j)
                        .getPitch() + " , threshold: " + pitchThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmp_ret = -15;
                continue;
            }


            Log.i("mipsFaceTrackLivenessV1", "faces.get(j).getRect().width(): " + faces.get(j)
                    .getRect().width() + " , tmp_facewidth:" + tmp_facewidth);
            // Keep the widest face that passed all checks
            if (faces.get(j).getRect().width() > tmp_facewidth) {
                tmp_facewidth = faces.get(j).getRect().width();
            } else {
                continue;
            }

            faceId = j;
        }
        if (faceId < 0) {
            Log.i("mipsFaceTrackLivenessV1", "addOneFaceToDB erro: face width or rect degree out of range");
            if (needRecycle == 1) {
                if (sourceBitmapFace != null) {
                    sourceBitmapFace.recycle();
                    sourceBitmapFace = null;
                }
            }
            return tmp_ret;
        }
        dbLock.lock();
        // The feature is taken from the same RGB buffer and stride, for the one face chosen above.
        String feature = faceLibrary
                .verifyGetFeature(verifyHandle.getValue(), imageData, 5,
                        sourceBitmapFace.getWidth(), sourceBitmapFace
                                .getHeight(), sourceBitmapFace.getWidth() * 3, faces.get(faceId)).getValue();
        dbLock.unlock();
        if (feature != null) {
            int priority = -1;
            int groupId = 1;
            // With no groups loaded, priority stays -1 and group 1 is used. Otherwise a priority
            // at or above maxItemsB puts the item in group -1.
            if (featureGroups != null && featureGroups.size() > 0) {
                priority = findFreeGroupForPriority(groupId);
                if (priority < this.maxItemsB) {
                    groupId = 1;
                } else {
                    groupId = -1;
                }
            }

            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
            String curTimeString = simpleDateFormat.format(date);

            List<UserTensorFlow> userList = new ArrayList<>();
            String userListString;
            // userList is always freshly created and empty here, so userListString is always "[]".
            if (userList.size() > 0) {
                userListString = JSON.toJSONString(userList, true);
            } else {
                userListString = "[]";
            }

            FeatureInfoItem fi =
                    new FeatureInfoItem(
                            feature.getBytes(),
                            face.idxInFaceDB,
                            groupId,
                            userListString,
                            tmpName,
                            curTimeString);

            boolean ret2 = false;
            // Only in dbMode2 == 1 is dbLock held around the insert alone. The group rebuild below
            // runs under featureLock only.
            if (dbMode2 == 1) {
                dbLock.lock();
                ret2 = dbManager.insertFeatureInfos(fi);
                dbLock.unlock();
                String tmpString;
                if (allFeatureList == null) {
                    tmpString = "insertFeatureInfos mAllFeatureList is null";
                } else {
                    tmpString = "insertFeatureInfos mAllFeatureList is not null , size :" + allFeatureList.size();
                }
                Log.d("mipsFaceTrackLivenessV1", tmpString);
                //在插入成功并且当前存放特征的空组没有空位置时，更新内存中的特征组信息；
                if (ret2) {
                    // A return value of 1 together with a recorded free group triggers a full
                    // rebuild. featureGroups and userIdGroups are cleared, then refilled from
                    // allFeatureList with 1-based group numbers, matching the numbering used in
                    // initFaceDB.
                    if (addFeatureToGroup(groupId, fi, groupId) == 1) {
                        if (freeGroupIndex >= 0 && freeGroupSlots >= 0) {
                            //如果之前的空组信息list中组存在
                            if (featureGroups != null && featureGroups.size() >= freeGroupIndex + 1 &&
                                    userIdGroups != null && userIdGroups.size() >= freeGroupIndex + 1) {
                                featureLock.lock();
                                featureGroups.clear();
                                userIdGroups.clear();
                                if (allFeatureList != null && allFeatureList.size() > 0) {
                                    for (int i = 0; i < allFeatureList.size(); i++) {
                                        List<FeatureInfoItem> tmpMap = allFeatureList.get(i);
                                        if (tmpMap != null && tmpMap.size() > 0) {
                                            splitFeatureList(tmpMap, i + 1);
                                        }
                                    }
                                }
                                featureLock.unlock();
                            }
                            freeGroupIndex = -1;
                            freeGroupSlots = -1;
                        }
                    }
                }
            } else {
                ret2 = true;
                // featureInfoList exists only after initFaceDB ran with a mode other than 1.
                featureInfoList.add(fi);
            }
            if (!ret2) {
                ret = -9;
            }
        } else {
            ret = -9;
        }
        if (faces != null) {
            faces.clear();
            faces = null;
        }
        long time1 = System.currentTimeMillis();
        if (needRecycle == 1) {
            if (sourceBitmapFace != null) {
                sourceBitmapFace.recycle();
                sourceBitmapFace = null;
            }
        }
        return ret;
    }

    @Override
    public int addOneFaceToDB(Context con, byte[] feature, int id) {
        if (verifyHandle == null || verifyHandle.getValue() == null) {
            Log.i("mipsFaceTrackLivenessV1", "verify is null");
            return -2;
        } else if (feature == null) {
            Log.i("mipsFaceTrackLivenessV1", "feature is null");
            return -1;
        } else if (id < 0) {
            Log.i("mipsFaceTrackLivenessV1", "idxInFaceDB < 0:" + id);
            return -3;
        } else if (!isUserIdUnique(id)) {
            Log.i("mipsFaceTrackLivenessV1", "idxInFaceDB < 0:" + id);
            return -3;
        }

        if (mipsGetDbFaceCnt() >= maxFaceCount) {
            return -10;
        }

        int userPriority = -1;
        int groupId = 1;
        if (featureGroups != null && featureGroups.size() > 0) {
            userPriority = findFreeGroupForPriority(groupId);
            if (userPriority < this.maxItemsB) {
                groupId = 1;
            } else {
                groupId = -1;
            }
        }


        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
        String curTimeString = simpleDateFormat.format(date);

        FeatureInfoItem fi =
                new FeatureInfoItem(
                        feature,
                        id,
                        groupId,
                        "[]",
                        Integer.toString(id),
                        curTimeString);
        int ret = 0;
        boolean ret2 = false;
        // Here dbLock stays held across the insert and the whole group rebuild, with featureLock
        // taken inside it.
        if (dbMode2 == 1) {
            dbLock.lock();
            ret2 = dbManager.insertFeatureInfos(fi);
            //在插入成功并且当前存放特征的空组没有空位置时，更新内存中的特征组信息；
            if (ret2) {
                if (addFeatureToGroup(groupId, fi, groupId) == 1) {
                    if (freeGroupIndex >= 0 && freeGroupSlots >= 0) {
                        //如果之前的空组信息list中组存在
                        if (featureGroups != null && featureGroups.size() >= freeGroupIndex + 1 &&
                                userIdGroups != null && userIdGroups.size() >= freeGroupIndex + 1) {
                            featureLock.lock();
                            featureGroups.clear();
                            userIdGroups.clear();
                            if (allFeatureList != null && allFeatureList.size() > 0) {
                                for (int i = 0; i < allFeatureList.size(); i++) {
                                    List<FeatureInfoItem> tmpMap = allFeatureList.get(i);
                                    if (tmpMap != null && tmpMap.size() > 0) {
                                        splitFeatureList(tmpMap, i + 1);
                                    }
                                }
                            }
                            featureLock.unlock();
                        }
                        freeGroupIndex = -1;
                        freeGroupSlots = -1;
                    }
                }
            }
            dbLock.unlock();
        } else {
            featureInfoList.add(fi);
            ret2 = true;
        }
        if (!ret2) {
            ret = -9;
        }
        return ret;
    }

    @Override
    public void capturePictures(String str) {
        if (this.colorFrame != null && this.auxBuffer != null) {
            // 17 is ImageFormat.NV21. Nothing is written unless both colorFrame and auxBuffer are
            // present; the two files get "_c" and "_ir" suffixes.
            FileUtil.writeBitmapToSDCard(FileUtil.yuvToBitmap(this.colorFrame, this.frameBufWidth, this.frameBufHeight, 17), str + "_c");
            FileUtil.writeBitmapToSDCard(FileUtil.yuvToBitmap(this.auxBuffer, this.auxBufWidth, this.errorCount, 17), str + "_ir");
        }

    }

    /**
     * Needs at least 106 points and uses only points 34, 52, 61 and 93, truncated to int. Returns
     * null if there are too few points or any of those is null.
     */
    public Rect colorPaperGetRect(Rect cfaceRect, List<PointF> list, int statue) {
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        if (list.size() < 106) {
            return null;
        }
        if (list.get(93) != null && list.get(52) != null && list.get(61) != null && list.get(34) != null) {
            // When trackOrientation is 1 or 4, x comes from points 52/61 and y from 34/93; any other
            // value swaps these roles. Either way, min/max ordering keeps left <= right and top <=
            // bottom.
            if (trackOrientation != 1 && trackOrientation != 4) {
                if (((int) list.get(93).x) > ((int) list.get(34).x)) {
                    right = (int) list.get(93).x;
                    left = (int) list.get(34).x;
                } else {
                    right = (int) list.get(34).x;
                    left = (int) list.get(93).x;
                }
                if (((int) list.get(61).y) > ((int) list.get(52).y)) {
                    bottom = (int) list.get(61).y;
                    top = (int) list.get(52).y;
                } else {
                    bottom = (int) list.get(52).y;
                    top = (int) list.get(61).y;
                }
            } else {
                if (((int) list.get(61).x) > ((int) list.get(52).x)) {
                    right = (int) list.get(61).x;
                    left = (int) list.get(52).x;
                } else {
                    right = (int) list.get(52).x;
                    left = (int) list.get(61).x;
                }
                if (((int) list.get(93).y) > ((int) list.get(34).y)) {
                    bottom = (int) list.get(93).y;
                    top = (int) list.get(34).y;
                } else {
                    bottom = (int) list.get(34).y;
                    top = (int) list.get(93).y;
                }
            }
            return new Rect(left, top, right, bottom);
        }
        return null;
    }

    @Override
    public Bitmap crop_face(byte[] CFrame, Rect rectFace, int imagewidth, int imageheight) {
        String str = "mipsFaceTrackLivenessV1";
        // An empty or inverted rect returns null. The rect is then clamped in place, so the
        // caller's Rect is modified.
        if (rectFace.left < rectFace.right && rectFace.top < rectFace.bottom) {
            if (CFrame == null) {
                return null;
            }
            if (rectFace.right > imagewidth) {
                rectFace.right = imagewidth;
            }
            if (rectFace.bottom > imageheight) {
                rectFace.bottom = imageheight;
            }
            if (rectFace.left < 0) {
                rectFace.left = 0;
            }
            if (rectFace.top < 0) {
                rectFace.top = 0;
            }
            // Align the crop to even coordinates for the NV21 chroma plane
            int widStart = ((rectFace.left) / 2) * 2;
            // Example: left 5, right 10, top 3, bottom 8 gives a column range of 4..10 and a row
            // range of 2..8, so 6 x 6 pixels are copied.
            int widEnd = ((rectFace.right + 1) / 2) * 2;
            int hgtStart = ((rectFace.top) / 2) * 2;
            int hgtEnd = ((rectFace.bottom + 1) / 2) * 2;
            // Allocates 2 bytes per pixel; only the luma rows plus half as many chroma rows are
            // filled.
            byte[] newFaceFrame = new byte[((widEnd - widStart) * (hgtEnd - hgtStart) * 2)];
            int rect_width = widEnd - widStart;
            int addrBaseSrc = (hgtStart * imagewidth) + widStart;
            int sizeSrc = imagewidth * imageheight * 2;
            int addrBaseDst = 0;
            int sizeDst = newFaceFrame.length;
            for (int i = 0; i < hgtEnd - hgtStart; i++) {
                // Any copy that would leave either buffer logs both the offsets and the rect, and
                // returns null.
                if (addrBaseSrc > sizeSrc || addrBaseSrc + rect_width > sizeSrc || addrBaseDst > sizeDst || addrBaseDst + rect_width > sizeDst) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("addrBaseSrc:");
                    sb.append(addrBaseSrc);
                    sb.append(" sizeSrc:");
                    sb.append(sizeSrc);
                    sb.append(" dstWidth:");
                    sb.append(rect_width);
                    sb.append(" addrBaseDst:");
                    sb.append(addrBaseDst);
                    sb.append(" sizeDst:");
                    sb.append(sizeDst);
                    Log.e(str, sb.toString());
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("rectFace.left:");
                    sb2.append(rectFace.left);
                    sb2.append(" rectFace.right:");
                    sb2.append(rectFace.right);
                    sb2.append(" rectFace.top:");
                    sb2.append(rectFace.top);
                    sb2.append(" rectFace.bottom:");
                    sb2.append(rectFace.bottom);
                    Log.e(str, sb2.toString());
                    return null;
                }
                System.arraycopy(CFrame, addrBaseSrc, newFaceFrame, addrBaseDst, rect_width);
                addrBaseSrc += imagewidth;
                addrBaseDst += rect_width;
            }
            // The interleaved chroma plane starts after width * height luma bytes and has one row
            // per two image rows. For a 640 x 480 frame with hgtStart 2 and widStart 4: 307200 +
            // 640 + 4 = 307844.
            int addrBaseSrc2 = (imagewidth * imageheight) + ((hgtStart / 2) * imagewidth) + widStart;
            int addrBaseDst2 = rect_width * (hgtEnd - hgtStart);
            for (int i2 = 0; i2 < (hgtEnd - hgtStart) / 2; i2++) {
                if (addrBaseSrc2 > sizeSrc || addrBaseSrc2 + rect_width > sizeSrc || addrBaseDst2 > sizeDst || addrBaseDst2 + rect_width > sizeDst) {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("addrBaseSrc:");
                    sb3.append(addrBaseSrc2);
                    sb3.append(" sizeSrc:");
                    sb3.append(sizeSrc);
                    sb3.append(" dstWidth:");
                    sb3.append(rect_width);
                    sb3.append(" addrBaseDst:");
                    sb3.append(addrBaseDst2);
                    sb3.append(" sizeDst:");
                    sb3.append(sizeDst);
                    Log.e(str, sb3.toString());
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("rectFace.left:");
                    sb4.append(rectFace.left);
                    sb4.append(" rectFace.right:");
                    sb4.append(rectFace.right);
                    sb4.append(" rectFace.top:");
                    sb4.append(rectFace.top);
                    sb4.append(" rectFace.bottom:");
                    sb4.append(rectFace.bottom);
                    Log.e(str, sb4.toString());
                    return null;
                }
                System.arraycopy(CFrame, addrBaseSrc2, newFaceFrame, addrBaseDst2, rect_width);
                addrBaseSrc2 += imagewidth;
                addrBaseDst2 += rect_width;
            }
            // trackOrientation is passed to rotateYUV420. When it is not 1 or 4, the output width and
            // height arguments are swapped relative to the other branch.
            if (!(trackOrientation == 4 || trackOrientation == 1)) {
                return com.sensetime.mid.faceapi.b.a_2.a(FileUtil.rotateYUV420(newFaceFrame,
                        rect_width, hgtEnd - hgtStart, trackOrientation), (hgtEnd - hgtStart), rect_width);
            }
            return com.sensetime.mid.faceapi.b.a_2.a(FileUtil.rotateYUV420(newFaceFrame,
                    rect_width, hgtEnd - hgtStart, trackOrientation), (rect_width), (hgtEnd - hgtStart));
        }
        return null;
    }

    @Override
    public int deleteAllFaceFrDB(Context context) {
        if (dbMode2 == 1) {
            dbLock.lock();
            dbManager.removeAllFeatureInfo();
            clearFeatureCaches();
            dbLock.unlock();
        } else {
            clearFeatureCaches();
        }
        return 0;
    }

    @Override
    public int deleteOneFaceFrDB(Context con, int id) {
        if (verifyHandle == null || verifyHandle.getValue() == null) {
            Log.i("mipsFaceTrackLivenessV1", "verify is null");
            return -1;
        }
        if (id < 0) {
            return -1;
        }
        boolean ret = false;
        if (dbMode2 == 1) {
            dbLock.lock();

            // -1 means the id is not in any group, and the database is left untouched. Otherwise
            // the id is removed from the first priority list that holds it. Outside dbMode2 == 1
            // nothing is removed and -1 is returned.
            int priority = removeUserFromGroups(id);
            if (priority != -1) {
                ret = dbManager.removeFeatureInfo(id);
                if (!ret) {
                    dbLock.unlock();
                    return -1;
                }
                for (int g = 0; g < allFeatureList.size(); g++) {
                    if (removeFeatureFromGroup(id, g) == 1)
                        break;
                }
            }
            dbLock.unlock();
        }
        return ret ? 0 : -1;
    }

    @Override
    public int initFaceDB(Context con, String searchModelDir, String groupDir, int dbMode) {
        this.dbMode2 = dbMode;
        boolean ret = false;
        if (dbMode == 1) {
            ret = FileUtil.fileIsExists(searchModelDir);
            dbManager = FaceSearchDBManager.getInstance(con, searchModelDir);
            if (dbManager != null) {
                dbLock.lock();
                dbFaceCount = (int) dbManager.getDbFaceCnt2();
                dbLock.unlock();
                // Groups load on a background thread, so calls made right after initFaceDB may see
                // no groups yet. allFeatureList is replaced only when the loaded list is
                // non-empty.
                Thread initThread = new Thread(new Runnable() {
                    public void run() {
                        // Loads the stored feature groups and builds the in-memory search groups
                        List<List> tmp;
                        if (mipsFaceTrackLivenessTensorFlowV1.dbManager != null) {
                            dbLock.lock();
                            tmp = dbManager.createAllGroups();
                            if (tmp != null && tmp.size() > 0) {
                                allFeatureList.clear();
                                allFeatureList = tmp;
                            }
                            dbLock.unlock();
                        } else {
                            tmp = null;
                        }
                        if (tmp == null || tmp.size() <= 0) {
                            return;
                        }

                        featureLock.lock();
                        for (int loop = 0; loop < tmp.size(); loop++) {
                            List<FeatureInfoItem> group = tmp.get(loop);
                            if (group != null && group.size() > 0) {
                                splitFeatureList(group, loop + 1);
                            }
                        }
                        featureLock.unlock();
                    }
                });
                initThread.start();
            }
            this.dbName = searchModelDir;
        } else {
            this.featureInfoList = new ArrayList();
        }
        return ret ? 1 : 0;
    }

    /**
     * Edges are inclusive. With area checking disabled or no area set, every face counts as
     * inside.
     */
    public boolean isInVerifyArea(Rect rectFace) {
        if (this.verifyAreaEnabled == 0 || this.verifyArea == null) {
            return true;
        }
        if (rectFace.top < this.verifyArea.top || rectFace.left < this.verifyArea.left || rectFace.right > this.verifyArea.right || rectFace.bottom > this.verifyArea.bottom) {
            return false;
        }
        return true;
    }

    @Override
    public void killTread() {
        this.running = true;
        if (this.workerThread != null) {
            // notify must be called while holding the thread's monitor, otherwise Java throws
            // IllegalMonitorStateException.
            synchronized (this.workerThread) {
                this.workerThread.notify();
            }
        }
    }

    @Override
    public List<mipsDeleteResult> mipsBulkDeleteFaces(Context con, int[] idList) {
        int lMode = this.dbMode2;
        if (lMode == 1) {
            if (idList == null || idList.length <= 0) {
                return null;
            }
            List<mipsDeleteResult> list = this.deleteResults;
            if (!(list == null || list.size() <= 0 || this.deleteResults == null)) {
                this.deleteResults.clear();
            }
            boolean ret = false;
            StringBuilder bulkIds = new StringBuilder("");
            for (int i = 0; i < idList.length; i++) {
                int id = idList[i];
                bulkIds.append(id);
                if (i != idList.length - 1) {
                    bulkIds.append(",");
                }
                if (isUserIdUnique(id)) {
                    this.deleteResults.add(new mipsDeleteResult(id, -1));
                } else {
                    dbLock.lock();
                    int priority = removeUserFromGroups(id);
                    Log.d("dbtrace", "deleteOneFaceFrDB getUserPriorityByUserId: " + priority + ",idxInFaceDB:" + id);
                    if (priority == -1) {
                        dbLock.unlock();
                        this.deleteResults.add(new mipsDeleteResult(id, -3));
                    } else {
                        // dbFaceCount is decremented per id removed from the groups, before the
                        // database delete is attempted.
                        dbFaceCount--;
                        for (int g = 0; g < allFeatureList.size(); g++) {
                            if (removeFeatureFromGroup(id, g) == 1)
                                break;
                        }
                        dbLock.unlock();
                    }
                }
            }
            // Every id, including unknown ones, is joined in order with commas, so {3, 7, 9}
            // becomes "3,7,9".
            String idRangeExclusionSwath = bulkIds.toString();
            dbLock.lock();
            ret = dbManager.bulkDelete(idRangeExclusionSwath);

            Log.d("dbtrace", "bulkDeleteFaces ret:" + ret);
            // On failure every id gets a -2 entry, so an id already given -1 or -3 appears twice.
            if (!ret) {
                if (idList != null && idList.length > 0) {
                    for (int id : idList) {
                        this.deleteResults.add(new mipsDeleteResult(id, -2));
                    }
                }
            }
            dbLock.unlock();
            return deleteResults;
        }
        return null;
    }

    @Override
    public boolean mipsCheckVipIdValid(int vipId) {
        return isUserIdUnique(vipId);
    }
    int vipFaceVerifyEnabled = 0;
    int idFeatureEnabled = 0;
    private int acceptedCount = 0;
    int refreshVipEnabled = 0;
    private float faceScoreThreshold = 0.5F;
    /**
     * Width minimum for ID feature and attribute queuing; faceWidthThreshold is the minimum for
     * creating a new track.
     */
    private int vipFaceWidthThreshold = 90;
    private int faceWidthThreshold = 90;
    private int channelCount = 1;
    int sampleIndex = 0;

    /**
     * Filled on the detection thread only when sampleIndex is 0; a non-empty list triggers the
     * frame copy and the worker notify.
     */
    List<FaceInfo2> faceResultCache = new ArrayList<FaceInfo2>();

    /**
     * Either user id without a stored feature returns 1.0E-4 instead of a comparison result.
     */
    public float mipsCompareFeatureInfaceDb(Context context, int idx1, int idx2) {
        FeatureInfoItem feature1 = FaceSearchDBManager.getInstance(context, dbName).getFeatureInfoByUserId(idx1);
        FeatureInfoItem feature2 = FaceSearchDBManager.getInstance(context, dbName).getFeatureInfoByUserId(idx2);

        if (feature1 != null && feature2 != null) {
            // dbLock covers only the native comparison, not the two database lookups. new
            // String(byte[]) decodes with the platform default charset.
            dbLock.lock();
            float similarity = faceLibrary.verifyCompareFeature(verifyHandle.getValue(), new String(feature1.getFeature()), new String(feature2.getFeature())).getValue();
            dbLock.unlock();
            return similarity;
        }
        return 1.0E-4f;
    }

    List<FaceInfo2> liveFaceResults = new ArrayList<FaceInfo2>();
    List<FaceInfo2> liveFaceCache = new ArrayList<FaceInfo2>();
    private int angleOffset = 0;
    /**
     * VIP angle windows used by the liveness, ID feature and attribute gates: getYaw() is checked
     * against strictMaxYaw/strictMinYaw, getPitch() against strictMaxPitch/strictMinPitch and
     * getRoll() against strictMaxRoll/strictMinRoll.
     */
    private float strictMaxYaw = 25.0F;
    private float strictMinYaw = -25.0F;
    private float strictMaxPitch = 20.0F;
    private float strictMinPitch = -20.0F;
    private float strictMaxRoll = 20.0F;
    private float strictMinRoll = -20.0F;
    int areaLimit;
    private int depthLimit;

    /**
     * Compared with the face width as the minimum for liveness queuing.
     */
    private int livenessFaceWidthThreshold = 90;
    int idFeatureCropFaceEnabled;
    /**
     * 0 means liveness is not required; 1 is used by the colour-only overload and 2 by the IR
     * overloads.
     */
    int livenessMode2 = 2;
    private int detectResult;

    private Lock trackLock = new ReentrantLock();
    int livenessSaveImage;

    private int trackResetPending;
    /**
     * blankWidth and frameCounter record the width and height the blank buffer was sized for.
     */
    private byte[] blankBuffer;

    private int lastAcceptedCount = 0;

    @Override
    public List<mipsDetectResult> mipsDetectFaces(byte[] frameData, int width, int height) {
        return null;
    }

    @Override
    public int mipsDetectOneFrame(byte[] frameData, int width, int height) {
        return 0;
    }

    /**
     * Returns -1 when trackerHandle, faceLibrary, colorFrame or trackerHandle.getValue() is null, 1 when
     * faces or flags changed or a face was accepted, otherwise 0.
     */
    @Override
    public int mipsDetectOneFrame(byte[] colorFrame, int width, int height, int trackId) {
        if (this.trackerHandle != null && faceLibrary != null && colorFrame != null) {
            if (this.trackerHandle.getValue() == null) {
                return -1;
            } else {
                List<FaceInfo2> faceList = null;
                Long start = System.currentTimeMillis();
                ItemList trackResult;
                // after checkFaceMoved flagged a face, one blank frame is tracked instead of the camera frame
                if (this.trackResetPending == 1) {
                    // The blank buffer only grows: it is replaced when blankWidth * frameCounter
                    // is smaller than the new area. For example, after 1280 x 720 (1,843,200
                    // bytes) a 640 x 480 frame reuses it.
                    if (this.blankBuffer == null || this.blankWidth * this.frameCounter < width * height) {
                        this.blankBuffer = new byte[width * height * 2];
                        this.blankWidth = width;
                        this.frameCounter = height;

                        for (int i = 0; i < this.blankBuffer.length; ++i) {
                            this.blankBuffer[i] = 0;
                        }
                    }

                    // trackLock guards only the track call; the per-face bookkeeping below runs
                    // without it.
                    this.trackLock.lock();
                    trackResult = faceLibrary.track(trackerHandle.getValue(), this.blankBuffer, this.imageFormat, width, height, width, this.trackOrientation);
                    if (trackResult != null) {
                        faceList = trackResult.getItems();
                    }

                    this.trackLock.unlock();
                    // Cleared only after the blank frame is tracked; checkFaceMoved in the loop
                    // below may set it again for the next call.
                    this.trackResetPending = 0;
                } else {
                    this.trackLock.lock();
                    trackResult = faceLibrary.track(trackerHandle.getValue(), colorFrame, this.imageFormat, width, height, width, this.trackOrientation);
                    if (trackResult != null) {
                        faceList = trackResult.getItems();
                    }

                    this.trackLock.unlock();
                }

                // Keep this before the loop and releaseUnusedTracks after it. In between, each
                // face seen in this frame either gets flgInUse = 1 or a fresh createFaceInfo.
                mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                this.detectResult = 0;
                this.acceptedCount = 0;
                this.frameWidth = width;
                this.frameHeight = height;

                if (faceList != null && faceList.size() > 0) {
                    this.faceCount = faceList.size();

                    for (int j = 0; j < this.faceCount; ++j) {
                        int index = this.findFaceIndexByTrackId(faceList.get(j).getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        if (index >= 0) {
                            // This runs before the score check, so even a low-score known face can
                            // schedule the blank frame for the next call.
                            if (this.checkFaceMoved(index, faceList.get(j).getRect()) >= 0) {
                                this.trackResetPending = 1;
                            }

                            // A known face below faceScoreThreshold (0.5) is neither marked in use
                            // nor counted in this frame.
                            if (faceList.get(j).getScore() < faceScoreThreshold) {
                                continue;
                            }

                            faceTracks[index].flgInUse = 1;
                            this.updateFaceRect(index, faceList.get(j));
                            // With channelCount 1, any known face above the score threshold makes
                            // this frame report 1.
                            if (this.channelCount == 1) {
                                this.detectResult = 1;
                            }

                            // This is the early exit for a known face that needs no further work:
                            // it is counted and skips all queuing below. In this overload only
                            // livenessMode2 values 0 and 1 can satisfy the liveness clause; with
                            // the default 2 the clause is false.
                            if ((this.getFaceVipFlag(index) == 1 && this.vipFaceVerifyEnabled == 1 && this.refreshVipEnabled == 0 || this.vipFaceVerifyEnabled == 0
                                    || this.refreshVipEnabled == 1 && this.getFaceIdx(index) >= 0 && this.vipFaceVerifyEnabled == 1)
                                    && (this.getLivenessFlag(index) == 1 && this.refreshFaceLivenessState == 0 && this.livenessMode2 == 1 || this.livenessMode2 == 0)
                                    && (this.getIdProFlag(index) == 1 && this.idFeatureEnabled == 1 || this.idFeatureEnabled == 0)) {
                                ++this.acceptedCount;
                                continue;
                            }
                        } else {
                            // New faces must pass stricter gates than known ones. Score, width and
                            // all three angle windows apply only when a track is first created; an
                            // existing track keeps being followed outside them.
                            if (faceList.get(j).getScore() < faceScoreThreshold) {
                                continue;
                            }

                            if (faceList.get(j).getRect().width() < this.faceWidthThreshold) {
                                continue;
                            }

                            // With angleOffset 0 this keeps getRoll() within ±30, getYaw() within
                            // ±30 and getPitch() within ±25. With angleOffset 10, a getRoll() of 25
                            // gives 35 and is rejected.
                            if (faceList.get(j).getRoll() + this.angleOffset > maxRollStrict
                                    || faceList.get(j).getRoll() + this.angleOffset < minRollStrict
                                    || faceList.get(j).getYaw() > maxYawStrict
                                    || faceList.get(j).getYaw() < minYawStrict
                                    || faceList.get(j).getPitch() > maxPitchStrict
                                    || faceList.get(j).getPitch() < minPitchStrict) {
                                continue;
                            }

                            // A negative index means no free slot among MAX_FACE_CNT_ONEfRAME. The
                            // face is dropped for this frame and retried on the next one.
                            index = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                            if (index < 0) {
                                continue;
                            }

                            this.createFaceInfo(index, faceList.get(j).getId());
                            this.updateFaceRect(index, faceList.get(j));
                        }

                        // Liveness is queued only for the face whose getId() equals trackId, only
                        // while findLivenessSetTrack() is negative, and only at width ≥
                        // livenessFaceWidthThreshold (90). In this overload that also requires livenessMode2 ==
                        // 1.
                        if (this.sampleIndex == 0 && this.livenessMode2 == 1
                                && trackId == faceList.get(j).getId()
                                && this.findLivenessSetTrack() < 0
                                && faceList.get(j).getRect().width() >= this.livenessFaceWidthThreshold
                                && (this.getLivenessFlag(index) != 1 && this.refreshFaceLivenessState == 0 || this.refreshFaceLivenessState == 1 && this.getLiveness(index) != 1)
                                && this.isInVerifyArea(faceList.get(j).getRect())) {

                            // colorFrame is reallocated on any change of area, not only growth.
                            // frameBufWidth and frameBufHeight hold the size it was made for, e.g.
                            // 640 x 480 gives 614,400 bytes; 480 x 640 has the same product and
                            // reuses it.
                            if (this.colorFrame == null || this.frameBufWidth * this.frameBufHeight != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.frameBufHeight = height;
                            }

                            this.liveFaceResults.add(faceList.get(j));
                            this.startLivenessDetecting(index);
                        }

                        // The ID feature gate uses tighter windows than new-face creation:
                        // getRoll() within ±20, getYaw() within ±25 and getPitch() within ±20. The
                        // face must also be motionless and in the verify area.
                        if (this.sampleIndex == 0 && this.idFeatureEnabled == 1
                                && trackId == faceList.get(j).getId()
                                && faceList.get(j).getRect().width() >= this.vipFaceWidthThreshold
                                && faceList.get(j).getRoll() <= this.strictMaxRoll
                                && faceList.get(j).getRoll() >= this.strictMinRoll
                                && faceList.get(j).getYaw() <= this.strictMaxYaw
                                && faceList.get(j).getYaw() >= this.strictMinYaw
                                && faceList.get(j).getPitch() <= this.strictMaxPitch
                                && faceList.get(j).getPitch() >= this.strictMinPitch
                                && this.getFaceMotionlessState(index) > 0
                                && this.getIdProFlag(index) != 1
                                && this.isInVerifyArea(faceList.get(j).getRect())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.frameBufHeight != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.frameBufHeight = height;
                            }

                            this.faceResultCache.add(faceList.get(j));
                        }

                        // Unlike liveness and ID feature, attribute work has no trackId check, so
                        // every face meeting these gates is queued. With refreshVipEnabled 1, a
                        // face is requeued while getFaceIdx is negative and the next verified
                        // count is ≤ depthLimit.
                        if (this.sampleIndex == 0 && this.vipFaceVerifyEnabled == 1
                                && faceList.get(j).getRect().width() >= this.vipFaceWidthThreshold
                                && faceList.get(j).getRoll() <= this.strictMaxRoll
                                && faceList.get(j).getRoll() >= this.strictMinRoll
                                && faceList.get(j).getYaw() <= this.strictMaxYaw
                                && faceList.get(j).getYaw() >= this.strictMinYaw
                                && faceList.get(j).getPitch() <= this.strictMaxPitch
                                && faceList.get(j).getPitch() >= this.strictMinPitch
                                && this.getFaceMotionlessState(index) > 0
                                && (this.getFaceVipFlag(index) != 1 && this.refreshVipEnabled == 0
                                || this.refreshVipEnabled == 1
                                && this.getFaceIdx(index) < 0
                                && this.getNextVipVerifiedCount(index) <= this.depthLimit)
                                && this.isInVerifyArea(faceList.get(j).getRect())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.frameBufHeight != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.frameBufHeight = height;
                            }

                            this.liveFaceCache.add(faceList.get(j));
                        }

                        // Every face that reaches here is counted and sets detectResult, whether
                        // or not anything was queued for it. Faces that took an early continue
                        // skip this and the timing below.
                        ++this.acceptedCount;
                        this.detectResult = 1;
                        // start is taken before the track call, so the first face's time includes
                        // tracking. Each later face measures from the previous face's end.
                        this.faceTracks[index].detectTimeDebug = System.currentTimeMillis() - start;
                        start = System.currentTimeMillis();
                    }

                    faceList.clear();
                }

                this.releaseUnusedTracks();
                // Because of ||, consumeChangedFlags() runs only when the accepted count is
                // unchanged from the previous frame; swapping the operands changes how often it is
                // called.
                if (this.lastAcceptedCount != this.acceptedCount || this.consumeChangedFlags() == 1) {
                    this.detectResult = 1;
                }

                // The frame is copied only when a queue is non-empty, so the worker reads this
                // object's copy rather than the caller's array.
                if (this.sampleIndex == 0
                        && (this.liveFaceResults.size() > 0
                        || this.liveFaceCache.size() > 0
                        || this.faceResultCache.size() > 0)) {
                    // The colorFrame parameter shadows the field. The copy needs this.colorFrame
                    // to hold at least colorFrame.length bytes; each branch that queues a face
                    // sizes it to width * height * 2 first.
                    System.arraycopy(colorFrame, 0, this.colorFrame, 0, colorFrame.length);

                    // Object.notify requires holding workerThread's monitor, otherwise it throws
                    // IllegalMonitorStateException; it wakes one thread waiting on that monitor.
                    synchronized (this.workerThread) {
                        this.workerThread.notify();
                    }
                }

                // Must stay after the comparison above; the next call compares its own count
                // against the value stored here.
                this.lastAcceptedCount = this.acceptedCount;
                return this.detectResult;
            }
        } else {
            return -1;
        }
    }

    /**
     * This overload has no trackId filter, so any face passing the gates may be queued for
     * liveness. It never adds to faceResultCache.
     */
    @Override
    public int mipsDetectOneFrame(byte[] colorFrame, int width, int height, byte[] infraredFrame, int irWidth, int irHeight) {
        if (this.trackerHandle != null && faceLibrary != null && colorFrame != null) {
            if (this.trackerHandle.getValue() == null) {
                return -1;
            } else {
                List<FaceInfo2> faceList = null;
                Long start = System.currentTimeMillis();
                ItemList trackResult;
                // after checkFaceMoved flagged a face, one blank frame is tracked instead of the camera frame
                if (this.trackResetPending == 1) {
                    if (this.blankBuffer == null || this.blankWidth * this.frameCounter < width * height) {
                        this.blankBuffer = new byte[width * height * 2];
                        this.blankWidth = width;
                        this.frameCounter = height;

                        for (int i = 0; i < this.blankBuffer.length; ++i) {
                            this.blankBuffer[i] = 0;
                        }
                    }

                    this.trackLock.lock();
                    trackResult = faceLibrary.track(trackerHandle.getValue(), this.blankBuffer, this.imageFormat, width, height, width, this.trackOrientation);
                    if (trackResult != null) {
                        faceList = trackResult.getItems();
                    }

                    this.trackLock.unlock();
                    this.trackResetPending = 0;
                } else {
                    this.trackLock.lock();
                    trackResult = faceLibrary.track(trackerHandle.getValue(), colorFrame, this.imageFormat, width, height, width, this.trackOrientation);
                    if (trackResult != null) {
                        faceList = trackResult.getItems();
                    }

                    this.trackLock.unlock();
                }

                mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                this.detectResult = 0;
                this.acceptedCount = 0;
                this.frameWidth = width;
                this.frameHeight = height;
                this.auxWidth = irWidth;
                this.auxHeight = irHeight;

                if (faceList != null && faceList.size() > 0) {
                    this.faceCount = faceList.size();

                    for (int j = 0; j < this.faceCount; ++j) {
                        int index = this.findFaceIndexByTrackId(faceList.get(j).getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        if (index >= 0) {
                            if (this.checkFaceMoved(index, faceList.get(j).getRect()) >= 0) {
                                this.trackResetPending = 1;
                            }

                            if (faceList.get(j).getScore() < faceScoreThreshold) {
                                continue;
                            }

                            faceTracks[index].flgInUse = 1;
                            this.updateFaceRect(index, faceList.get(j));
                            if (this.channelCount == 1) {
                                this.detectResult = 1;
                            }

                            // Here livenessMode2 2 is satisfied by getLivenessFlag in refreshFaceLivenessState 0
                            // or by getLiveness in refreshFaceLivenessState 1; 0 means liveness is not required.
                            if ((this.getFaceVipFlag(index) == 1 && this.vipFaceVerifyEnabled == 1 && this.refreshVipEnabled == 0 || this.vipFaceVerifyEnabled == 0
                                    || this.refreshVipEnabled == 1 && this.getFaceIdx(index) >= 0 && this.vipFaceVerifyEnabled == 1)
                                    && (this.getLivenessFlag(index) == 1 && this.refreshFaceLivenessState == 0 && this.livenessMode2 == 2
                                    || this.getLiveness(index) == 1 && this.refreshFaceLivenessState == 1 && this.livenessMode2 == 2 || this.livenessMode2 == 0)
                                    && (this.getIdProFlag(index) == 1 && this.idFeatureEnabled == 1 || this.idFeatureEnabled == 0)) {
                                ++this.acceptedCount;
                                continue;
                            }
                        } else {
                            if (faceList.get(j).getScore() < faceScoreThreshold) {
                                continue;
                            }

                            if (faceList.get(j).getRect().width() < this.faceWidthThreshold) {
                                continue;
                            }

                            if (faceList.get(j).getRoll() + this.angleOffset > maxRollStrict
                                    || faceList.get(j).getRoll() + this.angleOffset < minRollStrict
                                    || faceList.get(j).getYaw() > maxYawStrict
                                    || faceList.get(j).getYaw() < minYawStrict
                                    || faceList.get(j).getPitch() > maxPitchStrict
                                    || faceList.get(j).getPitch() < minPitchStrict) {
                                continue;
                            }

                            index = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                            if (index < 0) {
                                continue;
                            }

                            this.createFaceInfo(index, faceList.get(j).getId());
                            this.updateFaceRect(index, faceList.get(j));
                        }

                        // In refreshFaceLivenessState 1 the counts cap retries: with areaLimit 3, the next
                        // liveness count may reach 3 and the next IR count 6. The field defaults
                        // to 0.
                        if (this.sampleIndex == 0 && this.livenessMode2 == 2
                                && faceList.get(j).getRoll() <= this.strictMaxRoll
                                && faceList.get(j).getRoll() >= this.strictMinRoll
                                && faceList.get(j).getYaw() <= this.strictMaxYaw
                                && faceList.get(j).getYaw() >= this.strictMinYaw
                                && faceList.get(j).getPitch() <= this.strictMaxPitch
                                && faceList.get(j).getPitch() >= this.strictMinPitch
                                && faceList.get(j).getRect().width() >= this.livenessFaceWidthThreshold
                                && this.getFaceMotionlessState(index) > 0
                                && (this.getLivenessFlag(index) != 1 && this.refreshFaceLivenessState == 0 || this.refreshFaceLivenessState == 1 && this.getNextLivenessCount(index) <= this.areaLimit && this.getNextIrLivenessCount(index) <= this.areaLimit * 2 && this.getLiveness(index) != 1)
                                && this.isInVerifyArea(faceList.get(j).getRect())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.frameBufHeight != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.frameBufHeight = height;
                            }

                            // The IR buffer is sized from irWidth * irHeight, e.g. 640 x 360 gives
                            // 460,800 bytes, and is reallocated on any change of area.
                            if (this.auxBuffer == null || this.auxBufWidth * this.errorCount != irWidth * irHeight) {
                                this.auxBuffer = new byte[irWidth * irHeight * 2];
                                this.auxBufWidth = irWidth;
                                this.errorCount = irHeight;
                            }

                            this.liveFaceResults.add(faceList.get(j));
                            this.startLivenessDetecting(index);
                        }

                        if (this.sampleIndex == 0 && this.vipFaceVerifyEnabled == 1
                                && faceList.get(j).getRect().width() >= this.vipFaceWidthThreshold
                                && faceList.get(j).getRoll() <= this.strictMaxRoll
                                && faceList.get(j).getRoll() >= this.strictMinRoll
                                && faceList.get(j).getYaw() <= this.strictMaxYaw
                                && faceList.get(j).getYaw() >= this.strictMinYaw
                                && faceList.get(j).getPitch() <= this.strictMaxPitch
                                && faceList.get(j).getPitch() >= this.strictMinPitch
                                && this.getFaceMotionlessState(index) > 0
                                && (this.getFaceVipFlag(index) != 1 && this.refreshVipEnabled == 0
                                || this.refreshVipEnabled == 1
                                && this.getFaceIdx(index) < 0
                                && this.getNextVipVerifiedCount(index) <= this.depthLimit)
                                && this.isInVerifyArea(faceList.get(j).getRect())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.frameBufHeight != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.frameBufHeight = height;
                            }

                            this.liveFaceCache.add(faceList.get(j));
                        }

                        ++this.acceptedCount;
                        this.detectResult = 1;
                        this.faceTracks[index].detectTimeDebug = System.currentTimeMillis() - start;
                        start = System.currentTimeMillis();
                    }

                    faceList.clear();
                }

                this.releaseUnusedTracks();
                if (this.lastAcceptedCount != this.acceptedCount || this.consumeChangedFlags() == 1) {
                    this.detectResult = 1;
                }

                if (this.sampleIndex == 0 && (this.liveFaceResults.size() > 0 || this.liveFaceCache.size() > 0 || this.faceResultCache.size() > 0)) {
                    System.arraycopy(colorFrame, 0, this.colorFrame, 0, colorFrame.length);
                    // auxBuffer is allocated only in the liveness branch, so the IR copy is tied
                    // to liveFaceResults being non-empty. infraredFrame.length must not exceed
                    // auxBuffer's size.
                    if (this.liveFaceResults.size() > 0) {
                        System.arraycopy(infraredFrame, 0, auxBuffer, 0, infraredFrame.length);
                    }

                    synchronized (this.workerThread) {
                        this.workerThread.notify();
                    }
                }

                this.lastAcceptedCount = this.acceptedCount;
                return this.detectResult;
            }
        } else {
            return -1;
        }
    }

    /**
     * Same as the overload without trackId, except liveness and ID feature work is queued only for
     * the face whose getId() equals trackId.
     */
    @Override
    public int mipsDetectOneFrame(byte[] colorFrame, int width, int height, byte[] infraredFrame, int irWidth, int irHeight, int trackId) {
        if (this.trackerHandle != null && faceLibrary != null && colorFrame != null) {
            if (this.trackerHandle.getValue() == null) {
                return -1;
            } else {
                List<FaceInfo2> faceList = null;
                Long start = System.currentTimeMillis();
                ItemList trackResult;
                // after checkFaceMoved flagged a face, one blank frame is tracked instead of the camera frame
                if (this.trackResetPending == 1) {
                    if (this.blankBuffer == null || this.blankWidth * this.frameCounter < width * height) {
                        this.blankBuffer = new byte[width * height * 2];
                        this.blankWidth = width;
                        this.frameCounter = height;

                        for (int i = 0; i < this.blankBuffer.length; ++i) {
                            this.blankBuffer[i] = 0;
                        }
                    }

                    this.trackLock.lock();
                    trackResult = faceLibrary.track(trackerHandle.getValue(), this.blankBuffer, this.imageFormat, width, height, width, this.trackOrientation);
                    if (trackResult != null) {
                        faceList = trackResult.getItems();
                    }

                    this.trackLock.unlock();
                    this.trackResetPending = 0;
                } else {
                    this.trackLock.lock();
                    trackResult = faceLibrary.track(trackerHandle.getValue(), colorFrame, this.imageFormat, width, height, width, this.trackOrientation);
                    if (trackResult != null) {
                        faceList = trackResult.getItems();
                    }

                    this.trackLock.unlock();
                }

                mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                this.detectResult = 0;
                this.acceptedCount = 0;
                this.frameWidth = width;
                this.frameHeight = height;
                this.auxWidth = irWidth;
                this.auxHeight = irHeight;

                if (faceList != null && faceList.size() > 0) {
                    this.faceCount = faceList.size();

                    for (int j = 0; j < this.faceCount; ++j) {
                        int index = this.findFaceIndexByTrackId(faceList.get(j).getId(), mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                        if (index >= 0) {
                            if (this.checkFaceMoved(index, faceList.get(j).getRect()) >= 0) {
                                this.trackResetPending = 1;
                            }

                            if (faceList.get(j).getScore() < faceScoreThreshold) {
                                continue;
                            }

                            faceTracks[index].flgInUse = 1;
                            this.updateFaceRect(index, faceList.get(j));
                            if (this.channelCount == 1) {
                                this.detectResult = 1;
                            }

                            if ((this.getFaceVipFlag(index) == 1 && this.vipFaceVerifyEnabled == 1 && this.refreshVipEnabled == 0 || this.vipFaceVerifyEnabled == 0
                                    || this.refreshVipEnabled == 1 && this.getFaceIdx(index) >= 0 && this.vipFaceVerifyEnabled == 1)
                                    && (this.getLivenessFlag(index) == 1 && this.refreshFaceLivenessState == 0 && this.livenessMode2 == 2
                                    || this.getLiveness(index) == 1 && this.refreshFaceLivenessState == 1 && this.livenessMode2 == 2 || this.livenessMode2 == 0)
                                    && (this.getIdProFlag(index) == 1 && this.idFeatureEnabled == 1 || this.idFeatureEnabled == 0)) {
                                ++this.acceptedCount;
                                continue;
                            }
                        } else {
                            if (faceList.get(j).getScore() < faceScoreThreshold) {
                                continue;
                            }

                            if (faceList.get(j).getRect().width() < this.faceWidthThreshold) {
                                continue;
                            }

                            if (faceList.get(j).getRoll() + this.angleOffset > maxRollStrict
                                    || faceList.get(j).getRoll() + this.angleOffset < minRollStrict
                                    || faceList.get(j).getYaw() > maxYawStrict
                                    || faceList.get(j).getYaw() < minYawStrict
                                    || faceList.get(j).getPitch() > maxPitchStrict
                                    || faceList.get(j).getPitch() < minPitchStrict) {
                                continue;
                            }

                            index = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                            if (index < 0) {
                                continue;
                            }

                            this.createFaceInfo(index, faceList.get(j).getId());
                            this.updateFaceRect(index, faceList.get(j));
                        }

                        if (this.sampleIndex == 0 && this.livenessMode2 == 2
                                && trackId == faceList.get(j).getId()
                                && faceList.get(j).getRoll() <= this.strictMaxRoll
                                && faceList.get(j).getRoll() >= this.strictMinRoll
                                && faceList.get(j).getYaw() <= this.strictMaxYaw
                                && faceList.get(j).getYaw() >= this.strictMinYaw
                                && faceList.get(j).getPitch() <= this.strictMaxPitch
                                && faceList.get(j).getPitch() >= this.strictMinPitch
                                && faceList.get(j).getRect().width() >= this.livenessFaceWidthThreshold
                                && this.getFaceMotionlessState(index) > 0
                                && (this.getLivenessFlag(index) != 1 && this.refreshFaceLivenessState == 0 || this.refreshFaceLivenessState == 1 && this.getNextLivenessCount(index) <= this.areaLimit && this.getNextIrLivenessCount(index) <= this.areaLimit * 2 && this.getLiveness(index) != 1)
                                && this.isInVerifyArea(faceList.get(j).getRect())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.frameBufHeight != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.frameBufHeight = height;
                            }

                            if (this.auxBuffer == null || this.auxBufWidth * this.errorCount != irWidth * irHeight) {
                                this.auxBuffer = new byte[irWidth * irHeight * 2];
                                this.auxBufWidth = irWidth;
                                this.errorCount = irHeight;
                            }

                            this.liveFaceResults.add(faceList.get(j));
                            this.startLivenessDetecting(index);
                        }

                        // This is the only IR overload that fills faceResultCache.
                        if (this.sampleIndex == 0 && this.idFeatureEnabled == 1
                                && trackId == faceList.get(j).getId()
                                && faceList.get(j).getRect().width() >= this.vipFaceWidthThreshold
                                && faceList.get(j).getRoll() <= this.strictMaxRoll
                                && faceList.get(j).getRoll() >= this.strictMinRoll
                                && faceList.get(j).getYaw() <= this.strictMaxYaw
                                && faceList.get(j).getYaw() >= this.strictMinYaw
                                && faceList.get(j).getPitch() <= this.strictMaxPitch
                                && faceList.get(j).getPitch() >= this.strictMinPitch
                                && this.getFaceMotionlessState(index) > 0
                                && this.getIdProFlag(index) != 1
                                && this.isInVerifyArea(faceList.get(j).getRect())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.frameBufHeight != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.frameBufHeight = height;
                            }

                            this.faceResultCache.add(faceList.get(j));
                        }

                        if (this.sampleIndex == 0 && this.vipFaceVerifyEnabled == 1
                                && faceList.get(j).getRect().width() >= this.vipFaceWidthThreshold
                                && faceList.get(j).getRoll() <= this.strictMaxRoll
                                && faceList.get(j).getRoll() >= this.strictMinRoll
                                && faceList.get(j).getYaw() <= this.strictMaxYaw
                                && faceList.get(j).getYaw() >= this.strictMinYaw
                                && faceList.get(j).getPitch() <= this.strictMaxPitch
                                && faceList.get(j).getPitch() >= this.strictMinPitch
                                && this.getFaceMotionlessState(index) > 0
                                && (this.getFaceVipFlag(index) != 1 && this.refreshVipEnabled == 0
                                || this.refreshVipEnabled == 1 && this.getFaceIdx(index) < 0 && this.getNextVipVerifiedCount(index) <= this.depthLimit)
                                && this.isInVerifyArea(faceList.get(j).getRect())) {

                            if (this.colorFrame == null || this.frameBufWidth * this.frameBufHeight != width * height) {
                                this.colorFrame = new byte[width * height * 2];
                                this.frameBufWidth = width;
                                this.frameBufHeight = height;
                            }

                            this.liveFaceCache.add(faceList.get(j));
                        }

                        ++this.acceptedCount;
                        this.detectResult = 1;
                        this.faceTracks[index].detectTimeDebug = System.currentTimeMillis() - start;
                        start = System.currentTimeMillis();
                    }

                    faceList.clear();
                }

                this.releaseUnusedTracks();
                if (this.lastAcceptedCount != this.acceptedCount || this.consumeChangedFlags() == 1) {
                    this.detectResult = 1;
                }

                if (this.sampleIndex == 0 && (this.liveFaceResults.size() > 0 || this.liveFaceCache.size() > 0 || this.faceResultCache.size() > 0)) {
                    System.arraycopy(colorFrame, 0, this.colorFrame, 0, colorFrame.length);
                    if (this.liveFaceResults.size() > 0) {
                        System.arraycopy(infraredFrame, 0, auxBuffer, 0, infraredFrame.length);
                    }

                    synchronized (this.workerThread) {
                        this.workerThread.notify();
                    }
                }

                this.lastAcceptedCount = this.acceptedCount;
                return this.detectResult;
            }
        } else {
            return -1;
        }
    }

    @Override
    public void mipsDisableFaceLiveness() {
        // With 0 the liveness clause of the done check always passes, and no overload queues
        // liveness work.
        this.livenessMode2 = 0;
    }

    @Override
    public void mipsDisableFaceMoveDetect() {
        this.moveDetectState = 0;
    }

    @Override
    public void mipsDisableFaceVerifyArea() {
        this.verifyAreaEnabled = 0;
    }

    @Override
    public void mipsDisableFaceAttr() {
        // 不支持此方法
    }

    @Override
    public void mipsDisableIDFeature() {
        // With 0 the ID clause of the done check always passes, and faceResultCache is no longer
        // filled.
        this.idFeatureEnabled = 0;
    }

    @Override
    public void mipsDisableRefreshFaceAttr() {
        // 不支持此方法
    }

    @Override
    public void mipsDisableIDFeatureCropFace() {
        this.idFeatureCropFaceEnabled = 0;
    }

    @Override
    public void mipsDisableFaceFeature() {
        // 不支持此方法
    }

    @Override
    public void mipsDisableMirrorFrame() {
        // 不支持此方法
    }

    public void mipsDisableLivenessSaveImage() {
        this.livenessSaveImage = 0;
    }
    /**
     * Saved at init so mipsEnableFaceLiveness can restore the mode chosen there.
     */
    private int livenessInitMode = 0;//初始化时设定的活体模式

    private int faceVerifyAreaAutoReset;
    int idProCropFaceBorderwidth;
    private float pitchAngle = 25.0f;
    private float faceScoreThresholdVIP = 9.9f;
    private int maxFaceTrackCount = 4;

    int livenessMode = 1;
    int detectorConfig;
    private String cachedPath;
    private String modelFileOne;
    private String modelClassFile;
    int fpsResetTimer;

    /**
     * The enable and disable methods below store 1 or 0 in a flag that the matching getter reports
     * back.
     */
    @Override
    public void mipsDisableRefreshFaceLiveness() {
        refreshFaceLivenessState = 0;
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
        vipFaceVerifyEnabled = 0;
    }

    @Override
    public void mipsDisableVipFastMod() {
        vipFastMode = 0;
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
        moveDetectState = 1;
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
        idFeatureCropFaceEnabled = 1;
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
        refreshFaceLivenessState = 1;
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
        vipFaceVerifyEnabled = 1;
    }

    @Override
    public void mipsEnableVipFastMod() {
        vipFastMode = 1;
    }

    @Override
    public void mipsFaceVerifyAreaAutoReset() {
        faceVerifyAreaAutoReset = 1;
    }

    @Override
    public void mipsFaceVerifyAreaManuReset() {
        faceVerifyAreaAutoReset = 0;
    }

    @Override
    public String mipsGetAlgorithmInfo() {
        return "SenseTime IDCheck V1";
    }

    @Override
    public int mipsGetDbFaceCnt() {
        int val = 0;

        // In mode 1 the count is the total length of all feature groups; for example, groups of 3
        // and 5 give 8. Otherwise the in-memory list size is reported when that list exists, else
        // the stored count while dbManager exists, and 0 when neither does.
        if (dbMode2 == 1) {
            if (featureGroups != null) {
                for (int i = 0; i < featureGroups.size(); i++)
                {
                    val += featureGroups.get(i).length;
                    Log.d("devlog","mipsGetDbFaceCnt2 i:"+i+" , count:"+ val+",mSTfeaturelist size :"+featureGroups.size()+",mSTuserID size:"+userIdGroups.size());
                }
            }
        }
        else {
            if (featureInfoList != null) {
                val = featureInfoList.size();
            } else if (dbManager != null) {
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

        return faceMoveDetectRatioMode;
    }

    @Override
    public int mipsGetFaceMoveDetectState() {

        return moveDetectState;
    }

    @Override
    public int mipsGetFaceMoveDetectTimer() {

        return faceMoveDetectTimer;
    }

    @Override
    public float mipsGetFaceMoveRitio_THRESHOLD() {

        return faceMoveRatioThreshold;
    }

    @Override
    public float mipsGetFaceScoreThrehold() {

        return faceScoreThreshold;
    }

    /**
     * Shares faceScoreThresholdVIP with mipsSetFaceScoreThreholdVIP.
     */
    @Override
    public float mipsGetFaceScoreThreholdVIP() {

        return faceScoreThresholdVIP;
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
    public mipsFaceFeature mipsGetFeature(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        if (detectorHandle2 == null) {
            return null;
        }
        if (detectorHandle2.getValue() == null) {
            return null;
        }

        if ((verifyHandle == null) || (verifyHandle.getValue() == null)) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A 4000 x 3000 bitmap has 12,000,000 pixels and is rejected; 4096 x 2688 still passes.
        if ((width * height) > (maxImageWidth * maxImageHeight))
        {
            Log.i("mipsFaceTrackLivenessV1", "bitmap.getWidth() * bitmap.getHeight()) >"+ " " + maxImageWidth + "*" + maxImageHeight  );
           return null;
        }


        byte[] rgbBytes = bitmapToRgbBytes(bitmap);
        if (rgbBytes == null) {
            return null;
        }

        detectLock.lock();
        // The row stride is passed as width * 3, three bytes per pixel, so a 640-wide bitmap gives
        // 1920.
        List<FaceInfo2> faceInfos = faceLibrary.detect(detectorHandle2.getValue(), rgbBytes, 5, bitmap.getWidth(), bitmap.getHeight(),bitmap.getWidth() * 3, 1).getItems();
        detectLock.unlock();

        mipsFaceFeature faceFeature = null;
        if (faceInfos != null && faceInfos.size() > 0) {
            int maxPosition = -1;
            int maxWidth = 0;
            for (int i = 0; i < faceInfos.size(); i++) {
                if (checkFaceQuality(faceInfos.get(i))) {
                    // The strict > keeps the earliest face when widths tie. Because maxWidth
                    // starts at 0, any face at or above the threshold width can win.
                    if (faceInfos.get(i).getRect().width() > maxWidth && faceInfos.get(i).getRect().width() >= picFaceWidthThreshold) {
                        maxWidth = faceInfos.get(i).getRect().width();
                        maxPosition = i;
                    }
                }
            }
            if (maxPosition >= 0) {
                byte[] faceFeatureData = null;
                dbLock.lock();
                String hexString = faceLibrary.verifyGetFeature(verifyHandle.getValue(), rgbBytes, 5, bitmap.getWidth(), bitmap.getHeight(),bitmap.getWidth() * 3, faceInfos.get(maxPosition)).getValue();
                if (hexString != null) {
                    // The returned string's own character bytes become the feature data. If the
                    // string is null, the feature is still returned with the face rect and null
                    // data.
                    faceFeatureData = hexString.getBytes();
                }
                dbLock.unlock();
                faceFeature = new mipsFaceFeature(faceFeatureData, faceInfos.get(maxPosition).getRect());
                faceFeature.mScore = faceInfos.get(maxPosition).getScore();
                faceFeature.ID = faceInfos.get(maxPosition).getId();
                faceFeature.mYaw = faceInfos.get(maxPosition).getYaw();
                faceFeature.mPitch = faceInfos.get(maxPosition).getPitch();
                faceFeature.mRoll = faceInfos.get(maxPosition).getRoll();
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
     * Same as the single-argument bitmap variant, except that emptyquality true bypasses
     * checkFaceQuality.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap bitmap, boolean emptyquality) {
        if (bitmap == null) {
            return null;
        }

        if (detectorHandle2 == null) {
            return null;
        }
        if (detectorHandle2.getValue() == null) {
            return null;
        }

        if ((verifyHandle == null) || (verifyHandle.getValue() == null)) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((width * height) > (maxImageWidth * maxImageHeight))
        {
            Log.i("mipsFaceTrackLivenessV1", "bitmap.getWidth() * bitmap.getHeight()) >"+ " " + maxImageWidth + "*" + maxImageHeight  );
            return null;
        }

        byte[] rgbBytes = bitmapToRgbBytes(bitmap);
        if (rgbBytes == null) {
            return null;
        }

        detectLock.lock();
        List<FaceInfo2> faceInfos = faceLibrary.detect(detectorHandle2.getValue(), rgbBytes, 5, bitmap.getWidth(), bitmap.getHeight(),bitmap.getWidth() * 3, 1).getItems();
        detectLock.unlock();

        mipsFaceFeature faceFeature = null;

        if (faceInfos != null && faceInfos.size() > 0) {
            int maxWidth = 0;
            int maxPosition = -1;
            for (int i = 0; i < faceInfos.size(); i++) {
                FaceInfo2 faceinfo = faceInfos.get(i);
                // emptyquality skips the face quality check
                if (emptyquality || checkFaceQuality(faceinfo)) {

                    // The picFaceWidthThreshold limit still applies when the quality check is
                    // skipped.
                    if (faceInfos.get(i).getRect().width() > maxWidth && faceInfos.get(i).getRect().width() >= picFaceWidthThreshold) {
                        maxWidth = faceInfos.get(i).getRect().width();
                        maxPosition = i;
                    }
                }
            }
            if (maxPosition >= 0) {
                byte[] faceFeatureData = null;
                dbLock.lock();
                String hexString = faceLibrary.verifyGetFeature(verifyHandle.getValue(), rgbBytes, 5, bitmap.getWidth(), bitmap.getHeight(),bitmap.getWidth() * 3, faceInfos.get(maxPosition)).getValue();
                if (hexString != null) {
                    faceFeatureData = hexString.getBytes();
                }
                dbLock.unlock();
                faceFeature = new mipsFaceFeature(faceFeatureData, faceInfos.get(maxPosition).getRect());
                faceFeature.mScore = faceInfos.get(maxPosition).getScore();
                faceFeature.ID = faceInfos.get(maxPosition).getId();
                faceFeature.mYaw = faceInfos.get(maxPosition).getYaw();
                faceFeature.mPitch = faceInfos.get(maxPosition).getPitch();
                faceFeature.mRoll = faceInfos.get(maxPosition).getRoll();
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
    public mipsFaceFeature mipsGetFeature(byte[] data, int width, int height) {
        if (data == null) {
            return null;
        }
        if (detectorHandle2 == null) {
            return null;
        }
        if (detectorHandle2.getValue() == null) {
            return null;
        }
        if ((verifyHandle == null) || (verifyHandle.getValue() == null)) {
            return null;
        }

        detectLock.lock();
        // The row stride equals width, so rows lie width bytes apart in data.
        List<FaceInfo2> faceInfos = faceLibrary.detect(detectorHandle2.getValue(), data, imageFormat, width, height, width, trackOrientation).getItems();
        detectLock.unlock();

        mipsFaceFeature faceFeature = null;
        if (faceInfos != null && faceInfos.size() > 0) {
            int maxWidth = 0;
            int maxPosition = -1;
            for (int i = 0; i < faceInfos.size(); i++) {
                if (faceInfos.get(i).getScore() < verifyScoreThreshold) {
                    continue;
                }

                if ((faceInfos.get(i).getRect().width() < faceWidthThreshold)) //min face width
                {
                    continue;
                }
                if (faceInfos.get(i).getRect().width() > maxWidth && faceInfos.get(i).getRect().width() >= faceWidthThreshold) {
                    maxWidth = faceInfos.get(i).getRect().width();
                    maxPosition = i;
                }
            }
            if (maxPosition >= 0) {
                byte[] faceFeatureData = null;
                dbLock.lock();
                String hexString = faceLibrary.verifyGetFeature(verifyHandle.getValue(), data, imageFormat, width, height, width, faceInfos.get(maxPosition)).getValue();
                if (hexString != null) {
                    faceFeatureData = hexString.getBytes();
                }
                dbLock.unlock();
                faceFeature = new mipsFaceFeature(faceFeatureData, faceInfos.get(maxPosition).getRect());
                faceFeature.mScore = faceInfos.get(maxPosition).getScore();
                faceFeature.ID = faceInfos.get(maxPosition).getId();
                faceFeature.mYaw = faceInfos.get(maxPosition).getYaw();
                faceFeature.mPitch = faceInfos.get(maxPosition).getPitch();
                faceFeature.mRoll = faceInfos.get(maxPosition).getRoll();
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
    public mipsFaceFeature mipsGetFeature(byte[] data, int width, int height, int needFaceImage) {
        if (data == null) {
            return null;
        }

        if ((verifyHandle == null) || (verifyHandle.getValue() == null)) {
            return null;
        }
        trackLock.lock();
        List<FaceInfo2> faceInfos = faceLibrary.track(trackerHandle.getValue(), data, imageFormat, width, height, width, trackOrientation).getItems();
        trackLock.unlock();

        mipsFaceFeature faceFeature = null;
        if (faceInfos != null && faceInfos.size() > 0) {
            int maxWidth = 0;
            int maxPosition = -1;
            for (int i = 0; i < faceInfos.size(); i++) {
                if (faceInfos.get(i).getScore() < faceScoreThreshold) {
                    continue;
                }

                if ((faceInfos.get(i).getRect().width() < faceWidthThreshold)) //min face width
                {
                    continue;
                }
                if (faceInfos.get(i).getRect().width() > maxWidth && faceInfos.get(i).getRect().width() >= faceWidthThreshold) {
                    maxWidth = faceInfos.get(i).getRect().width();
                    maxPosition = i;
                }
            }
            if (maxPosition >= 0) {
                // Feature data starts as null and stays null unless needFaceImage is 0.
                faceFeature = new mipsFaceFeature(null, faceInfos.get(maxPosition).getRect());
                faceFeature.mScore = faceInfos.get(maxPosition).getScore();
                faceFeature.ID = faceInfos.get(maxPosition).getId();
                faceFeature.mYaw = faceInfos.get(maxPosition).getYaw();
                faceFeature.mPitch = faceInfos.get(maxPosition).getPitch();
                faceFeature.mRoll = faceInfos.get(maxPosition).getRoll();
                // only extract the feature data when needFaceImage is 0
                if (needFaceImage == 0) {
                    byte[] faceFeatureData = null;
                    dbLock.lock();
                    String hexString = faceLibrary.verifyGetFeature(verifyHandle.getValue(), data, imageFormat, width, height, width, faceInfos.get(maxPosition)).getValue();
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
        return idFeatureCropFaceEnabled;
    }

    @Override
    public int mipsGetIDFeatureState() {

        return idFeatureEnabled;
    }

    @Override
    public int mipsGetIDProCropFaceBorderwidth() {
        return idProCropFaceBorderwidth;
    }

    @Override
    public int mipsGetLivenessDetectCnt() {
        return areaLimit;
    }

    @Override
    public int mipsGetLivenessFaceWidthThrehold() {
        return livenessFaceWidthThreshold;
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
        return refreshFaceLivenessState;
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
        return strictMaxPitch;
    }

    @Override
    public float mipsGetVIPRollAngle() {
        return strictMaxRoll;
    }

    @Override
    public float mipsGetVIPYawAngle() {
        return strictMaxYaw;
    }

    @Override
    public float mipsGetVerifyScoreThrehold() {
        return verifyScoreThreshold;
    }

    @Override
    public int mipsGetVipFaceVerifyState() {
        return vipFaceVerifyEnabled;
    }

    @Override
    public int mipsGetVipFastMod() {
        return vipFastMode;
    }

    @Override
    public int mipsGetVipVerifyCntThrehold() {
        return depthLimit;
    }

    @Override
    public float mipsGetYawAngle() {
        return maxYawStrict;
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

            if (verifyHandle.getValue() == null) {
                verifyHandle = null;
                return -5;
            }
        }

        if (detectorHandle2 == null) {
            // detectorConfig is read only here, so mipsSetDetectorConfig calls take effect only
            // before detectorHandle2 is first created.
            detectorHandle2 = faceLibrary.createDetector(null, detectorConfig);
            if (detectorHandle2.getValue() == null) {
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
            // The worker that does liveness, features and the 1:N search; it waits on
            // workerThread, which mipsDetectOneFrame notifies.
            new LivenessWorkerV1(this).start();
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
    public void mipsResetTracker(int index, int detectCount, int livenessState, int VIPState, int VIP3DPoseState) {

    }

    @Override
    public void mipsSetDetectorConfig(int config) {
        // Only read when mipsInit creates detectorHandle2; the 106 and 21 setters below store
        // fixed values under the same rule.
        detectorConfig = config;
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
    public void mipsSetFaceMoveDetectRatioMode(int mode) {
        faceMoveDetectRatioMode = mode;
    }

    @Override
    public void mipsSetFaceMoveDetectTimer(int cnt) {
        faceMoveDetectTimer = cnt;
    }

    @Override
    public void mipsSetFaceMoveRitio_THRESHOLD(float threshold) {
        faceMoveRatioThreshold = threshold;
    }

    @Override
    public void mipsSetFaceScoreThrehold(float threshold) {
        faceScoreThreshold = threshold;
    }

    @Override
    public void mipsSetFaceScoreThreholdVIP(float threshold) {
        faceScoreThresholdVIP = threshold;
    }

    @Override
    public void mipsSetFaceVerifyArea(Rect rect) {
        // Copies the rect so later changes to the caller's object do not move the verify area.
        verifyArea = new Rect(rect);
    }

    @Override
    public void mipsSetFaceWidthThrehold(int size) {
        faceWidthThreshold = size;
    }

    @Override
    public void mipsSetIDProCropFaceBorderwidth(int size) {
        idProCropFaceBorderwidth = size;
    }

    @Override
    public void mipsSetLivenessFaceWidthThrehold(int faceWidth) {
        livenessFaceWidthThreshold = faceWidth;
    }

    @Override
    public void mipsSetLivenessMode(int mode) {
        livenessMode = mode;
    }

    @Override
    public void mipsSetLivenessScoreThrehold(float threshold) {
        livenessScoreThreshold = threshold;
    }

    @Override
    public void mipsSetLivenessScoreThreholdBinocular(float threshold) {
        livenessThreshold = threshold;
    }
    Thread workThread;
    int defaultCount = 3;
    // non-zero skips the validity check in mipsVerifyID
    private int validStateMode = 0;
    private float pitchMax = 25;
    private float pitchMin = -25;
    private int maxTrackFaceCount = 4;
    private float negPicYawAngleThreshold = -10;
    private float negPicPitchAngleThreshold = -10;
    private float negPicRollAngleThreshold = -10;
    final CountDownLatch latch = new CountDownLatch(1);
    List<String[]> stFeatureList = new LinkedList<>();
    List<int[]> stUserIds = new LinkedList<>();
    private int trackConfig;
    int maxLivenessDetectCnt;
    private int maxVipVerifyCntThreshold;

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
        faceLibrary.trackSetDetectFaceCntLimit(trackerHandle.getValue(), maxTrackFaceCount);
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
        trackOrientation = 1;
    }

    @Override
    public void mipsSetTrackPeriod(int period) {

    }

    @Override
    public void mipsSetTrackPortrait() {
        trackOrientation = 2;
    }

    @Override
    public void mipsSetTrackReverseLandscape() {
        trackOrientation = 4;
    }

    @Override
    public void mipsSetTrackReversePortrait() {
        trackOrientation = 8;
    }

    @Override
    public void mipsSetVIPDetectFaceWidthThrehold(int width) {
        vipFaceWidthThreshold = width;
    }

    @Override
    public void mipsSetVIPPitchAngle(float angle) {
        strictMaxPitch = angle;
        strictMinPitch = -angle;
    }

    @Override
    public void mipsSetVIPRollAngle(float angle) {
        strictMaxRoll = angle;
        strictMinRoll = -angle;
    }

    @Override
    public void mipsSetVIPYawAngle(float angle) {
        // The VIP yaw limit is stored in strictMaxYaw and strictMinYaw as a symmetric pair.
        strictMaxYaw = angle;
        strictMinYaw = -angle;
    }

    @Override
    public void mipsSetVerifyScoreThrehold(float threshold) {
        verifyScoreThreshold = threshold;
    }

    @Override
    public void mipsSetYawAngle(float angle) {
        maxYawStrict = angle;
        minYawStrict = -angle;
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
        if (trackerHandle != null && trackerHandle.getValue() != null) {
            trackLock.lock();
            faceLibrary.destroyTracker(trackerHandle.getValue());
            trackLock.unlock();
        }
        if (detectorHandle != null && detectorHandle.getValue() != null) {
            faceLibrary.destroySingleliveness(detectorHandle.getValue());
        }
        if (livenessModelB != null && livenessModelB.getValue() != null) {
            faceLibrary.destroyLivenessSelector(livenessModelB.getValue());
        }
        if (detectorHandle2 != null && detectorHandle2.getValue() != null) {
            detectLock.lock();
            faceLibrary.destroyDetector(detectorHandle2.getValue());
            detectLock.unlock();
        }
        if (verifyHandle != null && verifyHandle.getValue() != null) {
            dbLock.lock();
            faceLibrary.verifyDestroyHandle(verifyHandle.getValue());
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
            return compareFeatures(feature1.mfaceFeature, feature2.mfaceFeature);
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
        if (compareFeatures(feature1.mfaceFeature, feature2.mfaceFeature) >= similarityThreshold && valid)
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
        mipsSearchResult result = searchFace(inVal.mfaceFeature);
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
        mipsSearchResult result = searchFace(feature.mfaceFeature);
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
        if(detectorHandle2 == null || detectorHandle2.getValue() == null) {
            Log.i("mipsFaceTrackLivenessV1", "detector is null");
            return -1;
        }

        List<FaceInfo2> faces = null;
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
            faces = faceLibrary.detect(detectorHandle2.getValue(), pixelsData, 5, sourceBitmapFace.getWidth(), sourceBitmapFace.getHeight(), sourceBitmapFace.getWidth()*3, 1).getItems();
            detectLock.unlock();


            if (null == faces) {
                Log.i("mipsFaceTrackLivenessV1", "faces == null " + i);
            } else {
                if (faces.size() > 0) {
                    int faceCnt = 0;
                    int findFaceIndex =-1;
                    float findFaceScore = 0.001f;

                    for (int k = 0; k < faces.size(); k++) {
                        Log.i("mipsFaceTrackLivenessV1", "faces.mScore " + faces.get(k).getScore());
                        // Counts faces at or above verifyScoreThreshold. An image is used only
                        // when exactly one face passes, so a group photo is rejected even if one
                        // face is good.
                        if (faces.get(k).getScore() >= verifyScoreThreshold) {
                            faceCnt++;
                            findFaceScore = faces.get(k).getScore();
                            findFaceIndex = k;
                        }
                    }
                    if (faceCnt != 1 || findFaceIndex < 0) {
                        Log.i("mipsFaceTrackLivenessV1", "faceVerifyPassCnt: " + faceCnt);
                        continue;
                    }
                    // roll
                    if ((faces.get(findFaceIndex).getRoll() > rollThreshold)
                            || (faces.get(findFaceIndex).getRoll() < negPicRollAngleThreshold)) {
                        continue;
                    }

                    // yaw
                    if ((faces.get(findFaceIndex).getYaw() > yawThreshold)
                            || (faces.get(findFaceIndex).getYaw() < negPicYawAngleThreshold)) {
                        continue;
                    }

                    // pitch
                    if ((faces.get(findFaceIndex).getPitch() > pitchThreshold)
                            || (faces.get(findFaceIndex).getPitch() < negPicPitchAngleThreshold)) {
                        continue;
                    }


                    if (faces.get(findFaceIndex).getRect().width() < picFaceWidthThreshold) {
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
        List<FaceInfo2> faces = null;
        int bestIndex =-1;
        float bestScore = 0.000001f;
        // Same selection rules as the overload above, but always decodes from the path. A null
        // pixel conversion returns -2.
        if (filePath == null) {
            Log.i("mipsFaceTrackLivenessV1", "imagePath is null");
            return -1;
        }
        if(detectorHandle2 == null || detectorHandle2.getValue() == null) {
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
            faces = faceLibrary.detect(detectorHandle2.getValue(), pixelsData, 5, sourceBitmapFace.getWidth(), sourceBitmapFace.getHeight(), sourceBitmapFace.getWidth()*3, 1).getItems();
            detectLock.unlock();


            if (null == faces) {
                Log.i("mipsFaceTrackLivenessV1", "faces == null " + i);
            } else {
                if (faces.size() > 0 ) {
                    int faceCnt = 0;
                    int findFaceIndex =-1;
                    float findFaceScore = 0.001f;
                    for (int k = 0; k < faces.size(); k++) {
                        Log.i("mipsFaceTrackLivenessV1", "faces.mScore " + faces.get(k).getScore());
                        if (faces.get(k).getScore() >= verifyScoreThreshold) {
                            faceCnt++;
                            findFaceScore = faces.get(k).getScore();
                            findFaceIndex = k;
                        }
                    }
                    if (faceCnt != 1 || findFaceIndex < 0) {
                        Log.i("mipsFaceTrackLivenessV1", "faceVerifyPassCnt: " + faceCnt);
                        continue;
                    }
                    // Math.abs here matches the explicit range checks above only while the negPic*
                    // fields stay the negation of their thresholds, which the setters keep.
                    if ((Math.abs(faces.get(findFaceIndex).getRoll()) > rollThreshold)) {
                        continue;
                    }

                    if ((Math.abs(faces.get(findFaceIndex).getYaw()) > yawThreshold)) {
                        continue;
                    }

                    if ((Math.abs(faces.get(findFaceIndex).getPitch()) > pitchThreshold)) {
                        continue;
                    }

                    if (faces.get(findFaceIndex).getRect().width() < picFaceWidthThreshold) {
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
        applyVerifyThresholds(vResult);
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
        List<FaceInfo2> faces =  faceLibrary.detect(detectorHandle2.getValue(), pixelsData, 5, bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth()*3, 1).getItems();
        detectLock.unlock();

        int faceVerifyScoreIndex = -1;
        // Despite its name, this holds the largest face width seen so far, not a score.
        int faceVerifyScore = 0;


        if (faces != null && faces.size() > 0) {
            vResult.infoList = new ArrayList<>();
            for (int k = 0; k < faces.size(); k++) {
                Log.i("mipsFaceTrackLivenessV1", "faces.mScore " + faces.get(k).getScore());

                FaceInfo2 face = faces.get(k);
                if ( (vResult.infoList == null) || face == null)
                    continue;

                // Reset per face. The checks run in the order width (-11), score (-12), roll
                // (-13), yaw (-14), pitch (-15), and only the first failure is recorded.
                resultCode = 0;
                if (face.getRect().width() < picFaceWidthThreshold) {
                    Log.i("mipsFaceTrackLivenessV1", "face width error , width :" + face.getRect().width() + " , threshold: " + picFaceWidthThreshold + " , face size: " + faces.size());
                    resultCode = -11;
                } else if (face.getScore() < verifyScoreThreshold) {
                    Log.i("mipsFaceTrackLivenessV1", "face score error , score :" + face.getScore() + " , threshold: " + verifyScoreThreshold + " , face size: " + faces.size());

                    resultCode = -12;
                } else if (Math.abs(face.getRoll()) > rollThreshold) {
                    Log.i("mipsFaceTrackLivenessV1", "face Roll rect error , value :" + face.getRoll() + " , threshold: " + rollThreshold + " , face size: " + faces.size());
                    resultCode = -13;
                } else if (Math.abs(face.getYaw()) > yawThreshold) {
                    Log.i("mipsFaceTrackLivenessV1", "face Yaw rect error , value :" + face.getYaw() + " , threshold: " + yawThreshold + " , face size: " + faces.size());
                    resultCode = -14;
                } else if (Math.abs(face.getPitch()) > pitchThreshold) {
                    Log.i("mipsFaceTrackLivenessV1", "face Pitch rect error , value :" + face.getPitch() + " , threshold: " + pitchThreshold + " , face size: " + faces.size());
                    resultCode = -15;
                }

                vResult.infoList.add(new mipsFaceDetailedInfo(face.getScore(), face.getYaw(), face.getPitch(), face.getRoll(), face.getRect().width(), bw, bh, resultCode,face.getRect()));
                // Strict comparison keeps the first face on equal widths. For widths 80, 120, 100,
                // index 1 is chosen and its code becomes the overall result.
                if (face.getRect().width() > faceVerifyScore) {
                    faceVerifyScore = face.getRect().width();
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

    /** Keeps the slot's key-point data (eye distance and score) from the latest tracked face; the caller holds the write lock. */
    private void recordFaceQuality(int faceIdx, FaceInfo2 face) {
        faceTracks[faceIdx].mEyeDist = face.getEyeDistance();
        faceTracks[faceIdx].mScore = face.getScore();
    }

    /**
     * Appends a stored feature to the in-memory list of its priority (1 to 3) and returns 1, so
     * the caller rebuilds the search groups; returns 0 when the priority has no list.
     */
    private int addFeatureToGroup(int groupId, FeatureInfoItem item, int priority) {
        if (allFeatureList == null || priority < 1 || priority > 3) {
            return 0;
        }
        featureLock.lock();
        while (allFeatureList.size() < priority) {
            allFeatureList.add(new ArrayList<FeatureInfoItem>());
        }
        allFeatureList.get(priority - 1).add(item);
        featureLock.unlock();
        return 1;
    }

    /** The bitmap's pixels as packed 3-byte RGB, row by row. */
    private byte[] bitmapToRgbBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3];
        for (int i = 0; i < pixels.length; i++) {
            out[i * 3] = (byte) (pixels[i] >> 16);
            out[i * 3 + 1] = (byte) (pixels[i] >> 8);
            out[i * 3 + 2] = (byte) pixels[i];
        }
        return out;
    }

    /** Time of the last feature search, added to the next search's debug time. */
    long lastTimestamp;
    /** Pixels by which an infrared face box may differ from the colour face box and still be the same face. */
    int sampleLimit = 20;

    /** Keeps the slot's infrared face crop. */
    void setFaceIrBitmap(int faceIdx, Bitmap faceBitmap) {
        faceInfoLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME && faceTracks[faceIdx] != null) {
            faceTracks[faceIdx].mBitmapFaceIR = faceBitmap;
        }
        faceInfoLock.writeLock().unlock();
    }

    /** Keeps the time the whole liveness check of the slot took. */
    void updateLivenessTotalTime(int faceIdx, long time) {
        faceInfoLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME && faceTracks[faceIdx] != null) {
            faceTracks[faceIdx].LivenessTimeDebug = time;
        }
        faceInfoLock.writeLock().unlock();
    }
}
