/*
 * Holds temperature-check settings: on/off flags for temperature reading and voice, voice text, an
 * alarm temperature, a reading type, a device style and an overlap value, with field defaults that
 * a new instance starts from. validator() checks only the two flags and the temperature string,
 * and returns the first error message or null.
 */
package com.lantedor.android.tdxface.web.dto;

import java.io.Serializable;

public class TemperatureConfigDto implements Serializable {

    private Integer isTemperatureOpen = 1;

    private Integer isVoiceOpen = 1;

    private String voiceContext = "";

    /**
     * Kept as a string and judged only by whether Float.parseFloat accepts it; the default "37.3"
     * passes.
     */
    private String errorTemperature = "37.3";

    private String readTemperatureType = "2";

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

    public String validator() {

        // Both flags accept only 1 or 2; null, 0 or 3 gives the matching error, and
        // isTemperatureOpen is checked first.
        if (isTemperatureOpen == null || isTemperatureOpen < 1 || isTemperatureOpen > 2) {
            return "param isTemperatureOpen error";
        }
        if (isVoiceOpen == null || isVoiceOpen < 1 || isVoiceOpen > 2) {
            return "param isVoiceOpen error";
        }
        // The parsed value is discarded, so only whether the string parses matters. A null
        // errorTemperature makes parseFloat throw NullPointerException, which is caught here
        // alongside NumberFormatException, so "abc" and null both return the errorTemperature
        // message.
        try {
            Float.parseFloat(errorTemperature);
        } catch (NumberFormatException | NullPointerException e) {
            return "param errorTemperature error";
        }
        return null;
    }
}
