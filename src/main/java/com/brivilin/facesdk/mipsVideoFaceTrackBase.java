/*
 * Declares, as abstract methods with no bodies, the operations a video face tracker exposes:
 * starting and releasing the engine, keeping a database of registered face features, detecting
 * faces in raw frames or bitmaps, extracting and comparing features, and many switches and tunable
 * thresholds. Nothing here holds state or runs code, so the call order, the threading and the
 * meaning of each int status all come from the subclass in use. A crop_face with the same
 * parameter list is called by this package's V3 and V4 worker threads, with a face rectangle
 * already widened and clamped to the frame.
 */
package com.brivilin.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.brivilin.mipsfacesdk.mipsDetectResult;

import java.util.List;

/**
 * Has no fields, no constructor body and no concrete method, so a subclass must implement every
 * member before it can be instantiated. Most features come as a void Enable and Disable pair with
 * an int-returning Get...State query, and most tuning values as a set and get pair of the same
 * type. The base class itself ties no pair together.
 */
public abstract class mipsVideoFaceTrackBase {

    /**
     * Both overloads report only an int: one takes a prepared mipsFaceVipDB record, the other raw
     * feature bytes with the id to store them under. No checked exception is declared, so a
     * failure must come back through that int or as an unchecked exception.
     */
    public abstract int addOneFaceToDB(Context context, mipsFaceVipDB vipID);

    public abstract int addOneFaceToDB(Context context, byte[] featurethat, int id);

    public abstract void capturePictures(String path);

    public abstract Bitmap crop_face(byte[] yuv, Rect rect, int width, int height);

    public abstract int deleteAllFaceFrDB(Context context);

    public abstract int deleteOneFaceFrDB(Context context, int id);

    /**
     * Takes a version string, a path and an int limit and answers with an int status, like
     * saveFaceDB, which also takes its location as a String path.
     */
    public abstract int initFaceDB(Context context, String version, String path, int max);

    public abstract void killTread();

    /**
     * Several ids go in as one array and a list of mipsDeleteResult comes back, instead of the
     * single int of the one-id delete. Nothing in the signature ties the list length to the array
     * length.
     */
    public abstract List<mipsDeleteResult> mipsBulkDeleteFaces(Context context, int[] ids);

    public abstract boolean mipsCheckVipIdValid(int id);                                    //参数 ： 注册ID

    public abstract List<mipsDetectResult> mipsDetectFaces(byte[] data, int format, int angle);

    /**
     * The four mipsDetectOneFrame overloads differ only in their parameter lists. Two ints after
     * the array mean angle and needFreeBit, and three mean width, height and angle. The six- and
     * seven-argument forms add an output array with its own UOWidth and UOHeight, and the longer
     * one also takes an angle. Passing width and height but no angle therefore quietly selects the
     * needFreeBit overload.
     */
    public abstract int mipsDetectOneFrame(byte[] data, int angle, int needFreeBit);

    public abstract int mipsDetectOneFrame(byte[] data, int width, int height, int angle);

    public abstract int mipsDetectOneFrame(byte[] darta, int inwidth, int inheight, byte[] outdata, int UOWidth, int UOHeight);

    public abstract int mipsDetectOneFrame(byte[] data, int inwidth, int inheight, byte[] outdata, int UOWidth, int UOHeight, int angle);

    public abstract void mipsDisableFaceAttr();

    public abstract void mipsDisableFaceFeature();

    public abstract void mipsDisableFaceLiveness();

    public abstract void mipsDisableFaceMoveDetect();

    public abstract void mipsDisableFaceVerifyArea();

    public abstract void mipsDisableIDFeature();

    public abstract void mipsDisableIDFeatureCropFace();

    public abstract void mipsDisableMirrorFrame();

    public abstract void mipsDisableRefreshFaceAttr();

    public abstract void mipsDisableRefreshFaceLiveness();

    public abstract void mipsDisableRefreshFaceRect();

    public abstract void mipsDisableRefreshFaceVIP();

    public abstract void mipsDisableUpdataKeyPoint();

    public abstract void mipsDisableVipFaceVerify();

    public abstract void mipsDisableVipFastMod();

    public abstract void mipsEnableFaceAttr();

    public abstract void mipsEnableFaceFeature();

    /**
     * The only Enable method that returns a value; all the other Enable calls are void.
     */
    public abstract int mipsEnableFaceLiveness();

    public abstract void mipsEnableFaceMoveDetect();

    public abstract void mipsEnableFaceVerifyArea();

    public abstract void mipsEnableIDFeature();

    public abstract void mipsEnableIDFeatureCropFace();

    public abstract void mipsEnableMirrorFrame();

    public abstract void mipsEnableRefreshFaceAttr();

    public abstract void mipsEnableRefreshFaceLiveness();

    public abstract void mipsEnableRefreshFaceRect();

