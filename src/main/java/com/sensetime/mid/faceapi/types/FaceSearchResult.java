/*
 * Holds a feature-database search result: the matched user id and its score, both printed by
 * toString.
 */
package com.sensetime.mid.faceapi.types;

/**
 * @brief 人脸检索结果
 */
public class FaceSearchResult {
    public int userId;
    public float score;

    @Override
    public String toString() {
        return "FaceSearchResult{" +
                "userID=" + userId +
                ", score=" + score +
                '}';
    }
}
