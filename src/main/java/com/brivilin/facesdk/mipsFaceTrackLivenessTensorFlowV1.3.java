package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import com.sensetime.senseid.facepro.jniwrapper.library.FaceLibrary;
import com.sensetime.senseid.facepro.jniwrapper.library.a_2;
import com.sensetime.senseid.facepro.jniwrapper.library.d;
import com.sensetime.senseid.facepro.jniwrapper.library.e;
import com.brivilin.deviceauth.Auth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.imgproc.Imgproc;
import org.opencv.video.FarnebackOpticalFlow;

/**
 * Tracks faces across frames, keeps per-slot face state in faceTracks, and searches a feature
 * gallery that is split into batches. Every read or write of a faceTracks slot goes through
 * faceInfoLock.
 */
public class mipsFaceTrackLivenessTensorFlowV1 extends  mipsVideoFaceTrackBase{
    //--------------------------------------------------- For liveness and track data ---------------------------------------------------
    private d trackerHandle = null;
    private d livenessModelB = null;
    d detectorHandle = null;
    d verifyHandle = null;

    mipsFaceInfoTrack[] faceTracks = null;

    /**
     * Static, so once a license is added it counts for every instance in the process, and
     * initLicense skips addLicense after that.
     */
    private static boolean licenseActivated = false;

    static FaceLibrary faceLibrary;

    private ReadWriteLock faceInfoLock = new ReentrantReadWriteLock();  // guards faceTracks

    private List<FeatureInfoItem>[] featureLists;
    private FarnebackOpticalFlow opticalFlow;
    private Lock featureLock = new ReentrantLock();

    private float verifyScoreThreshold = (float) 0.70;

    private int picFaceWidthThreshold = 90;
    private float yawThreshold = 10.0f;
    private float pitchThreshold = 10.0f;
    private float rollThreshold = 10.0f;

    int frameBufWidth = 0;


