package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.sensetime.senseid.facepro.jniwrapper.library.FaceLibrary;
import com.sensetime.senseid.facepro.jniwrapper.library.d;
import com.sensetime.senseid.facepro.jniwrapper.library.e;
import com.sensetime.senseid.facepro.jniwrapper.library.f;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.ml.SVM;

public class mipsFaceTrackLivenessTensorFlowV1 extends mipsVideoFaceTrackBase {
    /**
     * Static, so activation runs once per process and is shared by every instance. Later
     * addLicense calls skip it.
     */
    private static boolean licenseActivated;
    static FaceLibrary faceLibrary;
    static FaceSearchDBManager dbManager;
    d verifyHandle = null;

    int configLevel = 3;

    mipsFaceInfoTrack[] faceTracks = null;

    private ReadWriteLock faceInfoLock=new ReentrantReadWriteLock();
    Lock dbLock=new ReentrantLock();

    private Lock featureLock = new ReentrantLock();

    private List<FeatureInfoItem>[] featureLists;

    int frameBufWidth=0;

    int detectStatus=0;

    int auxBufWidth=0;

    int frameCounter;

    int blankWidth;

    int frameIndex;

    int errorCount=0;

    final CountDownLatch initLatch = new CountDownLatch(1);

    List<List> allFeatureList = new ArrayList<>();
    private float similaritySetThreshold = 0.75f;
    private float bestScore = -1.0f;
    List<String[]> featureGroups = new LinkedList<>();
    List<int[]> userIdGroups = new LinkedList<>();
    private int firstGroupIndex = 0;
    private int minLevel = 1;
    private int maxLevel = 4;
    private SVM svmFusionModel;
    private SVM svmClassifier;
    private int featureLength;

    private mipsLivedetect livenessDetector;
    private int inputSize;
    float livenessThreshold = 0.8f;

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
                f activiteid = faceLibrary.getActivationCode(license);
                if (faceLibrary.activite(activiteid.a()) >= 0) {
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
    private double predictFusionScore(Bitmap bitmap) {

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

    private double predictHistogramScore(Bitmap bitmap) {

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
    private int predictLiveness(Bitmap bitmap) {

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
        if (verifyHandle.a() == null)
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
            SearchResult[i] = faceLibrary.verifySearchFaceFromList(verifyHandle.a(), selectList, selectList.length, feature,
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
    private int getIdProFlag(int idxFaceTracks) {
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
    private int getLivenessFlag(int idxFaceTracks) {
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
    private mipsFaceFeature getFaceFeature(int idxFaceTracks) {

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
    private Bitmap getIrBitmap(int idxFaceTracks) {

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

}
