/*
 * Stores the recognition-mode settings: a value defaulting to 65, plus enable, hardware and Intf
 * codes for the Face, Card, CardFace, IdcardFace and Qrcode modes. Each is a boxed Integer with a
 * default set at construction. Being Serializable, the whole set can be saved or sent as one
 * object. Getters and setters copy values without any range or null check.
 */
package com.lantedor.android.tdxface.model;

import java.io.Serializable;

/**
 * 识别模式配置
 */
public class IdentifyModelConfig implements Serializable {

    /**
     * Defaults to 65, the same number as DeviceConfig's identifyScores, but the two fields are
     * independent, so changing one does not change the other.
     */
    private Integer recCardFaceValue = 65;

    /**
     * Face is the only enable flag that defaults to 2; the Card, CardFace, IdcardFace and Qrcode
     * flags all start at 1.
     */
    private Integer recModeFaceEnable = 2;

    private Integer recModeCardEnable = 1;

    private Integer recModeCardHardware = 1;

    private Integer recModeCardIntf = 1;

    private Integer recModeCardFaceEnable = 1;

    private Integer recModeCardFaceHardware = 1;

    private Integer recModeCardFaceIntf = 1;

    private Integer recModeIdcardFaceEnable = 1;

    /**
     * IdcardFace starts with hardware 2 and Intf 3, while the Card and CardFace modes start with
     * both codes at 1.
     */
    private Integer recModeIdcardFaceHardware = 2;

    private Integer recModeIdcardFaceIntf = 3;

    /**
     * Qrcode has only an enable flag, with no hardware or Intf code.
     */
    private Integer recModeQrcodeEnable = 1;


    public Integer getRecCardFaceValue() {
        return recCardFaceValue;
    }

    public Integer getRecModeCardEnable() {
        return recModeCardEnable;
    }

    public Integer getRecModeCardFaceEnable() {
        return recModeCardFaceEnable;
    }

    public Integer getRecModeCardFaceHardware() {
        return recModeCardFaceHardware;
    }

    public Integer getRecModeCardFaceIntf() {
        return recModeCardFaceIntf;
    }

    public Integer getRecModeCardHardware() {
        return recModeCardHardware;
    }

    public Integer getRecModeCardIntf() {
        return recModeCardIntf;
    }

    public Integer getRecModeFaceEnable() {
        return recModeFaceEnable;
    }

    public Integer getRecModeIdcardFaceEnable() {
        return recModeIdcardFaceEnable;
    }

    public Integer getRecModeIdcardFaceHardware() {
        return recModeIdcardFaceHardware;
    }

    public Integer getRecModeIdcardFaceIntf() {
        return recModeIdcardFaceIntf;
    }

    public Integer getRecModeQrcodeEnable() {
        return recModeQrcodeEnable;
    }

    public void setRecCardFaceValue(Integer recCardFaceValue) {
        this.recCardFaceValue = recCardFaceValue;
    }

    public void setRecModeCardEnable(Integer recModeCardEnable) {
        this.recModeCardEnable = recModeCardEnable;
    }

    public void setRecModeCardFaceEnable(Integer recModeCardFaceEnable) {
        this.recModeCardFaceEnable = recModeCardFaceEnable;
    }

    public void setRecModeCardFaceHardware(Integer recModeCardFaceHardware) {
        this.recModeCardFaceHardware = recModeCardFaceHardware;
    }

    public void setRecModeCardFaceIntf(Integer recModeCardFaceIntf) {
        this.recModeCardFaceIntf = recModeCardFaceIntf;
    }

    public void setRecModeCardHardware(Integer recModeCardHardware) {
        this.recModeCardHardware = recModeCardHardware;
    }

    public void setRecModeCardIntf(Integer recModeCardIntf) {
        this.recModeCardIntf = recModeCardIntf;
    }

    public void setRecModeFaceEnable(Integer recModeFaceEnable) {
        this.recModeFaceEnable = recModeFaceEnable;
    }

    public void setRecModeIdcardFaceEnable(Integer recModeIdcardFaceEnable) {
        this.recModeIdcardFaceEnable = recModeIdcardFaceEnable;
    }

    public void setRecModeIdcardFaceHardware(Integer recModeIdcardFaceHardware) {
        this.recModeIdcardFaceHardware = recModeIdcardFaceHardware;
    }

    public void setRecModeIdcardFaceIntf(Integer recModeIdcardFaceIntf) {
        this.recModeIdcardFaceIntf = recModeIdcardFaceIntf;
    }

    public void setRecModeQrcodeEnable(Integer recModeQrcodeEnable) {
        this.recModeQrcodeEnable = recModeQrcodeEnable;
    }


}
