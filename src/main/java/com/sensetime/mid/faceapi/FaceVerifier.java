package com.sensetime.mid.faceapi;

import android.graphics.Bitmap;
import android.util.Log;

import com.sensetime.mid.faceapi.utils.ImageConverter;
import com.sensetime.mid.faceapi.types.FaceInfo2;
import com.sensetime.mid.faceapi.types.ImageFormat;

/**
 * @brief 人脸比对类
 */
public class FaceVerifier extends NativeModel {
    public FaceVerifier() {
        handle = FaceLibrary.midFaceCreateVerifyModelInline();
    }

    /**
     * @brief 特征值比对
     *
     * @param feature1 源特征值
     * @param feature2 要对比的特征值
     * @return 相似度
     */
    public float compareFeatures(byte[] feature1, byte[] feature2) {
        // Any missing or empty feature gives 0 without calling native code. A 0 can therefore mean
        // either no input or a real score of 0.
        if (null == feature1 || 0 == feature1.length || null == feature2 || 0 == feature2.length) {
            return 0f;
        }

        // The score is returned only after the status check passes; a non-OK status throws
        // instead.
        float score = FaceLibrary.midFaceCompareFeature(handle, feature1, feature2, resultCode);
        checkResultCode(resultCode[0]);
        return score;
    }


    /**
     * @brief 提取特征值
     *
     * @param image 图像
     * @param faceInfo 人脸信息
     * @return 特征值数据
     */
    public byte[] extractFeature(Bitmap image, FaceInfo2 faceInfo) {

        if(null != image && !image.isRecycled()) {


            // Other configs are copied into a new immutable ARGB_8888 bitmap before conversion,
            // leaving the caller's bitmap unchanged.
            if (image.getConfig() != Bitmap.Config.ARGB_8888) {
                image = image.copy(Bitmap.Config.ARGB_8888,
                        false);
            }

            // Uses a local array rather than the shared buffer field.
            byte[] imageData = ImageConverter.toBgr(image);
            // Stride is width * 3 to match BGR888, e.g. 640 wide gives 1920.
            return extractFeatureBytes(imageData, ImageFormat.BGR888, image.getWidth(),
                    image.getHeight(),
                    image.getWidth() * 3, faceInfo);

        } else {
            // A null or recycled bitmap is logged, and the method returns null.
            Log.w("FaceVerify", "image is null or Recycled");
        }
        return  null;
    }


    /**
     * @brief 提取字节数据特征值
     *
     * @param imageData 字节数据
     * @param format 图片格式
     * @param width 图片宽
     * @param height 图片高
     * @param paddingInBytes padding的字节数(RGB：width * 3、RGBA：width * 4)
     * @param faceInfo 人脸信息
     * @return 特征值数据
     */
    public byte[] extractFeatureBytes(byte[] imageData, ImageFormat format, int width,
                                                   int height, int paddingInBytes,
                                                 FaceInfo2 faceInfo) {
        byte[] faceFeature = FaceLibrary.midFaceGetFeatureBytes(handle, imageData, format.getValue(), width,
                height, paddingInBytes, faceInfo, resultCode);
        // Throws on a non-OK status, so a returned feature always comes from a successful call.
        checkLastResult();
        return faceFeature;
    }
}