    /**
     * Kept parallel with userIdGroups: entry i of each list describes the same batch, position for
     * position.
     */
    List<String[]> featureGroups = new LinkedList<>();
    List<int[]> userIdGroups = new LinkedList<>();
    private int batchSizeA = 10000;
    private int batchSizeB = 12000;
    private int delayMs = 3000;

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
    private void splitFeatureList(List<FeatureInfoItem> list, int level) {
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
    private int featureLength;
    private int faceSaveMode;
    private int verifyAreaEnabled;
    private int bufferSize;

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
    private boolean checkFaceQuality(a_2 faceInfo) {

        // check face quality inside track block
        boolean enable = true;
        StringBuilder warnings =  null;

        if(faceInfo.a().width() < picFaceWidthThreshold) {
            enable = false;
            warnings = (new StringBuilder())
                    .append("face width error , width :")
                    .append(faceInfo.a().width())
                    .append(" , threshold: ")
                    .append(picFaceWidthThreshold);
        }
        else if(faceInfo.b() < verifyScoreThreshold) {
            enable = false;
            warnings = (new StringBuilder())
                    .append("face score error , score :")
                    .append(faceInfo.b())
                    .append(" , threshold: ")
                    .append(verifyScoreThreshold);
        }
        else if(Math.abs(faceInfo.e()) > rollThreshold) {
            enable = false;
            warnings = (new StringBuilder())
                    .append("face Roll rect error , value :")
                    .append(faceInfo.e())
                    .append(" , threshold: ")
                    .append(rollThreshold);
        }
        else if(Math.abs(faceInfo.c()) > yawThreshold) {
            enable = false;
            warnings = (new StringBuilder())
                    .append("face Yaw rect error , value :")
                    .append(faceInfo.c())
                    .append(" , threshold: ")
                    .append(yawThreshold);
        }
        else if(Math.abs(faceInfo.d()) > pitchThreshold)  {
            enable = false;
            warnings = (new StringBuilder())
                    .append("face Pitch rect error , value :")
                    .append(faceInfo.d())
                    .append(" , threshold: ")
                    .append(pitchThreshold);
        }

        // Every failing branch sets warnings, so it is never null below.
        if(enable)
            return true;

        Log.i("mipsFaceTrackLivenessV1", warnings.toString());
        return false;

    }

    int detectInterval = 3;
    int detectStatus = 0;
    int auxBufWidth = 0;
    int errorCount = 0;


    float livenessThreshold  = (float)0.8;
    private float bestScore = (float)-1.0;
    int frameCounter;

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
    private int updateColorPaperResult(int faceIdx, double isColorPaper, Long TimeDebugColor)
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

    private int updateLivenessResult(int faceIdx, int FaceTrackID, float tmpScore)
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

    private int updateFaceRect(int faceIdx, a_2 findFaces) {
        faceInfoLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {


                // The current rect must be copied to faceRectLastFrame before faceRect is
                // overwritten below, or the previous frame's position is lost.
                faceTracks[faceIdx].faceRectLastFrame.top = faceTracks[faceIdx].faceRect.top;
                faceTracks[faceIdx].faceRectLastFrame.bottom = faceTracks[faceIdx].faceRect.bottom;
                faceTracks[faceIdx].faceRectLastFrame.left = faceTracks[faceIdx].faceRect.left;
                faceTracks[faceIdx].faceRectLastFrame.right = faceTracks[faceIdx].faceRect.right;

                faceTracks[faceIdx].faceRect.top = findFaces.a().top;
                faceTracks[faceIdx].faceRect.bottom = findFaces.a().bottom;
                faceTracks[faceIdx].faceRect.left = findFaces.a().left;
                faceTracks[faceIdx].faceRect.right = findFaces.a().right;
                faceTracks[faceIdx].mfaceScore = findFaces.b();

                faceTracks[faceIdx].mYaw = findFaces.c();
                faceTracks[faceIdx].mPitch = findFaces.d();
                faceTracks[faceIdx].mRoll = findFaces.e();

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

    private int updateFaceFeature(int faceIdx, mipsFaceFeature feature)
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
    private int updateLivenessDetectTime(int faceIdx, Long startTime) {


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

    private int createLivenessModel(Context context) {

        String path = FileUtil.getModelPathLiveness(context);
        Log.d("SenseId", "begin to createSingleliveness: " + path + ", at: " + SystemClock.elapsedRealtime());
        detectorHandle = faceLibrary.createSingleliveness(path, 0);
        Log.d("SenseId", "createSingleliveness: " + detectorHandle.a() + ", at: " + SystemClock.elapsedRealtime());

        // Returns -4 when the handle's a() is null.
        if (detectorHandle.a() == null)
            return -4;

        return 0;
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
            messageBytes = msg.getBytes();
            ops.write(messageBytes);
            ops.write("\r\n".getBytes());
            ops.close();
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
    private mipsSearchResult searchFace(byte[] bytesFeature) {
        int bufferLen = featureLength;
        int[] buf = new int[bufferLen];
        float[] mScores = new float[bufferLen];
        int large = -1;
        if (bytesFeature == null)
            return null;
        String feature = new String(bytesFeature);
        if (featureGroups == null || featureGroups.size() == 0)
            return null;
        if (verifyHandle == null || verifyHandle.a() == null)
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
            mVerifyResult[i] = faceLibrary.verifySearchFaceFromList(verifyHandle.a(), featureGroups.get(i), featureGroups.get(i).length, feature, bufferLen, feature.length());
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
    private void setFaceBitmap(int faceIdx, Bitmap faceBitmap) {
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

    private int createTracker() {
        // bufferSize is passed to the tracker as its config, together with a null Context.
        int config = bufferSize;

        Context context = null;

        Log.d("SenseId", "begin to createTracker with config: " + config + ", at: " + SystemClock.elapsedRealtime());
        trackerHandle = faceLibrary.createTracker(context, config);
        Log.d("SenseId", "createTracker: " + trackerHandle + ", at: " + SystemClock.elapsedRealtime());
        // Returns -4 when the tracker handle's a() is null. Otherwise the tracker is reset before
        // first use.
        if (trackerHandle.a() == null)
            return -4;

        Log.d("SenseId", "begin to resetTracker: " + trackerHandle.a() + ", at: " + SystemClock.elapsedRealtime());
        faceLibrary.resetTracker(trackerHandle.a());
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
}
