/*
 * Loads the face SDK's native libraries and exposes its JNI entry points for tracking, detection,
 * liveness, attributes, feature extraction, comparison and face-database search, along with
 * integer code constants and float/byte conversions. The static initializer picks SDK version 1 or
 * 2 and loads the matching library set. That value then steers each _v wrapper to the right native
 * variant and decides the feature length, dual-liveness support and NV21-to-JPEG support. Creator
 * calls return handles inside mipsHandleResult objects, most other native calls take a long
 * handle, and each creator has a matching destroy call. NativeInit_v hands the license and model
 * locations to the native init calls.
 */
package com.brivilin.mipsfacesdk;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.brivilin.facesdk.FileUtil;
import com.brivilin.facesdk.mipsVideoFaceTrack;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

public class mipsFaceProNative {

    /**
     * These are the library sets the static initializer loads, in array order; they must stay
     * declared above the static block, because Java forbids reading a static field by simple name
     * before its declaration.
     */
    private static final String[] nativeLibrariesV1 = {"sdk_videoV2","mipsFacePro_native"};
    private static final String[] altNativeLibraries = {"sdk_video", "mipsFacePro_nativeV2"};
    private static final String[] nativeLibrariesV2 = {"mipsFacePro_native.3.5","sdk_video","kestrel","kestrel_aux","gnustl_shared","kestrel_core"};
    public static int TRACK_CONFIG_MAX_FACE_NUM = 0;
    public static int TRACK_CONFIG_MIN_FACE_SIZE = 1;
    public static int TRACK_CONFIG_MAX_FACE_SIZE = 2;
    /**
     * Starts at -1, and the static block below sets it to 1 or 2; static initializers run in text
     * order, so this declaration must stay above that block or its -1 would overwrite the chosen
     * version.
     */
    public static int SDK_VERSION = -1;
    /**
     * NativeInit_v puts this directory in front of the license name for version 2 when
     * FileUtil.isfileIsExistsAssets returns false.
     */
    private static String modelDirV35 = "/system/smdt/idcheck_modelsV3.5/";
    /**
     * NativeInit_v copies this asset name from idcheck_modelsV3.5 in the assets before the version
     * 2 native init on the asset branch.
     */
    private static String licenseFileV35 = "VA-ESCS-11122A-B00.lic";
    private static String trackModelV35Alt = "M_Video_Detect_Alignment_Track_2.9.11.model";
    private static String verifyModelV35 = "M_Verify_2.60.3_v1.model";
    private static String trackModelV35 = "M_Video_Detect_Alignment_Track_2.9.8.model";
    private static String largeFaceModelV35 = "M_Detect_Hunter_LargeFace_Gray_11.0.0_v1.model";
    private static String livenessModelV35 = "M_FaceScore_Liveness_7.59.0_v1.model";
    /**
     * NativeInit_v prepends this to the license name for version 1, as modelDirLegacy + lic.
     */
    private static String modelDirLegacy = "/system/smdt/idcheck_models/";
    private static String licenseFileLegacy = "VA-ESCS-11122A-B00.lic";
    private static String trackModelLegacyAlt = "M_Video_Detect_Alignment_Track_2.9.11.model";
    private static String verifyModelLegacy = "M_Verify_2.60.3_v1.model";
    private static String trackModelLegacy = "M_Video_Detect_Alignment_Track_2.9.8.model";
    private static String largeFaceModelLegacy = "M_Detect_Hunter_LargeFace_Gray_11.0.0_v1.model";
    private static String livenessModelLegacy = "M_FaceScore_Liveness_7.59.0_v1.model";
    private static final String logTag = "mipsFaceProNative";

