package com.cv.faceapi;

// Created and filled by native code, which looks up the class and its fields by name.
public class h {
    // Indices of the matches.
    public int[] a;
    // Scores of the matches.
    public float[] b;
    // Number of matches.
    public int c;

    public h() {
    }

    public String toString() {
        StringBuilder index = new StringBuilder();
        StringBuilder scoreStr = new StringBuilder();

        // Reads c entries, so a and b must each hold at least c elements.
        for(int i = 0; i < this.c; ++i) {
            index.append(new StringBuilder().append(this.a[i]).append(" ").toString());
            scoreStr.append(new StringBuilder().append(this.b[i]).append(" ").toString());
        }

        return "mLength : " + this.c + ", mIndex: " + index.toString() + ",mScores:" + scoreStr.toString();
    }
}
