/*
 * Holds one search hit: user id and similarity score, with optional name, priority, timing, face
 * count and similarity text. Each constructor sets a different subset and leaves the rest at 0 or
 * null.
 */
package com.brivilin.facesdk;

import java.io.Serializable;

public class mipsSearchResult implements Serializable {
    public int userID;
    public float score;
    public String name;
    public int priority;
    /**
     * No constructor sets mFaceRect, so callers assign it directly.
     */
    public String mFaceRect;
    public long mVipSearchTimeDebug;
    public int serchFaceCount;
    public String similaritySet;
    public mipsSearchResult(int userId, float similarity)
    {
        userID = userId;
        score = similarity;
    }
    public mipsSearchResult(int userId, float similarity, long timedegug)
    {
        userID = userId;
        score = similarity;
        mVipSearchTimeDebug = timedegug;
    }

    public mipsSearchResult(int userId, float similarity, long timedegug, String namestr)
    {
        userID = userId;
        score = similarity;
        mVipSearchTimeDebug = timedegug;
        name = namestr;
    }

    /**
     * The int fourth argument goes into priority.
     */
    public mipsSearchResult(int userId, float similarity, long timedegug, int emotion)
    {
        userID = userId;
        score = similarity;
        mVipSearchTimeDebug = timedegug;
        priority = emotion;
    }

    /**
     * The only constructor that sets serchFaceCount and similaritySet.
     */
    public mipsSearchResult(int userId, float similarity, long timedegug, String namestr, int count, String info)
    {
        userID = userId;
        score = similarity;
        mVipSearchTimeDebug = timedegug;
        name = namestr;
        serchFaceCount = count;
        similaritySet = info;
    }
}
