package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import com.sensetime.mid.faceapi.b.a_2;
import com.brivilin.mipsfacesdk.mipsDetectResult;
import com.brivilin.mipsfacesdk.mipsDetectResults;
import com.brivilin.mipsfacesdk.mipsFaceProNative;
import com.brivilin.mipsfacesdk.mipsHandleResult;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Face tracking, liveness frame cropping and a face feature database. With dbMode2 set to 1 the
 * features live in faceSearchDb and in in-memory priority groups guarded by featureLock; with any
 * other mode, added items go only to the featureItems list.
 */
public class mipsFaceTrackLivenessTensorFlowV2 extends mipsVideoFaceTrackBase {
    static mipsFaceProNative faceProNative = null;
    static FaceSearchDBManager faceSearchDb = null;
    Thread trackThread = null;
    private List<FeatureInfoItem> featureItems = null;
    private mipsHandleResult trackHandle;
    private String dbPath = null;
    private Rect verifyAreaRect;
    private int trackOptionLevel;
    private int trackOptionMode;
    private int trackOptionCount;
    int trackParam = 3;
    int trackFlag = 1;
    Lock featureLock = new ReentrantLock();
    private Lock trackLock = new ReentrantLock();
    byte[] colorFrame = null;
    byte[] auxFrameBuffer = null;
    int frameCounter = 0;
    int frameBufferHeight = 0;
    int auxBufferHeight = 0;
    boolean killed = false;
    List<List> dbFaceGroups = new LinkedList<>();
    List<int[]> userIdLists = new LinkedList<>();
    private int maxFaceCount = 20000;
    int group0Capacity = 20000;
    private int frequentQueryLimit = 12000;
    int group5Capacity = 3000;
    private int dbMode2;
    int bufferLen;
    private int dbFaceCount;
    private int userPriority;
    private int userSlot;
    mipsHandleResult verifyHandle;
    private int verifyAreaEnable;
    int frameIndex;
    int frameInterval;
    List<mipsDeleteResult> deleteResults;

    @Override
    public int addOneFaceToDB(Context context, byte[] feature, int idxInFaceDB) {
        int priority = -1;
        if (this.verifyHandle == null || this.verifyHandle.getHandle() == 0) {
            Log.i("mipsFaceTrackLivenessV2", "verify is null");
            return -2;
        }
        if (feature == null) {
            Log.i("mipsFaceTrackLivenessV2", "feature is null");
            return -1;
        }
        if (idxInFaceDB < 0 || !isVipIdValid(idxInFaceDB)) {
            Log.i("mipsFaceTrackLivenessV2", "idxInFaceDB < 0:" + idxInFaceDB);
            return -3;
        }
        int dbCount = mipsGetDbFaceCnt();
        if (dbCount >= this.maxFaceCount) {
            return -10;
        }
        if (this.dbFaceGroups != null && this.dbFaceGroups.size() > 0) {
            Log.d("yunboa", "insertFeatureInfos  1," + this.dbFaceGroups.size());
            // Priority tiers fill in order: 1 until group0Capacity users, then 2 until
            // frequentQueryLimit, then 3 until group5Capacity. If all three are full, priority
            // stays -1 and the item is still built with it.
            if (getUserCountByPriority(1) >= this.group0Capacity) {
                if (getUserCountByPriority(2) < this.frequentQueryLimit) {
                    priority = 2;
                } else if (getUserCountByPriority(3) < this.group5Capacity) {
                    priority = 3;
                }
            } else {
                Log.i("yunboa", "mipsGetUserListCount :" + getUserCountByPriority(1) + ",priority:1");
                priority = 1;
            }
        } else {
            Log.d("yunboa", "insertFeatureInfos 2");
            priority = 1;
        }
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
        FeatureInfoItem item = new FeatureInfoItem(feature, idxInFaceDB, priority, "[]", Integer.toString(idxInFaceDB), sdf.format(date));
        boolean dbRet = false;
        // The store insert, dbFaceCount and the in-memory lists change together under featureLock,
        // so other holders of the lock never see them out of step.
        if (this.dbMode2 == 1) {
            this.featureLock.lock();
            dbRet = faceSearchDb.insertFeatureInfos(item);
            if (dbRet) {
                this.dbFaceCount++;
                if (addFeatureToDb(priority, item) == 1 && this.userPriority >= 0 && this.userSlot >= 0) {
                    // The in-memory group and id lists are only updated when they already have an
                    // entry at index userPriority.
                    if (this.dbFaceGroups != null && this.dbFaceGroups.size() >= this.userPriority + 1 && this.userIdLists != null && this.userIdLists.size() >= this.userPriority + 1) {
                        this.dbFaceGroups.get(this.userPriority).add(this.userSlot, mipsFaceProNative.byteArrayToFloatArray(item.getFeature()));
                        this.userIdLists.set(this.userPriority, insertAt(this.userIdLists.get(this.userPriority), idxInFaceDB, this.userSlot));
                    }
                    faceProNative.addOneFeatureToDB(mipsFaceProNative.byteArrayToFloatArray(item.getFeature()), item.getFeatureUserID(), this.userPriority);
                }
            }
            this.featureLock.unlock();
        } else {
            // featureItems is only created by initFaceDB with a mode other than 1, so initFaceDB
            // must run before this branch is reached.
            this.featureItems.add(item);
            dbRet = true;
        }
        if (dbRet) {
            return 0;
        }
        return -9;
    }