    static {
        // While mipsVideoFaceTrack.SDK_VERSION is still negative, the directory check in
        // mipsSdkVersion decides the version; otherwise this class takes version 2 only when that
        // field equals 2, and version 1 for any other non-negative value.
        if (mipsVideoFaceTrack.SDK_VERSION < 0) {
            int mipsSdkVersion = mipsSdkVersion();
            if (mipsSdkVersion == 2) {
                SDK_VERSION = 2;
                for (int index = 0; index < nativeLibrariesV2.length; ++index) {
                    Log.i(logTag, "static initializer: " + nativeLibrariesV2[index]);
                    // SDK_VERSION is set before loading starts; if System.loadLibrary throws, the
                    // class fails to initialise and later uses of it raise NoClassDefFoundError.
                    System.loadLibrary(nativeLibrariesV2[index]);
                }
            } else {
                SDK_VERSION = 1;
                for (int index = 0; index < nativeLibrariesV1.length; ++index) {
                    Log.i(logTag, "static initializer: " + nativeLibrariesV1[index]);
                    System.loadLibrary(nativeLibrariesV1[index]);
                }
            }
        } else {
            if (mipsVideoFaceTrack.SDK_VERSION == 2) {
                SDK_VERSION = 2;
                for (int index = 0; index < nativeLibrariesV2.length; ++index) {
                    Log.i(logTag, "static initializer: " + nativeLibrariesV2[index]);
                    System.loadLibrary(nativeLibrariesV2[index]);
                }
            } else {
                SDK_VERSION = 1;
                for (int index = 0; index < nativeLibrariesV1.length; ++index) {
                    Log.i(logTag, "static initializer: " + nativeLibrariesV1[index]);
                    System.loadLibrary(nativeLibrariesV1[index]);
                }
            }
        }
    }

    /**
     * Status codes: 0 is success and every failure code is negative, which is why NativeInit_v
     * treats ret >= 0 as success.
     */
    public static final int ST_OK = 0;                                 ///< 成功
    public static final int ST_E_INVALIDARG = -1;                      ///< 错误的输入参数
    public static final int ST_E_HANDLE = -2;                          ///< 错误的句柄
    public static final int ST_E_OUTOFMEMORY = -3;                     ///< 内存错误
    public static final int ST_E_FAIL = -4;                            ///< 未定义的错误

    public static final int ST_E_INVALID_PIXEL_FORMAT = -6;            ///< 无效的像素格式
    public static final int ST_E_FILE_NOT_FOUND = -7;                  ///< 没有找到文件
    public static final int ST_E_INVALID_FILE_FORMAT = -8;             ///< 无效的文件格式
    public static final int ST_E_FILE_EXPIRE = -9;                     ///< 文件失效
    public static final int ST_E_INVALID_AUTH = -13;                   ///< 无效的授权
    public static final int ST_E_INVALID_APPID = -14;                  ///< 无效的APPID
    public static final int ST_E_AUTH_EXPIRE = -15;                    ///< 授权失效
    public static final int ST_E_UUID_MISMATCH = -16;                  ///< 硬件信息不匹配
    public static final int ST_E_ONLINE_AUTH_CONNECT_FAIL = -17;       ///< 在线激活连接超时
    public static final int ST_E_ONLINE_AUTH_TIMEOUT = -18;            ///< 联网激活错误
    public static final int ST_E_ONLINE_AUTH_INVALID = -19;            ///< 联网激活无效
    public static final int ST_E_LICENSE_IS_NOT_ACTIVABLE = -20;       ///< 证书无需激活
    public static final int ST_E_ACTIVE_FAIL = -21;                    ///< 激活失败
    public static final int ST_E_ACTIVE_CODE_INVALID = -22;            ///< 激活码无效
    public static final int ST_E_PRODUCT_VERSION_MISMATCH = -23;       ///< SDK平台类型不匹配
    public static final int ST_E_PLATFORM_NOTSUPPORTED = -24;          ///< SDK不支持此平台
    public static final int ST_E_UNZIP_FAILED = -25;                   ///< 解压缩文件失败
    public static final int ST_E_SUBMODULE_NON_EXIT = -26;             ///< 子模块变成空
    public static final int ST_E_ONLINE_ACTIVATE_NO_NEED = -27;        ///< 联网不需要重新激活
    public static final int ST_E_ONLINE_ACTIVATE_FAIL = -28;           ///< 联网激活失败
    public static final int ST_E_ONLINE_ACTIVATE_CODE_INVALID = -29;   ///< 联网激活的激活码无效
    public static final int ST_E_ONLINE_ACTIVATE_CONNECT_FAIL = -30;   ///< 在线激活连接超时
    public static final int ST_E_HW_AUTH_INIT_FAIL = -32;              ///< 加密狗初始化失败
    public static final int ST_E_HW_AUTH_FAIL = -33;                   ///< 加密狗校验失败
    public static final int ST_E_SETINSTRUCTION = -34;                 ///< 设置指令集错误


