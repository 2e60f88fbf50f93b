/*
 * Pairs a liveness verdict with the face token it applies to. FaceTracker.onAliveResult receives
 * it, and both values stay mutable after construction.
 */
package com.lantedor.android.tdxface.face.model;

public class AliveResult {

    private String faceToken;

    private boolean isAlive;

    /**
     * The verdict comes first and the token second, the reverse of the field order.
     */
    public AliveResult(boolean isAlive, String faceToken) {
        this.isAlive = isAlive;
        this.faceToken = faceToken;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
    }

    public void setAlive(boolean alive) {
        isAlive = alive;
    }

    public boolean isAlive() {
        return isAlive;
    }

    public String getFaceToken() {
        return faceToken;
    }

    @Override
    public String toString() {
        return "AliveResult{" +
                "isAlive=" + isAlive +
                ", faceToken='" + faceToken + '\'' +
                '}';
    }
}
