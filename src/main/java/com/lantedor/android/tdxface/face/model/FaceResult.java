/*
 * Carries one recognition outcome for a tracked face. The constructor fixes the track id, and the
 * setters fill in the matched person, similarity score, liveness score, registered face bitmap,
 * snapshot path, and recognition type and result as they become known.
 * FaceEngine.CompareResultCallback and FaceTracker's identify callbacks pass it along. toString
 * prints every field, so unset ones appear as null or zero.
 */
package com.lantedor.android.tdxface.face.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

public class FaceResult {

    private String personId;

    private String name;

    private String idCard;

    private String faceToken;

    private String trackId;

    private Rect rect;

    private float score;

    private float livenessScore;

    private Bitmap regFace;

    private String snapshotPath;

    private long recogId;

    private String recogType;

    private int recogResult;

    private String temperature; // 体温

    private Map<String, Object> extend;

    /**
     * trackId is the only value required up front; every other field starts as null, zero or false
     * until its setter runs.
     */
    public FaceResult(String trackId) {
        this.trackId = trackId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setRecogResult(int recogResult) {
        this.recogResult = recogResult;
    }

    /**
     * Stores the Bitmap reference as given; toString prints it through Bitmap's own toString, not
     * its pixels.
     */
    public void setRegFace(Bitmap regFace) {
        this.regFace = regFace;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    /**
     * The extension map is created on the first put, so it stays null, and toString prints
     * extend=null, until a value is added. Putting the same key again replaces the earlier value,
     * and HashMap accepts null keys and values.
     */
    public void putExtend(String key, Object value) {
        if (null == extend) {
            extend = new HashMap<String, Object>();
        }
        extend.put(key, value);
    }

    public String getFaceToken() {
        return faceToken;
    }

    public void setLivenessScore(float livenessScore) {
        this.livenessScore = livenessScore;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
    }

    public float getScore() {
        return score;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public Bitmap getRegFace() {
        return regFace;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getLivenessScore() {
        return livenessScore;
    }

    public void setRecogType(String recogType) {
        this.recogType = recogType;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getRecogType() {
        return recogType;
    }

    public int getRecogResult() {
        return recogResult;
    }

    public String getTemperature() {
        return temperature;
    }

    @Override
    public String toString() {
        return "IdentifyResult{" +
                "personId='" + personId + '\'' +
                ", name='" + name + '\'' +
                ", idCard='" + idCard + '\'' +
                ", faceToken='" + faceToken + '\'' +
                ", trackId='" + trackId + '\'' +
                ", rect=" + rect +
                ", score=" + score +
                ", livenessScore=" + livenessScore +
                ", regFace=" + regFace +
                ", snapshotPath='" + snapshotPath + '\'' +
                ", recogId=" + recogId +
                ", recogType='" + recogType + '\'' +
                ", recogResult=" + recogResult +
                ", temperature='" + temperature + '\'' +
                ", extend=" + extend +
                '}';
    }
}