    public static final int ST_PIX_FMT_GRAY8 = 0;                     ///< 单通道灰度图像
    public static final int ST_PIX_FMT_YUV420P = 1;                    ///< YUV420块状格式
    public static final int ST_PIX_FMT_NV12 = 2;                       ///< YUV420NV12格式
    public static final int ST_PIX_FMT_NV21 = 3;                       ///< YUV420NV21格式
    public static final int ST_PIX_FMT_BGRA8888 = 4;                   ///< BGR四通道图像
    public static final int ST_PIX_FMT_BGR888 = 5;                     ///< BGR三通道图像
    public static final int ST_PIX_FMT_RGBA8888 = 6;                   ///< RGB四通道图像
    public static final int ST_PIX_FMT_RGB888 = 7;                     ///< RGB三通道图像


    public static final int STID_DEBUG_LEVEL_ERROR = 0x00;     //仅打印错误类型的问题
    public static final int STID_DEBUG_LEVEL_WARN = 0x01;     //打印错误和警告类型的问题
    public static final int STID_DEBUG_LEVEL_INFO = 0x02;     //打印错误、警告和提示性信息
    public static final int STID_DEBUG_LEVEL_PROCESS = 0x03;     //打印错误、警告、提示和过程信息
    public static final int STID_DEBUG_LEVEL_DEBUG = 0x04;     //打印所有信息

    public static final int STID_DEBUG_LEVEL_RELEASE = -1;     //正式版本输出错误信息

    public static final int STID_LOG_TERMINAL = 0x00;     //打印到终端
    public static final int STID_LOG_FILE = 0x01;     //打印到文件
    public static final int STID_LOG_NULL = -1;    //不打印
    public static final int STID_LOG_IMAGE = 0x02;  //将图像保存到本地


    /**
     * Each orientation flag takes one bit, and ST_FACE_UNKNOWN, 0x0F, is all four of them ORed
     * together.
     */
    public static final int ST_FACE_UP = 0x01;     //人脸朝上
    public static final int ST_FACE_LEFT = 0x02;     //人脸朝左
    public static final int ST_FACE_DOWN = 0x04;     //人脸朝下
    public static final int ST_FACE_RIGHT = 0x08;     //人脸朝右
    public static final int ST_FACE_UNKNOWN = 0x0F;     //没检测人脸
    public static final int ST_FACE_TRACKING_TWO_THREAD = 0x110000;     //开启跟踪双线程模式


