package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brivilin.mipsfacesdk.mipsFaceProNative;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.ml.SVM;

public class mipsFaceTrackLivenessTensorFlowV2 extends mipsVideoFaceTrackBase
{
    static mipsFaceProNative faceProNative = null;
    
    private static boolean at24Ready = false;
    private int trackIndex;
    int trackFlag = 1;
    int trackParam = 3;
    
    mipsFaceInfoTrack[] faceTracks = null;
    private ReadWriteLock faceLock = new ReentrantReadWriteLock();
    int frameCounter = 0;
    int frameBufferHeight = 0;
    int auxBufferWidth = 0;
    int auxBufferHeight = 0;
    final CountDownLatch initLatch = new CountDownLatch(1);
    final CountDownLatch readyLatch = new CountDownLatch(1);
    
    mipsLivedetect livenessDetector;
    int inputSize;
    int cachedWidth;
    int cachedHeight;
    /**
     * A score must be strictly greater than this value to count as live.
     */
    float livenessThreshold = 0.8f;
    
    private List<FeatureInfoItem> featureItems;
    SVM faceSvm;
    SVM histSvm;
    List<List> allFeatureList = new ArrayList<>();

    private float livenessScore = 0.0f;                                                       //活体分数
    List<List> dbFaceGroups = new LinkedList<>();

    int detectFaceIndex;

    List<int[]> userIdLists = new LinkedList<>();
    int bufferLen;

    List<mipsDeleteResult> deleteResults;
    int resultIndex;

