/*
 * Runs native face-attribute analysis on one detected face. The constructor gets a native handle.
 * detectAttributes turns a Bitmap into a BGR byte array and passes it to detectAttributesBytes.
 * That method allocates an AttributeResult, lets the native call fill its arrays in place, and
 * throws if the call reported a non-OK result code.
 */
package com.sensetime.mid.faceapi;

import android.graphics.Bitmap;

import com.sensetime.mid.faceapi.utils.ImageConverter;
import com.sensetime.mid.faceapi.types.AttributeResult;
import com.sensetime.mid.faceapi.types.FaceInfo2;
import com.sensetime.mid.faceapi.types.ImageFormat;

/**
 * @brief 人脸属性类
 */
public class FaceAttribute extends NativeModel {
    public FaceAttribute() {
        handle = FaceLibrary.midFaceCreateAttribute();
    }

    /**
     * @brief 检测图片属性
     *
     * @param image 图片
     * @param faceInfo 人脸信息
     * @return 人脸属性的计算结果
     */
    public AttributeResult detectAttributes(Bitmap image, FaceInfo2 faceInfo) {
        if (null != image && !image.isRecycled()) {
            // A bitmap in any other config is replaced by an immutable ARGB_8888 copy, so
            // ImageConverter.toBgr always receives that config and the caller's bitmap is left
            // unchanged.
            if (image.getConfig() != Bitmap.Config.ARGB_8888) {
                image = image.copy(Bitmap.Config.ARGB_8888,
                        false);
            }

            // The converted bytes are kept in the inherited buffer field, which the next call
            // overwrites.
            buffer = ImageConverter.toBgr(image);
            // The row stride is width * 3 for packed BGR; for example, 640 pixels wide gives 1920
            // bytes per row.
            return detectAttributesBytes(buffer, ImageFormat.BGR888, image.getWidth(),
                    image.getHeight(),
                    image.getWidth() * 3, faceInfo);
        }
        return null;
    }

    /**
     * @brief 检测字节数据属性
     *
     * @param imageData 字节数据
     * @param format 图片格式
     * @param width 图片宽
     * @param height 图片高
     * @param paddingInBytes padding的字节数(RGB：width * 3、RGBA：width * 4)
     * @param faceInfo 人脸信息
     * @return 人脸属性的计算结果
     */
    public AttributeResult detectAttributesBytes(byte[] imageData, ImageFormat format, int width,
                                                 int height, int paddingInBytes,
                                                 FaceInfo2 faceInfo) {
        AttributeResult result = new AttributeResult();
        FaceLibrary.midFaceAttributeBytes(handle, imageData, format.getValue(), width,
                height, paddingInBytes, faceInfo, result.getAttributeValues(),
                result.getEmotionScores(), resultCode);
        checkResultCode(resultCode[0]);
        return result;
    }
}
