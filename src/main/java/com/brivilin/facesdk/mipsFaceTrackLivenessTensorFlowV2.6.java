package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.brivilin.mipsfacesdk.mipsDetectResults;
import com.brivilin.mipsfacesdk.mipsFaceProNative;
import com.brivilin.mipsfacesdk.mipsHandleResult;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.opencv.video.FarnebackOpticalFlow;

public class mipsFaceTrackLivenessTensorFlowV2  extends mipsVideoFaceTrackBase{
    static mipsFaceProNative faceProNative;
    static FaceSearchDBManager faceSearchDb;

    private List<FeatureInfoItem> featureItems;
    private FarnebackOpticalFlow opticalFlow;

    private int frameWidth ;
    private int frameHeight;
    private int auxWidth;
    private int auxHeight;
    private int changed;

    int trackParam = 3;
    mipsFaceInfoTrack faceTracks[] = null;
    int trackModeSwitch = 0;
    int livenessMode3 = 2;

    private int keyPointUpdate = 0;
    private int frameCounter2 = 0;
    int idFeatureEnabled = 0;
    private int faceCount = 0;
    private ReadWriteLock faceLock = new ReentrantReadWriteLock();

    Lock featureLock = new ReentrantLock();
    Lock detectLock = new ReentrantLock();

    private float verifyScoreThreshold = 0.7f;//人脸score阈值
    private int faceWidthThreshold = 90;//最小人脸宽度
    private float picMaxYaw = 15;
    private float picMaxPitch = 15;
    private float picMaxRoll = 15;
    /**
     * The image size limit applies to width times height, not to each side separately.
     */
    private int maxImageWidth = 4096;
    private int maxImageHeight = 2688;

    final CountDownLatch initLatch = new CountDownLatch(1);

    List<List> allFeatureList = new ArrayList<>();
    List<List> dbFaceGroups = new LinkedList<>();
    List<int[]> userIdLists = new LinkedList<>();
    /**
     * addOneFaceToDB refuses new faces once mipsGetDbFaceCnt reaches this value.
     */
    private int maxFaceCount = 20000;
    int group0Capacity = 20000;
    int excludedGroup = 0;
    /**
     * Equals the four priority-2 groups times frequentQueryCap, 4 * 3000.
     */
    private int frequentQueryLimit = 12000;
    int frequentQueryCap = 3000;
    private int firstGroupIndex = 1;
    private int lastGroupIndex = 4;
    int group5Capacity = 3000;
    private int priority3Index = 5;
    private int dbMode2;
    int detectFaceIndex;
    int bufferLen;
    private float faceMoveRatioThreshold;
    private int moveDetectState;
    private int faceMoveDetectRatioMode;
    private int faceMoveDetectTimer;//人脸移动检测帧数
    private int dbFaceCount;
    private int userPriority;
    private int userSlot;
    mipsHandleResult verifyHandle;
    mipsHandleResult detectHandle;
    int trackCnt;
    int detectFaceCount;

    //从数据库按优先级(1~3)重新加载特征列表
    private void loadFeatureListsFromDb() {
        if (dbFaceGroups != null && userIdLists != null) {
            if (dbFaceGroups.size() > 0) {
                dbFaceGroups.clear();
            }
            if (userIdLists.size() > 0) {
                userIdLists.clear();
            }
            if (allFeatureList != null && allFeatureList.size() > 0) {
                allFeatureList.clear();
            }
            Log.e("yunboa", "after clear mSTfeaturelist size :" + dbFaceGroups.size() + " mSTuserID size :" + userIdLists.size());
            // Priorities 1 to 3 are loaded in order, so allFeatureList index i holds priority i +
            // 1. refreshFeatureLists relies on this. featureLock is held per priority, not across
            // the whole reload.
            for (int i = 1; i <= 3; i++) {
                featureLock.lock();
                List featureList = faceSearchDb.getAllFeatureInfosLivenessByType(i);
                allFeatureList.add(featureList);
                loadFeatureList(featureList, i);
                Log.e("yunboa", "update mSTfeaturelist and mSTuserID :" + i + ", size:" + featureList.size());
                featureLock.unlock();
            }
        }
    }

