package com.sensetime.mid.faceapi;

import com.sensetime.mid.faceapi.types.FaceInfo2;
import com.sensetime.mid.faceapi.types.FaceSearchResult;

/**
 * @brief 人脸库类
 */
public class FaceLibrary {
    static {
        // Loads the native library when the class initializes, before any native method below can
        // bind. If it cannot be found, System.loadLibrary throws UnsatisfiedLinkError here and the
        // class stays unusable, so every wrapper that touches FaceLibrary fails at that point. The
        // create methods return native handles as long, and NativeModel treats zero as not
        // created.
        System.loadLibrary("jni_cvface_api");
    }

    /**
     * @brief 批量激活SDK
     *
     * @param path 用来保存批量凭证的路径
     */
    static public native String activateLicense(String path);

    /**
     * @brief 初始化授权
     *
     * @param activeCode 激活码
     * @param secondaryActiveCode 第二激活码
     */
    static public native int initLicense(String activeCode, String secondaryActiveCode);

    // 以下为图像处理

    /**
     * @brief 对4通道图片转3通道BGR
     *
     * @param srcBuffer 源图像缓冲
     * @param width 图像宽
     * @param height 图像高
     * @param dstBuffer 转换后的3通道图片缓冲
     */
    static public native void midCovertARGB2BGR(byte[] srcBuffer, int width, int height, byte[]
            dstBuffer);

    /**
     * @brief 生成FaceAttribute类型的句柄
     *
     */
    static public native long midFaceCreateAttribute();

    /**
     * @brief 通过字节数据获取人脸属性
     *
     * @param pHandle 句柄
     * @param srcBuffer 源图像缓冲
     * @param colorspace 颜色空间
     * @param width 图像宽
     * @param height 图像高
     * @param paddingInBytes padding的字节数(RGB:width * 3,RGBA:width * 4)
     * @param info   FaceInfo信息
     * @param attribute 属性值
     * @param mood 表情分值
     * @param result 检测的结果
     */
    static public native void midFaceAttributeBytes(long pHandle, byte[] srcBuffer, int colorspace,
                                                    int width, int height, int paddingInBytes,
                                                    FaceInfo2 info, int[] attribute, int[] mood,
                                                    int[] result);

    /**
     * @brief 生成FaceDetector类型的句柄
     *
     */
    static public native long midFaceCreateDetectorModelInline();

    /**
     * @brief 通过字节数据检测图片中的人脸，并返回FaceInfo数组
     *
     * @param pHandle 句柄
     * @param srcBuffer 源图像缓冲
     * @param colorspace 颜色空间
     * @param width 图像宽
     * @param height 图像高
     * @param paddingInBytes padding的字节数(RGB:width * 3,RGBA:width * 4)
     * @param orientation  图像方向
     * @param result 检测的结果
     */
    static public native FaceInfo2[] midFaceDetectBytes(long pHandle, byte[] srcBuffer, int colorspace,
                                                      int width, int height, int paddingInBytes,
                                                      int orientation, int[] result);

    /**
     * @brief 导出人脸特征值
     *
     * @param pHandle 句柄
     * @param srcBuffer 源图像缓冲
     * @param colorspace 颜色空间
     * @param width 图像宽
     * @param height 图像高
     * @param paddingInBytes padding的字节数(RGB:width * 3,RGBA:width * 4)
     * @param info 人脸信息
     * @param result 检测的结果
     */
    static public native byte[] midFaceGetFeatureBytes(long pHandle, byte[] srcBuffer, int colorspace,
                                                     int width, int height, int paddingInBytes,
                                                     FaceInfo2 info, int[] result);

    //------------------------------------人脸对比接口------------------------------------------//

    /**
     * @brief 生成FaceVerifier类型的句柄
     *
     */
    static public native long midFaceCreateVerifyModelInline();

    /**
     * @brief 对比特征值
     *
     * @param pHandle 句柄
     * @param feature1 特征值1
     * @param feature2 特征值2
     * @param result 检测的结果
     */
    static public native float midFaceCompareFeature(long pHandle, byte[] feature1, byte[] feature2,
                                                 int[] result);

    //------------------------------------人脸对比接口------------------------------------------//

    //------------------------------------人脸跟踪接口------------------------------------------//
    /**
     * @brief 生成FaceTracker类型的句柄
     *
     */
    static public native long midFaceCreateTrackerModelInline();

    /**
     * Tracking variant of midFaceDetectBytes with the same image arguments. As with the other
     * byte-buffer calls, the status goes into result[0] rather than the return value.
     * FaceTracker.trackFaces checks it right after the call, so the returned array is only used
     * once that check passes.
     */
    static public native FaceInfo2[] midFaceTrackBytes(long pHandle,
                                                        byte[] img,
                                                        int colorspace,
                                                        int width,
                                                        int height,
                                                        int paddingInBytes,
                                                        int orientation,
                                                        int[] result);

    /**
     * Unlike the calls above, the status comes back as the return value, not through an int[]
     * out-parameter. FaceTracker.setFaceLimit passes it to checkResultCode and sends 32 for limits
     * of zero or below.
     */
    static public native int midFaceTrackSetDetectFaceCntLimit(long pHandle, int limit);

    //------------------------------------人脸跟踪接口------------------------------------------//

    //------------------------------------人脸库功能--------------------------------------------//
    /**
     * @brief 添加特征点值到人脸库
     *
     * @param userID 用户ID
     * @param pFeature 特征值数据
     * @return 操作结果
     */
    static public native int midInsertFeatureIntoDB(int userID, byte[] pFeature);

    /**
     * @brief 删除特征值
     *
     * @param userID 用户ID
     * @return 操作结果
     */
    static public native int midDeleteFeatureFromDB(int userID);

    /**
     * @brief 查找用户特征值
     *
     * @param pHandle 句柄
     * @param feature 查找的特征值
     * @return  查找的结果
     *          <p>userId:查找成功的ID</p>
     *          <p>score:查找成功的分值</p>
     */
    static public native FaceSearchResult midSearchFeatureFromDB(long pHandle, byte[] feature);


    /**
     * @brief 保存人脸库
     *
     * @param path 人脸库保存的路径
     * @return 操作结果
     */
    static public  native  int midSaveFeatureDB(String path);

    /**
     * @brief 加载人脸库
     *
     * @param path 人脸库路径
     * @return 操作结果
     */
    static public  native  int midLoadFeatureDB(String path);
    //------------------------------------人脸库功能--------------------------------------------//

}
