package com.brivilin.facesdk;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.brivilin.mipsfacesdk.mipsFaceProNative;
import com.brivilin.mipsfacesdk.mipsHandleResult;
import com.brivilin.mipsfacesdk.mipsSearchResultNative;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class mipsFaceTrackLivenessTensorFlowV2 extends mipsVideoFaceTrackBase {
    static mipsFaceProNative faceProNative;
    static FaceSearchDBManager faceSearchDb;
    private Rect verifyArea;
    private int auxHeight;

    int trackParam = 3;

    mipsFaceInfoTrack [] faceTracks = null;
    private ReadWriteLock faceLock = new ReentrantReadWriteLock();

    Lock featureLock = new ReentrantLock();
    int frameCounter = 0;
    int auxBufferWidth = 0;

    /**
     * Liveness scores below this value count as live.
     */
    float livenessScoreThreshold = 0.98f;

    List<List> allFeatureList = new ArrayList<>();

    int dbMode = 0;
    List<List> dbFaceGroups = new LinkedList<>();
    List<int []> userIdLists = new LinkedList<>();
    int group0Capacity = 20000;
    int excludedGroup = 0;
    int frequentQueryCap = 3000;
    private int firstGroupIndex = 1;
    private int lastGroupIndex = 4;
    int group5Capacity = 3000;
    private int priority3Index = 5;
    private int backendType;
    int detectMode;
    private int dbFaceCount;
    mipsHandleResult verifyHandle;
    private int livenessEnabled;
    private int livenessMode2;
    int imageWidth;
    int imageHeight;
    private int featureLength;
    private int dbIndex;


    /* 裁剪人脸区域的YUV数据, 返回UV分量的平均值比例, 失败返回-1 */
    private double computeFaceUvMean(byte[] yuvData, Rect faceRect, int width, int height)
    {
        if(faceRect.left >= faceRect.right || faceRect.top >= faceRect.bottom)
        {
            return -1.0;
        }
        if(yuvData == null)
        {
            return -1.0;
        }
        // Clamping writes into the caller's Rect, so the caller sees the clipped rectangle
        // afterwards.
        if(faceRect.right > width)
        {
            faceRect.right = width;
        }
        if(faceRect.bottom > height)
        {
            faceRect.bottom = height;
        }
        if(faceRect.left < 0)
        {
            faceRect.left = 0;
        }
        if(faceRect.top < 0)
        {
            faceRect.top = 0;
        }
        // Edges are snapped to even pixels, left/top down and right/bottom up, so the Y crop maps
        // to whole chroma pairs. Example: left 3, right 11 becomes 2..12, width 10.
        int left = faceRect.left / 2 * 2;
        int right = (faceRect.right + 1) / 2 * 2;
        int top = faceRect.top / 2 * 2;
        int bottom = (faceRect.bottom + 1) / 2 * 2;
        int dstWidth = right - left;
        int dstHeight = bottom - top;
        int ySize = height * width;
        int sizeSrc = ySize * 2;
        int dstYSize = dstWidth * dstHeight;
        int sizeDst = dstYSize * 2;
        byte[] yData = new byte[dstYSize];
        byte[] uvData = new byte[dstYSize / 2];

        int addrBaseSrc = top * width + left;
        int addrBaseDst = 0;
        for(int row = 0; row < dstHeight; row++)
        {
            // Bounds are checked against width * height * 2 bytes of source. The copy stops with
            // -1 before any out-of-range arraycopy.
            if(addrBaseSrc > sizeSrc || addrBaseSrc + dstWidth > sizeSrc
                    || addrBaseDst > sizeDst || addrBaseDst + dstWidth > sizeDst)
            {
                Log.e("mipsFaceTrackLivenessV2", "addrBaseSrc:"+addrBaseSrc+" sizeSrc:"+sizeSrc+" dstWidth:"+dstWidth+" addrBaseDst:"+addrBaseDst+" sizeDst:"+sizeDst);
                Log.e("mipsFaceTrackLivenessV2", "rectFace.left:"+faceRect.left+" rectFace.right:"+faceRect.right+" rectFace.top:"+faceRect.top+" rectFace.bottom:"+faceRect.bottom);
                return -1.0;
            }
            System.arraycopy(yuvData, addrBaseSrc, yData, addrBaseDst, dstWidth);
            addrBaseSrc += width;
            addrBaseDst += dstWidth;
        }

        /*UV平面从Y平面之后开始*/
        addrBaseSrc = ySize + top / 2 * width + left;
        addrBaseDst = 0;
        for(int row = 0; row < dstHeight / 2; row++)
        {
            if(addrBaseSrc > sizeSrc || addrBaseSrc + dstWidth > sizeSrc
                    || addrBaseDst > sizeDst || addrBaseDst + dstWidth > sizeDst)
            {
                Log.e("mipsFaceTrackLivenessV2", "addrBaseSrc:"+addrBaseSrc+" sizeSrc:"+sizeSrc+" dstWidth:"+dstWidth+" addrBaseDst:"+addrBaseDst+" sizeDst:"+sizeDst);
                Log.e("mipsFaceTrackLivenessV2", "rectFace.left:"+faceRect.left+" rectFace.right:"+faceRect.right+" rectFace.top:"+faceRect.top+" rectFace.bottom:"+faceRect.bottom);
                return -1.0;
            }
            System.arraycopy(yuvData, addrBaseSrc, uvData, addrBaseDst, dstWidth);
            addrBaseSrc += width;
            addrBaseDst += dstWidth;
        }

        for(int i = 0; i < yData.length; i++)
        {
            byte value = yData[i];
        }
        int uvSum = 0;
        for(int i = 0; i < uvData.length; i++)
        {
            byte value = uvData[i];
            uvSum += value & 0xff;
        }
        if(uvData.length > 0)
        {
            // Mean of the unsigned chroma bytes scaled to 0..1. Example: every byte 128 gives 128
            // / 255 ≈ 0.502.
            return (double) uvSum / (uvData.length * 255);
        }
        return -1.0;
    }


    private float compareFeatures(byte[] f1, byte[] f2)
    {
        // 0.0001 stands for "no similarity" when either feature is missing, the same floor
        // searchFace starts its top score from.
        if(f1 == null || f2 == null)
        {
            return 0.0001f;
        }else
        {
            // featureLock serialises the native compare with DB loading and inserts in
            // addFeatureToDb.
            featureLock.lock();
            float ret = faceProNative.verifyCompareFeature(verifyHandle.getHandle2(),mipsFaceProNative.byteArrayToFloatArray(f1),mipsFaceProNative.byteArrayToFloatArray(f2));
            featureLock.unlock();

            return ret;
        }
    }

    private float compareFeatures(float [] f1, byte[] f2)
    {
        if(f1 == null || f2 == null)
        {
            return 0.0001f;
        }else
        {
            featureLock.lock();
            float ret = faceProNative.verifyCompareFeature(verifyHandle.getHandle2(),f1,mipsFaceProNative.byteArrayToFloatArray(f2));
            featureLock.unlock();

            return ret;
        }
    }

    private int getFaceAttrFlag(int track_index)
    {
        faceLock.readLock().lock();
        int attr_flag = -1;
        // Returns -1 for an index outside the per-frame slots or an empty slot.
        if(track_index >= 0 && track_index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME
                && faceTracks[track_index] != null)
        {
            attr_flag = faceTracks[track_index].flgSetAttr;
        }
        faceLock.readLock().unlock();
        return attr_flag;
    }

    private int setGreyPaperInfo(int index,double isGreyPaper,Long LivenessTimeDebugGrey)
    {
        faceLock.writeLock().lock();
        if(index >= 0 && index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            if(faceTracks[index] == null)
            {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+index+"]: null");
                faceLock.writeLock().unlock();
                return -1;
            }
            else
            {
                faceTracks[index].LivenessTimeDebugGrey = LivenessTimeDebugGrey;
                faceTracks[index].isGreyPaper = isGreyPaper;
                faceLock.writeLock().unlock();
                return 0;
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    private int findTrackIndex(int trackID,int faceCount)
    {
        faceLock.readLock().lock();
        // Only the first faceCount slots are scanned. Empty slots are skipped, and the result is
        // -1 when nothing matches or faceCount <= 0.
        if(faceCount > 0)
        {
            for(int i = 0; i < faceCount; i++)
            {
                if(faceTracks[i] != null)
                {
                    if(trackID == faceTracks[i].FaceTRrackID)
                    {
                        faceLock.readLock().unlock();
                        return i;
                    }
                }
            }
        }

        faceLock.readLock().unlock();
        return -1;
    }

    private int setFaceLiveness(int index,int trackID,float mhacknessScore)
    {
        faceLock.writeLock().lock();
        if(index >= 0 && index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            if(faceTracks[index] == null)
            {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+index+"]: null");
                faceLock.writeLock().unlock();
                return -1;
            }
            else
            {
                // The track id must still match the slot. Otherwise a result computed for one face
                // would land on another face that has since taken the slot.
                if(trackID == faceTracks[index].FaceTRrackID)
                {
                    faceTracks[index].flgLivenessChanged = 1;
                    faceTracks[index].flgSetLiveness = 1;
                    faceTracks[index].mhacknessScore = mhacknessScore;
                    faceTracks[index].livenessDetecting = 0;
                    Log.i("faceTrace","setFaceLiveness , hacknessScore:"+mhacknessScore+", LIVENESS_SCORE_THRESHOLD:"+livenessScoreThreshold);
                    // A score below the threshold marks the face live (flgLiveness 1). At or above
                    // 0.98 marks it not live.
                    if(mhacknessScore < livenessScoreThreshold)
                    {
                        faceTracks[index].flgLiveness = 1;
                    }
                    else
                    {
                        faceTracks[index].flgLiveness = 0;
                    }
                    faceLock.writeLock().unlock();
                    return 0;
                }
                else
                {
                    Log.i("mipsFaceTrackLivenessV2", "face not existtrackID: "+trackID+"FaceTRrackID: "+faceTracks[index].FaceTRrackID);
                }
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }


    private int updatePriorityByUserId(int userID,int priority,int priorityNew)
    {
        // priority is used directly as the index into allFeatureList. Only the first item with the
        // user id is updated, and its position is returned.
        if(allFeatureList != null && allFeatureList.size() > 0)
        {
            if(allFeatureList.size() > priority && priority >= 0)
            {
                Log.e("faceTrace","updatePriorityByUserId user id :"+userID+", type:"+priority+",priority:"+priorityNew);
                int size = allFeatureList.get(priority).size();
                List<FeatureInfoItem> featureInfoItemList = allFeatureList.get(priority);
                for(int i = 0; i < size; i++)
                {
                    FeatureInfoItem featureInfoItem = featureInfoItemList.get(i);
                    if (userID == featureInfoItem.getFeatureUserID()) {
                        Log.e("faceTrace","updatePriorityByUserId found !!! , id:"+userID);
                        featureInfoItem.setmFeaturePriority(priorityNew);
                        allFeatureList.get(priority).set(i,featureInfoItem);
                        return  i;
                    }
                }
            }
        }
        return -1;
    }


    /*两个优先级交换*/
    private int swapFeatureItems(int position1,int lastPriority,int position2,int newPriority)
    {
        if(allFeatureList != null && allFeatureList.size() > 0)
        {
            // The source priority must be strictly lower than the target priority. The two items
            // change places across the two lists.
            if(allFeatureList.size() > newPriority && newPriority > lastPriority && lastPriority >= 0)
            {
                List<FeatureInfoItem> featureInfoItemsLastPriority = allFeatureList.get(lastPriority);
                List<FeatureInfoItem> featureInfoItemsNewPriority = allFeatureList.get(newPriority);
                if(featureInfoItemsLastPriority.size()>= position1 && featureInfoItemsNewPriority.size() >= position2)
                {
                    FeatureInfoItem featureInfo = featureInfoItemsLastPriority.get(position1);
                    featureInfoItemsLastPriority.set(position1,featureInfoItemsNewPriority.get(position2));
                    featureInfoItemsNewPriority.set(position2,featureInfo);
                    return 1;
                }
            }
        }
        return  -1;
    }



    private int setFaceFeatureWithTime(int index,int trackID,mipsFaceFeature mipsFaceFeatureItem,long time)
    {
        faceLock.writeLock().lock();
        if(index >= 0 && index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            if(faceTracks[index] == null)
            {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+index+"]: null");
                faceLock.writeLock().unlock();
                return -1;
            }
            else
            {
                if(trackID == faceTracks[index].FaceTRrackID)
                {
                    // Both flags are raised even when the feature is null; a null feature leaves
                    // the previous one in place. A time of 0 leaves the stored time unchanged.
                    faceTracks[index].flgIDProChanged = 1;
                    faceTracks[index].flgSetIDPro = 1;
                    if(mipsFaceFeatureItem != null)
                    {
                        faceTracks[index].mfaceFeature = mipsFaceFeatureItem;
                    }
                    if(time != 0) {faceTracks[index].mFeatureTimeDebug = time;}
                    faceLock.writeLock().unlock();
                    return 0;
                }
                else
                {
                    Log.i("mipsFaceTrackLivenessV2","trackID != mFaceTrackIdIdxDBLiveness[idx].FaceTRrackID");
                }
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }


    /**
     * Returns 1 when the user id was found in that priority list and -1 otherwise. The item is
     * changed in place and written back at the same position.
     */
    private int updateSimilaritySetInfoByUserId(int userID,int priority,String similaritySet)
    {
        if(allFeatureList != null && allFeatureList.size() > 0)
        {
            if(allFeatureList.size() > priority && priority >= 0)
            {
                int size = allFeatureList.get(priority).size();
                Log.e("faceTrace","updateSimilaritySetInfoByUserId user id :"+userID+", type:"+priority+",count:"+size);
                List<FeatureInfoItem> featureInfoItemList = allFeatureList.get(priority);
                for(int i = 0; i < size; i++)
                {
                    FeatureInfoItem featureInfoItem = featureInfoItemList.get(i);
                    if (userID == featureInfoItem.getFeatureUserID()) {
                        Log.e("faceTrace","updateSimilaritySetInfoByUserId found !!! , id:"+userID);
                        featureInfoItem.setmFeatureSimilaritySet(similaritySet);
                        allFeatureList.get(priority).set(i,featureInfoItem);
                        return 1;
                    }
                }
            }
        }
        return -1;
    }

    private int checkLivenessRect(int index,Rect faceRect) {
        int ret = -1;
        // Returns 0 only when liveness is on, livenessMode2 is 1 and a verify area is set, this
        // track already has a liveness result, and the face rect does not overlap the verify area.
        // Otherwise it returns -1.
        if(livenessEnabled == 0|| verifyArea == null || livenessMode2 != 1)
	    {
            ret = -1;
	    }
        else
	    {
            if (index < 0) {
                return ret;
            }
            if (faceTracks[index] == null) {
                return ret;
            }
            else {
                faceLock.readLock().lock();
                if ((faceTracks[index].flgSetLiveness == 1)
                    && (isRectOverlap(faceRect, verifyArea) == false)) {
                    ret = 0;
                } else {
                    ret = -1;
                }
                faceLock.readLock().unlock();
            }
        }
        return ret;
    }

    /*添加底库 */
    private int addFeatureToDb(int currentPriority, FeatureInfoItem featureInfoItem)
    {
        // Returns 0 when a list was loaded or a native insert happened. It stays 1 when the item
        // was only appended in memory or nothing matched.
        int result = 1;
        featureLock.lock();
        long featureStartTime = System.currentTimeMillis();
        if(allFeatureList != null)
        {
            // The in-memory lists are loaded lazily and in order: type 1 at index 0, then type 2,
            // then type 3. So allFeatureList.get(p - 1) holds priority p. The first call loads
            // type 1 and builds the native groups; the passed item is not added on that call.
            if(allFeatureList.size() == 0)
            {
                List<FeatureInfoItem> featureInfosLiveness = faceSearchDb.getAllFeatureInfosLivenessByType(1);
                if(featureInfosLiveness != null && featureInfosLiveness.size() > 0)
                {
                    allFeatureList.add(featureInfosLiveness);
                    loadFeatureList(featureInfosLiveness,1);
                    if(dbFaceGroups != null && dbFaceGroups.size() > 0) {
                        if(faceProNative != null) {
                            for (int ind = 0; ind < dbFaceGroups.size(); ind++) {
                                int dbCap = 0;
                                // Capacity per native group index: 0 gets group0Capacity (20000),
                                // 1 to 4 get frequentQueryCap (3000) each, 5 gets group5Capacity
                                // (3000). Any higher index is passed a capacity of 0.
                                if(ind == 0)
                                {
                                    dbCap = group0Capacity;
                                }
                                else if(ind >= 1 && ind <= 4) {
                                    dbCap = frequentQueryCap;
                                }
                                else if(ind == 5) {
                                    dbCap = group5Capacity;
                                }
                                faceProNative.initFaceDB(dbFaceGroups.get(ind), userIdLists.get(ind), dbFaceGroups.get(ind).size(),mipsFaceProNative.getFeatureLen(), dbCap,ind);

                            }
                        }
                    }
                    result = 0;
                }
            }
            else if (allFeatureList.size() == 1 && currentPriority == 2)
            {
                List<FeatureInfoItem> featureInfosLiveness2 = faceSearchDb.getAllFeatureInfosLivenessByType(2);
                if (featureInfosLiveness2 != null && featureInfosLiveness2.size() > 0) {
                    allFeatureList.add(featureInfosLiveness2);
                    loadFeatureList(featureInfosLiveness2, 2);

                    // When the priority-2 list is first loaded, the new item also goes into native
                    // group firstGroupIndex (1). The priority-3 branch below uses priority3Index
                    // (5) instead.
                    faceProNative.addOneFeatureToDB(mipsFaceProNative.byteArrayToFloatArray(featureInfoItem.getFeature()), featureInfoItem.getFeatureUserID(),firstGroupIndex);

                    long time4 = System.currentTimeMillis();
                    Log.e("faceTrace2","priority:2, size:"+featureInfosLiveness2.size()+",get info take time:"+(time4-featureStartTime));
                    result = 0;
                }
            }
            else if(allFeatureList.size() == 2 && currentPriority == 3)
            {
                List<FeatureInfoItem> featureInfosLiveness2 = faceSearchDb.getAllFeatureInfosLivenessByType(3);
                if (featureInfosLiveness2 != null && featureInfosLiveness2.size() > 0) {
                    allFeatureList.add(featureInfosLiveness2);
                    loadFeatureList(featureInfosLiveness2, 3);

                    faceProNative.addOneFeatureToDB(mipsFaceProNative.byteArrayToFloatArray(featureInfoItem.getFeature()), featureInfoItem.getFeatureUserID(),priority3Index);

                    long time4 = System.currentTimeMillis();
                    Log.e("faceTrace2","priority:3, size:"+featureInfosLiveness2.size()+",get info take time:"+(time4-featureStartTime));
                    result = 0;
                }
            }
            else if(allFeatureList.size() >= currentPriority && currentPriority >= 1)
            {
                allFeatureList.get(currentPriority - 1).add(featureInfoItem);
                    if(allFeatureList.size() == 2 && currentPriority == 2) {
                        // A priority-2 item reaches the native DB only once the in-memory
                        // priority-2 list is larger than (groups - 1) * frequentQueryCap. With six
                        // groups that is 5 * 3000 = 15000; the item then goes into the last group.
                        int selectGroup = (dbFaceGroups.size() - 1) * frequentQueryCap;

                        if(allFeatureList.get(currentPriority - 1).size() > selectGroup)
                        {
                            List<FeatureInfoItem> tempFeatureInfoLiveness = new ArrayList<>();
                            tempFeatureInfoLiveness.add(featureInfoItem);
                            loadFeatureList(tempFeatureInfoLiveness,currentPriority);
                            faceProNative.addOneFeatureToDB(mipsFaceProNative.byteArrayToFloatArray(featureInfoItem.getFeature()), featureInfoItem.getFeatureUserID(),(dbFaceGroups.size() - 1));
                            result = 0;
                        }
                    }
            }
        }

        featureLock.unlock();
        return result;
    }



    private int setFaceFeature(int index,mipsFaceFeature mipsFaceFeatureItem)
    {
        faceLock.writeLock().lock();
        if(index >= 0 && index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            if(faceTracks[index] == null)
            {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+index+"]: null");
                faceLock.writeLock().unlock();
                return -1;
            }
            else
            {
                faceTracks[index].mfaceFeature = mipsFaceFeatureItem;
                faceLock.writeLock().unlock();
                return 0;
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }


    private int setFacePoints(int index, mipsDetectResult mipsDetectResultItem)
    {
        faceLock.writeLock().lock();
        if(index >= 0 && index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            if(faceTracks[index] == null)
            {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+index+"]: null");
                faceLock.writeLock().unlock();
                return -1;
            }
            else
            {
                // This test is true for every backendType, so facePoint always gets 106 slots and
                // the 21-slot branch is never taken.
                if( (backendType | 0x200) != 0)
                {
                    faceTracks[index].facePoint = new PointF[106];
                }else {

                    faceTracks[index].facePoint = new PointF[21];
                }

                for(int i = 0;i < mipsDetectResultItem.getPointsArray().size(); i++)
                {
                    faceTracks[index].facePoint[i] = new PointF(((PointF) mipsDetectResultItem.getPointsArray().get(i)).x,((PointF) mipsDetectResultItem.getPointsArray().get(i)).y);
                }
                faceLock.writeLock().unlock();
                return 0;
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    private int addLivenessTime(int index,Long time)
    {
        faceLock.writeLock().lock();
        if(index >= 0 && index < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)
        {
            if(faceTracks[index] == null)
            {
                Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB["+index+"]: null");
                faceLock.writeLock().unlock();
                return -1;
            }
            else
            {
                // Adds to the running liveness time rather than replacing it.
                faceTracks[index].LivenessTimeDebug += time;
                faceLock.writeLock().unlock();
                return 0;
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    private mipsSearchResult searchFace(float[] f1, float facescore)
    {
        mipsSearchResult resultFive= null;
        int [] newsIdxs = new int[featureLength];
        float [] newfDis = new float[featureLength];

        float topScore1 = 0.0001f;
        int topUserID1 = -1;
        int group1FoundID = -1;
        int foundFaceCount = 0;

        // Returns null for a missing feature, no DB groups, or no verify handle.
        if (f1 == null )
        {
            return null;
        }

        if (null == dbFaceGroups || dbFaceGroups.size() == 0)
        {
            return null;
        }

        if ((null == verifyHandle) || (0L == verifyHandle.getHandle()))
        {
            return  null;
        }
        // Only dbMode 1 searches; every other mode returns null.
        if(dbMode == 1)
        {
            mipsSearchResultNative [] faceSearchResult =  new mipsSearchResultNative[dbFaceGroups.size()];
            Long time1 = System.currentTimeMillis();
            topScore1 = 0.0001f;
            topUserID1 = -1;
            String userName = null;

            // Every non-empty group is searched. The top user and score are overwritten by each
            // group that returns results, so they come from the last such group, not the best one.
            // group1FoundID holds the last group whose top score beat facescore.
            for (int i = 0; i < dbFaceGroups.size(); i++)
            {
                if(dbFaceGroups.get(i) == null || dbFaceGroups.get(i).size() <= 0) continue;
                faceSearchResult[i] = faceProNative.verifySearchFaceFromDB(verifyHandle.getHandle2(), f1, dbIndex, f1.length,i);
                Long time21 = System.currentTimeMillis();
                if (faceSearchResult[i].getTopIdxs() != null && faceSearchResult[i].getTopScores() != null)
                {
                    topScore1 = faceSearchResult[i].getTopScores()[0];
                    topUserID1 = faceSearchResult[i].getTopIdxs()[0];
                    Log.d("mipsFaceTrackLivenessV2", "getmFeatureName get userid : " + topUserID1 + ",score:" + topScore1+", size:"+faceSearchResult[i].getTopIdxs().length);
                    foundFaceCount = dbFaceCount;
                    if (topScore1 > facescore)
                    {
                        time21 = System.currentTimeMillis();
                        int priority = 0;
                        // Maps group index to the priority passed to findFeatureInfo.
                        // excludedGroup (0) gives 0, firstGroupIndex..lastGroupIndex (1 to 4) give
                        // 1, and higher groups give 2.
                        if(i != excludedGroup)
                        {
                            if(i >= firstGroupIndex && i<= lastGroupIndex)
                            {
                                priority = 1;
                            }
                            else if(i > lastGroupIndex)
                            {
                                priority = 2;
                            }
                        }
                        FeatureInfoItem featureInfoItem = findFeatureInfo(topUserID1,priority);
                        if (featureInfoItem != null) {
                            userName = featureInfoItem.getmFeatureName();
                        }
                        group1FoundID = i;
                    }
                }

            }
            Long time2 = System.currentTimeMillis();

            // A result is built even when no group beat facescore, as long as some group returned
            // a user id >= 0 with a positive score. userName stays null in that case.
            if (group1FoundID >= 0 || (topUserID1 >= 0 && topScore1 > 0))
            {
                Log.d("mipsFaceTrackLivenessV2", "getmFeatureName: " + "userid:" + topUserID1 + ",top1Score:" + topScore1 + ",name:" + userName + ",take time:" + (time2 - time1));
                resultFive = new mipsSearchResult(topUserID1, topScore1, time2 - time1,userName,foundFaceCount,"");
            } else {
                resultFive = null;
            }
        }
        else
            resultFive = null;

        return resultFive;
    }



}
