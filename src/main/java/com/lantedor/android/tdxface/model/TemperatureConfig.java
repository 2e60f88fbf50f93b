/*
 * A serializable, mutable set of temperature-check options with defaults: the measuring and voice
 * flags set to 1, empty voice text, a threshold of "37.3" and a read mode of "2". With no explicit
 * serialVersionUID, the runtime derives one from the class structure, so adding or removing
 * members makes earlier serialized copies unreadable.
 */
package com.lantedor.android.tdxface.model;

import java.io.Serializable;

public class TemperatureConfig implements Serializable {
    /**
     * The on/off switches are Integers, not booleans; only the default 1 is fixed here, and a
     * setter may also store null.
     */
    private Integer isTemperatureOpen = 1;//是否开启测温
    private Integer isVoiceOpen = 1;//是否开启语音
    private String voiceContext = "";//语音内容
    /**
     * Kept as a String, so comparing it with a measured value needs parsing by the caller;
     * non-numeric text is accepted here.
     */
    private String errorTemperature = "37.3";//体温异常值
    private String readTemperatureType = "2";//温度读取方式
    /**
     * Defaults 2 and 70 are boxed and unchecked.
     */
    private Integer deviceStyle = 2;
    private Integer overlapValue = 70;

    public Integer getDeviceStyle() {
        return deviceStyle;
    }

    public String getErrorTemperature() {
        return errorTemperature;
    }

    public Integer getIsTemperatureOpen() {
        return isTemperatureOpen;
    }

    public Integer getIsVoiceOpen() {
        return isVoiceOpen;
    }

    public Integer getOverlapValue() {
        return overlapValue;
    }

    public String getReadTemperatureType() {
        return readTemperatureType;
    }

    public String getVoiceContext() {
        return voiceContext;
    }

    public void setDeviceStyle(Integer deviceStyle) {
        this.deviceStyle = deviceStyle;
    }

    public void setErrorTemperature(String errorTemperature) {
        this.errorTemperature = errorTemperature;
    }

    public void setIsTemperatureOpen(Integer isTemperatureOpen) {
        this.isTemperatureOpen = isTemperatureOpen;
    }

    public void setIsVoiceOpen(Integer isVoiceOpen) {
        this.isVoiceOpen = isVoiceOpen;
    }

    public void setOverlapValue(Integer overlapValue) {
        this.overlapValue = overlapValue;
    }

    public void setReadTemperatureType(String readTemperatureType) {
        this.readTemperatureType = readTemperatureType;
    }

    public void setVoiceContext(String voiceContext) {
        this.voiceContext = voiceContext;
    }
}
