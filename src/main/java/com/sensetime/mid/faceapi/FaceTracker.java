package com.sensetime.mid.faceapi;

import android.util.Log;

import com.sensetime.mid.faceapi.types.FaceInfo2;
import com.sensetime.mid.faceapi.types.ImageFormat;
import com.sensetime.mid.faceapi.types.Orientation;

/**
 * @brief 人脸跟踪类
 */
public class FaceTracker extends NativeModel {
    public FaceTracker() {
        handle = FaceLibrary.midFaceCreateTrackerModelInline();
    }

    /**
     * @brief 根据字节数据跟踪模型
     *
     * @param imageData 字节数据
     * @param format 图片格式
     * @param width 图片宽
     * @param height 图片高
     * @param paddingInBytes padding的字节数(RGB:width * 3,RGBA:width * 4)
     * @param orientation 图像方向
     * @return 检测到的人脸的列表
     */
    public FaceInfo2[] trackFaces(byte[] imageData, ImageFormat format, int width,
                                              int height, int paddingInBytes, Orientation orientation) {

        FaceInfo2[] faces = FaceLibrary.midFaceTrackBytes(handle, imageData,
                format.getValue(), width, height, paddingInBytes, orientation.getValue(), resultCode);
        // Throws on a non-OK status in resultCode[0].
        checkLastResult();
        return faces;
    }

    /**
     * @brief 设置能跟踪人脸的数量
     *
     * @param limit 设置能跟踪的人脸数量(小于等于0时使用32)
     */
    public void setFaceLimit(int limit) {
        // Without a handle the limit is only logged and ignored; no exception is thrown.
        if (!isHandleValid()) {
            Log.e("FaceTrack", "setFaceLimit Handle not Initialized");
            return;
        }

        // Zero or negative limits become 32, e.g. setFaceLimit(0) sends 32 to native.
        if (limit <= 0) {
            limit = 32;
        }

        int result = FaceLibrary.midFaceTrackSetDetectFaceCntLimit(handle, limit);
        checkResultCode(result);
    }
}
