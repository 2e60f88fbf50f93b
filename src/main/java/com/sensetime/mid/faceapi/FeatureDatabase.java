package com.sensetime.mid.faceapi;

import com.sensetime.mid.faceapi.types.FaceSearchResult;

/**
 * @brief 人脸库工具类
 */
public class FeatureDatabase {

    /**
     * @brief 插入人脸特征数据到数据库
     *
     * @param userID   特征id
     * @param feature 一条特征值
     * @return 返回结果, 特征值为空时返回-1
     */
    public static int insertFeature(int userID, byte[] feature) {
        // Null or empty features return -1 without reaching native code. Any other value is the
        // native status, not checked here.
        if (null != feature && 0 != feature.length) {
            return FaceLibrary.midInsertFeatureIntoDB(userID, feature);
        } else {
            return -1;
        }
    }

    /**
     * @brief 删除数据库中人脸特征数据
     *
     * @param userID 特征id
     * @return 返回结果
     */
    public static int deleteFeature(int userID) {
        return FaceLibrary.midDeleteFeatureFromDB(userID);
    }

    /**
     * @brief 从数据库中找到相似度最高的人脸特征数据
     *
     * @param verifier 人脸比对对象
     * @param feature 单个特征值
     * @return 检索结果, 特征值为空时返回null
     */
    public static FaceSearchResult searchFeature(FaceVerifier verifier, byte[] feature) {
        if (null != feature && 0 != feature.length) {
            // Searches with the verifier's native handle; a null verifier throws
            // NullPointerException here. A null or empty feature returns null instead.
            return FaceLibrary.midSearchFeatureFromDB(verifier.handle, feature);
        } else {
            return null;
        }
    }

    /**
     * @brief 保存人脸库
     *
     * @param path 保存路径
     * @return 返回结果
     */
    public static int saveFeatureDb(String path) {
        // Save and load return the native status to the caller without checkResultCode.
        return FaceLibrary.midSaveFeatureDB(path);
    }

    /**
     * @brief 加载人脸库
     *
     * @param path 保存路径
     * @return 返回结果
     */
    public static int loadFeatureDb(String path) {
        return FaceLibrary.midLoadFeatureDB(path);
    }
}
