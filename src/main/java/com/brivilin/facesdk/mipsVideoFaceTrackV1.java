package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;

import com.cv.faceapi.FaceAttributeDetector;
import com.cv.faceapi.FaceAttributes;
import com.cv.faceapi.FaceDetector;
import com.cv.faceapi.c_2;
import com.cv.faceapi.FaceTracker;
import com.cv.faceapi.FaceVerifier;
import com.cv.faceapi.util.ImageUtils;
import com.sensetime.license.LicenseLoader;
import com.brivilin.deviceauth.Auth;
import com.brivilin.mipsfacesdk.mipsDetectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class mipsVideoFaceTrackV1 extends mipsVideoFaceTrackBase {

    /**
     * File names used by mipsInit and the engine setup: licenseFileName names the license text
     * read from the app files directory, aiLicFileName is copied to external storage, and the
     * model paths are built as dataDir plus "/" plus attributeModelName or verifyModelName.
     */
    private static  String licDirName = "mipsLic";
    private static  String aiLicFileName = "mipsAi.lic";
    private static  String licenseFileName = "license.lic";
    private static  String attributeModelName = "attribute.model";
    private static  String verifyModelName = "verify.model";
    public static int fps;
    private static final String TAG = mipsVideoFaceTrackV1.class.getSimpleName();
    private FaceTracker faceTracker = null;
    private int trackOrientation = 0;
    /**
     * Added to field f of each tracked face before the roll limits are applied in the new-face and
     * worker gates. mipsSetTrackPortrait sets it to -90 and mipsSetTrackLandscape to 0, so in
     * portrait a face whose f is 100 is checked as 10 and passes a limit of 30.
     */
    int rollOffset = 0;
    private int keyPointFlag = 0;
    boolean stopRequested = false;
    private boolean flagB = false;
    /**
     * Passed to the FaceTracker constructor; mipsInit also tests its 0x100 bit to choose which
     * pair of score thresholds to use.
     */
    private int trackerConfig = 0x110102;
    private int detectorConfig = (0x100);
    private FaceDetector faceDetector = null;
    private Bitmap previewBitmap;
    private int flagG;
    private int flagH;
    private int flagI;
    private int flagJ;
    private int flagK;
    private int flagL;
    private Bitmap cachedBitmap;
    /**
     * Copy of a frame that the worker reads for attributes and feature extraction. It holds
     * width*height*2 bytes and is reallocated only when a larger frame arrives; a 640x480 frame
     * needs 614400 bytes.
     */
    byte[] cachedFrame = null;
    /**
     * 1 while the worker is walking pendingFaces. mipsDetectOneFrame tests it under the
     * pendingFaces monitor and neither queues faces nor touches cachedFrame while it is set.
     */
    int collecting = 0;
    private byte[] frameBuffer;
    private byte[] spareBuffer = null;
    private int stateS = 0;
    private int stateT = 0;
    private int stateU = 0;
    int cachedWidth = 0;
    int cachedHeight = 0;
    FaceAttributeDetector attributeEngine;
    /**
     * Last attribute result computed by either mipsImageAttribute overload; each face processed
     * there overwrites it.
     */
    FaceAttributes lastAttribute;
    FaceVerifier faceVerifier = null;
    private String faceDbPath;
    private int dbFaceCount = 0;
    private int faceCount = 0;
    private int detectedCount = 0;
    private int prevFlag = 0;
    private int lastFaceCount = 0;
    /**
     * Feature switches held as 0/1 ints and read by both the frame thread and the worker:
     * vipVerifyEnabled gates database matching and faceAttrEnabled gates attribute detection.
     */
    int vipVerifyEnabled = 0;
    int faceAttrEnabled = 1;
    /**
     * Minimum search or compare score that counts as a match; with 0.70, a score of 0.72 matches
     * and 0.69 does not.
     */
    float similarityThreshold = 0.70f;
    /**
     * verifyLock, detectLock, trackerLock and attributeLock each wrap calls into one engine, so
     * the frame thread, the worker and the one-off image methods do not run the same engine at the
     * same time; faceTrackLock is the read-write lock for the faceTracks slots.
     */
    Lock verifyLock = new ReentrantLock();
    private Lock detectLock = new ReentrantLock();
    private Lock trackerLock = new ReentrantLock();
    Lock attributeLock = new ReentrantLock();
    private ReadWriteLock faceTrackLock = new ReentrantReadWriteLock();
    /**
     * With attrRefreshEnabled set, attributes are recomputed for every queued face instead of
     * once; with vipRefreshEnabled set, database matching is retried until a face has a database
     * index; rectRefreshEnabled makes every rect update of a known face count as a change in
     * mipsDetectOneFrame.
     */
    int rectRefreshEnabled = 0;
    int attrRefreshEnabled = 0;
    int vipRefreshEnabled = 0;
    byte[] lastVipFeature = null;
    byte[] lastFeature = null;
    /**
     * Slot table of MAX_FACE_CNT_ONEfRAME entries in which a null entry is a free slot.
     * createFaceTrack fills slots, removeStaleFaces frees them, and most reads and writes go
     * through faceTrackLock.
     */
    mipsFaceInfoTrack[] faceTracks;
    /**
     * Return value of mipsDetectOneFrame, reset to 0 at the start of each call and set to 1 by any
     * change seen during it.
     */
    int detectChanged;
    int spareIndex;
    int detectIndex;
    /**
     * Length of the faceBitmaps array allocated in initFaceTrackArray.
     */
    int bitmapCacheSize = 10000;
    int bitmapCount = 0;
    Bitmap[] faceBitmaps;
    /**
     * Angle limits for new tracked faces, database enrolment and the image attribute calls. The
     * setters keep each range symmetric, so mipsSetYawAngle(20) gives yawLimit 20 and minYawAngle
     * -20.
     */
    private float yawLimit = 30;
    private float minYawAngle = -30;
    private float pitchLimit = 25;
    private float minPitchAngle = -25;
    private float rollLimit = 30;
    private float minRollAngle = -30;
    /**
     * The 9.9 values are replaced in mipsInit by either these defaults or the 0.99 values,
     * depending on trackerConfig; scoreThreshold gates tracked faces and vipScoreThreshold gates
     * the worker's database matching.
     */
    private float scoreThreshold = 9.9F;
    private float defaultScoreThreshold = 9.9F;
    private float vipScoreThresholdDefault = 0.99F;
    /**
     * Tighter limits used by the worker before database matching and by verifyVipImage. The worker
     * treats them as exclusive, so a face whose d is exactly 25 is not searched, while
     * verifyVipImage accepts it.
     */
    float vipYawLimit = 25;
    float vipMinYawAngle = -25;
    float vipPitchLimit = 20;
    float vipMinPitchAngle = -20;
    float vipRollLimit = 20;
    float vipMinRollAngle = -20;
    float vipScoreThreshold = 9.9F;
    private float defaultVipScoreThreshold = 9.9f;
    private float vipScoreThresholdAlt = 0.99f;
    /**
     * Minimum value of field c for faces found by the detector in still images or frames
     * (mipsGetFeature on bitmaps and raw frames, addOneFaceToDB, verifyVipImage,
     * mipsImageAttribute).
     */
    private float verifyScoreThreshold = 0.80F;
    private int maxFaceTrackCnt = 4;
    private int defaultFaceWidthMin = 80;
    /**
     * Starts at 90 and minFaceWidth copies it; mipsSetFaceWidthThrehold changes both. Tracking
     * tests width >= minFaceWidth, while the worker's VIP gate and mipsGetFeature need width >
     * faceWidthThreshold, so a 90-pixel face is tracked but not searched while both stay at 90.
     */
    int faceWidthThreshold = 80 + 10;
    private int minFaceWidth = faceWidthThreshold;
    /**
     * Default locations checked by Auth; a non-null name passed to mipsInit replaces licensePath,
     * and licenseListPath is tried only when the check on licensePath fails.
     */
    private String licensePath = "/sdcard/mipsLic/mipsAi.lic";
    private String licenseListPath = "/system/smdt/mipslist1.lic";
    /**
     * Copies of tracked faces queued by mipsDetectOneFrame for the worker; additions happen under
     * this list's monitor, and the worker clears it at the end of each pass.
     */
    List<c_2> pendingFaces = new ArrayList<>();
    private List<c_2> pendingVipFaces = new ArrayList<>();
    /**
     * Monitor for the pause gate; initSyncLock creates it, so the pause methods need mipsInit to
     * have run first.
     */
    private Object syncLock;
    private boolean paused;
    private Thread mainThread;
    Thread workerThread;
    private Thread spareThread;
    int imageWidth;
    int imageHeight;
    private int[] authKeyA = {25771};
    private int[] authKeyB = {0x00000c45};
    private int vipFastMode = 1;
    /**
     * App files directory set by mipsInit; the verifier and attribute engine build their model
     * paths from it, so they must be created after it is set.
     */
    String dataDir;
    static boolean initialized;


    /**
     * Returns 0.0001 when either feature is null, which is below any usual similarityThreshold,
     * otherwise the verifier's score computed under verifyLock.
     */
    private float similarityOf(byte[] featureA, byte[] featureB) {
        if (featureA == null || featureB == null)
            return 0.0001F;
        verifyLock.lock();
        float similarity = faceVerifier.compareFeature(featureA, featureB);
        verifyLock.unlock();
        return similarity;
    }

    /**
     * Reads flgSetAttr of a slot under the read lock; -1 for an out-of-range index or an empty
     * slot. The worker starts a non-refresh attribute pass only when this returns 0, so -1 keeps
     * the face out of that stage.
     */
    private int getAttrSetFlag(int trackIndex)
    {
        int flgSetAttr = -1;
        faceTrackLock.readLock().lock();
        if((trackIndex >= 0)&&(trackIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME))
        {
            if(faceTracks[trackIndex] != null)
                flgSetAttr = faceTracks[trackIndex].flgSetAttr;
        }
        faceTrackLock.readLock().unlock();
        return flgSetAttr;
    }

    /**
     * Linear scan of the first maxFaces slots for a FaceTRrackID equal to trackIdInFrame. Returns
     * the first matching slot, or -1 when nothing matches or maxFaces is 0 or less; the read lock
     * is released on both exits.
     */
    private int findTrackIndex(int trackIdInFrame, int maxFaces)
    {
        faceTrackLock.readLock().lock();
        if(maxFaces > 0)
            for (int i = 0; i < maxFaces; i++) {
                if (faceTracks[i] != null) {
                    if (trackIdInFrame == faceTracks[i].FaceTRrackID) {
                        faceTrackLock.readLock().unlock();
                        return i;
                    }
                }
            }
        faceTrackLock.readLock().unlock();
        return -1;
    }

    /**
     * Copies an attribute result into a slot only if the slot still holds the face it was computed
     * for: the worker runs after the frame thread may have freed or reused the slot, so an empty
     * slot or a different FaceTRrackID returns -1 and writes nothing. On success flgSetAttr and
     * flgAttrChanged become 1, and checkAndClearChanged later reports the change.
     */
    private int updateFaceAttr(int trackIndex, int faceTRrackID, FaceAttributes lastAttribute) {
        faceTrackLock.writeLock().lock();

        if((trackIndex >= 0)&&(trackIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)){
            if(faceTracks[trackIndex] == null){
                Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + trackIndex + "]: null");
                faceTrackLock.writeLock().unlock();
                return -1;
            } else if(faceTRrackID == faceTracks[trackIndex].FaceTRrackID)
            {
                faceTracks[trackIndex].age = lastAttribute.getAge();
                faceTracks[trackIndex].isMale = lastAttribute.getGender();
                faceTracks[trackIndex].attrActive = lastAttribute.isActive();
                faceTracks[trackIndex].isEyeGlass = lastAttribute.getEyeglass();
                faceTracks[trackIndex].isSunGlass = lastAttribute.getSunglass();
                faceTracks[trackIndex].isSmile = lastAttribute.getSmile();
                faceTracks[trackIndex].isMask = lastAttribute.getMask();
                faceTracks[trackIndex].race = lastAttribute.getRace();
                faceTracks[trackIndex].isEyeOpen = lastAttribute.getEyeOpen();
                faceTracks[trackIndex].isMoutnOpen = lastAttribute.getMouthOpen();
                faceTracks[trackIndex].isBeard = lastAttribute.getBeard();
                faceTracks[trackIndex].isAngry = lastAttribute.getEmotionScore0();
                faceTracks[trackIndex].isCalm = lastAttribute.getEmotionScore1();
                faceTracks[trackIndex].isConfused = lastAttribute.getEmotionScore2();
                faceTracks[trackIndex].isDisgust = lastAttribute.getEmotionScore3();
                faceTracks[trackIndex].isHappy = lastAttribute.getEmotionScore4();
                faceTracks[trackIndex].isSad = lastAttribute.getEmotionScore5();
                faceTracks[trackIndex].isScared = lastAttribute.getEmotionScore6();
                faceTracks[trackIndex].isSuprised = lastAttribute.getEmotionScore7();
                faceTracks[trackIndex].isSquint = lastAttribute.getEmotionScore8();
                faceTracks[trackIndex].isScream = lastAttribute.getEmotionScore9();
                faceTracks[trackIndex].flgSetAttr = 1;
                faceTracks[trackIndex].flgAttrChanged = 1;
            }
            else
            {
                Log.i(TAG, "face not existtrackID: "+faceTRrackID+"FaceTRrackID: "+faceTracks[trackIndex].FaceTRrackID);
                faceTrackLock.writeLock().unlock();
                return -1;
            }
        }
        else {
            faceTrackLock.writeLock().unlock();
            return -1;
        }
        faceTrackLock.writeLock().unlock();
        return 0;
    }

    /**
     * Copies the four edges of the face's rect into the slot under the write lock; -1 for an
     * out-of-range index or empty slot. Unlike updateFaceAttr it does not compare FaceTRrackID, so
     * callers pass the slot they have just matched or created.
     */
    private int updateFaceRect(int trackIndex, c_2 faceInfo)
    {
        faceTrackLock.writeLock().lock();

        if((trackIndex >= 0)&&(trackIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)){
            if(faceTracks[trackIndex] == null){
                Log.i(TAG, "update_face_rect:mFaceTrackIdIdxDB[" + trackIndex + "]: null");
                faceTrackLock.writeLock().unlock();
                return -1;
            } else {
                faceTracks[trackIndex].faceRect.top = faceInfo.getRect().top;
                faceTracks[trackIndex].faceRect.bottom = faceInfo.getRect().bottom;
                faceTracks[trackIndex].faceRect.left = faceInfo.getRect().left;
                faceTracks[trackIndex].faceRect.right = faceInfo.getRect().right;
            }
        }
        else {
            faceTrackLock.writeLock().unlock();
            return -1;
        }
        faceTrackLock.writeLock().unlock();
        return 0;
    }

    /**
     * Fills a standalone track that is not in faceTracks, so no lock is taken; mipsImageAttribute
     * uses it for each result. Only a null track is rejected, so lastAttribute and faceRect must
     * be non-null.
     */
    private int fillTrackAttr(mipsFaceInfoTrack fiTrack, FaceAttributes lastAttribute, Rect faceRect)
    {
        if((fiTrack == null))
        {
            Log.i(TAG, "update_face_rect: null");
            return -1;
        }
        fiTrack.age = lastAttribute.getAge();
        fiTrack.isMale = lastAttribute.getGender();
        fiTrack.attrActive = lastAttribute.isActive();
        fiTrack.isEyeGlass = lastAttribute.getEyeglass();
        fiTrack.isSunGlass = lastAttribute.getSunglass();
        fiTrack.isSmile = lastAttribute.getSmile();
        fiTrack.isMask = lastAttribute.getMask();
        fiTrack.race = lastAttribute.getRace();
        fiTrack.isEyeOpen = lastAttribute.getEyeOpen();
        fiTrack.isMoutnOpen = lastAttribute.getMouthOpen();
        fiTrack.isBeard = lastAttribute.getBeard();
        fiTrack.isAngry = lastAttribute.getEmotionScore0();
        fiTrack.isCalm = lastAttribute.getEmotionScore1();
        fiTrack.isConfused = lastAttribute.getEmotionScore2();
        fiTrack.isDisgust = lastAttribute.getEmotionScore3();
        fiTrack.isHappy = lastAttribute.getEmotionScore4();
        fiTrack.isSad = lastAttribute.getEmotionScore5();
        fiTrack.isScared = lastAttribute.getEmotionScore6();
        fiTrack.isSuprised = lastAttribute.getEmotionScore7();
        fiTrack.isSquint = lastAttribute.getEmotionScore8();
        fiTrack.isScream = lastAttribute.getEmotionScore9();
        fiTrack.faceRect.top = faceRect.top;
        fiTrack.faceRect.bottom = faceRect.bottom;
        fiTrack.faceRect.left = faceRect.left;
        fiTrack.faceRect.right = faceRect.right;
        return 0;
    }

    /**
     * 0 when LicenseLoader accepts the license text, -1 for any non-zero result code; mipsInit
     * returns -1 on failure.
     */
    private int verifyLicense(String licenseContent) {

            int license = LicenseLoader.initLicense(licenseContent);
            if(license != 0)
            {
                Log.i(TAG, "mipsLicenseVerify: failed: " + license);
                return -1;
            }
            else
            {
                Log.i(TAG, "mipsLicenseVerify:success");
                return 0;
            }
        }

    /**
     * Cuts the face rect out of an NV21 frame and returns it as a Bitmap, or null for an empty
     * rect, a null frame or a row that would fall outside the buffer. The rect is clamped to the
     * frame and widened to even edges, because each interleaved VU pair covers a 2x2 block of luma
     * pixels.
     */
    private Bitmap cropFaceFromFrame(byte[] frameBuffer, c_2 faceInfo,int width,int height) {
        Rect rect3 = faceInfo.getRect();
        Bitmap cropImage;
        // An empty or inverted rect, such as left 100 and right 100, returns null before any
        // copying.
        if((rect3.left >= rect3.right)||(rect3.top >= rect3.bottom))
        {
            return null;
        }
        if(null == frameBuffer)
        {
            return null;
        }
        Rect rectFace = faceInfo.getRect();
        int righDSrc = width;
        int bottomSourSrc = height;
        // Clamping keeps every row inside the frame: right 700 on a 640-wide frame becomes 640,
        // and a negative left or top becomes 0.
        if (rectFace.right > righDSrc) {
            rectFace.right = righDSrc;
        }
        if (rectFace.bottom > bottomSourSrc) {
            rectFace.bottom = bottomSourSrc;
        }
        if (rectFace.left < 0)
            rectFace.left = 0;
        if (rectFace.top < 0)
            rectFace.top = 0;
        int rectLeftAlign = 0;
        int rectRightAlign = 0;
        int rectTopAlign = 0;
        int rectBottomAlign = 0;
        // Left and top round down, right and bottom round up to even values. For left 101, right
        // 250, top 51 and bottom 200 this gives 100, 250, 50 and 200, so the crop is 150 by 150.
        rectLeftAlign = (rectFace.left / 2) * 2;
        rectRightAlign = ((rectFace.right + 1) / 2) * 2;
        rectTopAlign = (rectFace.top / 2) * 2;
        rectBottomAlign = ((rectFace.bottom + 1) / 2) * 2;
        int destWidth = rectRightAlign - rectLeftAlign;
        int destHeight = rectBottomAlign - rectTopAlign;
        int addrBaseDst = 0;
        int addrBaseSrc = 0;
        // dstBuff holds destWidth*destHeight*2 bytes; the luma rows fill destWidth*destHeight of
        // them and the VU rows half that again, so in the 150x150 example 33750 of 45000 bytes are
        // written.
        int sizeSrc = righDSrc * bottomSourSrc * 2;
        int sizeDst = destWidth * destHeight * 2;
        byte[] dstBuff = new byte[sizeDst];
        int paddingOffset = 0;
        int source_address = paddingOffset;
        //Y
        addrBaseSrc = rectTopAlign * righDSrc + rectLeftAlign + source_address;//start address
        // Each of the destHeight rows copies destWidth bytes and then steps one frame stride in
        // the source; a single row failing the bounds check abandons the whole crop with null.
        for (int i = 0; i < destHeight; i++) {//every row
            if (
                    addrBaseSrc <= sizeSrc
                    && addrBaseSrc + destWidth <= sizeSrc
                    && addrBaseDst <= sizeDst
                    && addrBaseDst + destWidth <= sizeDst) {
                System.arraycopy(frameBuffer, addrBaseSrc, dstBuff, addrBaseDst, destWidth);
                addrBaseSrc += righDSrc;
                addrBaseDst = addrBaseDst + destWidth;
            } else {
                Log.e(TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + destWidth+ " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
        }
        // interleaved VU plane follows the Y plane
        addrBaseSrc = righDSrc * bottomSourSrc + ((rectTopAlign / 2) * righDSrc + rectLeftAlign) + source_address;

        // destHeight/2 VU rows are appended right after the luma rows in dstBuff, so the buffer
        // starts with a compact NV21 image of the crop that toBitmap reads.
        for (int i = 0; i < (destHeight / 2); i++) {

            if (
                    addrBaseSrc <= sizeSrc
                    && addrBaseSrc + destWidth <= sizeSrc
                    && addrBaseDst <= sizeDst
                    && addrBaseDst + destWidth <= sizeDst) {
                System.arraycopy(frameBuffer, addrBaseSrc, dstBuff, addrBaseDst, destWidth);
                addrBaseSrc += righDSrc;
                addrBaseDst = addrBaseDst + destWidth;
            } else {
                Log.e(TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + destWidth+ " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
        }
        cropImage = ImageUtils.toBitmap(dstBuff, destWidth, destHeight, ImageFormat.NV21);
        return cropImage;
    }

    /**
     * Allocates the slot table with every slot free and an empty faceBitmaps array of
     * bitmapCacheSize entries; mipsInit calls it, and calling it again would drop every tracked
     * face.
     */
    private void initFaceTrackArray() {
        faceTracks = new mipsFaceInfoTrack[mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME];
        faceBitmaps = new Bitmap[bitmapCacheSize];
        for(int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++) {
            faceTracks[i] = null;
        }
    }

    /**
     * Records a database match result on a slot only if it still holds the face with trackID; a
     * freed or reused slot is left untouched. flgVerifyChanged becomes 1 so a later frame reports
     * a change; flgSetVIP 1 with faceIdxDB -1 marks the face as checked without a match.
     */
    final void setVipResult(int trackIndex, int flgSetVIP, int faceIdxDB, int trackID, float mfaceSimilarity)
    {
        faceTrackLock.writeLock().lock();
        if((trackIndex >= 0)&&(trackIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)&&(faceTracks[trackIndex] != null))
        {
            if(trackID != faceTracks[trackIndex].FaceTRrackID)
            {
                Log.i(TAG, "[setflgSetVIP]face not existtrackID: "+trackID+"FaceTRrackID: "+faceTracks[trackIndex].FaceTRrackID);
                faceTrackLock.writeLock().unlock();
                return;
            }
            faceTracks[trackIndex].flgSetVIP = flgSetVIP;
            faceTracks[trackIndex].FaceIdxDB = faceIdxDB;
            faceTracks[trackIndex].flgVerifyChanged = 1;
            faceTracks[trackIndex].mfaceSimilarity = mfaceSimilarity;
        }
        faceTrackLock.writeLock().unlock();
    }

    /**
     * Writes the bitmap as fileName plus ".png" in the external storage root, deleting any
     * existing file first; errors are printed and not returned to the caller.
     */
    private void saveBitmapAsPng(Bitmap bitmap, String fileName){

        //指定我们想要存储文件的地址
        File file = new File(Environment.getExternalStorageDirectory(), fileName+".png");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as saveBitmapAsPng for text: the string's bytes in the platform default charset
     * go to fileName plus ".txt", replacing any existing file.
     */
    private void saveTextToFile(String result, String fileName){
        //指定我们想要存储文件的地址
        File file = new File(Environment.getExternalStorageDirectory(), fileName+".txt");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(result.getBytes());
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * flgSetVIP of a slot under the read lock, or -1 for a bad index or an empty slot; without
     * refresh the worker starts a database match only when this reads 0.
     */
    final int getVipFlag(int trackIndexInFrame)
    {
        int flgSetVIP = -1;
        faceTrackLock.readLock().lock();
        if((trackIndexInFrame >= 0)&&(trackIndexInFrame < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME))
        {
            if(faceTracks[trackIndexInFrame] != null)
                flgSetVIP = faceTracks[trackIndexInFrame].flgSetVIP;
        }
        faceTrackLock.readLock().unlock();
        return flgSetVIP;
    }

    /**
     * Builds the attribute engine from the model in dataDir, which mipsInit sets before calling
     * this.
     */
    private void initAttributeEngine() {
        String modelName = dataDir+"/"+attributeModelName;
        attributeEngine = new FaceAttributeDetector(modelName);
    }

    /**
     * Puts a new track for faceID into the slot under the write lock, replacing whatever the slot
     * held; out-of-range indexes are ignored.
     */
    private void createFaceTrack(int arrayIndex, int faceID) {
        faceTrackLock.writeLock().lock();
        if((arrayIndex >= 0)&&(arrayIndex < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME)) {
            faceTracks[arrayIndex] = new mipsFaceInfoTrack(faceID, -1, 0.0f);
        }
        faceTrackLock.writeLock().unlock();
    }

    //复制文件
    private void copyFileContent(String sourcePath, String targetPath){
        try {
            File oldFile = new File(sourcePath);
            if (oldFile.exists()) {//文件存在时
                InputStream inStream = new FileInputStream(sourcePath);//读入原文件
                FileOutputStream fs = new FileOutputStream(targetPath);
                byte[] buffer = new byte[1444];
                int byteread = 0;
                while ( (byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * FaceIdxDB of a slot: -2 for an out-of-range index, -1 for an empty slot, otherwise the
     * stored value. The frame thread treats 0 or more as matched, and with VIP refresh on the
     * worker keeps retrying while it reads -1.
     */
    final int getFaceDbIndex(int trackIndexInFrame)
    {
        int FaceIdxDB = -1;
        faceTrackLock.readLock().lock();
        if((trackIndexInFrame >= 0)&&(trackIndexInFrame < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME))
        {
            if(faceTracks[trackIndexInFrame] != null)
                FaceIdxDB = faceTracks[trackIndexInFrame].FaceIdxDB;
        }
        else
        {
            faceTrackLock.readLock().unlock();
            return -2;
        }
        faceTrackLock.readLock().unlock();
        return FaceIdxDB;
    }

    /**
     * Creates the verifier from the model in dataDir and initialises it; mipsInit and
     * mipsVerifyInit call it, and each call replaces faceVerifier along with its loaded database.
     */
    private void initVerifyEngine() {
        String modelName = dataDir+"/"+verifyModelName;
        faceVerifier = new FaceVerifier(modelName);
        if(faceVerifier==null)
            return;
        faceVerifier.init();
    }

    /**
     * Returns 1 if any slot had flgAttrChanged or flgVerifyChanged set by the worker and resets
     * those flags, so a worker result stops being reported once a call has seen it.
     * mipsDetectOneFrame calls this only when the face count is unchanged, because ||
     * short-circuits; otherwise the flags wait for a later frame.
     */
    private int checkAndClearChanged() {
        int altered = 0;
        faceTrackLock.readLock().lock();
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++) {
            if(faceTracks[i] != null) {
                if(faceTracks[i].flgAttrChanged == 1) {
                    faceTracks[i].flgAttrChanged = 0;
                    altered = 1;
                }
                if(faceTracks[i].flgVerifyChanged == 1) {
                    faceTracks[i].flgVerifyChanged = 0;
                    altered = 1;
                }
            }
        }
        faceTrackLock.readLock().unlock();
        return altered;
    }

    /**
     * Frees every slot whose flgInUse is 0 once the frame loop is done; known faces matched in
     * this frame had it set to 1 in mipsDetectOneFrame.
     */
    private void removeStaleFaces() {
        faceTrackLock.writeLock().lock();
        for (int i = 0; i < mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME; i++) {
            if(faceTracks[i] != null) {
                if(faceTracks[i].flgInUse == 0){
                    faceTracks[i] = null;
                }
            }
        }
        faceTrackLock.writeLock().unlock();
    }

    /**
     * Creates the pause monitor in the running state.
     */
    private void initSyncLock() {
        syncLock = new Object();
        paused = false;
    }

    /**
     * pauseWorker, resumeWorker, waitWorker and isWorkerPaused form a pause gate on syncLock:
     * waitWorker blocks while paused is set until resumeWorker clears it and calls notifyAll.
     */
    private void pauseWorker() {
        synchronized (syncLock) {
            paused = true;
        }
    }

    private void resumeWorker() {
        synchronized (syncLock) {
            paused = false;
            syncLock.notifyAll();
        }
    }

    /**
     * Tests paused and waits inside one synchronized block, so a resumeWorker that runs just
     * before cannot be missed; an exception during the wait is logged and the method returns.
     */
    private void waitWorker() {
        synchronized (syncLock) {
            if (paused) {
                try {
                    syncLock.wait();
                }
                catch (Exception interruptedex) {
                    Log.v("thread", "fails");
                }
            }
        }
    }

    private boolean isWorkerPaused() {
        synchronized (syncLock) {
            if (!paused)
                return false;
            return true;
        }
    }

    /**
     * Device information from Auth with a trailing newline, or null if Auth throws.
     */
    public static String mipsGetDeviceInfo(Context context) {
        String deviceinfo = null;
        try {
            deviceinfo = Auth.mipsGetDeviceInfo();
            deviceinfo = deviceinfo + "\n";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceinfo;
    }

    /**
     * Enrols the face in an image file: decodes faceVipDB.imagePath, detects faces and, among
     * those with width >= faceWidthThreshold, c >= verifyScoreThreshold and f, d and e within the
     * inclusive limits, takes the widest. Its feature goes into the database and the index is
     * stored in faceVipDB.idxInFaceDB. Returns 0 on success and -1 for every failure.
     */
    public int addOneFaceToDB(mipsFaceVipDB faceVipDB) {
        Bitmap mVipBitmap = BitmapFactory.decodeFile(faceVipDB.imagePath);
        c_2[] infos = null;
        int maxWidth = 0;
        int idx = -1;

        Log.i(TAG, "read file:" + faceVipDB.imagePath);
        if (mVipBitmap == null) {
            Log.i(TAG, "erro file:" + faceVipDB.imagePath);
            return -1;
        }
        if(faceDetector==null) {
            Log.i(TAG,"detector is null");
            return -1;
        }
        if(faceVerifier==null) {
            Log.i(TAG,"verify is null");
            return -1;
        }
        detectLock.lock();
        infos = faceDetector.detect(mVipBitmap);
        detectLock.unlock();
        if (infos == null)
        {
            Log.i(TAG,"faces == null");
            return -1;
        }
        if (infos.length <= 0){
            Log.i(TAG, "faces.length <= 0:" + infos.length);
            return -1;
        }
        // Widest passing face wins: faces of widths 120 and 200 that both pass give idx of the 200
        // one, and a later face of equal width does not replace it because the comparison is
        // strict.
        for(int i = 0; i < infos.length; i++)
        {
            if((infos[i].a.width() >= faceWidthThreshold)
                    &&(infos[i].c >= verifyScoreThreshold)
                    &&(infos[i].f<=rollLimit)
                    &&(infos[i].f>=minRollAngle)
                    &&(infos[i].d<=yawLimit)
                    &&(infos[i].d>=minYawAngle)
                    &&(infos[i].e<=pitchLimit)
                    &&(infos[i].e>=minPitchAngle)) {
                if(infos[i].a.width() > maxWidth) {
                    maxWidth = infos[i].a.width();
                    idx = i;
                }
            }
        }
        if (idx < 0){
            Log.i(TAG, "addOneFaceToDB erro: idx < 0");
            return -1;
        }

        // Extraction and insertion run under one verifyLock hold, so no other locked verifier call
        // comes between them; lastVipFeature keeps the extracted bytes.
        verifyLock.lock();
        lastVipFeature = faceVerifier.extractFeature(mVipBitmap, infos[idx]);
        if (lastVipFeature == null) {
            verifyLock.unlock();
            return -1;
        }
        faceVipDB.idxInFaceDB = faceVerifier.addFeature(lastVipFeature);
        verifyLock.unlock();
        // A negative index from addFeature counts as failure even though it has already been
        // written into faceVipDB.idxInFaceDB.
        if (faceVipDB.idxInFaceDB < 0)
            return -1;
        return 0;
    }

    /**
     * Adds an already extracted feature and returns the verifier's index directly; -1 without a
     * verifier and -2 for a null feature.
     */
    public int addOneFaceToDB(byte[] ltVipFeatureB)
    {
        if(faceVerifier==null) {
            Log.i(TAG,"verify is null");
            return -1;
        }
        if(ltVipFeatureB == null) {
            Log.i(TAG, "feature is null");
            return -2;
        }
        int faceID;
        verifyLock.lock();
        faceID = faceVerifier.addFeature(ltVipFeatureB);
        verifyLock.unlock();
        return faceID;
    }

    @Override
    public void capturePictures(String outputPicureDir) {
    }

    /**
     * Same crop as cropFaceFromFrame but from a Rect the caller passes; rectFace is that same
     * object, so the clamping below changes the caller's Rect.
     */
    @Override
    public Bitmap crop_face(byte[] frameBuffer, Rect rect, int width, int height)
    {
        Rect rect3 = rect;
        Bitmap cropImage;
        if((rect3.left >= rect3.right)||(rect3.top >= rect3.bottom))
        {
            return null;
        }
        if(null == frameBuffer)
        {
            return null;
        }
        Rect rectFace = rect;
        int righDSrc = width;
        int bottomSourSrc = height;
        if (rectFace.right > righDSrc) {
            rectFace.right = righDSrc;
        }
        if (rectFace.bottom > bottomSourSrc) {
            rectFace.bottom = bottomSourSrc;
        }
        if (rectFace.left < 0)
            rectFace.left = 0;
        if (rectFace.top < 0)
            rectFace.top = 0;
        int rectLeftAlign = 0;
        int rectRightAlign = 0;
        int rectTopAlign = 0;
        int rectBottomAlign = 0;
        // Same even alignment as cropFaceFromFrame: left 33 and right 96 become 32 and 96, a
        // 64-pixel-wide crop.
        rectLeftAlign = (rectFace.left / 2) * 2;
        rectRightAlign = ((rectFace.right + 1) / 2) * 2;
        rectTopAlign = (rectFace.top / 2) * 2;
        rectBottomAlign = ((rectFace.bottom + 1) / 2) * 2;
        int destWidth = rectRightAlign - rectLeftAlign;
        int destHeight = rectBottomAlign - rectTopAlign;
        int addrBaseDst = 0;
        int addrBaseSrc = 0;
        int sizeSrc = righDSrc * bottomSourSrc * 2;
        int sizeDst = destWidth * destHeight * 2;
        byte[] dstBuff = new byte[sizeDst];
        int paddingOffset = 0;
        int source_address = paddingOffset;
        //Y
        addrBaseSrc = rectTopAlign * righDSrc + rectLeftAlign + source_address;//start address
        for (int i = 0; i < destHeight; i++) {//every row
            if (
                    addrBaseSrc <= sizeSrc
                            && addrBaseSrc + destWidth <= sizeSrc
                            && addrBaseDst <= sizeDst
                            && addrBaseDst + destWidth <= sizeDst) {
                System.arraycopy(frameBuffer, addrBaseSrc, dstBuff, addrBaseDst, destWidth);
                addrBaseSrc += righDSrc;
                addrBaseDst = addrBaseDst + destWidth;
            } else {
                Log.e(TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + destWidth+ " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
        }
        // interleaved VU plane follows the Y plane
        addrBaseSrc = righDSrc * bottomSourSrc + ((rectTopAlign / 2) * righDSrc + rectLeftAlign) + source_address;

        for (int i = 0; i < (destHeight / 2); i++) {

            if (
                    addrBaseSrc <= sizeSrc
                            && addrBaseSrc + destWidth <= sizeSrc
                            && addrBaseDst <= sizeDst
                            && addrBaseDst + destWidth <= sizeDst) {
                System.arraycopy(frameBuffer, addrBaseSrc, dstBuff, addrBaseDst, destWidth);
                addrBaseSrc += righDSrc;
                addrBaseDst = addrBaseDst + destWidth;
            } else {
                Log.e(TAG, "addrBaseSrc:" + addrBaseSrc + " sizeSrc:" + sizeSrc + " dstWidth:" + destWidth+ " addrBaseDst:" + addrBaseDst + " sizeDst:" + sizeDst);
                Log.e(TAG, "rectFace.left:" + rectFace.left + " rectFace.right:" + rectFace.right + " rectFace.top:" + rectFace.top + " rectFace.bottom:" + rectFace.bottom);
                return null;
            }
        }
        cropImage = ImageUtils.toBitmap(dstBuff, destWidth, destHeight, ImageFormat.NV21);
        return cropImage;
    }

    @Override
    public int deleteAllFaceFrDB(Context context) {
        return 0;
    }

    /**
     * Removes a database entry and returns the verifier's result; a negative index returns -1
     * without calling the verifier. The index is tested after taking verifyLock, so that path
     * releases the lock before returning.
     */
    public int deleteOneFaceFrDB(int ltDBIndex)
    {
        int result;
        if(faceVerifier==null) {
            Log.i(TAG,"verify is null");
            return -1;
        }

        verifyLock.lock();
        if(ltDBIndex < 0)
        {
            verifyLock.unlock();
            return -1;
        }
        result = faceVerifier.deleteFeature(ltDBIndex);
        verifyLock.unlock();
        return result;
    }

    /**
     * Loads the database at the given path. If loading fails a fresh database is saved there and 0
     * is returned; otherwise faceDbPath is recorded and 1 returned. faceVerifier must already
     * exist, so mipsInit or mipsVerifyInit has to run first.
     */
    public int initFaceDB(String ltVipFaceDBdirPathIn, String ltVipFaceDbNameIn) {
        int loadRet = -1;
        loadRet = faceVerifier.loadDb(ltVipFaceDBdirPathIn);
        if (loadRet < 0) {
            faceVerifier.saveDb(ltVipFaceDBdirPathIn);
            return 0;
        }
        Log.i(TAG,"load "+ltVipFaceDBdirPathIn+" success!");
        faceDbPath = ltVipFaceDBdirPathIn;
        return 1;
    }

    @Override
    public void killTread() {
        stopRequested = true;
        if(workerThread != null)
            synchronized(workerThread) {
                workerThread.notify();
            }
    }

    /**
     * Tracks one frame and refreshes the slot table, returning 1 when something a caller shows may
     * have changed: a face reached the queue step, the face count differs from the previous call,
     * a worker result arrived, or rect refresh is on and a known face was seen. Returns -1 for
     * null data or when any of flagG to flagK is non-zero, and 0 otherwise.
     */
    @Override
    public int mipsDetectOneFrame(byte[] data, int width, int height) {

        if((flagG != 0)||(flagH != 0)||(flagI != 0)||(flagJ != 0)||(flagK != 0))
        {
            return -1;
        }
        if(data == null)
            return -1;

        c_2[] infos = null;

        Long st = System.currentTimeMillis();
        // mipsGetFeature(byte[], int, int, int) also calls the tracker, hence trackerLock around
        // each track call.
        trackerLock.lock();
        infos = faceTracker.track(data, width, height, trackOrientation);
        trackerLock.unlock();

        mipsFaceInfoTrack.disableArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
        detectChanged = 0;
        faceCount = 0;
        // The worker reads these together with cachedFrame, so the frame size is expected to stay
        // the same while a batch is pending.
        imageWidth = width;
        imageHeight = height;

        if(infos != null && infos.length > 0)
        {
            detectedCount = infos.length;
            for(detectIndex = 0; detectIndex < detectedCount; detectIndex++)
            {
                int trackIndexInFrame;
                // Field h of each result is looked up against FaceTRrackID to find an existing
                // slot; -1 means the face is new to the table.
                trackIndexInFrame = findTrackIndex(infos[detectIndex].h, mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                if(trackIndexInFrame >= 0)
                {
                    // Known faces below scoreThreshold are skipped without being marked in use
                    // this frame.
                    if(infos[detectIndex].c < scoreThreshold) {
                        continue;
                    }
                    // Marks the slot as seen in this frame so removeStaleFaces keeps it.
                    faceTracks[trackIndexInFrame].flgInUse = 1;
                    updateFaceRect(trackIndexInFrame, infos[detectIndex]);
                    if(rectRefreshEnabled == 1)
                        detectChanged = 1;
                    int flgSetVIP = getVipFlag(trackIndexInFrame);
                    // A known face needs no further work only when both stages are settled. VIP is
                    // settled if verification is off, if it has run once with refresh off, or if
                    // refresh is on and the face already has a database index of 0 or more. Attributes
                    // are settled if they are off or have been set once with refresh off. Settled
                    // faces are only counted; the rest fall through and are queued again.
                    if(((flgSetVIP == 1)&&(vipVerifyEnabled == 1)&&(vipRefreshEnabled == 0))||
                            (vipVerifyEnabled == 0)||
                            ((vipRefreshEnabled == 1)&&(getFaceDbIndex(trackIndexInFrame)>=0)&&(vipVerifyEnabled == 1))) {
                        int flgSetAttr = getAttrSetFlag(trackIndexInFrame);
                        if(((flgSetAttr == 1)&&(attrRefreshEnabled == 0)&&(faceAttrEnabled == 1))||
                                (faceAttrEnabled == 0)) {
                            faceCount++;
                            continue;
                        }
                    }
                }
                else
                {
                    // New faces must pass every gate before taking a slot. With the landscape
                    // defaults (score 0.99, width 90, ±30 roll and yaw, ±25 pitch), c 0.995, width
                    // 120, f 10, d -5 and e 3 passes, while width 85 or d 31 is skipped.
                    if(infos[detectIndex].c < scoreThreshold)
                        continue;
                    if(infos[detectIndex].a.width() < minFaceWidth)
                        continue;
                    if((infos[detectIndex].f+rollOffset)>rollLimit)
                        continue;
                    if((infos[detectIndex].f+rollOffset)<minRollAngle)
                        continue;
                    if(infos[detectIndex].d>yawLimit)
                        continue;
                    if(infos[detectIndex].d<minYawAngle)
                        continue;
                    if(infos[detectIndex].e>pitchLimit)
                        continue;
                    if(infos[detectIndex].e<minPitchAngle)
                        continue;
                    // getIdxInArray is asked for a slot for the new face; a negative result skips
                    // the face for this frame.
                    trackIndexInFrame = mipsFaceInfoTrack.getIdxInArray(mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME, faceTracks);
                    if(trackIndexInFrame < 0)
                        continue;
                    createFaceTrack(trackIndexInFrame, infos[detectIndex].h);
                }
                // Reached by new faces and by known faces whose attribute or database work is
                // still open; both go to the queue below.
                updateFaceRect(trackIndexInFrame, infos[detectIndex]);

                // The collecting test and the add share the pendingFaces monitor with the worker's
                // start and end of pass, so no face is added while the worker walks the list.
                synchronized (pendingFaces) {
                if((collecting == 0))
                {
                    // The frame is copied only when the queue is empty, so the first face of a
                    // batch brings the pixels and faces added while the queue is non-empty are
                    // read from that copy; a larger frame area first reallocates the buffer.
                    if(cachedFrame == null || (cachedWidth*cachedHeight)<(width*height)) {
                        cachedFrame = new byte[width*height*2];
                        cachedWidth = width;
                        cachedHeight = height;
                    }
                    if(pendingFaces.size() == 0)
                        System.arraycopy(data, 0, cachedFrame, 0, data.length);
                    pendingFaces.add(infos[detectIndex].copy());
                }
                }
                // Every face reaching here counts and marks the frame as changed, even when
                // collecting kept it out of the queue.
                faceCount++;
                detectChanged = 1;
                // Time since the previous face finished, or since the call started for the first
                // face.
                faceTracks[trackIndexInFrame].detectTimeDebug = System.currentTimeMillis() - st;
                st = System.currentTimeMillis();
            }
        }
        removeStaleFaces();
        // A changed face count alone marks a change; only when the count is unchanged is
        // checkAndClearChanged consulted and its flags cleared.
        if((lastFaceCount != faceCount)||(checkAndClearChanged() == 1))
            detectChanged = 1;
        // Wakes the worker when faces are queued and it is not in the middle of a pass.
        if((collecting == 0) && pendingFaces.size() > 0)
            synchronized(workerThread) {
                workerThread.notify();
            }
        lastFaceCount = faceCount;
        return detectChanged;
    }

    /**
     * Sets everything up in a fixed order: model files, license text, device authorisation,
     * license check, then engines, slot table, pause gate and thresholds, and last the worker
     * thread. Returns -1 for any license or authorisation failure, -2 or -3 if an engine is null,
     * and 0 once the worker has started. A second call creates new engines and another worker
     * thread.
     */
    @Override
    public int mipsInit(Context context, String licenseFileName) {

        FileUtil.copyModelFile(context);
        String modelPath = context.getFilesDir().getAbsolutePath();
        // this.licenseFileName is the static default name, not the parameter of the same name; the
        // parameter only replaces licensePath used by Auth.
        String licenseFile = modelPath+"/"+this.licenseFileName;
        String mips_lic = FileUtil.readFileFromSDCard2(licenseFile);
        if(mips_lic == null) {
            return -1;
        }
        if(licenseFileName != null)
            licensePath = licenseFileName;
        // Authorisation needs a file at licensePath and either that file or licenseListPath to
        // pass Auth; otherwise -1 is returned.
        if(FileUtil.fileIsExists(licensePath)) {
            if((Auth.startAuth(licensePath)==false) && (Auth.startAuthList(licenseListPath)==false))
            {
                return -1;
            }
        }
        else {
            return -1;
        }
        FileUtil.copyFileIfNeed(context, aiLicFileName, Environment.getExternalStorageDirectory());
        if(verifyLicense(mips_lic) != 0) {
            return -1;
        }
        dataDir = modelPath;
        faceTracker = new FaceTracker(trackerConfig);
        if(faceTracker == null) {
            return -2;
        }
        faceTracker.setFaceLimit(maxFaceTrackCnt);
        initVerifyEngine();

        faceDetector = new FaceDetector(detectorConfig);
        if(faceDetector == null) {
            return -3;
        }
        initAttributeEngine();
        initFaceTrackArray();
        initSyncLock();
        stopRequested = false;
        // With the default trackerConfig 0x110102 the 0x100 bit is set, so scoreThreshold and
        // vipScoreThreshold both become 0.99; the 9.9 defaults apply only when the bit is clear.
        if((trackerConfig & 0x100) == 0) {
            scoreThreshold = defaultScoreThreshold;
            vipScoreThreshold = defaultVipScoreThreshold;
        } else {
            scoreThreshold = vipScoreThresholdDefault;
            vipScoreThreshold = vipScoreThresholdAlt;
        }
        // background worker: attribute detection and VIP verification of the faces queued by mipsDetectOneFrame
        workerThread = new Thread() {

            // Each wake-up is one pass: mark collecting, walk the queue, for each face still in
            // the table compute attributes and then try a database match, each stage gated by its
            // own flags, then clear the queue and wait for the next notify. The loop pauses 10 ms
            // before each stage.
            @Override
            public void run() {
                try{
                    while(true)
                    {
                        // stopRequested is checked here, at the start of a pass, and again before
                        // each wait. After killTread the worker exits at the next of these checks.
                        if(stopRequested == true)
                            return;
                        // search is asked for a single result, so only index 0 of labels and
                        // scores is read afterwards.
                        int labelCnt = 4;
                        int[] labels = new int[labelCnt];
                        float[] scores = new float[labelCnt];
                        synchronized (pendingFaces) {
                            collecting = 1;
                        }
                        Long st;
                        Long wt;
                        for (c_2 inf:pendingFaces) {
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if(inf==null)
                                continue;
                            // Faces whose slot was freed since queueing are skipped; h is looked
                            // up again rather than trusting any stored slot position.
                            int trackIndexInFrame = findTrackIndex(inf.h, mipsFaceInfoTrack.MAX_FACE_CNT_ONEfRAME);
                            if(trackIndexInFrame<0)
                                continue;

                            // Attributes run when enabled and either not yet set with refresh off,
                            // or on every pass with refresh on; the pixels come from cachedFrame
                            // at the size held in imageWidth and imageHeight.
                            if((attributeEngine != null) && (faceAttrEnabled == 1)
                                    && (((getAttrSetFlag(trackIndexInFrame) == 0)&&(attrRefreshEnabled == 0))||(attrRefreshEnabled == 1))) {
                                st=System.currentTimeMillis();
                                attributeLock.lock();
                                FaceAttributes faceAttr = attributeEngine.detectBytes(cachedFrame, 3, imageWidth, imageHeight, imageWidth, inf);
                                attributeLock.unlock();
                                if (faceAttr != null) {
                                    updateFaceAttr(trackIndexInFrame, inf.h, faceAttr);
                                    wt=System.currentTimeMillis()-st;
                                }
                            }
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Matching runs when enabled and either no result exists yet with
                            // refresh off, or the face has no database index (-1) with refresh on;
                            // a face that has matched once is not searched again in either mode.
                            if((faceVerifier != null)
                                    &&(vipVerifyEnabled == 1)
                                    &&(((getVipFlag(trackIndexInFrame) == 0)&&(vipRefreshEnabled == 0))
                                    ||((getFaceDbIndex(trackIndexInFrame) == -1)&&(vipRefreshEnabled == 1))
                                    )
                            ) {
                                // These gates are stricter than tracking: every bound is exclusive
                                // and the width must exceed faceWidthThreshold. With the defaults
                                // a face 90 wide, or with d exactly 25, is tracked but skipped
                                // here, and since nothing is recorded it is reconsidered on later
                                // passes.
                                if(inf.c < vipScoreThreshold)
                                {
                                    continue;
                                }
                                if(inf.a.width() <= faceWidthThreshold)
                                    continue;
                                if((inf.f+rollOffset)>=vipRollLimit)
                                    continue;
                                if((inf.f+rollOffset)<=vipMinRollAngle)
                                    continue;
                                if(inf.d>=vipYawLimit)
                                    continue;
                                if(inf.d<=vipMinYawAngle)
                                    continue;
                                if(inf.e>=vipPitchLimit)
                                    continue;
                                if(inf.e<=vipMinPitchAngle)
                                    continue;
                                st = System.currentTimeMillis();
                                verifyLock.lock();
                                byte[] vipFeature = faceVerifier.extractFeatureBytes(cachedFrame, 3, imageWidth, imageHeight, imageWidth, inf);
                                verifyLock.unlock();
                                wt = System.currentTimeMillis() - st;
                                if((vipFeature != null)) {
                                    int DbFaceCnt = 0;
                                    verifyLock.lock();
                                    DbFaceCnt=faceVerifier.search(vipFeature, labels, scores, 1);
                                    verifyLock.unlock();
                                    // Three recorded outcomes, each marking the face as checked: a
                                    // best score of 0.75 against similarityThreshold 0.70 stores
                                    // labels[0] and 0.75, while 0.65 or an empty database stores
                                    // index -1 and similarity 0. A null feature records nothing,
                                    // so the face comes back on a later pass.
                                    if(DbFaceCnt>0) {
                                        if (scores[0] >= similarityThreshold) {
                                            setVipResult(trackIndexInFrame, 1, labels[0], inf.h, scores[0]);
                                        }
                                        else {
                                            setVipResult(trackIndexInFrame, 1, -1, inf.h, 0);
                                        }
                                    }
                                    else {
                                        setVipResult(trackIndexInFrame, 1, -1, inf.h, 0);
                                    }

                                }

                                wt = System.currentTimeMillis() - st;
                            }
                        }
                        // Clearing the queue and resetting collecting together lets the next
                        // mipsDetectOneFrame start a new batch with a fresh frame copy.
                        synchronized (pendingFaces) {
                            pendingFaces.clear();
                            collecting = 0;
                        }
                        synchronized(workerThread) {
                            if(stopRequested == true)
                                return;
                            workerThread.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        workerThread.start();
        return 0;
    }

    @Override
    public void mipsResetTracker(int type, int unUse1,  int imageWidth,  int imageHeight, int maxFace)
    {

    }

    @Override
    public void mipsSetDetectorConfig(int faceDetectorConfig)
    {

    }

    @Override
    public void mipsSetDetectorConfig106()
    {

    }

    @Override
    public void mipsSetDetectorConfig21()
    {

    }

    @Override
    public void mipsSetFaceScoreThrehold(float faceScoreThrehold) {
        scoreThreshold = faceScoreThrehold;
    }

    @Override
    public void mipsSetFaceScoreThreholdVIP(float FaceScoreThrehold) {
        vipScoreThreshold = FaceScoreThrehold;
    }

    /**
     * Sets both width values, so tracking (minimum, inclusive) and the VIP and feature checks
     * (strictly above) move together; with 120, tracking accepts a 120-pixel face and matching
     * needs 121.
     */
    @Override
    public void mipsSetFaceWidthThrehold(int minFaceWidthIn) {
        faceWidthThreshold = minFaceWidthIn;
        minFaceWidth = faceWidthThreshold;
    }

    @Override
    public void mipsSetMaxFaceTrackCnt(int maxFaceTrackCntIn) {
        // Takes trackerLock so the limit changes between track calls and not during one.
        trackerLock.lock();
        maxFaceTrackCnt = maxFaceTrackCntIn;
        faceTracker.setFaceLimit(maxFaceTrackCnt);
        trackerLock.unlock();
    }

    @Override
    public void mipsSetPitchAngle(float maxPitchAngleIn) {
        // Symmetric range: 15 gives pitch limits -15 to 15 for tracking, enrolment and image
        // attributes; the VIP limits are separate fields.
        pitchLimit = maxPitchAngleIn;
        minPitchAngle = -pitchLimit;
    }

    @Override
    public void mipsSetRollAngle(float maxRollAngleIn) {
        // Symmetric roll range, compared with f plus rollOffset when tracking and with f alone
        // when enrolling or reading image attributes.
        rollLimit = maxRollAngleIn;
        minRollAngle = -rollLimit;
    }

    @Override
    public void mipsSetYawAngle(float maxYawAngleIn) {
        // Symmetric yaw range for the same checks as the pitch and roll limits.
        yawLimit = maxYawAngleIn;
        minYawAngle = -yawLimit;
    }

    @Override
    public void mipsEnableVipFaceVerify() {
        vipVerifyEnabled = 1;
    }

    @Override
    public void mipsEnableVipFastMod() {
        vipFastMode = 1;
    }

    @Override
    public void mipsDisableVipFaceVerify()
    {
        vipVerifyEnabled = 0;
    }

    @Override
    public void mipsDisableVipFastMod()
    {
        vipFastMode = 0;
    }

    @Override
    public void mipsEnableFaceAttr() {
        faceAttrEnabled = 1;
    }

    @Override
    public int mipsEnableFaceLiveness()
    {
        return 0;
    }

    @Override
    public void mipsDisableFaceAttr() {
        faceAttrEnabled = 0;
    }

    @Override
    public void mipsSetSimilarityThrehold(float faceSimilarity) {
        similarityThreshold = faceSimilarity;
    }

    /**
     * -1 if either side or its feature is null, otherwise the raw similarity; no threshold is
     * applied here.
     */
    @Override
    public float mipsVerifyID(mipsFaceFeature feautre, mipsFaceFeature vip) {
        if((feautre==null)||(feautre.mfaceFeature==null)
                ||(vip==null)||(vip.mfaceFeature==null))
            return -1;
        return similarityOf(feautre.mfaceFeature, vip.mfaceFeature);
    }

    /**
     * 1 when both images yield a face and their similarity reaches similarityThreshold, 0 below
     * it; -1 for null input, -2 when the frame has no usable face and -3 when the bitmap has none.
     * A similarity of 0.72 against 0.70 gives 1, and a face whose feature could not be extracted
     * compares as 0.0001 and gives 0.
     */
    @Override
    public int mipsVerifyID(byte[] data, int width, int height, Bitmap vip) {
        mipsFaceFeature feautre;
        mipsFaceFeature vipFeature;
        if((data == null) || (vip == null))
            return -1;
        feautre = mipsGetFeature(data, width, height);
        if(feautre == null)
            return -2;
        vipFeature = mipsGetFeature(vip);
        if(vipFeature == null)
            return -3;
        float mfaceFeatureSimilarity = similarityOf(feautre.mfaceFeature, vipFeature.mfaceFeature);
        if (mfaceFeatureSimilarity >= similarityThreshold) {
            return 1;
        }
        return 0;
    }

    /**
     * Best database label when its score reaches similarityThreshold, otherwise -3; -1 for a null
     * feature object and -2 for a null feature array.
     */
    @Override
    public int mipsVerifyInFaceDB(mipsFaceFeature feautre)
    {
        int labelCnt = 4;
        int[] labels = new int[labelCnt];
        float[] scores = new float[labelCnt];

        if(feautre == null)
            return -1;

        if(feautre.mfaceFeature == null)
            return -2;
        int DbFaceCnt = 0;

        verifyLock.lock();
        DbFaceCnt = faceVerifier.search(feautre.mfaceFeature, labels, scores, 1);
        verifyLock.unlock();
        if(DbFaceCnt > 0) {
            if (scores[0] >= similarityThreshold) {
                return labels[0];
            }
        }
        return -3;
    }

    /**
     * Same database search for a raw frame: the widest usable face is extracted first; -1 for null
     * data and -2 when no face qualifies.
     */
    @Override
    public int mipsVerifyInFaceDB(byte[] data, int width, int height)
    {
        int labelCnt = 4;
        int[] labels = new int[labelCnt];
        float[] scores = new float[labelCnt];

        if(data == null)
            return -1;

        mipsFaceFeature feautre = mipsGetFeature(data, width, height);
        if(feautre == null)
            return -2;
        int DbFaceCnt = 0;

        verifyLock.lock();
        DbFaceCnt = faceVerifier.search(feautre.mfaceFeature, labels, scores, 1);
        verifyLock.unlock();
        if(DbFaceCnt > 0) {
            if (scores[0] >= similarityThreshold) {
                return labels[0];
            }
        }
        return -3;
    }

    @Override
    public void mipsVerifyInit()
    {
        initVerifyEngine();
    }

    /**
     * Detects faces in the bitmap, keeps the widest with c >= verifyScoreThreshold, width >=
     * minFaceWidth and width > faceWidthThreshold, and returns its feature together with its rect
     * and the c, h, d, e and f fields. Null for null input or when no face qualifies; the feature
     * array is whatever extractFeature returned.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap data) {
        c_2[] faces = null;
        byte[] feature = null;
        int maxIdx = -1;
        int maxWidth = 0;
        mipsFaceFeature feature2 = null ;

        if(data == null)
            return null;
        detectLock.lock();
        faces = faceDetector.detect(data);
        detectLock.unlock();

        if((faces != null)&&(faces.length > 0)) {
            for(int j = 0; j < faces.length; j++)
            {
                if(faces[j].c < verifyScoreThreshold) {
                    continue;
                }
                if(faces[j].a.width() < minFaceWidth) {
                    continue;
                }
                // With both width values at 90, faces of widths 90 and 140 leave only the 140 face
                // eligible; width 90 passes the minimum check but not this strict one.
                if((faces[j].a.width() > maxWidth)&&(faces[j].a.width() > faceWidthThreshold))
                {
                    maxIdx = j;
                    maxWidth = faces[j].a.width();
                }
            }
            if(maxIdx >= 0)
            {
                verifyLock.lock();
                feature = faceVerifier.extractFeature(data, faces[maxIdx]);
                verifyLock.unlock();
                feature2 = new mipsFaceFeature(feature,faces[maxIdx].getRect());
                feature2.mScore = faces[maxIdx].c;
                feature2.ID = faces[maxIdx].h;
                feature2.mYaw = faces[maxIdx].d;
                feature2.mPitch = faces[maxIdx].e;
                feature2.mRoll = faces[maxIdx].f;
            }
        }
        return feature2;
    }

    /**
     * Same as the one-argument version, except that ignoreBitmapLegal true skips the c and
     * minimum-width checks; the width must still exceed faceWidthThreshold.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(Bitmap data, boolean ignoreBitmapLegal) {
        c_2[] faces = null;
        byte[] feature = null;
        int maxIdx = -1;
        int maxWidth = 0;
        mipsFaceFeature feature2 = null ;

        if(data == null)
            return null;
        detectLock.lock();
        faces = faceDetector.detect(data);
        detectLock.unlock();

        if((faces != null)&&(faces.length > 0)) {
            for(int j = 0; j < faces.length; j++)
            {
                if((ignoreBitmapLegal == false)&&(faces[j].c < verifyScoreThreshold))
                {
                    continue;
                }
                if((ignoreBitmapLegal == false)&&(faces[j].a.width() < minFaceWidth)) {
                    continue;
                }
                if((faces[j].a.width() > maxWidth)&&(faces[j].a.width() > faceWidthThreshold))
                {
                    maxIdx = j;
                    maxWidth = faces[j].a.width();
                }
            }
            if(maxIdx >= 0)
            {
                verifyLock.lock();
                feature = faceVerifier.extractFeature(data, faces[maxIdx]);
                verifyLock.unlock();
                feature2 = new mipsFaceFeature(feature,faces[maxIdx].getRect());
                feature2.mScore = faces[maxIdx].c;
                feature2.ID = faces[maxIdx].h;
                feature2.mYaw = faces[maxIdx].d;
                feature2.mPitch = faces[maxIdx].e;
                feature2.mRoll = faces[maxIdx].f;
            }
            else {
                return null;
            }
        }
        else
        {
            return null;
        }
        return feature2;
    }

    /**
     * Raw-frame version using the detector in the current trackOrientation; the same three checks
     * pick the widest face, and null is returned when none qualifies.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(byte[] data, int width, int height) {
        c_2[] faces = null;
        byte[] feature = null;
        int maxIdx = -1;
        int maxWidth = 0;
        mipsFaceFeature feature2 = null ;

        if(data == null)
            return null;
        detectLock.lock();
        faces = faceDetector.detectBytes(data, 3, width, height, width, trackOrientation);
        detectLock.unlock();

        if((faces != null)&&(faces.length > 0)) {
            for(int j = 0; j < faces.length; j++)
            {
                if((faces[j].c < verifyScoreThreshold)) {
                    continue;
                }
                if((faces[j].a.width() < minFaceWidth)) {
                    continue;
                }
                if((faces[j].a.width() > maxWidth)&&(faces[j].a.width() > faceWidthThreshold))
                {
                    maxIdx = j;
                    maxWidth = faces[j].a.width();
                }
            }
            if(maxIdx >= 0)
            {
                verifyLock.lock();
                feature = faceVerifier.extractFeatureBytes(data, 3, width, height, width, faces[maxIdx]);
                verifyLock.unlock();
                feature2 = new mipsFaceFeature(feature,faces[maxIdx].getRect());
                feature2.mScore = faces[maxIdx].c;
                feature2.ID = faces[maxIdx].h;
                feature2.mYaw = faces[maxIdx].d;
                feature2.mPitch = faces[maxIdx].e;
                feature2.mRoll = faces[maxIdx].f;
            }
            else {
                return null;
            }
        }
        else
        {
            return null;
        }
        return feature2;
    }

    /**
     * Uses the tracker instead of the detector, so faces are checked against scoreThreshold. A
     * non-zero skipFeature returns the face's rect and fields with mfaceFeature left null and no
     * extraction.
     */
    @Override
    public mipsFaceFeature mipsGetFeature(byte[] data, int width, int height, int skipFeature) {
        c_2[] faces = null;
        byte[] feature = null;
        int maxIdx = -1;
        int maxWidth = 0;
        mipsFaceFeature feature2 = null ;

        if(data == null)
            return null;
        trackerLock.lock();
        faces = faceTracker.track(data, width, height, trackOrientation);
        trackerLock.unlock();
        if((faces != null)&&(faces.length > 0)) {
            for(int j = 0; j < faces.length; j++)
            {
                if (faces[j].c < scoreThreshold) {
                    continue;
                }
                if(faces[j].a.width() < minFaceWidth) {
                    continue;
                }
                if((faces[j].a.width() > maxWidth)&&(faces[j].a.width() > faceWidthThreshold))
                {
                    maxIdx = j;
                    maxWidth = faces[j].a.width();
                }
            }
            if(maxIdx >= 0)
            {
                feature2 = new mipsFaceFeature(null,faces[maxIdx].getRect());
                feature2.mScore = faces[maxIdx].c;
                feature2.ID = faces[maxIdx].h;
                feature2.mYaw = faces[maxIdx].d;
                feature2.mPitch = faces[maxIdx].e;
                feature2.mRoll = faces[maxIdx].f;
                if(skipFeature == 0)
                {
                    verifyLock.lock();
                    feature = faceVerifier.extractFeatureBytes(data, 3, width, height, width, faces[maxIdx]);
                    verifyLock.unlock();
                    feature2.mfaceFeature = feature;
                }

            }
            else {
                return null;
            }
        }
        else
        {
            return null;
        }
        return feature2;
    }

    @Override
    public int mipsDetectOneFrame(byte[] data, int width, int height, int mirrorNum) {
        return 0;
    }

    @Override
    public void mipsEnableMirrorFrame() {

    }

    @Override
    public void mipsDisableMirrorFrame() {

    }

    @Override
    public int mipsGetMirrorFrameNum() {
        return 0;
    }

    @Override
    public void mipsSetMirrorFrameNum(int num) {

    }

    @Override
    public void mipsDisableUpdataKeyPoint() {
        keyPointFlag = 0;
    }

    @Override
    public void mipsEnableUpdataKeyPoint() {
        keyPointFlag = 1;
    }

    @Override
    public float mipsGetYawAngle() {
        return yawLimit;
    }

    @Override
    public float mipsGetPitchAngle() {
        return pitchLimit;
    }

    @Override
    public float mipsGetRollAngle() {
        return rollLimit;
    }

    @Override
    public float mipsGetFaceScoreThrehold() {
        return scoreThreshold;
    }

    @Override
    public float mipsGetFaceScoreThreholdVIP() {
        return vipScoreThreshold;
    }

    @Override
    public int mipsGetFaceWidthThrehold() {
        return minFaceWidth;
    }

    @Override
    public float mipsGetSimilarityThrehold() {
        return similarityThreshold;
    }

    @Override
    public int mipsGetDbFaceCnt() {
        return dbFaceCount;
    }

    @Override
    public int mipsGetMaxFaceTrackCnt(){
        return maxFaceTrackCnt;
    }

    /**
     * faceCount from the latest mipsDetectOneFrame: faces that reached the queue step or were
     * already settled, excluding skipped ones.
     */
    @Override
    public int mipsGetFaceCnt() {
        return faceCount;
    }

    @Override
    public int mipsGetVipFastMod() {
        return vipFastMode;
    }

    /**
     * Returns the slot array itself, not a copy; the frame thread and the worker keep changing its
     * entries, and callers read them without faceTrackLock.
     */
    @Override
    public mipsFaceInfoTrack[] mipsGetFaceInfoDetected() {
        return faceTracks;
    }

    @Override
    public int mipsDetectOneFrame(byte[] data, int width, int height, byte[] keyPoint, int keyPointNum, int version)
    {
        return 0;
    }

    @Override
    public int mipsDetectOneFrame(byte[] data, int width, int height, byte[] keyPoint, int keyPointNum, int version, int ignoreBitmapLegal)
    {
        return 0;
    }

    @Override
    public mipsFaceFeature mipsGetFeatureFrDB(int FaceDbIndex)
    {
        return null;
    }

    @Override
    public Bitmap[] mipsGetFaceBitmap() {
        return faceBitmaps;
    }

    @Override
    public int mipsGetFaceAttrState() {
        return faceAttrEnabled;
    }

    @Override
    public mipsFaceVerifyInfo verifyVipImage(Bitmap imagePath)
    {
        return null;
    }

    /**
     * Picks which of several images suits enrolment best: looks at the first
     * min(imagePaths.length, imagePathsCntIn) paths, keeps images with exactly one face at or
     * above verifyScoreThreshold that also fits the inclusive VIP limits and faceWidthThreshold,
     * and returns the index of the one whose c is highest, or -1 if none qualifies.
     */
    @Override
    public int verifyVipImage(String[] imagePaths, int imagePathsCntIn)
    {
        Bitmap sourceBitmap = null;
        c_2[] faces = null;
        int imagePathsCnt = 0;
        float faceVerifyLastVipFeatureScoreMin = 0.000001f;
        int validPathIdx = -1;

        if(imagePaths == null)
        {
            Log.i(TAG,"imagePath is null");
            return -1;
        }
        if(faceDetector==null) {
            Log.i(TAG,"detector is null");
            return -1;
        }
        // For example 5 paths with imagePathsCntIn 3 checks paths 0 to 2, while 2 paths with 3
        // checks both.
        if(imagePaths.length < imagePathsCntIn)
            imagePathsCnt = imagePaths.length;
        else
            imagePathsCnt = imagePathsCntIn;
        for(int i = 0; i< imagePathsCnt; i++) {
            Log.i(TAG,imagePaths[i]);
            if(imagePaths[i] == null) {
                Log.i(TAG, "imagePath["+i+"]=null");
                continue;
            }
            sourceBitmap = BitmapFactory.decodeFile(imagePaths[i]);
            if (sourceBitmap == null) {
                Log.i(TAG, "sourceBitmapFace == null "+i);
                continue;
            }
            detectLock.lock();
            faces = faceDetector.detect(sourceBitmap);
            detectLock.unlock();
            if (faces == null) {
                Log.i(TAG, "faces == null "+i);
                continue;
            }
            if (faces.length <= 0) {
                Log.i(TAG, "faces.length <= 0 "+i);
                continue;
            }
            int faceVerifyPassCnt = 0;
            int faceVerifyPassPath = -1;
            float vipFeatureScore = 0.001f;
            for(int j = 0; j< faces.length; j ++)
            {
                Log.i(TAG, "faces.mScore "+faces[j].c);
                if(faces[j].c >= verifyScoreThreshold)
                {
                    vipFeatureScore = faces[j].c;
                    faceVerifyPassCnt ++;
                    faceVerifyPassPath = j;
                }
            }
            // Images with no qualifying face or with more than one are skipped.
            if((faceVerifyPassCnt == 1)&&(faceVerifyPassPath>=0))
            {
                if((faces[faceVerifyPassPath].f > vipRollLimit)||(faces[faceVerifyPassPath].f < vipMinRollAngle)||
                        (faces[faceVerifyPassPath].d > vipYawLimit)||(faces[faceVerifyPassPath].d < vipMinYawAngle)||
                        (faces[faceVerifyPassPath].e > vipPitchLimit)||(faces[faceVerifyPassPath].e < vipMinPitchAngle) ||
                        (faces[faceVerifyPassPath].a.width() < faceWidthThreshold) )
                {
                    continue;
                }
                // The comparison is strict, so on a tie the earlier path keeps the lead: c of 0.95
                // on path 0 and 0.95 on path 2 returns 0.
                if(faceVerifyLastVipFeatureScoreMin < vipFeatureScore) {
                    faceVerifyLastVipFeatureScoreMin = vipFeatureScore;
                    validPathIdx = i;
                }
            }
            else {
                Log.i(TAG, "faceVerifyPassCnt: "+faceVerifyPassCnt);
            }
        }
        return validPathIdx;
    }

    @Override
    public float mipsGetVerifyScoreThrehold()
    {
        return verifyScoreThreshold;
    }

    @Override
    public void mipsSetVerifyScoreThrehold(float verifyScoreThreholdIn)
    {
        verifyScoreThreshold = verifyScoreThreholdIn;
    }

    @Override
    public void mipsEnableFaceFeature()
    {

    }

    @Override
    public void mipsDisableFaceFeature()
    {

    }

    @Override
    public void mipsEnableFaceVerifyArea()
    {

    }

    @Override
    public void mipsDisableFaceVerifyArea()
    {

    }

    @Override
    public int mipsGetFaceVerifyAreaState() {
        return 0;
    }

    @Override
    public void mipsEnableRefreshFaceLiveness(){

    }

    @Override
    public void mipsDisableRefreshFaceLiveness() {

    }

    @Override
    public int mipsGetRefreshFaceLivenessState() {
        return 0;
    }

    @Override
    public void mipsSetTrackConfig(int FaceTrackConfig) {

    }

    @Override
    public void mipsSetTrackLandscape() {
        // Landscape: orientation 0 for the tracker and detector, and no roll offset.
        trackOrientation = 0;
        rollOffset = 0;
    }

    @Override
    public void mipsSetTrackPortrait() {
        // Portrait: orientation 1 and rollOffset -90; the offset applies only to the new-face
        // gates and the worker's VIP gates, while enrolment and image attributes compare f
        // directly.
        trackOrientation = 1;
        rollOffset = -90;
    }

    @Override
    public void mipsSetTrackReverseLandscape() {

    }

    @Override
    public void mipsSetTrackReversePortrait() {

    }

    @Override
    public int mipsGetRefreshFaceAttrState() {
        return attrRefreshEnabled;
    }

    @Override
    public int mipsGetRefreshFaceVIPState() {
        return vipRefreshEnabled;
    }

    @Override
    public int mipsGetVipFaceVerifyState(){
        return vipVerifyEnabled;
    }

    @Override
    public int mipsGetFaceFeatureState() {
        return 0;
    }

    @Override
    public String mipsGetTrackerStatus(int trackIndexInFrame){
        return null;
    }

    @Override
    public void mipsSetFaceVerifyArea(Rect a){

    }

    @Override
    public Rect mipsGetFaceVerifyArea(){
        return null;
    }

    @Override
    public void mipsDisableRefreshFaceAttr(){

    }

    @Override
    public void mipsEnableRefreshFaceAttr(){
        attrRefreshEnabled = 1;
    }

    @Override
    public void mipsDisableRefreshFaceVIP(){
        vipRefreshEnabled = 0;
    }

    @Override
    public void mipsEnableRefreshFaceVIP(){
        vipRefreshEnabled = 1;
    }

    @Override
    public void mipssDisableRefreshFaceAttr(){
        // Clears attrRefreshEnabled, which the worker checks on each pass.
        attrRefreshEnabled = 0;
    }

    @Override
    public void mipsDisableRefreshFaceRect() {
        rectRefreshEnabled = 0;
    }

    @Override
    public void mipsEnableRefreshFaceRect() {
        rectRefreshEnabled = 1;
    }

    @Override
    public int saveFaceDB(String ltVipFaceDBname) {
        // Saves the verifier database to the given path; returns 0 whatever saveDb does, and -1
        // only when there is no verifier.
        if(null == faceVerifier)
            return -1;
        faceVerifier.saveDb(ltVipFaceDBname);
        return 0;
    }

    @Override
    public int addOneFaceToDB(Context context, mipsFaceVipDB faceVipDB) {
        return 0;
    }

    @Override
    public int addOneFaceToDB(Context context, byte[] feature, int faceNum){
        return 0;
    }

    @Override
    public void mipsSetTrackPeriod(final int durationMillis) {

    }

    /**
     * Detects faces in a frame and returns one standalone track per face that passes the c, width
     * and inclusive f, d and e checks and yields an attribute result. Null for a missing detector,
     * null data or no faces; an empty list when faces exist but none qualify.
     */
    @Override
    public List<mipsFaceInfoTrack> mipsImageAttribute(byte[] data, int width, int height){
        List<mipsFaceInfoTrack> resultList = new ArrayList<>();
        if (faceDetector == null) {
            Log.i(TAG,"detector is null");
            return null;
        }
        if (data == null) {
            Log.i(TAG, "sourceBitmapFace == null "+ detectIndex);
            return null;
        }
        detectLock.lock();
        c_2[] faces = faceDetector.detectBytes(data, 3, width, height, width, trackOrientation);
        detectLock.unlock();
        if (faces == null){
            Log.i(TAG, "faces == null "+ detectIndex);
            return null;
        }
        if (faces.length <= 0)
        {
            Log.i(TAG, "faces.length <= 0 "+ detectIndex);
            return null;
        }
        for (int i = 0; i < faces.length; i++) {
            if(faces[i].c < verifyScoreThreshold) {
                continue;
            }
            if(faces[i].a.width() < minFaceWidth)
                continue;
            if(faces[i].f > rollLimit)
                continue;
            if(faces[i].f < minRollAngle)
                continue;
            if(faces[i].d > yawLimit)
                continue;
            if(faces[i].d < minYawAngle)
                continue;
            if(faces[i].e > pitchLimit)
                continue;
            if(faces[i].e < minPitchAngle)
                continue;

            attributeLock.lock();
            // Shared with the other overload and overwritten for each face processed.
            lastAttribute = attributeEngine.detectBytes(data, 3, width, height, width, faces[i]);
            attributeLock.unlock();
            if(lastAttribute == null)
                continue;
            mipsFaceInfoTrack faceInfoTrack = new mipsFaceInfoTrack(-1, -1, 0.0f);
            fillTrackAttr(faceInfoTrack, lastAttribute, faces[i].getRect());
            resultList.add(faceInfoTrack);
        }
        return resultList;
    }

    /**
     * Bitmap version of the same detection, filtering and attribute steps, with the same null and
     * empty-list results.
     */
    @Override
    public List<mipsFaceInfoTrack> mipsImageAttribute(Bitmap sourceBitmapFace){
        List<mipsFaceInfoTrack> resultList = new ArrayList<>();
        if (faceDetector == null) {
            Log.i(TAG,"detector is null");
            return null;
        }
        if (sourceBitmapFace == null) {
            Log.i(TAG, "sourceBitmapFace == null "+ detectIndex);
            return null;
        }
        detectLock.lock();
        c_2[] faces = faceDetector.detect(sourceBitmapFace);
        detectLock.unlock();
        if (faces == null){
            Log.i(TAG, "faces == null "+ detectIndex);
            return null;
        }
        if (faces.length <= 0)
        {
            Log.i(TAG, "faces.length <= 0 "+ detectIndex);
            return null;
        }
        for (int i = 0; i < faces.length; i++) {

            if(faces[i].c < verifyScoreThreshold) {
                continue;
            }
            if(faces[i].a.width() < minFaceWidth)
                continue;
            if(faces[i].f > rollLimit)
                continue;
            if(faces[i].f < minRollAngle)
                continue;
            if(faces[i].d > yawLimit)
                continue;
            if(faces[i].d < minYawAngle)
                continue;
            if(faces[i].e > pitchLimit)
                continue;
            if(faces[i].e < minPitchAngle)
                continue;

            attributeLock.lock();
            lastAttribute = attributeEngine.detect(sourceBitmapFace, faces[i]);
            attributeLock.unlock();
            if(lastAttribute == null)
                continue;
            mipsFaceInfoTrack faceInfoTrack = new mipsFaceInfoTrack(-1, -1, 0.0f);
            fillTrackAttr(faceInfoTrack, lastAttribute, faces[i].getRect());
            resultList.add(faceInfoTrack);
        }
        return resultList;
    }

    @Override
    public List<mipsDeleteResult> mipsBulkDeleteFaces(Context context, int[] ids){
        return null;
    }

    @Override
    public void mipsDisableFaceMoveDetect(){

    }

    @Override
    public void mipsEnableFaceMoveDetect(){

    }

    @Override
    public int mipsGetFaceMoveDetectState(){
        return 0;
    }

    @Override
    public void mipsSetFaceMoveDetectTimer(int cnt){

    }


    @Override
    public int mipsGetFaceMoveDetectTimer(){
        return 0;
    }

    @Override
    public void mipsSetFaceMoveDetectRatioMode(int mode){

    }

    @Override
    public int mipsGetFaceMoveDetectRatioMode(){
        return 0;
    }

    @Override
    public void mipsSetFaceMoveRitio_THRESHOLD(float moveDetectRatio){

    }

    @Override
    public float mipsGetFaceMoveRitio_THRESHOLD(){
        return 0f;
    }

    @Override
    public void mipsDisableFaceLiveness(){

    }

    @Override
    public int mipsGetFaceLivenessState(){
        return 0;
    }

    @Override
    public void mipsFaceVerifyAreaAutoReset(){

    }

    @Override
    public void mipsFaceVerifyAreaManuReset(){

    }

    @Override
    public mipsSdkParameters mipsGetSdkParameters(){
        return null;
    }

    @Override
    public List<mipsDetectResult> mipsDetectFaces(byte[] data,int format, int angle){
        return null;
    }

    @Override
    public void mipsSetLivenessMode(int LivenessMode){

    }

    @Override
    public int mipsGetLivenessMode(){
        return 0;
    }

    @Override
    public int mipsInit(Context context, int arg0, int arg1, String arg2, int arg3){
        return 0;
    }

    @Override
    public void mipsSetMaxLivenessDetectCnt(int cnt){

    }

    @Override
    public int mipsGetLivenessDetectCnt(){
        return 0;
    }

    @Override
    public float mipsGetLivenessScoreThrehold(){
        return 0f;
    }

    @Override
    public int mipsGetLivenessFaceWidthThrehold(){
        return 0;
    }


    @Override
    public void mipsSetLivenessFaceWidthThrehold(int faceWidth){

    }

    @Override
    public void mipsDisableIDFeatureCropFace(){

    }

    @Override
    public void mipsSetIDProCropFaceBorderwidth(int size){

    }

    @Override
    public void mipsEnableIDFeatureCropFace(){

    }

    @Override
    public int mipsGetIDFeatureCropFaceState(){
        return 0;
    }

    @Override
    public int mipsGetIDProCropFaceBorderwidth(){
        return 0;
    }

    @Override
    public void mipsDisableIDFeature(){

    }

    @Override
    public void mipsEnableIDFeature(){
    }

    @Override
    public int mipsGetIDFeatureState(){
        return 0;
    }

    @Override
    public void mipsSetTrackConfig106(){

    }

    @Override
    public void mipsSetSimilarityThreholdMask(float threshold){

    }

    @Override
    public float mipsGetSimilarityThreholdMask(){
        return 0.01F;
    }

    @Override
    public int mipsGetPicFaceWidthThrehold(){
        return 0;
    }

    @Override
    public void mipsSetPicFaceWidthThrehold(int threshold){

    }

    @Override
    public float mipsGetPicYawAngle(){
        return 0f;
    }

    @Override
    public float mipsGetPicPitchAngle(){
        return 0f;
    }

    @Override
    public float mipsGetPicRollAngle(){
        return 0f;
    }

    @Override
    public void mipsSetPicYawAngle(float yawAngle){

    }

    @Override
    public void mipsSetPicPitchAngle(float pitchAngle){

    }

    @Override
    public void mipsSetPicRollAngle(float rollAngle){

    }

    @Override
    public float mipsGetVIPYawAngle(){
        return 0f;
    }

    @Override
    public float mipsGetVIPPitchAngle(){
        return 0f;
    }

    @Override
    public float mipsGetVIPRollAngle(){
        return 0f;
    }

    @Override
    public void mipsSetVIPYawAngle(float yawAngle){

    }

    @Override
    public void mipsSetVIPPitchAngle(float pitchAngle){

    }

    @Override
    public void mipsSetVIPRollAngle(float rollAngle){

    }

    @Override
    public int mipsGetVIPDetectFaceWidthThrehold(){
        return 0;
    }

    @Override
    public void mipsSetVIPDetectFaceWidthThrehold(int threshold){

    }

    @Override
    public void mipsSetLivenessScoreThrehold(float threshold){

    }

    @Override
    public void mipsSetLivenessScoreThreholdBinocular(float threshold){

    }

    @Override
    public float mipsGetLivenessScoreThreholdBinocular(){
        return 0f;
    }

    @Override
    public int mipsGetVipVerifyCntThrehold(){
        return 0;
    }

    @Override
    public void mipsSetMaxVipVerifyCntThrehold(int cnt){

    }

    @Override
    public void mipsSetTrackConfig21(){

    }

    @Override
    public boolean mipsCheckVipIdValid(int id){
        return false;
    }

    @Override
    public int mipsGetLivenessType(){
        return 0;
    }

    @Override
    public void mipsSetLivenessType(int mode){

    }

    @Override
    public String mipsGetAlgorithmInfo(){
        // Fixed algorithm description returned for this implementation.
        return "SenseTime Basic V1";
    }

    @Override
    public int mipsInit(Context arg0, String path, int arg2){
        return 0;
    }

    @Override
    public int deleteOneFaceFrDB(Context arg0, int index){
        return 0;
    }

    @Override
    public int initFaceDB(Context arg0, String arg1, String arg2, int arg3){
        return 0;
    }

    /**
     * Sets stopRequested and wakes the worker, which ends at its next stop check.
     */
    @Override
    public void mipsUninit(){
        killTread();
    }


}
