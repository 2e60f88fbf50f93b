package com.brivilin.mipsfacesdk;

/**
 * Result of a 1:N search in one feature group: the ids of the best matches and their scores,
 * best first. Both are null when nothing was found.
 */
public class mipsSearchResultNative {
    public int[] mTopIdxs;
    public float[] mTopScores;
    public int mResultCode;

    public mipsSearchResultNative(int[] topIdxs, float[] topScores, int resultCode) {
        mTopIdxs = topIdxs;
        mTopScores = topScores;
        mResultCode = resultCode;
    }

    public int[] getTopIdxs() {
        return mTopIdxs;
    }

    public float[] getTopScores() {
        return mTopScores;
    }

    public int getResultCode() {
        return mResultCode;
    }
}