    public static final int ST_E_FILE_ACCESS_ERROR = -997;                         ///< 文件读写操作失败
    public static final int ST_E_CPU_CORE_OUTOF_LIMIT = -994;                      ///< 申请线程超过限制
    /**
     * The detection flags 0x0100 to 0x1000 each occupy a separate bit, as do the resize values
     * 0x02 to 0x08; this default has no bits set.
     */
    public static final int ST_FACE_DEFAULT_CONFIG = 0;     //默认设置
    public static final int ST_DETECT_ENABLE_ALIGN_21 = 0x0100;     //能检测人脸21个关键点
    public static final int ST_DETECT_LARGE_FACE = 0x0800;     //检测大尺寸（距离摄像头比较近）的人脸以及位置
    public static final int ST_FEATURE_NOT_FOUND = -1011;                          ///< 特征不存在
    public static final int ST_NOT_FOUND = -1012;
    public static final int ST_INV_VCODE = -1015;                                  ///< 激活码无效
    public static final int ST_FEATURE_TYPE_NOT_IMPL = -1016;
    public static final int ST_TMOF = -1017;                                       ///< 超出最大创建数
    public static final int ST_INV_HND = -1018;                                    ///< 句柄无效
    public static final int ST_INV_FILEID = -1019;                                 ///< 文件ID无效
    public static final int ST_DETECT_ENABLE_ALIGN_106 = 0x0200;    //能检测人脸106个关键点
    public static final int ST_FACE_RESIZE_IMG_1280W = 0x08;            //人脸检测图像大小设置为1280宽
    public static final int ST_DETECT_ANY_FACE = 0x1000;      //不依赖脸部完整度检测人脸
    public static final int ST_E_UNSUPPORTED = -1000;
    public static final int ST_E_GET_UUID_FAILED = -1001;                          ///< 获取硬件信息失败
    public static final int ST_E_ACTIVATION_NUMBER_USED_UP = -1009;
    public static final int ST_E_DUPLICATE_AUTH = -1010;                           ///< 重复的授权
    public static final int ST_E_NO_NETWORK = -995;                                ///<无效的网络
    public static final int ST_OLD_DRIVER = -1013;                                 ///< 加密锁驱动版本过低
    public static final int ST_E_HASP_NOT_SUPPORT_REMOTE_DESKTOP = -993;           ///< 加密锁版本不支持远程桌面
    public static final int ST_E_UNSUPPORTED_MODEL_VERSION = -1006;                ///< 不支持的模型版本号
    public static final int ST_E_ONLINEISSE_INVALID_REDISTRUBUTE_LIMIT_EXCEED = -1004;   ///< 在线授权多次分配
    public static final int ST_E_SOCKET_ERROR = -998;                              ///< 创建socket连接失败
    public static final int ST_E_ONLINEISSE_INVALID_UNKNOWN_ERROR = -2000;              ///< 在线授权的激活码无效未知问题(可尝试重新激活)
    public static final int ST_FACE_RESIZE_IMG_320W = 0x02;             //人脸检测图像大小设置为320宽
    public static final int ST_NO_DRIVER = -1014;                                  ///< 加密锁未连接
    public static final int ST_E_INVALID_CAPABILITY = -1005;                       ///< 无效的功能限制(权限卡功能限制)
    public static final int ST_E_OUT_OF_MAX_SEARCH_NUMBER = -1007;                 ///< 超过最大提取特征数   （一次提取特征最大人脸数）
    public static final int ST_E_ONLINEISSE_INVALID_LICENSE_NOT_REDISTRIBUTABLE = -1003;///< 在线授权分配标志位错误
    public static final int ST_E_ONLINEISSE_INVALID_LICENSE = -1002;                    ///< 在线授权激活码无效(可尝试重新激活)
    public static final int ST_E_CANNOT_BE_ACCESSED = -999;                        ///< 文件、资源等无法访问问
    public static final int ST_FACE_RESIZE_IMG_640W = 0x04;                     //人脸检测图像大小设置为640宽
    public static final int ST_DETECT_SMALL_FACE = 0x0400;     //检测小尺寸（距离摄像头比较远）的人脸以及位置
    public static final int ST_E_OUT_OF_LIMIT_COUNT = -996;                        ///< 网络使用次数超限
    public static final int ST_MEM_RANGE = -1020;                                   ///< 访问越界


    /**
     * Reads the bytes as little-endian floats of four bytes each; a length not divisible by four
     * drops the tail, so 10 bytes give 2 floats and the last 2 bytes are ignored. Null gives null,
     * and an empty array gives an empty array.
     */
    public static float[] byteArrayToFloatArray(byte[] bytes) {
        if (bytes != null) {
            int size = bytes.length;
            FloatBuffer fb = ByteBuffer.wrap(bytes, 0, size).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            float[] fArray = new float[bytes.length / 4];
            fb.get(fArray, 0, fArray.length);
            return fArray;
        }
        return null;
    }

    /**
     * Writes each float as four little-endian bytes, the reverse of byteArrayToFloatArray, so a
     * round trip returns the same values; 1.0f becomes 00 00 80 3F, and 3 floats give 12 bytes.
     * Null gives null.
     */
    public static byte[] floatArrayToByteArray(float[] values) {
        if (values != null) {
            int size = values.length;
            ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
            for (float value : values) {
                buffer.putFloat(value);
            }
            return buffer.array();
        }
        return null;
    }

