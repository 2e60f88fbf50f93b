package com.sensetime.mid.faceapi;

import android.graphics.Bitmap;
import android.util.Log;

import com.sensetime.mid.faceapi.utils.ImageConverter;
import com.sensetime.mid.faceapi.types.FaceInfo2;
import com.sensetime.mid.faceapi.types.ImageFormat;
import com.sensetime.mid.faceapi.types.Orientation;

/**
 * @brief 人脸检测类
 */
public class FaceDetector extends NativeModel {
    public FaceDetector() {
        handle = FaceLibrary.midFaceCreateDetectorModelInline();
    }

    /**
     * @brief 检测人脸
     *
     * @param image 图片
     * @return 检测到的人脸的列表
     */
    public FaceInfo2[] detectFaces(Bitmap image) {
        return detectFaces(image, Orientation.UP);
    }

    /**
     * @brief 检测人脸
     *
     * @param image 图片
     * @param orientation 图片方向
     * @return 检测到的人脸的列表
     */
    public FaceInfo2[] detectFaces(Bitmap image, Orientation orientation) {
        // The bitmap goes to toBgr in its own config, without the ARGB_8888 copy that
        // FaceAttribute and FaceVerifier make.
        if (null != image && !image.isRecycled()) {
            buffer = ImageConverter.toBgr(image);
            // Stride is width * 3 to match BGR888, e.g. 640 wide gives 1920.
            return detectFacesBytes(buffer, ImageFormat.BGR888, image.getWidth(), image.getHeight(),
                    image.getWidth() * 3, orientation);
        }
        // A null or recycled bitmap is logged and yields null, not an exception.
        Log.w("FaceDetect", "detect image is null or Recycled");
        return null;
    }

    /**
     * @brief 根据字节数据检测模型
     *
     * @param imageData 字节数据
     * @param format 图片格式
     * @param width 图片宽
     * @param height 图片高
     * @param paddingInBytes padding的字节数(RGB:width * 3,RGBA:width * 4)
     * @param orientation 图像方向
     * @return 检测到的人脸的列表
     */
    public FaceInfo2[] detectFacesBytes(byte[] imageData, ImageFormat format, int width,
                                      int height, int paddingInBytes, Orientation orientation) {

        FaceInfo2[] faces = FaceLibrary.midFaceDetectBytes(handle, imageData,
                format.getValue(), width, height, paddingInBytes, orientation.getValue(), resultCode);
        // Throws on a non-OK status, so faces is only returned after a successful call.
        checkLastResult();
        return faces;
    }

}