    @Override
    public void capturePictures(String fileName) {
        if (this.colorFrame == null || this.auxFrameBuffer == null) {
            return;
        }
        Bitmap bmColor = null;
        Bitmap bmAux = null;
        if (mipsFaceProNative.isSupportNv21ToJpeg()) {
            // 17 is the Android NV21 image format. Both buffers are converted with the same width
            // and height, so they must hold frames of equal size.
            bmColor = yuvToBitmap(this.colorFrame, this.frameCounter, this.frameBufferHeight, 17);
            bmAux = yuvToBitmap(this.auxFrameBuffer, this.frameCounter, this.frameBufferHeight, 17);
        } else {
            bmColor = a_2.a(this.colorFrame, this.frameCounter, this.frameBufferHeight);
            bmAux = a_2.a(this.auxFrameBuffer, this.frameCounter, this.frameBufferHeight);
        }
        FileUtil.writeBitmapToSDCard(bmColor, fileName + "_c");
        FileUtil.writeBitmapToSDCard(bmAux, fileName + "_ir");
    }

    public Rect colorPaperGetRect(Rect rectFace, List<PointF> points, int attribs) {
        // landmark indices used for the horizontal and vertical extent
        int idx1;
        int idx2;
        int idx3;
        int idx4;
        // Bit 512 of attribs selects the 106-point landmark layout, otherwise the 21-point layout.
        // Too few points, or a null point at one of the chosen indices, gives null.
        if ((attribs & 512) > 0) {
            if (points.size() < 106) {
                return null;
            }
            idx1 = 93;
            idx2 = 52;
            idx3 = 61;
            idx4 = 34;
        } else {
            if (points.size() < 21) {
                return null;
            }
            idx1 = 15;
            idx2 = 6;
            idx3 = 9;
            idx4 = 1;
        }
        if (points.get(idx1) == null || points.get(idx2) == null || points.get(idx3) == null || points.get(idx4) == null) {
            return null;
        }
        int left;
        int top;
        int right;
        int bottom;
        // For trackFlag other than 1 and 4, the x extent comes from idx1 and idx4 and the y extent
        // from idx2 and idx3. For 1 and 4 the pairs swap axes. Each pair is ordered so that left
        // is at most right and top at most bottom.
        if (this.trackFlag != 1 && this.trackFlag != 4) {
            if (((int) points.get(idx1).x) > ((int) points.get(idx4).x)) {
                right = (int) points.get(idx1).x;
                left = (int) points.get(idx4).x;
            } else {
                right = (int) points.get(idx4).x;
                left = (int) points.get(idx1).x;
            }
            if (((int) points.get(idx3).y) > ((int) points.get(idx2).y)) {
                bottom = (int) points.get(idx3).y;
                top = (int) points.get(idx2).y;
            } else {
                bottom = (int) points.get(idx2).y;
                top = (int) points.get(idx3).y;
            }
        } else {
            if (((int) points.get(idx3).x) > ((int) points.get(idx2).x)) {
                right = (int) points.get(idx3).x;
                left = (int) points.get(idx2).x;
            } else {
                right = (int) points.get(idx2).x;
                left = (int) points.get(idx3).x;
            }
            if (((int) points.get(idx1).y) > ((int) points.get(idx4).y)) {
                bottom = (int) points.get(idx1).y;
                top = (int) points.get(idx4).y;
            } else {
                bottom = (int) points.get(idx4).y;
                top = (int) points.get(idx1).y;
            }
        }
        return new Rect(left, top, right, bottom);
    }

