package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.sensetime.senseid.facepro.jniwrapper.library.FaceLibrary;
import com.sensetime.senseid.facepro.jniwrapper.library.a_2;
import com.sensetime.senseid.facepro.jniwrapper.library.d;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.opencv.video.FarnebackOpticalFlow;

/**
 * Tracker variant that keeps registered face features either in a database (dbMode2 == 1) or in
 * the in-memory featureInfoList (any other mode). It also rebuilds the in-memory search groups
 * whenever the database side changes.
 */
public class mipsFaceTrackLivenessTensorFlowV1 extends mipsVideoFaceTrackBase {
    static FaceSearchDBManager dbManager;
    static FaceLibrary faceLibrary;
    d detectorHandle2 = null;

    d verifyHandle = null;
    int detectInterval = 3;
    int maxFaceCount2 = 1;

    byte[] colorFrame = null;
    byte[] auxBuffer = null;
    int frameBufWidth = 0;
    int detectStatus = 0;
    int previewWidth = 0;
    int previewHeight = 0;

    boolean running = false;
    List<List> allFeatureList = new ArrayList<>();
    List<String[]> featureGroups = new LinkedList<>();
    List<int[]> userIdGroups = new LinkedList<>();

    /**
     * Guards dbManager calls, verifyGetFeature and group bookkeeping. Where both are held, dbLock
     * is taken before featureLock; keep that order to avoid deadlock.
     */
    Lock dbLock = new ReentrantLock();
    /**
     * Serializes faceLibrary.detect calls on detectorHandle2.
     */
    Lock detectLock = new ReentrantLock();