    /**
     * Feature length in floats per version: 256 for version 2 and 128 otherwise, which
     * floatArrayToByteArray turns into 1024 or 512 bytes.
     */
    public static int getFeatureLen(){
        if(SDK_VERSION == 2){
            return 256;
        }else{
            return 128;
        }
    }

    public static boolean isSupportDuallivess()
    {
        if(SDK_VERSION == 2){
            return true;
        }else{
            return false;
        }
    }

    /**
     * This is the inverse of isSupportDuallivess: any version other than 2 reports true here, so
     * exactly one of the two is true.
     */
    public static boolean isSupportNv21ToJpeg()
    {
        return SDK_VERSION != 2;
    }

    // The V3.5 model directory on the system selects SDK version 2
    public static int mipsSdkVersion()
    {
        // The static initializer calls this only when mipsVideoFaceTrack.SDK_VERSION is negative;
        // each call reads the file system again, and exists() returning false for any reason gives
        // 1.
        if (new File("/system/smdt/idcheck_modelsV3.5").exists()) {
            return 2;
        }
        return 1;
    }

    /**
     * Creator calls such as this return a mipsHandleResult holding a result code and the handles;
     * the matching destroy call, destroyTracker here, takes a long handle.
     */
    public native mipsHandleResult createTracker(String trackModelPath, int mode);

    public native mipsDetectResults track(long handle, byte[] img, int width, int height, int stride, int imgFormat, int pointCount);

    public native void destroyTracker(long handle);

    public native int setTrackConfig(long handle, int configId, int configValue);

    public native int setTrackMinFaceSize(long handle, int minSize);

    public native int setTrackPeriod(long handle, int period);

    public native mipsHandleResult createSingleliveness(String modelPath,int MODEL_COUNT);

    public native void destroySingleliveness(long handle);

    public native float singlelivenessDetect(long handle, byte[] img, int width, int height, int stride, int imgFormat, int pointCount, Rect faceInfo);

    public native float singlelivenessDetect2(long handle, byte[] img, int width, int height, int stride, int imgFormat, int pointCount, List<PointF> pointInfo);

    /**
     * Version 2 passes the landmark list to singlelivenessDetect2 and never reads faceInfo; any
     * other version passes the Rect to singlelivenessDetect and never reads pointInfo, so only the
     * argument the loaded version uses reaches native code.
     */
    public float singlelivenessDetect_v(long handle, byte[] img, int width, int height, int stride, int imgFormat, int pointCount, List<PointF> pointInfo, Rect faceInfo){

        if(SDK_VERSION == 2){
            return singlelivenessDetect2(handle,img,width,height,stride,imgFormat,pointCount,pointInfo);
        }
        return singlelivenessDetect(handle,img,width,height,stride,imgFormat,pointCount,faceInfo);

    }

    /**
     * Dual liveness takes two images with one landmark list each; isSupportDuallivess is true only
     * for version 2.
     */
    public native mipsHandleResult createDualliveness(String trackModelPath, int configValue);

    public native void destroyDualliveness(long handle);

    public native float duallivenessDetect(long handle, byte[] img1, byte[] img2, int width, int height, int stride, int imgFormat, int pointCount, List<PointF> pointInfo1, List<PointF> pointInfo2);

    /**
     * isSupportNv21ToJpeg reports false for version 2, so callers can check it before calling
     * this.
     */
    public native int nv21ToJpeg(byte[] nv21Data, int width, int height, int stride, int format, int pointCount, byte[] jpegBuffer, int bufferSize);

    public native mipsHandleResult createAttribute(String modelPath,int MODEL_COUNT);

    public native mipsAttributeResult attributeDetect(long handle, byte[] img, int width, int height, int stride, int imgFormat, List<PointF> pointInfo,int pointCount);

    public native void destroyAttribute(long handle);

    public native mipsHandleResult verifyCreateHandle(String licenseFile);

    public native mipsFeatureResult verifyGetFeature(long handle, byte[] img, int width, int height, int stride, int imgFormat, Rect rc5,int pointCount);

    public native mipsFeatureResult verifyGetFeature2(long handle, byte[] img, int width, int height, int stride, int imgFormat, List<PointF> pointc5, int pointCount);

