/*
 * Holds the data read from an ID card: name, sex, nation, birth data, address, id number, issuing
 * authority, validity, and the photo in three forms, plus a capture time, a device key and a
 * comparison flag. fastjson serializes it through its getters, while @JSONField(serialize = false)
 * keeps the split birth day, month and year and the Bitmap photo out of the JSON, so serialized
 * copies carry only the combined birthday string and the photo as photoBase64 or photoPath.
 */
package com.lantedor.android.tdxface.outdevice.model;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

public class CardInfo {
    private String address;         // 地址
    /**
     * Left out of JSON only; the three split date fields are still stored and printed by toString,
     * and nothing here keeps them in step with birthday.
     */
    @JSONField(serialize = false)
    private String birthDay;        // 生日-日
    @JSONField(serialize = false)
    private String birthMonth;      // 生日-月
    @JSONField(serialize = false)
    private String birthYear;       // 生日-年
    /**
     * Separate from the split fields; whoever fills the object must set both forms if both are
     * needed.
     */
    private String birthday;    // 出生日期
    private String idNum;           // 身份证号码
    private String issuingOrgan;    // 发证机关
    private String name;        // 姓名
    private String nation;          // 民族
    /**
     * Skipped during JSON serialization, so the photo reaches JSON only through photoBase64 or
     * photoPath.
     */
    @JSONField(serialize = false)
    private Bitmap photo;       // 头像
    /**
     * Serialized to JSON, so large Base64 text enlarges the output; toString leaves it out.
     */
    private String photoBase64;     // 图片Base64编码数据
    private String photoPath;       // 头像保存路径
    private String sex;         // 性别
    private String usefulLife;

    /**
     * A boxed Long that is null until set; unboxing it without a check throws
     * NullPointerException.
     */
    private Long createTime;
    private String deviceKey;
    /**
     * Defaults to true, so an object whose comparison was never run still reports true; a mismatch
     * must be stored explicitly with false.
     */
    private boolean compareResult = true;// 比较结果

    public String getAddress() {
        return address;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public String getBirthMonth() {
        return birthMonth;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public String getBirthday() {
        return birthday;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getIssuingOrgan() {
        return issuingOrgan;
    }

    public String getName() {
        return name;
    }

    public String getNation() {
        return nation;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public String getPhotoBase64() {
        return photoBase64;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getSex() {
        return sex;
    }

    public String getUsefulLife() {
        return usefulLife;
    }

    /**
     * fastjson maps this boolean "is" getter to the JSON property compareResult.
     */
    public boolean isCompareResult() {
        return compareResult;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public void setBirthMonth(String birthMonth) {
        this.birthMonth = birthMonth;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCompareResult(boolean compareResult) {
        this.compareResult = compareResult;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public void setIssuingOrgan(String issuingOrgan) {
        this.issuingOrgan = issuingOrgan;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    /**
     * Stores the Bitmap reference rather than a copy, so recycling it elsewhere also affects this
     * object.
     */
    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public void setPhotoBase64(String photoBase64) {
        this.photoBase64 = photoBase64;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUsefulLife(String usefulLife) {
        this.usefulLife = usefulLife;
    }

    @Override
    public String toString() {
        // Leaves out photo, photoBase64 and photoPath, which keeps the text short, but prints
        // name, idNum and address in full.
        return "CardInfo{" +
                "name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", nation='" + nation + '\'' +
                ", birthYear='" + birthYear + '\'' +
                ", birthMonth='" + birthMonth + '\'' +
                ", birthDay='" + birthDay + '\'' +
                ", address='" + address + '\'' +
                ", idNum='" + idNum + '\'' +
                ", issuingOrgan='" + issuingOrgan + '\'' +
                ", deviceKey='" + deviceKey + '\'' +
                ", birthday='" + birthday + '\'' +
                ", usefulLife='" + usefulLife + '\'' +
                ", createTime=" + createTime +
                ", compareResult=" + compareResult +
                '}';
    }
}
