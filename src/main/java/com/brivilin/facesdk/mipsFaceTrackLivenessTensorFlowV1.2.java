package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import com.sensetime.senseid.facepro.jniwrapper.library.FaceLibrary;
import com.sensetime.senseid.facepro.jniwrapper.library.a_2;
import com.sensetime.senseid.facepro.jniwrapper.library.d;
import com.sensetime.senseid.facepro.jniwrapper.library.e;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.imgproc.Imgproc;
import org.opencv.video.FarnebackOpticalFlow;

public class mipsFaceTrackLivenessTensorFlowV1 extends mipsVideoFaceTrackBase{
    static FaceSearchDBManager dbManager;
    static FaceLibrary faceLibrary;
    private FarnebackOpticalFlow opticalFlow;
    int errorCount = 0;
    private d trackerHandle = null;
    private d livenessModelB = null;
    d detectorHandle = null;                     //人脸检测 句柄
    d verifyHandle = null;                       //人脸验证 句柄
    int detectInterval = 3;
    mipsFaceInfoTrack faceTracks[] = null;
    private ReadWriteLock faceInfoLock = new ReentrantReadWriteLock();
    float similarityThreshold = 0.83f;
    private float verifyScoreThreshold = 0.7f;
    private int picFaceWidthThreshold = 90;
    private float yawThreshold = 10;
    private float pitchThreshold = 10;
    private float rollThreshold = 10;
    private int maxImageWidth = 4096;
    private int maxImageHeight = 2688;
    int dbMode = 0;
    List<String[]> featureGroups = new LinkedList<>();
    List<int[]> userIdGroups = new LinkedList<>();
    private int batchSizeA = 10000;
    private int delayMs = 3000;
    private int bufferSize;

    /**
     * Writes the landmark points of one tracked slot under the write lock. Returns 0 when the slot
     * exists and -1 when the index is out of range or the slot is empty.
     */
    private int updateFaceRect(int arrayarrayIndex, a_2 pFaceInfo) {
        faceInfoLock.writeLock().lock();
        int ret = -1;
        if(arrayarrayIndex >= 0 && arrayarrayIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[arrayarrayIndex] == null) {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + arrayarrayIndex + "]: null");
            }
            else {
                // The OR with 0x200 is never zero, so this always allocates 106 slots. The copy
                // below writes pFaceInfo.h().size() points, so that size must not be more than
                // 106.
                faceTracks[arrayarrayIndex].facePoint = new PointF[((this.bufferSize | 0x200) != 0 ? 106: 21)];
                for(int i = 0; i < pFaceInfo.h().size(); ++i)
                {
                    faceTracks[arrayarrayIndex].facePoint[i] = new PointF(((PointF) pFaceInfo.h().get(i)).x, ((PointF) pFaceInfo.h().get(i)).y);
                }
                ret = 0;
            }
        }
        faceInfoLock.writeLock().unlock();
        return  ret;
    }

    int frameBufWidth = 0;
    int auxBufWidth = 0;

    private List<FeatureInfoItem>[] featureListArray;
    List<List> allFeatureList = new ArrayList<>();
    private int featureLength;
    Lock dbLock = new ReentrantLock();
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
                    resyncFeatureGroups();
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

    /**
     * Stores the feature for a tracked slot. Returns 0 on success and -1 for an out-of-range index
     * or an empty slot.
     */
    private int updateFaceFeature(int arrayarrayIndex, mipsFaceFeature pFaceFeature) {
        faceInfoLock.writeLock().lock();
        if(arrayarrayIndex >= 0 && arrayarrayIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[arrayarrayIndex] == null) {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + arrayarrayIndex + "]: null");
            } else {
                faceTracks[arrayarrayIndex].mfaceFeature = pFaceFeature;
                faceInfoLock.writeLock().unlock();
                return 0;
            }
        }
        faceInfoLock.writeLock().unlock();
        return -1;
    }

    private int updateLivenessDetectTime(int arrayarrayIndex, Long ms) {
        faceInfoLock.writeLock().lock();
        if(arrayarrayIndex >= 0 && arrayarrayIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[arrayarrayIndex] == null) {
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + arrayarrayIndex + "]: null");
            } else {
                faceTracks[arrayarrayIndex].LivenessTimeDebug = ms;
                faceInfoLock.writeLock().unlock();
                return 0;
            }
        }
        faceInfoLock.writeLock().unlock();
        return -1;
    }

    /**
     * Returns -4 when the selector handle is null and 0 otherwise. A new selector is reset once
     * right after creation.
     */
    private int createLivenessModel(Context context) {
        String strFaceId = FileUtil.getModelPathSelector(context);
        Log.d("SenseId", "begin to createLivenessSelector: " + strFaceId
                + " at: " + SystemClock.elapsedRealtime());
        livenessModelB = faceLibrary.createLivenessSelector(strFaceId);
        Log.d("SenseId", "createLivenessSelector: " +  trackerHandle.a() + ", at: " + SystemClock.elapsedRealtime());

        if (livenessModelB.a() == null) {
            return -4;
        } else {
            Log.d("SenseId", "begin to resetLivenessSelector: " + livenessModelB.a()
                    + ", at: " + SystemClock.elapsedRealtime());
            faceLibrary.resetLivenessSelector(livenessModelB.a());
            Log.d("SenseId", "resetLivenessSelector, at: " + SystemClock.elapsedRealtime());
        }

        return 0;
    }


    /**
     * index and similarity must hold at least ret.c() entries. Returns 0 when there is no verify
     * handle or no result.
     */
    private int searchFaceInList(String[] listFaceToVerify, String feature, int num, int[] index, float[] similarity){
        e ret = null;
        if(verifyHandle != null && verifyHandle.a()!=null)
        {
            featureLock.lock();
            ret = faceLibrary.verifySearchFaceFromList(verifyHandle.a(), listFaceToVerify, listFaceToVerify.length,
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

    private Lock featureLock = new ReentrantLock();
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
        if(verifyHandle == null || verifyHandle.a()==null)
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
                tmpRet[i] = faceLibrary.verifySearchFaceFromList(verifyHandle.a(), featureGroups.get(i),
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

    int frameCounter;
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

    private void setFaceBitmap(int arrayarrayIndex, Bitmap bitmap) {
        faceInfoLock.writeLock().lock();
        if(arrayarrayIndex >= 0 && arrayarrayIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[arrayarrayIndex] == null)
                Log.i("mipsFaceTrackLivenessV1", "update_face_rect:mFaceTrackIdIdxDB[" + arrayarrayIndex + "]: null");
            else
                faceTracks[arrayarrayIndex].mBitmapFaceIR = bitmap;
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
}
