/*
 * Holds one face's attributes: box and landmarks, track and person IDs, gender, age, quality and
 * beauty scores, plus emotions, head pose and glasses, which only the setters fill. Arrays are
 * stored and returned by reference, so a caller that changes one changes it for every holder of
 * this object. Gender, gender confidence and age start at -1 and keep it unless a constructor or
 * setter supplies them, so -1 means never set.
 */
package com.brivilin.facesdk;

import android.util.Log;

public class mipsFaceAttrInfo {
    private boolean eyeGlass;
    private float[] emotions;
    private float[] headpose;
    private int gender = -1;
    private int genderConfidence = -1;
    private int age = -1;
    private int trackId;
    private int personId;
    private float faceQuality;
    private int beautyScore;
    private float[] rect;
    private float[] landmarks;
    private int confidence;
    private boolean reservedFlag;
    private boolean spareFlag;
    private boolean auxFlag;
    private boolean extraFlag;

    public mipsFaceAttrInfo() {
    }

    /**
     * Leaves gender, genderConfidence and age at -1 and every array null.
     */
    public mipsFaceAttrInfo(int trackId, int personId, int confidence) {
        this.trackId = trackId;
        this.personId = personId;
        this.confidence = confidence;
    }

    /**
     * Sets everything from a detector result except confidence, which stays 0, emotions and
     * headpose, which stay null, and eyeGlass, which stays false.
     */
    public mipsFaceAttrInfo(float[] rect, float[] landmarks, int trackID, int gender, int genderConfidence, int age, int beautyScore, float faceQuality, int personid) {
        this.rect = rect;
        this.landmarks = landmarks;
        this.trackId = trackID;
        this.gender = gender;
        this.genderConfidence = genderConfidence;
        this.age = age;
        this.beautyScore = beautyScore;
        this.faceQuality = faceQuality;
        this.personId = personid;
        // Logs every construction at error level under tag devlog, not only on failure.
        Log.e("devlog", "mipsFaceAttrInfo trackId:" + trackID + ",age:" + age + ",beautyScore:" + beautyScore + ",gender:" + gender);
    }

    public int getAge() {
        return age;
    }

    public int getBeautyScore() {
        return beautyScore;
    }

    public int getConfidence() {
        return confidence;
    }

    /**
     * May return null, because only setEmotions assigns this array.
     */
    public float[] getEmotions() {
        return emotions;
    }

    public float getFaceQuality() {
        return faceQuality;
    }

    public int getGender() {
        return gender;
    }

    public int getGenderConfidence() {
        return genderConfidence;
    }

    /**
     * May return null, because only setHeadpose assigns this array.
     */
    public float[] getHeadpose() {
        return headpose;
    }

    public float[] getLandmarks() {
        return landmarks;
    }

    public int getPersonId() {
        return personId;
    }

    public float[] getRect() {
        return rect;
    }

    public int getTrackId() {
        return trackId;
    }

    public boolean isEyeGlass() {
        return eyeGlass;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBeautyScore(int beautyScore) {
        this.beautyScore = beautyScore;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public void setEmotions(float[] emotions) {
        this.emotions = emotions;
    }

    public void setEyeGlass(boolean eyeGlass) {
        this.eyeGlass = eyeGlass;
    }

    public void setFaceQuality(int faceQuality) {
        this.faceQuality = faceQuality;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGenderConfidence(int genderConfidence) {
        this.genderConfidence = genderConfidence;
    }

    public void setHeadpose(float[] headpose) {
        this.headpose = headpose;
    }

    public void setLandmarks(float[] landmarks) {
        this.landmarks = landmarks;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setRect(float[] rect) {
        this.rect = rect;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

}