    @Override
    public Bitmap crop_face(byte[] data, Rect rectFace, int right, int bottom) {
        // The empty-rect test runs before clamping. Clamping writes into the caller's rect, so the
        // caller sees the clipped bounds afterwards.
        if (rectFace.left >= rectFace.right || rectFace.top >= rectFace.bottom) {
            return null;
        }
        if (data == null) {
            return null;
        }
        if (rectFace.right > right) {
            rectFace.right = right;
        }
        if (rectFace.bottom > bottom) {
            rectFace.bottom = bottom;
        }
        if (rectFace.left < 0) {
            rectFace.left = 0;
        }
        if (rectFace.top < 0) {
            rectFace.top = 0;
        }
        // NV21 chroma is subsampled 2x2, so the crop is aligned to even coordinates
        int nLeft = (rectFace.left / 2) * 2;
        int nRight = ((rectFace.right + 1) / 2) * 2;
        int nTop = (rectFace.top / 2) * 2;
        int nBottom = ((rectFace.bottom + 1) / 2) * 2;
        // Example: left 101, right 200, top 51 and bottom 150 give nLeft 100, nRight 200, nTop 50
        // and nBottom 150. That is a 100 x 100 crop with 10000 luma bytes in a 20000-byte buffer.
        int dstWidth = nRight - nLeft;
        int dstHeight = nBottom - nTop;
        int frameSize = bottom * right;
        // Copies are bounded by two bytes per frame pixel. With a width of 640 and a height of
        // 480, frameSize is 307200 and sizeSrc is 614400. Any row outside the bounds aborts the
        // whole crop with null.
        int sizeSrc = frameSize * 2;
        int lumaSize = dstWidth * dstHeight;
        int sizeDst = lumaSize * 2;
        byte[] dataCrop = new byte[sizeDst];
        // copy the Y rows of the face area
        int row = 0;
        int addrBaseSrc = (nTop * right) + nLeft;
        int addrBaseDst = 0;
        while (row < dstHeight) {
            if (addrBaseSrc > sizeSrc || addrBaseSrc + dstWidth > sizeSrc || addrBaseDst > sizeDst || addrBaseDst + dstWidth > sizeDst) {
                Log.e("mipsFaceTrackLivenessV2", "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e("mipsFaceTrackLivenessV2", "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(data, addrBaseSrc, dataCrop, addrBaseDst, dstWidth);
            addrBaseSrc += right;
            addrBaseDst += dstWidth;
            row++;
        }
        // copy the interleaved VU rows of the face area
        int uvRow = 0;
        // Chroma starts after the full luma plane. Each chroma row serves two luma rows, hence
        // nTop / 2. There are dstHeight / 2 chroma rows of dstWidth bytes each.
        int addrBaseSrc2 = frameSize + ((nTop / 2) * right) + nLeft;
        addrBaseDst = lumaSize;
        while (uvRow < dstHeight / 2) {
            if (addrBaseSrc2 > sizeSrc || addrBaseSrc2 + dstWidth > sizeSrc || addrBaseDst > sizeDst || addrBaseDst + dstWidth > sizeDst) {
                Log.e("mipsFaceTrackLivenessV2", "addrBaseSrc:" + addrBaseSrc2 + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e("mipsFaceTrackLivenessV2", "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(data, addrBaseSrc2, dataCrop, addrBaseDst, dstWidth);
            addrBaseSrc2 += right;
            addrBaseDst += dstWidth;
            uvRow++;
        }
        // For trackFlag other than 1 and 4 the bitmap is built with width and height exchanged,
        // matching the exchanged axes in colorPaperGetRect.
        if (this.trackFlag != 4 && this.trackFlag != 1) {
            if (mipsFaceProNative.isSupportNv21ToJpeg()) {
                return yuvToBitmap(FileUtil.rotateYUV420(dataCrop, dstWidth, dstHeight, this.trackFlag), dstHeight, dstWidth, this.trackParam);
            }
            return a_2.a(FileUtil.rotateYUV420(dataCrop, dstWidth, dstHeight, this.trackFlag), dstHeight, dstWidth);
        }
        if (mipsFaceProNative.isSupportNv21ToJpeg()) {
            return yuvToBitmap(FileUtil.rotateYUV420(dataCrop, dstWidth, dstHeight, this.trackFlag), dstWidth, dstHeight, this.trackParam);
        }
        return a_2.a(FileUtil.rotateYUV420(dataCrop, dstWidth, dstHeight, this.trackFlag), dstWidth, dstHeight);
    }

    @Override
    public int deleteAllFaceFrDB(Context context) {
        if (this.dbMode2 == 1) {
            this.featureLock.lock();
            // The store is only cleared when the in-memory groups hold entries. The call always
            // reports 0.
            if (this.dbFaceGroups != null && this.dbFaceGroups.size() > 0) {
                faceSearchDb.removeAllFeatureInfo();
                clearFeatureLists();
            }
            this.featureLock.unlock();
            return 0;
        }
        clearFeatureLists();
        return 0;
    }

    @Override
    public int deleteOneFaceFrDB(Context context, int idxInFaceDB) {
        if (this.verifyHandle == null || this.verifyHandle.getHandle() == 0) {
            Log.i("mipsFaceTrackLivenessV2", "verify is null");
            return -1;
        }
        if (idxInFaceDB < 0) {
            return -1;
        }
        boolean removed = false;
        if (this.dbMode2 == 1) {
            this.featureLock.lock();
            // getUserPriority returns -1 for an unknown id. Priorities start at 1, while
            // removeUserFeature takes a zero-based group index.
            int priority = getUserPriority(idxInFaceDB);
            Log.d("yunboa", "deleteOneFaceFrDB getUserPriorityByUserId: " + priority + ",idxInFaceDB:" + idxInFaceDB);
            if (priority != -1) {
                removed = faceSearchDb.removeFeatureInfo(idxInFaceDB);
                if (!removed) {
                    this.featureLock.unlock();
                    return -1;
                }
                this.dbFaceCount--;
                removeUserFeature(idxInFaceDB, priority - 1);
            }
            this.featureLock.unlock();
        }
        // -1 also covers an id absent from memory, a failed store removal, and modes other than 1.
        return removed ? 0 : -1;
    }

    /**
     * cameraRotation and iMode serve as frame width and height here. The crop follows the same
     * rules as crop_face. The result is then rotated, mirrored and turned into a feature.
     */
    public byte[] getFeatureMirror(byte[] data, Rect rectFace, int cameraRotation, int iMode) {
        if (rectFace.left >= rectFace.right || rectFace.top >= rectFace.bottom) {
            return null;
        }
        if (data == null) {
            return null;
        }
        if (rectFace.right > cameraRotation) {
            rectFace.right = cameraRotation;
        }
        if (rectFace.bottom > iMode) {
            rectFace.bottom = iMode;
        }
        if (rectFace.left < 0) {
            rectFace.left = 0;
        }
        if (rectFace.top < 0) {
            rectFace.top = 0;
        }
        int nLeft = (rectFace.left / 2) * 2;
        int nRight = ((rectFace.right + 1) / 2) * 2;
        int nTop = (rectFace.top / 2) * 2;
        int nBottom = ((rectFace.bottom + 1) / 2) * 2;
        int dstWidth = nRight - nLeft;
        int dstHeight = nBottom - nTop;
        int frameSize = cameraRotation * iMode;
        int sizeSrc = frameSize * 2;
        int lumaSize = dstWidth * dstHeight;
        int sizeDst = lumaSize * 2;
        byte[] dataAll = new byte[sizeDst];
        int i = 0;
        int addrBaseSrc = (nTop * cameraRotation) + nLeft;
        int addrBaseDst = 0;
        while (i < dstHeight) {
            if (addrBaseSrc > sizeSrc || addrBaseSrc + dstWidth > sizeSrc || addrBaseDst > sizeDst || addrBaseDst + dstWidth > sizeDst) {
                Log.e("mipsFaceTrackLivenessV2", "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e("mipsFaceTrackLivenessV2", "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(data, addrBaseSrc, dataAll, addrBaseDst, dstWidth);
            addrBaseSrc += cameraRotation;
            addrBaseDst += dstWidth;
            i++;
        }
        int addrBaseDst2 = 0;
        int addrBaseSrc2 = frameSize + ((nTop / 2) * cameraRotation) + nLeft;
        addrBaseDst = lumaSize;
        while (addrBaseDst2 < dstHeight / 2) {
            if (addrBaseSrc2 > sizeSrc || addrBaseSrc2 + dstWidth > sizeSrc || addrBaseDst > sizeDst || addrBaseDst + dstWidth > sizeDst) {
                Log.e("mipsFaceTrackLivenessV2", "addrBaseSrc:" + addrBaseSrc2 + " sizeSrc:" + sizeSrc + " dstWidth:" + dstWidth + " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e("mipsFaceTrackLivenessV2", "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
            System.arraycopy(data, addrBaseSrc2, dataAll, addrBaseDst, dstWidth);
            addrBaseSrc2 += cameraRotation;
            addrBaseDst += dstWidth;
            addrBaseDst2++;
        }
        byte[] dataRot = FileUtil.rotateYUV420(dataAll, dstWidth, dstHeight, this.trackFlag);
        byte[] dataMirror;
        if (this.trackFlag != 4 && this.trackFlag != 1) {
            dataMirror = FileUtil.NV21_mirror(dataRot, dstHeight, dstWidth);
        } else {
            dataMirror = FileUtil.NV21_mirror(dataRot, dstWidth, dstHeight);
            // After the exchange, both branches build the bitmap in the same orientation as
            // crop_face does for the same trackFlag.
            int tmp = dstHeight;
            dstHeight = dstWidth;
            dstWidth = tmp;
        }
        Bitmap bitmap;
        if (mipsFaceProNative.isSupportNv21ToJpeg()) {
            bitmap = yuvToBitmap(dataMirror, dstHeight, dstWidth, this.trackParam);
        } else {
            bitmap = a_2.a(dataMirror, dstHeight, dstWidth);
        }
        mipsFaceFeature faceFeature = mipsGetFeatureVIP(bitmap);
        // The bitmap is recycled on both paths, since only the feature bytes leave this method.
        if (faceFeature == null) {
            bitmap.recycle();
            return null;
        }
        bitmap.recycle();
        return faceFeature.mfaceFeature;
    }

    @Override
    public int initFaceDB(Context context, String path, String name, int mode) {
        this.dbMode2 = mode;
        // The SDK version is appended to the path, so each version opens its own store.
        String strDbPath = path + "V" + mipsFaceProNative.SDK_VERSION;
        int dbExists;
        if (mode == 1) {
            // Existence is checked before getInstance opens the store. The return value therefore
            // tells whether the store was there before this call: 1 if so, 0 otherwise, and always
            // 0 outside mode 1.
            dbExists = FileUtil.fileIsExists(strDbPath) ? 1 : 0;
            faceSearchDb = FaceSearchDBManager.getInstance(context, strDbPath);
            if (faceSearchDb != null) {
                this.featureLock.lock();
                this.dbFaceCount = (int) faceSearchDb.getDbFaceCnt2();
                this.featureLock.unlock();
                // load the stored features in the background
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        queryAllFeatureInfos();
                    }
                }).start();
            }
            this.dbPath = strDbPath;
        } else {
            this.featureItems = new ArrayList<>();
            dbExists = 0;
        }
        return dbExists;
    }

    public boolean isInVerifyArea(Rect rectFace) {
        // With the area disabled or unset, every face counts as inside. Otherwise the face must
        // lie entirely within verifyAreaRect.
        if (this.verifyAreaEnable != 0 && this.verifyAreaRect != null) {
            return rectFace.top >= this.verifyAreaRect.top && rectFace.left >= this.verifyAreaRect.left && rectFace.right <= this.verifyAreaRect.right && rectFace.bottom <= this.verifyAreaRect.bottom;
        }
        return true;
    }

    @Override
    public void killTread() {
        // The flag is set before notify, so a thread woken from waiting on trackThread sees it.
        // notify must be called while holding that object's monitor.
        this.killed = true;
        if (this.trackThread != null) {
            synchronized (this.trackThread) {
                this.trackThread.notify();
            }
        }
    }

    @Override
    public List<mipsDeleteResult> mipsBulkDeleteFaces(Context ctx, int[] ids) {
        // Null is returned outside mode 1 and for a null or empty id array. The same deleteResults
        // list is cleared and returned on every call.
        if (this.dbMode2 != 1 || ids == null || ids.length <= 0) {
            return null;
        }
        if (this.deleteResults != null && this.deleteResults.size() > 0) {
            this.deleteResults.clear();
        }
        String delIdsStr = "";
        for (int i = 0; i < ids.length; i++) {
            int uid = ids[i];
            // Ids are joined with commas for the store delete. For example, {3, 7, 9} gives
            // "3,7,9".
            delIdsStr = delIdsStr + uid;
            if (i != ids.length - 1) {
                delIdsStr = delIdsStr + ",";
            }
            int priority = 0;
            // Ids accepted by isVipIdValid are reported with -1 and not removed from memory.
            // Unknown ids get -3.
            if (isVipIdValid(uid)) {
                mipsDeleteResult tmpResult = new mipsDeleteResult(uid, -1);
                this.deleteResults.add(tmpResult);
            } else {
                this.featureLock.lock();
                priority = getUserPriority(uid);
                Log.d("yunboa", "deleteOneFaceFrDB getUserPriorityByUserId: " + priority + ",idxInFaceDB:" + uid);
                if (priority != -1) {
                    this.dbFaceCount--;
                    removeUserFeature(uid, priority - 1);
                    this.featureLock.unlock();
                } else {
                    this.featureLock.unlock();
                    mipsDeleteResult tmpResult2 = new mipsDeleteResult(uid, -3);
                    this.deleteResults.add(tmpResult2);
                }
            }
        }
        this.featureLock.lock();
        boolean ret = faceSearchDb.bulkDelete(delIdsStr);
        Log.d("yunboa", "bulkDeleteFaces ret:" + ret);
        // When the store delete fails, a -2 entry is appended for every id after the earlier
        // entries, so one id can appear twice.
        if (!ret && ids != null && ids.length > 0) {
            for (int i2 = 0; i2 < ids.length; i2++) {
                int uid2 = ids[i2];
                mipsDeleteResult tmpResult3 = new mipsDeleteResult(uid2, -2);
                this.deleteResults.add(tmpResult3);
            }
        }
        this.featureLock.unlock();
        return this.deleteResults;
    }

    @Override
    public boolean mipsCheckVipIdValid(int idxInFaceDb) {
        return isVipIdValid(idxInFaceDb);
    }

    public float mipsCompareFeatureInfaceDb(Context context, int idxInFaceDb1, int idxInFaceDb2) {
        FeatureInfoItem item1 = FaceSearchDBManager.getInstance(context, this.dbPath).getFeatureInfoByUserId(idxInFaceDb1);
        FeatureInfoItem item2 = FaceSearchDBManager.getInstance(context, this.dbPath).getFeatureInfoByUserId(idxInFaceDb2);
        // 1.0E-4f is returned when either id has no stored feature.
        if (item1 == null || item2 == null) {
            return 1.0E-4f;
        }
        this.featureLock.lock();
        float score = faceProNative.verifyCompareFeature(this.verifyHandle.getHandle2(), mipsFaceProNative.byteArrayToFloatArray(item1.getFeature()), mipsFaceProNative.byteArrayToFloatArray(item2.getFeature()));
        this.featureLock.unlock();
        return score;
    }

    @Override
    public List<mipsDetectResult> mipsDetectFaces(byte[] colorData, int cameraRotation, int iMode) {
        List<mipsDetectResult> results;
        long time1 = System.currentTimeMillis();
        // trackLock serializes native track calls on trackHandle.
        this.trackLock.lock();
        mipsDetectResults mdResults = faceProNative.track(this.trackHandle.getHandle(), colorData, this.trackParam, cameraRotation, iMode, cameraRotation, this.trackFlag);
        if (mdResults != null) {
            results = mdResults.getDetectResults();
        } else {
            results = null;
        }
        this.trackLock.unlock();
        long time2 = System.currentTimeMillis();
        // A null or empty result both come back as null, never as an empty list.
        if (results != null) {
            return results.size() > 0 ? results : null;
        }
        return results;
    }

    @Override
    public int mipsDetectOneFrame(byte[] colorData, int cameraRotation, int iMode) {
        return 0;
    }
}
