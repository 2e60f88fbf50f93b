package com.lantedor.android.tdxface.db;

import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 人脸识别结果信息
 */
public class FaceRecognitionRecord {

    @Id(autoincrement = true)
    private Long id;//主键id

    /**
     * 识别结果
     */
    private int recognitionResult;

    private String type;

    private byte[] faceToken;//人脸特征值

    private String personId;//人员id

    private String imgPath;//图片路径

    private Float searchScore;//识别时的匹配分数

    private Float searchThreshold;//识别时的匹配阈值

    private Float livenessScore;//活体时的匹配分数

    private Float livenessThreshold;//活体时的匹配阈值

    private int callbackResult;//远程回调结果

    private String attach;//回调信息

    private Integer mask;//是否带口罩

    private String temperature;

    private Long createTime;

    @Generated(hash = 1335555444)
    public FaceRecognitionRecord(Long id, int recognitionResult, String type,
                                 byte[] faceToken, String personId, String imgPath, Float searchScore,
                                 Float searchThreshold, Float livenessScore, Float livenessThreshold,
                                 int callbackResult, String attach, Integer mask, String temperature,
                                 Long createTime) {
        this.id = id;
        this.recognitionResult = recognitionResult;
        this.type = type;
        this.faceToken = faceToken;
        this.personId = personId;
        this.imgPath = imgPath;
        this.searchScore = searchScore;
        this.searchThreshold = searchThreshold;
        this.livenessScore = livenessScore;
        this.livenessThreshold = livenessThreshold;
        this.callbackResult = callbackResult;
        this.attach = attach;
        this.mask = mask;
        this.temperature = temperature;
        this.createTime = createTime;
    }

    @Generated(hash = 819028204)
    public FaceRecognitionRecord() {
    }

    public String getAttach() {
        return attach;
    }

    public int getCallbackResult() {
        return callbackResult;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public byte[] getFaceToken() {
        return faceToken;
    }

    public Long getId() {
        return id;
    }

    public String getImgPath() {
        return imgPath;
    }

    public Float getLivenessScore() {
        return livenessScore;
    }

    public Float getLivenessThreshold() {
        return livenessThreshold;
    }

    public Integer getMask() {
        return mask;
    }

    public String getPersonId() {
        return personId;
    }

    public int getRecognitionResult() {
        return recognitionResult;
    }

    public Float getSearchScore() {
        return searchScore;
    }

    public Float getSearchThreshold() {
        return searchThreshold;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getType() {
        return type;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setCallbackResult(int callbackResult) {
        this.callbackResult = callbackResult;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setFaceToken(byte[] faceToken) {
        this.faceToken = faceToken;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setLivenessScore(Float livenessScore) {
        this.livenessScore = livenessScore;
    }

    public void setLivenessThreshold(Float livenessThreshold) {
        this.livenessThreshold = livenessThreshold;
    }

    public void setMask(Integer mask) {
        this.mask = mask;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setRecognitionResult(int recognitionResult) {
        this.recognitionResult = recognitionResult;
    }

    public void setSearchScore(Float searchScore) {
        this.searchScore = searchScore;
    }

    public void setSearchThreshold(Float searchThreshold) {
        this.searchThreshold = searchThreshold;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setType(String type) {
        this.type = type;
    }

}