    /**
     * Same split as singlelivenessDetect_v: version 2 passes the point list, any other version
     * passes the Rect, and the argument that isn't used is dropped.
     */
    public mipsFeatureResult verifyGetFeature_v(long handle, byte[] img, int width, int height, int stride, int imgFormat, List<PointF> pointc5, Rect rc5, int pointCount){

        if(SDK_VERSION == 2){
            return verifyGetFeature2(handle,img,width,height,stride,imgFormat,pointc5,pointCount);
        }
        return verifyGetFeature(handle,img,width,height,stride,imgFormat,rc5,pointCount);

    }

    public native float verifyCompareFeature(long handle, float[] features1, float[] features2);

    public native void verifyDestroyHandle(long handle, long featureNum);

    public native int mallocFaceDB(int num);

    public native int initFaceDB(List<float[]> features, int[] ids, int len, int featureLen, int dbIndex, int itemSize);

    public native int deleteOneFeatureFrDB(int faceID, int dbIndex);

    public native int addOneFeatureToDB(float[] features, int faceID, int dbIndex);

    /**
     * The threshold here is an int, while verifyCompareFeature returns a float; this class does no
     * conversion between the two.
     */
    public native mipsSearchResultNative verifySearchFaceFromDB(long handle, float[] features, int threshold, int topK, int dbIndex);

    public native mipsSearchResultNative verifySearchFaceFromList(long handle, List<float[]> featuresList, int count, float[] feature, int threshold, int topK);

    public native mipsHandleResult detectCreateHandle(String configPath, String path);

    public native void destroyDetector(long handle);

    public native mipsDetectResults detect(long handle, byte[] img, int width, int height, int stride, int imgFormat, int pointCount);

    public native int NativeInit(String cachePath);

    public native int NativeInit2(String configPath,String modelPath,String cachePath);

    public native mipsDetectResults detect2(long handle, long handle2, byte[] img, int width, int height, int stride, int imgFormat, int pointCount);

    /**
     * Version 2 calls detect2 with both handles; any other version calls detect and drops handle2,
     * so mipsHandleResult.getHandle2 matters only for version 2.
     */
    public mipsDetectResults detect_v(long handle, long handle2, byte[] img, int width, int height, int stride, int imgFormat, int pointCount){

        if(SDK_VERSION == 2){
            return detect2(handle,handle2,img,width,height,stride,imgFormat,pointCount);
        }
        return detect(handle,img,width,height,stride,imgFormat,pointCount);

    }

    /**
     * Version 1 skips all file copying and returns NativeInit's code for modelDirLegacy + lic.
     * Version 2 branches on FileUtil.isfileIsExistsAssets for idcheck_modelsV3.5. When that
     * returns false, the license is read from modelDirV35 with a null cache path; otherwise the
     * license asset is copied first, and the license is read from path, which also serves as the
     * cache path. The copies after init run only when ret >= 0, so a failed init returns its
     * negative code and copies nothing.
     */
    public int NativeInit_v(Context context,String lic,String path){
        int ret = 0;
        if (SDK_VERSION == 2){
            if(!FileUtil.isfileIsExistsAssets(context,"","idcheck_modelsV3.5")) {
                // The license path is modelDirV35 + lic, so lic "a.lic" gives
                // "/system/smdt/idcheck_modelsV3.5/a.lic", and the cache path is null.
                ret = NativeInit2(modelDirV35+lic,path,null);
                if(ret >= 0)
                    FileUtil.copyPath(context,"/system/smdt/idcheck_modelsV3.5/backend/","kep");
            }
                else {
                FileUtil.copyFilefrAsset(context, "idcheck_modelsV3.5/" + licenseFileV35, licenseFileV35);
                // With path "/data/m" and lic "a.lic" this reads "/data/m/a.lic", since
                // File.separator is "/" on Android.
                ret = NativeInit2(path+File.separator+lic,path,path);
                if(ret >= 0) {
                    FileUtil.copyPathFrAssets(context,"idcheck_modelsV3.5/backend_32","kep");
                    FileUtil.copyPathFrAssets(context,"idcheck_modelsV3.5/modelsV2","kep");
                }
            }
            return ret;
        }
        return NativeInit(modelDirLegacy+lic);
    }



}