    public abstract void mipsEnableRefreshFaceVIP();

    public abstract void mipsEnableUpdataKeyPoint();

    public abstract void mipsEnableVipFaceVerify();

    public abstract void mipsEnableVipFastMod();

    /**
     * The automatic and manual resets sit beside mipsSetFaceVerifyArea and mipsGetFaceVerifyArea,
     * which exchange the area as an android.graphics.Rect.
     */
    public abstract void mipsFaceVerifyAreaAutoReset();

    public abstract void mipsFaceVerifyAreaManuReset();

    public abstract String mipsGetAlgorithmInfo();

    public abstract int mipsGetDbFaceCnt();

    public abstract int mipsGetFaceAttrState();

    /**
     * Per-frame results are returned as arrays of bitmaps or of mipsFaceInfoTrack, while
     * mipsGetFaceCnt gives a separate count. No array length is fixed here, so neither array is
     * bound to hold that many entries.
     */
    public abstract Bitmap[] mipsGetFaceBitmap();

    public abstract int mipsGetFaceCnt();

    public abstract int mipsGetFaceFeatureState();

    public abstract mipsFaceInfoTrack[] mipsGetFaceInfoDetected();

    public abstract int mipsGetFaceLivenessState();

    public abstract int mipsGetFaceMoveDetectRatioMode();

    public abstract int mipsGetFaceMoveDetectState();

    public abstract int mipsGetFaceMoveDetectTimer();

    public abstract float mipsGetFaceMoveRitio_THRESHOLD();

    public abstract float mipsGetFaceScoreThrehold();

    public abstract float mipsGetFaceScoreThreholdVIP();

    public abstract Rect mipsGetFaceVerifyArea();

    public abstract int mipsGetFaceVerifyAreaState();

    public abstract int mipsGetFaceWidthThrehold();

    public abstract mipsFaceFeature mipsGetFeature(Bitmap bitmap);                          //通过输入的Bitmap得到人脸图像的特征

    public abstract mipsFaceFeature mipsGetFeature(Bitmap bitmap, boolean readPicScore);

    public abstract mipsFaceFeature mipsGetFeature(byte[] data, int format, int angle);     //通过输入的byte[]格式的图像得到人脸图像的特征

    /**
     * This overload differs from the byte[] one above only by taking width and height instead of a
     * format code. With two ints the call reads them as format and angle; with three it reads
     * width, height and angle.
     */
    public abstract mipsFaceFeature mipsGetFeature(byte[] data, int width, int height, int angle);

    /**
     * Takes a parameter named index, while the add and delete calls take an id.
     */
    public abstract mipsFaceFeature mipsGetFeatureFrDB(int index);

    public abstract int mipsGetIDFeatureCropFaceState();

    public abstract int mipsGetIDFeatureState();

    public abstract int mipsGetIDProCropFaceBorderwidth();

    public abstract int mipsGetLivenessDetectCnt();

    public abstract int mipsGetLivenessFaceWidthThrehold();

    public abstract int mipsGetLivenessMode();

    public abstract float mipsGetLivenessScoreThrehold();

    public abstract float mipsGetLivenessScoreThreholdBinocular();

    public abstract int mipsGetLivenessType();

    public abstract int mipsGetMaxFaceTrackCnt();

    public abstract int mipsGetMirrorFrameNum();

    public abstract int mipsGetPicFaceWidthThrehold();

    public abstract float mipsGetPicPitchAngle();

    public abstract float mipsGetPicRollAngle();

    public abstract float mipsGetPicYawAngle();

    public abstract float mipsGetPitchAngle();

    public abstract int mipsGetRefreshFaceAttrState();

    public abstract int mipsGetRefreshFaceLivenessState();

    public abstract int mipsGetRefreshFaceVIPState();

    public abstract float mipsGetRollAngle();

    public abstract mipsSdkParameters mipsGetSdkParameters();

    public abstract float mipsGetSimilarityThrehold();

    public abstract float mipsGetSimilarityThreholdMask();

    public abstract String mipsGetTrackerStatus(int i);

    public abstract int mipsGetVIPDetectFaceWidthThrehold();

    public abstract float mipsGetVIPPitchAngle();

    public abstract float mipsGetVIPRollAngle();

    public abstract float mipsGetVIPYawAngle();

    public abstract float mipsGetVerifyScoreThrehold();

    public abstract int mipsGetVipFaceVerifyState();

    public abstract int mipsGetVipFastMod();

    public abstract int mipsGetVipVerifyCntThrehold();

    public abstract float mipsGetYawAngle();

    public abstract List<mipsFaceInfoTrack> mipsImageAttribute(Bitmap bitmapTrack);         //图像属性检测，输入普通的截图

    public abstract List<mipsFaceInfoTrack> mipsImageAttribute(byte[] data, int format, int angle);     //图像属性检测，输入原始视频帧的截图

