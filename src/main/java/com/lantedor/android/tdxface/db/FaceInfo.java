package com.lantedor.android.tdxface.db;

import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 人脸信息
 */
public class FaceInfo {

    @Id(autoincrement = true)
    private Long id;//主键id

    private String faceId;//人脸id

    private String personId;//人员id

    private String faceToken;//人脸特征值

    private String imgPath;//图片路径

    private Long createTime;

    @Generated(hash = 786016300)
    public FaceInfo(Long id, String faceId, String personId, String faceToken, String imgPath, Long createTime) {
        this.id = id;
        this.faceId = faceId;
        this.personId = personId;
        this.faceToken = faceToken;
        this.imgPath = imgPath;
        this.createTime = createTime;
    }

    @Generated(hash = 981360161)
    public FaceInfo() {
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getFaceId() {
        return faceId;
    }

    public String getFaceToken() {
        return faceToken;
    }

    public Long getId() {
        return id;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getPersonId() {
        return personId;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

}
