/*
 * Plain serializable record of one recognition event: id, person and ID card identifiers, the
 * image as Base64 text and a path, a mask value, temperature and its state as strings, a Long time
 * and a type. There is no validation; every field except type starts null.
 */
package com.lantedor.android.tdxface.web.dto;

import java.io.Serializable;

public class FaceRecognitionRecordDto implements Serializable {
    private Integer id;
    private String idcard;
    private String imgBase64;
    private Integer mask;
    private String path;
    private String personId;
    /**
     * temperature and temperatureState are kept as text, so no numeric range or unit is enforced
     * here.
     */
    private String temperature;
    private String temperatureState;
    /**
     * time is a boxed Long with no unit fixed here and stays null until setTime.
     */
    private Long time;
    /**
     * 识别类型
     */
    private Integer type = 0;

    public Integer getId() {
        return id;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getImgBase64() {
        return imgBase64;
    }

    public Integer getMask() {
        return mask;
    }

    public String getPath() {
        return path;
    }

    public String getPersonId() {
        return personId;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTemperatureState() {
        return temperatureState;
    }

    public Long getTime() {
        return time;
    }

    /**
     * type defaults to 0, so getType returns 0 rather than null when never set.
     */
    public Integer getType() {
        return type;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }

    public void setMask(Integer mask) {
        this.mask = mask;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTemperatureState(String temperatureState) {
        this.temperatureState = temperatureState;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
