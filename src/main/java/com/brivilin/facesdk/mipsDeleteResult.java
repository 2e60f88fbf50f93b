/*
 * Serializable pair of a user ID and the int result reported for deleting it.
 */
package com.brivilin.facesdk;

import java.io.Serializable;

/**
 * @brief: 人脸算法 - 删除结果定义区
 */
public class mipsDeleteResult implements Serializable {
    public int userID;
    public int result;

    public mipsDeleteResult(int userID, int result) {
        this.userID = userID;
        this.result = result;
    }
}