    //设置人脸为移动状态
    private int updateFaceMotion(int faceIdx){
        // Returns 0 when motion detection is off and -1 after an update.
        if(moveDetectState == 0){
            return 0;
        }
        faceLock.writeLock().lock();
        if (faceIdx >=0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if ((faceTracks[faceIdx] != null) &&(faceTracks[faceIdx]!=null)) {
                if(faceTracks[faceIdx].faceRectLastFrame!=null && faceTracks[faceIdx].faceRect!=null) {
                    Rect lastRect = faceTracks[faceIdx].faceRectLastFrame;
                    Rect currentRect = faceTracks[faceIdx].faceRect;
                    float xRatio = Math.abs(lastRect.left - currentRect.left);
                    float yRatio = Math.abs(lastRect.top - currentRect.top);
                    // In mode 0 the offset is relative to the current face size. A 9 px shift of a
                    // 90 px wide face gives 0.1. Any other mode compares raw pixel offsets with
                    // the same threshold.
                    if(faceMoveDetectRatioMode == 0) {
                        xRatio = xRatio / currentRect.width();
                        yRatio = yRatio / currentRect.height();
                        if (xRatio < faceMoveRatioThreshold && yRatio < faceMoveRatioThreshold) {
                            // The counter is compared before it is incremented, so with
                            // faceMoveDetectTimer 5 the flag is set on the 7th consecutive still
                            // frame. Any larger move resets both the counter and the flag.
                            if (faceTracks[faceIdx].moveDetectCnt++ > faceMoveDetectTimer) {
                                faceTracks[faceIdx].flgFaceMotionless = 1;
                            }
                        } else{
                            faceTracks[faceIdx].moveDetectCnt = 0;
                            faceTracks[faceIdx].flgFaceMotionless = 0;
                        }
                    }else {
                        if (xRatio < faceMoveRatioThreshold && yRatio < faceMoveRatioThreshold) {
                            if (faceTracks[faceIdx].moveDetectCnt++ > faceMoveDetectTimer) {
                                faceTracks[faceIdx].flgFaceMotionless = 1;
                            }
                        } else{
                            faceTracks[faceIdx].moveDetectCnt = 0;
                            faceTracks[faceIdx].flgFaceMotionless = 0;
                        }
                    }
                }
            }
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    private void refreshFeatureLists() {
        if (dbFaceGroups != null && userIdLists != null) {
            if (dbFaceGroups.size() > 0) {
                dbFaceGroups.clear();
            }
            if (userIdLists.size() > 0) {
                userIdLists.clear();
            }
            if (allFeatureList != null && allFeatureList.size() > 0) {
                // Rebuilds the group lists from the cached allFeatureList without querying the
                // database again.
                for (int i = 0; i < allFeatureList.size(); i++) {
                    List mFeatureList = allFeatureList.get(i);
                    loadFeatureList(mFeatureList, i + 1);
                    Log.e("yunboa2", "refreshSTFeatureAndUserIdListNew update mSTfeaturelist and mSTuserID :" + i + ", size:" + mFeatureList.size());
                }
            }
        }
    }

    //获取人脸为移动状态
    private int getFaceMotionless(int faceIdx){
        // With motion detection off, every face counts as motionless. Otherwise -1 means a bad
        // index or a track without both rectangles.
        if(moveDetectState == 0){
            return 1;
        }
        int result = -1;
        faceLock.readLock().lock();
        if (faceIdx >=0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if ((faceTracks[faceIdx] != null) &&(faceTracks[faceIdx]!=null)) {
                if(faceTracks[faceIdx].faceRectLastFrame!=null && faceTracks[faceIdx].faceRect!=null) {
                    result = faceTracks[faceIdx].flgFaceMotionless;
                }
            }
        }
        faceLock.readLock().unlock();
        return result;
    }

    /**
     * Scans every id in every group under featureLock, so the cost grows with the total number of
     * stored faces. Both return paths release the lock.
     */
    private boolean isVipIdUnique(int vipId) {
        long now = System.currentTimeMillis();
        featureLock.lock();
        if (userIdLists != null) {
            for (int i = 0; i < userIdLists.size(); i++) {
                int[] user_ids = userIdLists.get(i);
                if (user_ids != null && user_ids.length > 0) {
                    for (int j = 0; j < user_ids.length; j++) {
                        if (vipId == user_ids[j]) {
                            featureLock.unlock();
                            Log.d("mipsFaceTrackLivenessV2", "the vipId:" + vipId + " is already exist! take time:" + (System.currentTimeMillis() - now));
                            return false;//已经存在
                        }
                    }
                }
            }
        }
        featureLock.unlock();
        Log.d("mipsFaceTrackLivenessV2", "check vipId:" + vipId + " take time:" + (System.currentTimeMillis() - now));
        return true;
    }

    //返回指定优先级的人脸数，并记录可插入的组号和位置
    private int getGroupSize(int priority) {
        int groupCount = dbFaceGroups != null ? dbFaceGroups.size() : 0;
        switch (priority) {
            case 3:
                if (groupCount > priority3Index && dbFaceGroups.get(priority3Index) != null) {
                    userPriority = priority3Index;
                    userSlot = dbFaceGroups.get(priority3Index).size();
                    return userSlot;
                } else {
                    return 0;
                }
            case 2:
                int faceSize = 0;
                // For priority 2 the count is summed over groups 1 to 4. The last group in that
                // range still below frequentQueryCap becomes the insert target, because later
                // matches overwrite earlier ones.
                for (int i = firstGroupIndex; i <= lastGroupIndex; i++) {
                    if (groupCount > i) {
                        if (dbFaceGroups.get(i) != null) {
                            faceSize += dbFaceGroups.get(i).size();
                            if (dbFaceGroups.get(i).size() < frequentQueryCap) {
                                userPriority = i;
                                userSlot = dbFaceGroups.get(i).size();
                            }
                        }
                    }
                }
                return faceSize;
            case 1:
                if (groupCount > 0) {
                    if (dbFaceGroups.get(excludedGroup) != null) {
                        userPriority = excludedGroup;
                        userSlot = dbFaceGroups.get(excludedGroup).size();
                        return userSlot;
                    }
                }
                return 0;
        }
        return 0;
    }

    //从数据库里删除人脸信息
    private int removeUserIdFromDb(int id) {
        List<int[]> user_id_list = userIdLists;
        int index = -1;
        if (user_id_list != null && userIdLists.size() > 0) {
            for (int i = 0; i < userIdLists.size(); i++) {
                int[] mST_user_id = userIdLists.get(i);
                Log.d("yunboa", "getUserPriorityByUserIdAndUpdateUserIdFeatureList mSTuserID size: " + userIdLists.size() + ", list size:" + mST_user_id.length + ",i:" + i);
                for (int j = 0; j < mST_user_id.length; j++) {
                    if (id == mST_user_id[j]) {
                        Log.d("yunboa2", "before remove face , mSTuserID size: " + userIdLists.get(i).length + ", mSTfeaturelist size:" + dbFaceGroups.get(i).size());
                        mST_user_id[j] = mST_user_id[mST_user_id.length - 1];
                        mST_user_id = Arrays.copyOf(mST_user_id, mST_user_id.length - 1);
                        userIdLists.set(i, mST_user_id);
                        dbFaceGroups.get(i).remove(j);
                        Log.d("yunboa2", "after remove face , mSTuserID size: " + userIdLists.get(i).length + ", mSTfeaturelist size:" + dbFaceGroups.get(i).size());
                        // The native store is told which group index the feature was removed from,
                        // not its priority.
                        faceProNative.deleteOneFeatureFrDB(id, i);
                        index = i;
                    }
                }
            }
            if (index == excludedGroup) {
                return 1;
            } else if (index >= firstGroupIndex && index <= lastGroupIndex) {
                return 2;
            } else if (index == priority3Index) {
                return 3;
            } else {
                return index;
            }
        }
        return index;
    }

    //从数据库里查找vipID所属的组号
    private int findUserIdGroup(int userId) {
        List<int[]> vipIdsList = userIdLists;
        List<int[]> vipIdsList2 = userIdLists;

        if (vipIdsList != null && vipIdsList2.size() > 0) {
            for (int i = 0; i < userIdLists.size(); i++) {
                int[] vipIds = userIdLists.get(i);

                for (int j = 0; j < vipIds.length; j++) {
                    if (userId == vipIds[j])
                        return i;
                }
            }
        }
        return -1;
    }

    //返回活体检测计数加一后的值，不修改计数
    final int getNextLivenessDetectedCnt(int faceIdx) {
        faceLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {
                int count = faceTracks[faceIdx].livenessDetectedCnt + 1;
                faceLock.writeLock().unlock();
                return count;
            }
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
        }
        faceLock.writeLock().unlock();
        return 0;
    }

    /**
     * Returns 0 after incrementing, or -1 when the index is out of range or the track is empty.
     */
    final int increaseLivenessDetectedCnt(int faceIdx) {
        faceLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {
                faceTracks[faceIdx].livenessDetectedCnt++;
                faceLock.writeLock().unlock();
                return 0;
            }
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    //返回红外活体检测计数加一后的值，不修改计数
    final int getNextLivenessIrDetectedCnt(int faceIdx) {
        faceLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {
                int count = faceTracks[faceIdx].livenessIrDetectedCnt + 1;
                faceLock.writeLock().unlock();
                return count;
            }
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
        }
        faceLock.writeLock().unlock();
        return 0;
    }

    final int increaseLivenessIrDetectedCnt(int faceIdx) {
        faceLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {
                faceTracks[faceIdx].livenessIrDetectedCnt++;
                faceLock.writeLock().unlock();
                return 0;
            }
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    //返回识别计数加一后的值，不修改计数
    final int getNextVipVerifiedCnt(int faceIdx) {
        faceLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {
                int count = faceTracks[faceIdx].vipVerifiedCnt + 1;
                faceLock.writeLock().unlock();
                return count;
            }
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
        }
        faceLock.writeLock().unlock();
        return 0;
    }

    final int increaseVipVerifiedCnt(int faceIdx) {
        faceLock.writeLock().lock();
        if (faceIdx >= 0 && faceIdx < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME) {
            if (faceTracks[faceIdx] != null) {
                faceTracks[faceIdx].vipVerifiedCnt++;
                faceLock.writeLock().unlock();
                return 0;
            }
            Log.i("mipsFaceTrackLivenessV2", "update_face_rect:mFaceTrackIdIdxDB[" + faceIdx + "]: null");
        }
        faceLock.writeLock().unlock();
        return -1;
    }

    public User2 JsonToJavaBean(String json) {
        return JSON.parseObject(json, User2.class);
    }

    /**
     * An empty or null list gives null, not "[]". Output is pretty-printed.
     */
    public String ListToJson(List<User> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        return JSON.toJSONString(list, true);
    }

    /**
     * Returns 0 on success. Error codes: -10 database full, -1 no image, -5 image too large, -6 no
     * detector, -2 no verifier, -3 negative or duplicate id, -4 conversion failed, -7 or -8 no
     * face, -11 to -15 face rejected, -9 feature or insert failed.
     */
    @Override
    public int addOneFaceToDB(Context context, mipsFaceVipDB tmpSTFaceVipDB) {
        Bitmap sourceBitmapFace = null;
        boolean isReadFile = false;
        if(mipsGetDbFaceCnt() >= maxFaceCount) {
            return -10;
        }
        if (tmpSTFaceVipDB.sourceBitmapFace == null) {
            isReadFile = true;
            sourceBitmapFace = BitmapFactory.decodeFile(tmpSTFaceVipDB.imagePath);
        } else {
            sourceBitmapFace = tmpSTFaceVipDB.sourceBitmapFace;
        }
        Log.i("mipsFaceTrackLivenessV2","read file:"+tmpSTFaceVipDB.imagePath);
        if (sourceBitmapFace == null) {
            Log.i("mipsFaceTrackLivenessV2","erro file:"+tmpSTFaceVipDB.imagePath);
            //如果没图像
            return -1;
        }
        String name = tmpSTFaceVipDB.idxInFaceDB+"";
        if (FileUtil.fileIsExists(tmpSTFaceVipDB.imagePath)) {
            // The stored name is the file name without directory or extension. It falls back to
            // the id when the file does not exist.
            name = tmpSTFaceVipDB.imagePath.substring(tmpSTFaceVipDB.imagePath.lastIndexOf("/")+1, tmpSTFaceVipDB.imagePath.lastIndexOf("."));
        }
        Log.i("mipsFaceTrackLivenessV2"," addOneFaceToDB path："+tmpSTFaceVipDB.imagePath+",name:"+name);
        // The pixel limit is 4096 * 2688 = 11,010,048 pixels, so a wide but short image can still
        // pass.
        if((sourceBitmapFace.getWidth()*sourceBitmapFace.getHeight()) > (maxImageWidth*maxImageHeight)) {
        Log.i("mipsFaceTrackLivenessV2","sourceBitmapFace.getWidth() * sourceBitmapFace.getHeight()) > "+maxImageWidth+"*"+maxImageHeight);
        // Only a bitmap decoded here is recycled. A bitmap passed in by the caller stays owned by
        // the caller. Every early return below repeats this rule.
        if(isReadFile && sourceBitmapFace!=null) {
            sourceBitmapFace.recycle();
        }
        return -5;
        }
        if(detectHandle == null || detectHandle.getHandle() == 0) {
        Log.i("mipsFaceTrackLivenessV2","detector is null");
        if(isReadFile && sourceBitmapFace!=null) {
            sourceBitmapFace.recycle();
        }
        return -6;
        }
        if(verifyHandle == null || verifyHandle.getHandle() == 0) {
        Log.i("mipsFaceTrackLivenessV2","verify is null");
        if(isReadFile && sourceBitmapFace!=null) {
            sourceBitmapFace.recycle();
        }
        return -2;
        }
        if(!(tmpSTFaceVipDB.idxInFaceDB >= 0 && isVipIdUnique(tmpSTFaceVipDB.idxInFaceDB))) {
        Log.i("mipsFaceTrackLivenessV2","idxInFaceDB < 0:"+tmpSTFaceVipDB.idxInFaceDB);
        if(isReadFile && sourceBitmapFace!=null) {
            sourceBitmapFace.recycle();
        }
        return -3;
        }
        byte[] bytes = bitmapToBgrBytes(sourceBitmapFace);
        if(bytes == null) {
        if(isReadFile && sourceBitmapFace!=null) {
            sourceBitmapFace.recycle();
        }
        return -4;
        }
        //人脸检测
        List<mipsDetectResult> faces = null;
        detectLock.lock();
        // Stride is width * 3 because bitmapToBgrBytes produces 3 bytes per pixel.
        mipsDetectResults faceDataResults = faceProNative.detect_v(detectHandle.getHandle(),detectHandle.getHandle2(), bytes, 5, sourceBitmapFace.getWidth(), sourceBitmapFace.getHeight(), sourceBitmapFace.getWidth()*3,1);
        if(faceDataResults != null){
            faces = faceDataResults.getDetectResults();
        }
        detectLock.unlock();
        if(faces == null) {
            Log.i("mipsFaceTrackLivenessV2","faces == null");
            if(isReadFile && sourceBitmapFace!=null) {
                sourceBitmapFace.recycle();
            }
            return -7;
        }
        if(faces.size() <= 0) {
            Log.i("mipsFaceTrackLivenessV2","faces.length <= 0:"+faces.size());
            if(isReadFile && sourceBitmapFace!=null) {
                sourceBitmapFace.recycle();
            }
            return -8;
        }
        //选取最大人脸
        String logOut = "";
        int maxId = -1;
        int iret = 0;
        int face_width = 0;
        int tmpret = -1;
        for (int j = 0; j < faces.size(); j++) {
            logOut = name +
                    "  , score :" + faces.get(j).getScore() +
                    "  , width :" + faces.get(j).getRect().width() +
                    "  , pitch :" + faces.get(j).getPitch() +
                    "  ,  " +
                    "yaw :" + faces.get(j).getYaw() +
                    "  , roll :" + faces.get(j).getRoll();
            Log.d("mipsFaceTrackLivenessV2", "addOneFaceToDB :" + logOut);
            // Width, score, roll, yaw and pitch are checked in that order. Among the faces that
            // pass, the widest one is used for the feature.
            if (faces.get(j).getRect().width() < faceWidthThreshold) {
                Log.i("mipsFaceTrackLivenessV2", "face width error , width :" + faces.get(j).getRect().width() + " , threshold: " + faceWidthThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmpret = -11;
                continue;//检测人脸宽度
            }
            if (faces.get(j).getScore() < verifyScoreThreshold) {
                Log.i("mipsFaceTrackLivenessV2", "face score error , score :" + faces.get(j).getScore() + " , threshold: " + verifyScoreThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmpret = -12;
                continue;//检测人脸score
            }
            if (Math.abs(faces.get(j).getRoll()) > picMaxRoll) {
                Log.i("mipsFaceTrackLivenessV2", "face Roll rect error , value :" + faces.get(j).getRoll() + " , threshold: " + picMaxRoll + " , face size: " + faces.size() + ", face (" + j + ")");
                tmpret = -13;
                continue;//检测人脸roll
            }
            if (Math.abs(faces.get(j).getYaw()) > picMaxYaw) {
                Log.i("mipsFaceTrackLivenessV2", "face Yaw rect error , value :" + faces.get(j).getYaw() + " , threshold: " + picMaxYaw + " , face size: " + faces.size() + ", face (" + j + ")");
                tmpret = -14;
                continue;//检测人脸yaw
            }
            if (Math.abs(faces.get(j).getPitch()) > picMaxPitch) {
                Log.i("mipsFaceTrackLivenessV2", "face Pitch rect error , value :" + faces.get(j).getPitch() + " , threshold: " + picMaxPitch + " , face size: " + faces.size() + ", face (" + j + ")");
                tmpret = -15;
                continue;//检测人脸pitch
            }
            if (faces.get(j).getRect().width() > face_width) {
                face_width = faces.get(j).getRect().width();
                maxId = j;
            }
        }
        if(maxId < 0) {
            Log.i("mipsFaceTrackLivenessV2","addOneFaceToDB erro: face width or rect degree out of range");
            if(isReadFile && sourceBitmapFace!=null) {
                sourceBitmapFace.recycle();
            }
            // tmpret holds the reason from the last rejected face, -11 to -15, not from the first
            // one.
            return tmpret;
        }
        Long time22 = System.currentTimeMillis();
        featureLock.lock();
        float[] targetFeature = faceProNative.verifyGetFeature_v(verifyHandle.getHandle(), bytes, 5, sourceBitmapFace.getWidth(), sourceBitmapFace.getHeight(), sourceBitmapFace.getWidth()*3, faces.get(maxId).getPointsArray(), faces.get(maxId).getRect(), 1).getFeature();
        featureLock.unlock();
        Long time23 = System.currentTimeMillis();
        Log.d("timedebug:","feature: "+(time23-time22));
        boolean isSuc = false;
        if ((targetFeature != null)) {
            int mSGroupKey = -1;
            if (dbFaceGroups != null && dbFaceGroups.size() > 0) {
                Log.d("yunboa", "insertFeatureInfos  1,"+dbFaceGroups.size());
                // Group choice fills group 0 (priority 1) up to group0Capacity, then groups 1 to 4
                // (priority 2) up to frequentQueryLimit in total, then group 5 (priority 3) up to
                // group5Capacity. If all three are full, mSGroupKey stays -1. Each getGroupSize
                // call also overwrites userPriority and userSlot, so the last call made here
                // decides where the feature is inserted in memory below.
                if(getGroupSize(1) >= group0Capacity) {
                    if(getGroupSize(2) < frequentQueryLimit) {
                        Log.i("yunboa", "mipsGetUserListCount :" + getGroupSize(2) + ",priority:2" );
                        mSGroupKey = 2;
                    } else {
                        if(getGroupSize(3) < group5Capacity) {
                            Log.i("yunboa", "mipsGetUserListCount :" + getGroupSize(3) + ",priority:3" );
                            mSGroupKey = 3;
                        }
                    }
                } else {
                    Log.i("yunboa", "mipsGetUserListCount :" + getGroupSize(1) + ",priority:1" );
                    mSGroupKey = 1;
                }
            } else {
                mSGroupKey = 1;
                Log.d("yunboa", "insertFeatureInfos 2");
            }

            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
            String time = dateFormat.format(date);
            FeatureInfoItem faceInfoItem = new FeatureInfoItem(mipsFaceProNative.floatArrayToByteArray(targetFeature), tmpSTFaceVipDB.idxInFaceDB, mSGroupKey, "[]", name, time);
            if (dbMode2 == 1) {
                featureLock.lock();
                isSuc = faceSearchDb.insertFeatureInfos(faceInfoItem);
                featureLock.unlock();
                Log.d("yunboa", allFeatureList == null ? "insertFeatureInfos mAllFeatureList is null" : "insertFeatureInfos mAllFeatureList is not null , size :" + allFeatureList.size());
                if (isSuc) {
                    dbFaceCount++;
                    int groupID = addFeatureToDb(mSGroupKey, faceInfoItem);
                    // The in-memory lists and the native store are only updated when
                    // addFeatureToDb returns 1. The feature goes into group userPriority at
                    // position userSlot, and the id goes into the same slot of that group's id
                    // array.
                    if (groupID == 1 && userPriority >= 0 && userSlot >= 0) {
                        if (dbFaceGroups != null && dbFaceGroups.size() >= userPriority + 1) {
                            if (userIdLists != null && userIdLists.size() >= userPriority + 1) {
                                dbFaceGroups.get(userPriority).add(userSlot, targetFeature);
                                int[] vipList = insertAt(userIdLists.get(userPriority), tmpSTFaceVipDB.idxInFaceDB, userSlot);//往位置插
                                userIdLists.set(userPriority, vipList);
                            }
                        }

                        faceProNative.addOneFeatureToDB(targetFeature, faceInfoItem.getFeatureUserID(), userPriority);

                    }
                }
            } else {
                featureItems.add(faceInfoItem);
                isSuc = true;
            }
        }
        if(faces != null) {
            faces.clear();
        }
        if(isReadFile && sourceBitmapFace!=null) {
            sourceBitmapFace.recycle();
        }
        return isSuc?iret:-9;
    }
}