    private void initFaceTracks() {
        // The slot index is the track ID that every getter above checks against
        // MAX_FACE_CNT_ONEfRAME.
        faceTracks = new mipsFaceInfoTrack[mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME];
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++)
            faceTracks[i] = null;
    }

    /**
     * This returns the stored bitmap reference, not a copy. releaseUnusedFaces can later drop it
     * from the track, but the caller keeps the object it already got.
     */
    final Bitmap getFaceRgbBitmap(int trackID){
        Bitmap bitmap = null;
        faceLock.writeLock().lock();
        if(trackID>=0 && trackID<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[trackID]!=null) {
                bitmap = faceTracks[trackID].mBitmapFaceRGB;
            }
            else {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + trackID + "]: null");
            }
        }
        faceLock.writeLock().unlock();
        return bitmap;
    }



    final Bitmap getFaceIrBitmap(int trackID){
        Bitmap bitmap = null;
        faceLock.writeLock().lock();
        if(trackID>=0 && trackID<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[trackID]!=null) {
                bitmap = faceTracks[trackID].mBitmapFaceIR;
            }
            else {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + trackID + "]: null");
            }
        }
        faceLock.writeLock().unlock();
        return bitmap;
    }

    final Bitmap copyFaceIrBitmap(int trackID){
        Bitmap bitmap = null;
        faceLock.writeLock().lock();
        if(trackID>=0 && trackID<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[trackID]!=null) {
                bitmap = Bitmap.createBitmap(faceTracks[trackID].mBitmapFaceIR);
            }
            else {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + trackID + "]: null");
            }
        }
        faceLock.writeLock().unlock();
        return bitmap;
    }

    final Bitmap copyFaceRgbBitmap(int trackID){
        Bitmap bitmap = null;
        faceLock.writeLock().lock();
        if(trackID>=0 && trackID<mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if(faceTracks[trackID]!=null) {
                bitmap = Bitmap.createBitmap(faceTracks[trackID].mBitmapFaceRGB);
            }
            else {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + trackID + "]: null");
            }
        }
        faceLock.writeLock().unlock();
        return bitmap;
    }
    

    
    /**
     * The bitmap is read as 4 bytes per pixel, RGBA in memory for ARGB_8888. Each pixel becomes 3
     * bytes in B, G, R order, and the alpha byte is dropped. A 100x100 bitmap gives 40000 bytes in
     * and 30000 bytes out.
     */
    private byte[] bitmapToBgrBytes(Bitmap bitmap){
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] bytes = buffer.array();

        byte[] _bytes = new byte[bytes.length/4*3];
        for (int i = 0; i < bytes.length/4; i++) {

            int _i = i * 3;
            int i_ = i * 4;
            _bytes[_i+0] = bytes[i_+2];
            _bytes[_i+1] = bytes[i_+1];
            _bytes[_i+2] = bytes[i_];
        }
        return _bytes;
    }


    /**
     * When several tracks are detecting, this returns the highest index. It returns -1 when none
     * are.
     */
    private int findDetectingFace() {
        int faceID = -1;
        faceLock.readLock().lock();
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++)
        {
            if (faceTracks[i] == null)
                continue;
            else if (faceTracks[i].livenessDetecting == 1) {
                faceID = i;
            }
        }
        faceLock.readLock().unlock();
        return faceID;
    }

    /**
     * Like findDetectingFace, this returns the highest matching index, or -1.
     */
    private int findSetLivenessFace() {
        int faceID = -1;
        faceLock.readLock().lock();
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++)
        {
            if (faceTracks[i] == null)
                continue;
            else if (faceTracks[i].flgSetLiveness == 1) {
                faceID = i;
            }
        }
        faceLock.readLock().unlock();
        return faceID;
    }

    /**
     * -1 means an out-of-range index or an empty slot, which keeps it apart from a stored flag
     * value.
     */
    private int getLivenessFlag(int faceTrackIndex)
    {
        int flgLiveness = -1;
        faceLock.readLock().lock();
        if (faceTrackIndex >= 0 && faceTrackIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME &&
                faceTracks[faceTrackIndex] != null)
        {
            flgLiveness = faceTracks[faceTrackIndex].flgLiveness;
        }
        faceLock.readLock().unlock();
        return flgLiveness;
    }

    private int getSetLivenessFlag(int faceTrackIndex)
    {
        int flgLiveness = -1;
        faceLock.readLock().lock();
        if (faceTrackIndex >= 0 && faceTrackIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME &&
                faceTracks[faceTrackIndex] != null)
        {
            flgLiveness = faceTracks[faceTrackIndex].flgSetLiveness;
        }
        faceLock.readLock().unlock();
        return flgLiveness;
    }

    private int getSetIDProFlag(int faceTrackIndex)
    {
        int flgSetIDPro = -1;
        faceLock.readLock().lock();
        if (faceTrackIndex >= 0 && faceTrackIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME &&
                faceTracks[faceTrackIndex] != null)
        {
            flgSetIDPro = faceTracks[faceTrackIndex].flgSetIDPro;
        }
        faceLock.readLock().unlock();
        return flgSetIDPro;
    }

    /**
     * The feature is returned after the lock is released. releaseUnusedFaces may later clear its
     * mBitmapFace, so a caller holding it can see that field become null.
     */
    private mipsFaceFeature getFaceFeature(int faceTrackIndex)
    {
        mipsFaceFeature feature = null;
        faceLock.readLock().lock();
        if (faceTrackIndex >= 0 && faceTrackIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceTrackIndex] != null){
                feature = faceTracks[faceTrackIndex].mfaceFeature;
            }
            else {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceTrackIndex + "]: null");
            }
        }
        faceLock.readLock().unlock();
        return feature;
    }
    
    /**
     * This returns -1 for a bad index or an empty slot, and 0 after marking the track. Each early
     * return releases the write lock itself.
     */
    private int markLivenessDetecting(int faceTrackIndex)
    {
        faceLock.writeLock().lock();
        if (faceTrackIndex < 0 || faceTrackIndex >= mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            faceLock.writeLock().unlock();
            return -1;
        }
        else if (faceTracks[faceTrackIndex] == null)
        {
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceTrackIndex + "]: null");
            faceLock.writeLock().unlock();
            return -1;
        }
        else
        {
            faceTracks[faceTrackIndex].livenessDetecting = 1;
        }
        faceLock.writeLock().unlock();
        return 0;
    }
    
    /**
     * This returns 1 if any track had a liveness, verify or ID change flag set, and 0 otherwise.
     * The loop does not stop at the first hit, so every set flag on every track is cleared, and a
     * second call returns 0 until something sets a flag again.
     */
    private int consumeChangedFlags()
    {
        int bChanged = 0;
        faceLock.readLock().lock();
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++)
        {
            if (faceTracks[i] == null)
                continue;
            if (faceTracks[i].flgLivenessChanged == 1)
            {
                faceTracks[i].flgLivenessChanged = 0;
                bChanged = 1;
            }
            if (faceTracks[i].flgVerifyChanged == 1)
            {
                faceTracks[i].flgVerifyChanged = 0;
                bChanged = 1;
            }
            if (faceTracks[i].flgIDProChanged == 1)
            {
                faceTracks[i].flgIDProChanged = 0;
                bChanged = 1;
            }
            
        }
        faceLock.readLock().unlock();
        return bChanged;
    }
    
    // 释放不再使用的人脸数据
    private void releaseUnusedFaces(){

        // Only tracks with flgInUse == 0 are freed. Their slots become null, so the getters above
        // then return null or -1 for that track ID.
        faceLock.writeLock().lock();
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++)
        {

            if (faceTracks[i] != null) 
            {
                if (faceTracks[i].flgInUse == 0) 
                {
                    if (faceTracks[i].mBitmapFaceRGB != null) {
                        faceTracks[i].mBitmapFaceRGB = null;
                    }
                    if (faceTracks[i].mBitmapFaceIR != null) {
                        faceTracks[i].mBitmapFaceIR = null;
                    }

                    if (faceTracks[i].mfaceFeature != null)
                    {
                        if (faceTracks[i].mfaceFeature.mBitmapFace != null){
                            faceTracks[i].mfaceFeature.mBitmapFace = null;
                        }

                    }
                    faceTracks[i] = null;
                } 
            }

        }
        faceLock.writeLock().unlock();
        
    }
    
    /**
     * This is a linear scan that returns the first position whose user ID matches, or -1.
     */
    private int findFeatureIndexByUserId(int userId){

            for(int i =0;i<(featureItems.size());i++){
                FeatureInfoItem item = featureItems.get(i);
                if(userId==item.getFeatureUserID()){
                    return i;
                }
            }

        return -1;
    }
    
    /**
     * The type picks the list from userIdLists. The result is the position of userId within that
     * list, not a user ID. It is -1 when the list is absent or the ID is not in it.
     */
    private int findFeatureIndex(int userId, int type){
        if(userIdLists == null || userIdLists.size()<=0){
            return -1;
        }

        // This is true only when type < size, so get(type) stays within range for non-negative
        // types.
        if (userIdLists.size() >= type+1) {
            int[] userIdList = userIdLists.get(type);
            for (int index = 0; index< userIdList.length; index++){
                if(userId == userIdList[index]){
                    return index;
                }
            }
        }

        return -1;
    }


    /**
     * For each similar entry above 0.8, its image is copied from imageVIP to imageSet under the
     * same name. If at least one such entry exists, the owner's own image is copied as well.
     */
    private void saveSimilarImages(){
        int j;
        if (allFeatureList!=null && allFeatureList.size()>0){

            String path1 = Environment.getExternalStorageDirectory().getPath() + "/faceVIP/imageVIP/";
            String path2 = Environment.getExternalStorageDirectory().getPath() + "/faceVIP/imageSet/";

            for (int i = 0; i < allFeatureList.size(); i++) {
                List<FeatureInfoItem> facePersonList = allFeatureList.get(i);
                if (facePersonList!=null && facePersonList.size()>0) {
                    int[] cntArray = new int[facePersonList.size()];
                    String[] nameArray = new String[facePersonList.size()];

                    for (j = 0; j < facePersonList.size(); j++) {
                        List<UserTensorFlow> similaritySet = JSON.parseArray(facePersonList.get(j).getmFeatureSimilaritySet(), UserTensorFlow.class);

                        if (similaritySet != null) {
                            cntArray[j] = similaritySet.size();
                            int cnt_09 = 0;
                            int cnt_085 = 0;
                            int cnt_08 = 0;
                            int cnt_075 = 0;

                            int cnt = similaritySet.size();
                            for (int n = 0; n < similaritySet.size(); n++) {
                                float similarity = similaritySet.get(n).getSimilarity();

                                if (similarity > 0.9f) {
                                    cnt_09++;
                                }

                                if (similarity > 0.85f) {
                                    cnt_085++;
                                }

                                if (similarity > 0.8) {
                                    cnt_08++;

                                    String similaritySetName = similaritySet.get(n).getName()+".jpg";
                                    String filename2 = path1 + similaritySetName;
                                    String filename4 = path2 + similaritySetName;
                                    copyFile(filename2, filename4);
                                }


                                if (similarity > 0.75f) {
                                    cnt_075++;
                                }
                            }

                            if (cnt_08>0){
                                //copy file to /faceVIP/imageSet/
                                String nameName = facePersonList.get(j).getmFeatureName()+".jpg";
                                String filename1 = path1 + nameName;
                                String filename3 = path2 + nameName;
                                copyFile(filename1, filename3);
                            }

                        }
                    }
                }
            }
        }
    }
    
    /**
     * Each group i writes one line per entry to record<i>.txt. The 0.9, 0.85 and 0.75 counts
     * include equal values, 0.8 counts only values strictly above it, and the 0.7+ field is the
     * full set size.
     */
    private void recordSimilarityStats() {
        int i;
        if (allFeatureList != null && allFeatureList.size()>0) {
            for (i = 0; i < allFeatureList.size();i++) {

            List<FeatureInfoItem> facePersonList = allFeatureList.get(i);
            if (facePersonList != null && facePersonList.size() > 0) {
                int[] cntArray = new int[facePersonList.size()];
                String[] nameArray = new String[facePersonList.size()];

                int j;
                for (j = 0; j < facePersonList.size(); j++) {
                    List<UserTensorFlow> similaritySet = JSON.parseArray(facePersonList.get(j).getmFeatureSimilaritySet(), UserTensorFlow.class);

                    if (similaritySet != null) {
                        // An entry whose similarity set does not parse to a list keeps a count of
                        // 0 and a null name line.
                        cntArray[j] = similaritySet.size();
                        int cnt = similaritySet.size();
                        int cnt_09 = 0;
                        int cnt_085 = 0;
                        int cnt_08 = 0;
                        int cnt_075 = 0;

                        for (int n = 0; n < similaritySet.size(); n++) {
                            float similarity = similaritySet.get(n).getSimilarity();

                            if (similarity >= 0.9f) {
                                cnt_09++;
                            }

                            if (similarity >= 0.85f) {
                                cnt_085++;
                            }

                            if (similarity > 0.8) {
                                cnt_08++;
                            }


                            if (similarity >= 0.75f) {
                                cnt_075++;
                            }

                        }

                        nameArray[j] = "userName: " + facePersonList.get(j).getmFeatureName() + "        ,userId: " + facePersonList.get(j).getFeatureUserID() + "        ( 0.9+：" + cnt_09 + " ,0.85+：" + cnt_085 + " ,0.8+：" + cnt_08 + " ,0.75+：" + cnt_075 + " ,0.7+：" + cnt + " )";

                    }

                }

                sortByUserId(cntArray, nameArray);
                for (j = 0; j < cntArray.length; j++) {
                    String logMsg = "cnt:" + cntArray[j] + " , " + nameArray[j];
                    String recordName = "record"+i+".txt";
                    int ret = appendFreezeLog(recordName, logMsg);

                    if (ret > 0){
                        Log.d("faceDebug", "record done , well done !!!!");
                    }

                }
            }
        }
    }
    }

    /**
     * Only group 0 of allFeatureList is examined. This returns the user ID of the entry with the
     * earliest mFeatureTime, parsed as yyyyMMdd-HH:mm:ss. Ties keep the earlier entry, and a later
     * time that fails to parse is skipped. It returns -1 when there is no group.
     */
    private int getLeastFrequentUserId()
    {
        int userId;
        if(allFeatureList!=null && allFeatureList.size()>0) {
            List<FeatureInfoItem> facePersonList = allFeatureList.get(0);

           if (facePersonList != null){
               SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
               Date date = null;
               Log.d("faceDebug", "executorService getLeastFrequentlyQueryUserIdFrMostFreQueryUserList , listsize: "+ facePersonList.size() + " , getmFeatureTime:" + facePersonList.get(0).getmFeatureTime() + ", userId:" +facePersonList.get(0).getFeatureUserID());

                String strTime = facePersonList.get(0).getmFeatureTime();
                try {
                    date = sdf.parse(strTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                userId = facePersonList.get(0).getFeatureUserID();

                for (int i = 1; i < facePersonList.size(); i++) {
                    String strDate = facePersonList.get(i).getmFeatureTime();

                    try {
                        Date currentDate = sdf.parse(strDate);
                        // This is a strict comparison, so an entry with the same time as the
                        // current earliest does not replace it.
                        if (date.after(currentDate)) {
                            userId = facePersonList.get(i).getFeatureUserID();
                            date = currentDate;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                return userId;
            }

        }
        return -1;
    }

    /**
     * Lists are cleared rather than set to null, so later code can add to them without
     * reallocating. mByteFeature is dropped only for items whose getSTFeatureLiveness is non-null.
     */
    private void clearFeatureLists()
    {
        if (featureItems!=null)
        {
            for(int clearidx = 0;clearidx<(featureItems.size());clearidx++)
            {
                if(featureItems.get(clearidx).getSTFeatureLiveness() != null)
                {
                    featureItems.get(clearidx).mByteFeature = null;
                }
            }
            featureItems.clear();
        }

        if(dbFaceGroups!=null && dbFaceGroups.size()>0)
        {
            dbFaceGroups.clear();
        }

        if (userIdLists != null && userIdLists.size()>0){
            userIdLists.clear();
        }

        if (allFeatureList != null && allFeatureList.size()>0){
            allFeatureList.clear();
        }
        
    }
    
    /**
     * This removes only the first entry in group `type` whose user ID matches. It returns 1 when
     * one is removed and -1 when there is no match or no such group. It returns right after
     * remove(i), so the index shift from the removal never affects the loop.
     */
    private int removeUserFeature(int user_id, int type)
    {
        if (allFeatureList!=null && allFeatureList.size()>0 && allFeatureList.size()>type) {
            int size = allFeatureList.get(type).size();
            Log.e("faceDebug", "removeUserFrFeatureList user id :" + user_id + ", type:" + type + ",count:" + size);
            List<FeatureInfoItem> facePersonList = allFeatureList.get(type);
            for(int i = 0; i < size; i++)
            {
                int userId = facePersonList.get(i).getFeatureUserID();

                if(user_id == userId)
                {
                    Log.e("faceDebug", "removeUserFrFeatureList found !!! , id:" + user_id+ ",delete before size:" +  allFeatureList.get(type).size());
                    allFeatureList.get(type).remove(i);
                    Log.d("faceDebug", "removeUserFrFeatureList found !!! , id:" + user_id+ ",delete after size:"  + allFeatureList.get(type).size());
                    return 1;
                }
            }
        } 

        return -1;
    }

    /**
     * The face is resized to a square of inputSize x inputSize before it is handed to the
     * detector. The result is 0 for a null bitmap or when no detector is set, and livenessScore is
     * then left unchanged.
     */
    private int predictLiveness(Bitmap bitmap) {

        int result = 0;
        Mat resize;
        if (bitmap == null) {
            return 0;
        }

        Mat src = new Mat();
        resize = new Mat();

        Utils.bitmapToMat(bitmap,src);


        Size size = new Size(inputSize,inputSize);

        Imgproc.resize(src, resize, size);

        Bitmap bitmap1 = Bitmap.createBitmap(resize.width(), resize.height(), Bitmap.Config.ARGB_8888);

        Utils.matToBitmap(resize, bitmap1);


        if(livenessDetector != null) {
            livenessDetector.getPicturePixel(bitmap1);
            // The threshold test uses rawScore, captured before rounding, so a score of 0.8049
            // still passes the 0.8 threshold even though livenessScore is stored as 0.8.
            float rawScore = livenessScore = livenessDetector.predict();
            // Locale.US makes the formatted text use '.' as the decimal point, which
            // Float.parseFloat needs. A comma-decimal locale would make the parse throw.
            NumberFormat num = NumberFormat.getInstance(Locale.US);
            num.setMaximumFractionDigits(2);//设置的是小数保留的位数
            livenessScore = Float.parseFloat(num.format(livenessScore));
            if (rawScore > livenessThreshold) {
                result = 1;
            }
        }

        return result;
    }

    /**
     * A null bitmap yields 1.0 without running the SVM.
     */
    private double predictHistSvm(Bitmap bitmap){

        Mat src = new Mat();
        Mat dst = new Mat();
        Mat dstCallBhs = new Mat();

        if (bitmap == null) {
            return 1.0f;
        }

        Utils.bitmapToMat(bitmap,src);

        Imgproc.cvtColor(src,dst, 41);

        MatOfFloat ranges1 = new MatOfFloat(0,255);


        MatOfInt histSize = new MatOfInt(256);
        MatOfInt channels = new MatOfInt(0);
        Mat calcHist = new Mat();

        MatOfFloat ranges=new MatOfFloat(0,256);

        // This builds a 256-bin histogram of channel 0 over the range [0, 255).
        Imgproc.calcHist(Arrays.asList(dst),channels,new Mat(),calcHist,histSize,ranges1);

        // The histogram is min-max scaled to 0..255 into a new Mat, then transposed from 256x1 to
        // 1x256, because the SVM takes one sample per row.
        Core.normalize(calcHist,ranges,0,255,Core.NORM_MINMAX);
        Mat calcHistT = ranges.t();

        histSvm.predict(calcHistT,dstCallBhs,0);

        return dstCallBhs.get(0,0)[0];

    }

    /**
     * 两组特征拼接后用 SVM 预测
     */
    private double predictFaceSvm(Bitmap bitmap){
        // A null bitmap yields 1.0, the same as predictHistSvm.
        Mat results = new Mat();
        Mat dst = new Mat();
        Mat faceImg = new Mat();
        Mat matFaceGrey = new Mat();

        if (bitmap == null) {
            return 1.0f;
        }

        Utils.bitmapToMat(bitmap,faceImg);
        Utils.bitmapToMat(bitmap,dst);

        Imgproc.cvtColor(dst,matFaceGrey, 7);
        Log.i("mipsFaceTrackLivenessV2","isColorPaper: matFaceGrey cols:"+matFaceGrey.cols()+" rows:"+matFaceGrey.rows()+" type:"+matFaceGrey.type()+" ");

        Mat matF =  computeDftHistogram(matFaceGrey);
        Mat calcHist =  computeHistogram(bitmap);

        Mat mMatSrc = new Mat();
        List<Mat> yuvMat = new ArrayList<>();

        yuvMat.add(matF);
        yuvMat.add(calcHist);

        // hconcat needs both feature Mats to have the same row count. The combined single row is
        // the sample that faceSvm classifies.
        Core.hconcat(yuvMat,mMatSrc);

        float ret = faceSvm.predict(mMatSrc,results,0);
        Log.i("mipsFaceTrackLivenessV2", "liveness:isColorPaper: results:size:"+results.size()+" width:"+results.width()+" cols:"+results.cols()+" rows:"+results.rows()+" rows:"+results.rows()+" data:"+results.get(0,0)[0] + " ret:"+ret);

        // The class comes from the results Mat, not from the float that predict returns, which is
        // only logged.
        return results.get(0,0)[0];

    }

    /**
     * 直方图特征
     * @param dstBitmap
     * @return
     */
    private Mat equalizedHistogram(Mat dstBitmap) {

        // The input Mat is converted and equalized in place, so the caller's Mat is changed.
        Mat mHistogram = new Mat();
        Mat hsvMat = new Mat();
        Mat mask = new Mat();
        MatOfFloat ranges = new MatOfFloat(0,256);
        MatOfFloat histSize1 = new MatOfFloat(0,256);
        Mat normalizedHistogram = new Mat();
        Mat integralImage = new Mat();
        dstBitmap.convertTo(dstBitmap,0);
        Imgproc.equalizeHist(dstBitmap,dstBitmap);


        Imgproc.integral(dstBitmap,integralImage,4);

        // The integral image is scaled back to 0..255 and converted, so the 256-bin histogram
        // below covers its whole range.
        Core.normalize(integralImage, integralImage, 0.0, 255.0, Core.NORM_MINMAX);
        integralImage.convertTo(integralImage, 0);

        //直方图
        MatOfFloat histRanges = new MatOfFloat(0,256);
        MatOfInt histSize = new MatOfInt(256);
        MatOfInt channels = new MatOfInt(0);

        Imgproc.calcHist(Arrays.asList(integralImage),channels,mask, mHistogram,histSize,histRanges);


        Core.normalize(mHistogram, ranges, 0.0, 255.0, Core.NORM_MINMAX);


        // The normalized 256x1 histogram is transposed to a single 1x256 row, in the same shape as
        // predictHistSvm builds.
        Mat calcHistT = ranges.t();

        Log.i("mipsFaceTrackLivenessV2","isColorPaper: mMatTmp1 cols:"+calcHistT.cols()+" rows:"+calcHistT.rows()+" type:"+calcHistT.type()+" ");
        return calcHistT;
    }

    /**
     * Native init runs at most once per process, because at24Ready is static. A failed init leaves
     * the flag false, so the next call tries again. The method returns 2 on success or when
     * already initialized, and -1 on failure.
     */
    public static int mipsAt24Init(Context context)
    {
        if (faceProNative == null) {
            faceProNative = new mipsFaceProNative();
        }
        if (!at24Ready) {
            String absolutePath = context.getFilesDir().getAbsolutePath();
            int ret = faceProNative.NativeInit_v(context, "VA-ESCS-11122A-B00.lic", absolutePath);
            Log.d("faceDebug", "mipsAt24Init  ret:" + ret);
            if (ret < 0) {
                return -1;
            }
            at24Ready = true;
        }
        return 2;
    }

    public static String mipsGetVersion()
    {
        return "MIPS_AI_Basic_LivenessIDCheckOffline_V1.0_1";
    }

}
