/*
 * Serializable pair of a matched user ID and float score; mFaceRect stays null unless assigned
 * directly.
 */
package com.brivilin.facesdk;

import java.io.Serializable;

/**
 * @brief: 人脸算法 - 搜索结果定义区
 */
public class SearchResult implements Serializable {
    public int userID;
    public String mFaceRect;
    public float score;

    public SearchResult(int userID, float score) {
        this.userID = userID;
        this.score = score;
    }
}