    /**
     * All three init overloads take a Context and a path. The longest also takes the tracking
     * rate, a type selector and a lock value; another adds only a count.
     */
    public abstract int mipsInit(Context context, int fpstrack, int typeSet, String path, int lock);

    public abstract int mipsInit(Context context, String path);

    public abstract int mipsInit(Context context, String path, int cnt);

    public abstract void mipsResetTracker(int maxWidth, int v, int i, int minFaceWidth, int maxFaceWidth);

    public abstract void mipsSetDetectorConfig(int cnt);

    /**
     * The fixed 106 and 21 variants sit beside forms that take an int count, for both detector and
     * tracker configuration.
     */
    public abstract void mipsSetDetectorConfig106();

    public abstract void mipsSetDetectorConfig21();

    public abstract void mipsSetFaceMoveDetectRatioMode(int mode);

    public abstract void mipsSetFaceMoveDetectTimer(int cnt);

    public abstract void mipsSetFaceMoveRitio_THRESHOLD(float moveDetectRitio);

    public abstract void mipsSetFaceScoreThrehold(float threhold);

    public abstract void mipsSetFaceScoreThreholdVIP(float threhold);

    public abstract void mipsSetFaceVerifyArea(Rect rect);

    public abstract void mipsSetFaceWidthThrehold(int size);

    public abstract void mipsSetIDProCropFaceBorderwidth(int size);

    public abstract void mipsSetLivenessFaceWidthThrehold(int faceWidth);

    public abstract void mipsSetLivenessMode(int livenessMode);

    public abstract void mipsSetLivenessScoreThrehold(float threhold);

    public abstract void mipsSetLivenessScoreThreholdBinocular(float threhold);

    public abstract void mipsSetLivenessType(int mode);

    public abstract void mipsSetMaxFaceTrackCnt(int cnt);

    public abstract void mipsSetMaxLivenessDetectCnt(int cnt);

    public abstract void mipsSetMaxVipVerifyCntThrehold(int cnt);

    public abstract void mipsSetMirrorFrameNum(int num);

    public abstract void mipsSetPicFaceWidthThrehold(int Threhold);

    public abstract void mipsSetPicPitchAngle(float PitchAgle);

    public abstract void mipsSetPicRollAngle(float RollAgle);

    public abstract void mipsSetPicYawAngle(float YawAgle);

    public abstract void mipsSetPitchAngle(float PitchAgle);

    public abstract void mipsSetRollAngle(float RollAgle);

    public abstract void mipsSetSimilarityThrehold(float threhold);

    public abstract void mipsSetSimilarityThreholdMask(float threhold);

    public abstract void mipsSetTrackConfig(int cnt);

    public abstract void mipsSetTrackConfig106();

    public abstract void mipsSetTrackConfig21();

    /**
     * These four orientation setters take no argument, so each one names its orientation outright
     * instead of passing a code.
     */
    public abstract void mipsSetTrackLandscape();

    public abstract void mipsSetTrackPeriod(int fpstrack);

    public abstract void mipsSetTrackPortrait();

    public abstract void mipsSetTrackReverseLandscape();

    public abstract void mipsSetTrackReversePortrait();

    public abstract void mipsSetVIPDetectFaceWidthThrehold(int Threhold);

    public abstract void mipsSetVIPPitchAngle(float PitchAgle);

    public abstract void mipsSetVIPRollAngle(float RollAgle);

    public abstract void mipsSetVIPYawAngle(float YawAgle);

    public abstract void mipsSetVerifyScoreThrehold(float threhold);

    public abstract void mipsSetYawAngle(float YawAgle);

    public abstract void mipsUninit();                                                      //反初始化算法

    /**
     * Comparing two mipsFaceFeature objects yields a float. The raw-data overload, which takes
     * face bytes, their size and a face Bitmap, yields an int.
     */
    public abstract float mipsVerifyID(mipsFaceFeature mfeatureRegist, mipsFaceFeature mfeatureFetch);

    public abstract int mipsVerifyID(byte[] imMipsFaceData, int width, int height, Bitmap imBitmapFace);

    /**
     * Both database lookups return an int. One works from a ready feature, the other from raw face
     * data with its width and height.
     */
    public abstract int mipsVerifyInFaceDB(mipsFaceFeature mfeatureFetch);

    public abstract int mipsVerifyInFaceDB(byte[] imMipsFaceData, int width, int height);

    public abstract void mipsVerifyInit();

    public abstract void mipssDisableRefreshFaceAttr();

    public abstract int saveFaceDB(String path);

    /**
     * The batch form takes an array of image paths plus a separate count num and returns an int.
     * The Bitmap form returns a mipsFaceVerifyInfo for one image.
     */
    public abstract int verifyVipImage(String[] paths, int num);

    public abstract mipsFaceVerifyInfo verifyVipImage(Bitmap bitmap);
}
