// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// the best matches of a 1:N search, best first.
package com.sensetime.ad.sdk;

public class StFeatureSearchResult {
    private final int[] indexes;
    private final float[] scores;

    public StFeatureSearchResult(int[] indexes, float[] scores) {
        this.indexes = indexes;
        this.scores = scores;
    }

    public int[] getIndexes() {
        return indexes;
    }

    public float[] getScores() {
        return scores;
    }

    public int getResultSize() {
        return indexes == null ? 0 : indexes.length;
    }
}
