package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.sensetime.senseid.facepro.jniwrapper.library.FaceLibrary;
import com.sensetime.senseid.facepro.jniwrapper.library.d;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.opencv.video.FarnebackOpticalFlow;

public class mipsFaceTrackLivenessTensorFlowV1 extends mipsVideoFaceTrackBase {

    private static int defaultFaceIndex = -1;
    private static boolean libraryLoaded;
    static FaceSearchDBManager dbManager;
    static FaceLibrary faceLibrary;

    private List<FeatureInfoItem> featureInfoList;
    private List<FeatureInfoItem>[] featureListArray;
    private FarnebackOpticalFlow opticalFlow;

    private int auxWidth;
    private int auxHeight;
    private int frameWidth;
    private int frameHeight;
    //////////////////////////////////////////////////////////////////////////////
    // 检测引擎的一些资源
    private d trackerHandle = null;
    private d livenessModelB = null;
    d detectorHandle = null;
    d detectorHandle2 = null;
    d verifyHandle = null;
    int detectInterval = 3;
    int maxFaceCount2 = 1;
    mipsFaceInfoTrack faceTracks[] = null;
    private ReadWriteLock faceInfoLock = new ReentrantReadWriteLock();	//人脸跟踪的读写锁
    Lock dbLock = new ReentrantLock();
    private Lock featureLock = new ReentrantLock();
    int statusFlag = 0;
    List<List> allFeatureList = new ArrayList<>();
    private int maxFeaturesPerGroup = 10000;
    List<String[]> featureGroups = new LinkedList<>();
    List<int[]> userIdGroups = new LinkedList<>();
    private int firstGroupIndex = 0;
    private int batchSizeA = 10000;
    private int minLevel = 1;
    private int maxLevel = 4;
    private int priorityThreeIndex = 5;
    private float distanceLimit;
    private int modelFlag;
    private int modelFlagB;
    private int modelFlagC;
    private int freeGroupIndex;
    private int freeGroupSlots;
    int deleteCount;
    int deleteIndex;
    List<mipsDeleteResult> deleteResults;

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
                                    copyFile(srcPath + name, destPath + name);

                                }
                                if (tensors.get(k).getSimilarity() > 0.75f) {
                                }
                            }
                            if (count > 0) {
                                String name = subFeatureList.get(j).getmFeatureName() + ".jpg";
                                copyFile(srcPath + name, destPath + name);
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

            hr =Bitmap.createBitmap(faceTracks[i].mBitmapFaceRGB);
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
     * modelFlag is 0, motion tracking is off and the method returns 0 without touching any track.
     */
    private int updateFaceMotionState(int iFaceIdx) {
        int hr = -1;
        do {
            if(modelFlag == 0) {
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

                if (modelFlagB == 0) {
                    // Relative mode compares each shift against the face size. Example: width 200
                    // and a 10 px shift of left gives 0.05, which counts as still when
                    // distanceLimit is 0.1. A zero-sized rect gives Infinity or NaN, which fails
                    // the < test and counts as movement.
                    float RateX = (float) DeltaX / rectThisFrame.width();
                    float RateY = (float) DeltaY / rectThisFrame.height();

                    if (RateX < distanceLimit && RateY < distanceLimit) {
                        // The test uses the counter's old value before the post-increment.
                        // Starting from 0 with modelFlagC = 2, old values 0, 1, 2 fail and the
                        // fourth still frame (old value 3) marks the face motionless. That is
                        // modelFlagC + 2 consecutive still frames.
                        if (faceTracks[iFaceIdx].moveDetectCnt++ > (modelFlagC)) {
                            faceTracks[iFaceIdx].flgFaceMotionless = 1; //人脸不动
                        }
                    } else {
                        faceTracks[iFaceIdx].moveDetectCnt = 0;
                        faceTracks[iFaceIdx].flgFaceMotionless = 0; //人脸动
                    }
                } else {
                    // Absolute mode compares the raw pixel shifts of left and top directly with
                    // distanceLimit.
                    if (DeltaX < distanceLimit && DeltaY < distanceLimit) {
                        if (faceTracks[iFaceIdx].moveDetectCnt++ > (modelFlagC)) {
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
    private int getFaceMotionlessState(int iFaceIdx) {
        int hr = -1;
        do {
            if(modelFlag == 0){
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
}