    Thread workerThread;
    int trackCounter;
    int verifyCounter;
    List<mipsDeleteResult> deleteResults;
    private Lock featureLock = new ReentrantLock();
    private List<FeatureInfoItem>[] featureLists;
    private List<FeatureInfoItem> featureInfoList;
    private FarnebackOpticalFlow opticalFlow;
    private float verifyScoreThreshold = 0.7f;
    private int picFaceWidthThreshold = 90;
    private float yawThreshold = 10, pitchThreshold = 10, rollThreshold = 10;
    private Rect verifyArea;
    private int verifyAreaEnabled;
    private int dbMode2;
    private int dbFaceCount;
    private String dbName;
    private int maxFaceCount = 20000;
    /**
     * Both are reset to -1 after a group rebuild, so the rebuild runs only once per recorded
     * free-group position.
     */
    private int freeGroupIndex, freeGroupSlots;
    private int maxItemsB = 20000;
    /**
     * Limits total pixel count rather than each side: 4096 * 2688 = 11,010,048 pixels. For
     * example, 5000 x 2000 = 10,000,000 passes even though it is wider than 4096.
     */
    private int maxImageWidth = 4096, maxImageHeight = 2688;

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
            tmpName = face.imagePath.substring(face.imagePath.lastIndexOf("/") + 1, face.imagePath.lastIndexOf("."));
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
        if (detectorHandle2 == null || detectorHandle2.a() == null) {
            Log.i("mipsFaceTrackLivenessV1", "detector is null");
            if (needRecycle == 1) {
                if (sourceBitmapFace != null) {
                    sourceBitmapFace.recycle();
                    sourceBitmapFace = null;
                }
            }
            return -6;
        } else if (verifyHandle == null || verifyHandle.a() == null) {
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
        List<a_2> faces = faceLibrary.detect(detectorHandle2.a(), imageData, 5,
                sourceBitmapFace.getWidth(), sourceBitmapFace.getHeight(), sourceBitmapFace.getWidth() * 3, 1).a();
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
            String faceInfo = tmpName + "  , score :" + faces.get(j).b() + "  , width :" + faces.get(j).a().width()
                    + "  , pitch :" + faces.get(j).d() + "  ,  yaw :" + faces.get(j).c() + "  , roll :" + faces.get(j).e();
            Log.d("mipsFaceTrackLivenessV1", "addOneFaceToDB :" + faceInfo);

            if (faces.get(j).a().width() < picFaceWidthThreshold) {
                Log.i("mipsFaceTrackLivenessV1", "face width error , width :" + faces.get(j)
                        .a().width() + " , threshold: " + picFaceWidthThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmp_ret = -11;
                continue;
            }
            if (faces.get(j).b() < verifyScoreThreshold) {
                Log.i("mipsFaceTrackLivenessV1", "face score error , score :" + faces.get(j)
                        .b() + " , threshold: " + verifyScoreThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmp_ret = -12;
                continue;
            }
            if (Math.abs(faces.get(j).e()) > rollThreshold) {
                Log.i("mipsFaceTrackLivenessV1", "face Roll rect error , value :" + faces.get(j)
                        .e() + " , threshold: " + rollThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmp_ret = -13;
                continue;
            }
            if (Math.abs(faces.get(j).c()) > yawThreshold) {
                Log.i("mipsFaceTrackLivenessV1", "face Yaw rect error , value :" + faces.get(j)
                        .c() + " , threshold: " + yawThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmp_ret = -14;
                continue;
            }
            if (Math.abs(faces.get(j).d()) > pitchThreshold) {
                Log.i("mipsFaceTrackLivenessV1", "face Pitch rect error , value :" + faces.get(j)
                        .d() + " , threshold: " + pitchThreshold + " , face size: " + faces.size() + ", face (" + j + ")");
                tmp_ret = -15;
                continue;
            }


            Log.i("mipsFaceTrackLivenessV1", "faces.get(j).getRect().width(): " + faces.get(j)
                    .a().width() + " , tmp_facewidth:" + tmp_facewidth);
            // Keep the widest face that passed all checks
            if (faces.get(j).a().width() > tmp_facewidth) {
                tmp_facewidth = faces.get(j).a().width();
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
                .verifyGetFeature(verifyHandle.a(), imageData, 5,
                        sourceBitmapFace.getWidth(), sourceBitmapFace
                                .getHeight(), sourceBitmapFace.getWidth() * 3, faces.get(faceId)).a();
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
                    if (addFeatureToGroup(groupId, fi, priority) == 1) {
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
        if (verifyHandle == null || verifyHandle.a() == null) {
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
                if (addFeatureToGroup(groupId, fi, userPriority) == 1) {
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
            FileUtil.writeBitmapToSDCard(FileUtil.yuvToBitmap(this.colorFrame, this.frameBufWidth, this.detectStatus, 17), str + "_c");
            FileUtil.writeBitmapToSDCard(FileUtil.yuvToBitmap(this.auxBuffer, this.frameBufWidth, this.detectStatus, 17), str + "_ir");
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
            // When maxFaceCount2 is 1 or 4, x comes from points 52/61 and y from 34/93; any other
            // value swaps these roles. Either way, min/max ordering keeps left <= right and top <=
            // bottom.
            if (maxFaceCount2 != 1 && maxFaceCount2 != 4) {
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
            // maxFaceCount2 is passed to rotateYUV420. When it is not 1 or 4, the output width and
            // height arguments are swapped relative to the other branch.
            if (!(maxFaceCount2 == 4 || maxFaceCount2 == 1)) {
                return com.sensetime.mid.faceapi.b.a_2.a(FileUtil.rotateYUV420(newFaceFrame,
                        rect_width, hgtEnd - hgtStart, maxFaceCount2), (hgtEnd - hgtStart), rect_width);
            }
            return com.sensetime.mid.faceapi.b.a_2.a(FileUtil.rotateYUV420(newFaceFrame,
                    rect_width, hgtEnd - hgtStart, maxFaceCount2), (rect_width), (hgtEnd - hgtStart));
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
        if (verifyHandle == null || verifyHandle.a() == null) {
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
            // the value is passed to removeFeatureFromGroup decreased by 1. Outside dbMode2 == 1
            // nothing is removed and -1 is returned.
            int priority = removeUserFromGroups(id);
            if (priority != -1) {
                ret = dbManager.removeFeatureInfo(id);
                if (!ret) {
                    dbLock.unlock();
                    return -1;
                }
                removeFeatureFromGroup(id, priority - 1);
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

                        for (int loop = 0; loop < tmp.size(); loop++) {
                            List<FeatureInfoItem> group = tmp.get(loop);
                            if (group != null && group.size() > 0) {
                                splitFeatureList(group, loop + 1);
                            }
                        }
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
                        priority--;
                        removeFeatureFromGroup(id, priority);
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
}
