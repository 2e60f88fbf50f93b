// Stand-in for the SenseTime SenseID face SDK (com.sensetime.senseid, not served by any registry; its JNI engine is a device library):
// the result of a 1:N search (obfuscated name e): a() the matched indexes, b() their scores,
// best first, c() how many.
package com.sensetime.senseid.facepro.jniwrapper.library;

public class e {
    private final int[] indexes;
    private final float[] scores;

    public e(int[] indexes, float[] scores) {
        this.indexes = indexes;
        this.scores = scores;
    }

    public int[] a() {
        return indexes;
    }

    public float[] b() {
        return scores;
    }

    public int c() {
        return indexes == null ? 0 : indexes.length;
    }
}
