/*
 * Holds which identification modes are switched on, face, IC card, card plus face, ID card plus
 * face and QR code, using 2 for on, along with the hardware and interface type for each card mode
 * and the card plus face similarity threshold. validator first range-checks every field, rejecting
 * nulls, then applies two cross-field rules: card and card plus face cannot both be on, and QR
 * code cannot be combined with a card mode that uses hardware or interface type 2. It returns the
 * first failing message or null. The defaults turn on face recognition only and pass validation.
 */
package com.lantedor.android.tdxface.web.dto;

import java.io.Serializable;

public class IdentifyModelConfigDto implements Serializable {
    /**
     * 卡人合一时相似度（范围1-100）
     */
    private Integer recCardFaceValue = 65;
    /**
     * 人脸识别功能开关（1~2，2为开启）
     */
    private Integer recModeFaceEnable = 2;
    /**
     * IC卡刷卡功能开关（1~2，2为开启）
     */
    private Integer recModeCardEnable = 1;
    /**
     * 卡人合一功能开关（1~2，2为开启），不能与 recModeCardEnable 同时开启
     */
    private Integer recModeCardFaceEnable = 1;

    /**
     * 身份证+人脸功能开关（1~2，2为开启）
     */
    private Integer recModeIdcardFaceEnable = 1;


    /**
     * IC卡刷卡硬件类型（1~2）
     */
    private Integer recModeCardHardware = 1;


    /**
     * 卡人合一硬件类型（1~2）
     */
    private Integer recModeCardFaceHardware = 1;
    /**
     * 身份证+人脸硬件类型（1~4）
     */
    private Integer recModeIdcardFaceHardware = 2;

    /**
     * IC卡刷卡接口类型（1~2）
     */
    private Integer recModeCardIntf = 1;

    /**
     * 卡人合一接口类型（1~2）
     */
    private Integer recModeCardFaceIntf = 1;

    /**
     * 身份证+人脸接口类型（1~3）
     */
    private Integer recModeIdcardFaceIntf = 3;
    /**
     *  二维码功能开关（1~2，2为开启）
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

    /**
     * All range checks come before the cross-field rules and each rejects null, so the comparisons
     * with 2 further down never unbox a null.
     */
    public String validator() {
        // Inclusive 1..100: 0 fails, 1 and 100 pass.
        if (recCardFaceValue == null || (recCardFaceValue < 1 || recCardFaceValue > 100)) {
            return  "recCardFaceValue must be between 1~100";
        }
        // Each enable switch accepts only 1 or 2.
        if (recModeFaceEnable == null || (recModeFaceEnable < 1 || recModeFaceEnable > 2)) {
            return "param recModeFaceEnable error";
        }
        if (recModeCardEnable == null || (recModeCardEnable < 1 || recModeCardEnable > 2)) {
            return "param recModeCardEnable error";
        }
        if (recModeCardFaceEnable == null || (recModeCardFaceEnable < 1 || recModeCardFaceEnable > 2)) {
            return "param recModeCardFaceEnable error";
        }
        if (recModeIdcardFaceEnable == null || (recModeIdcardFaceEnable < 1 || recModeIdcardFaceEnable > 2)) {
            return "param recModeIdcardFaceEnable error";
        }
        if (recModeCardHardware == null || (recModeCardHardware < 1 || recModeCardHardware > 2)) {
            return "param recModeCardHardware error";
        }
        if (recModeCardFaceHardware == null || (recModeCardFaceHardware < 1 || recModeCardFaceHardware > 2 )) {
            return "param recModeCardFaceHardware error";
        }
        if (recModeCardIntf == null || (recModeCardIntf < 1 || recModeCardIntf > 2)) {
            return "param recModeCardIntf error";
        }
        if (recModeCardFaceIntf == null || (recModeCardFaceIntf < 1 || recModeCardFaceIntf > 2)) {
            return "param recModeCardFaceIntf error";
        }

        // The ID card plus face mode allows wider ranges than the other card modes: hardware 1..4
        // and interface 1..3.
        if (recModeIdcardFaceHardware == null || (recModeIdcardFaceHardware < 1 || recModeIdcardFaceHardware > 4)) {
            return "param recModeIdcardFaceHardware error";
        }

        if (recModeIdcardFaceIntf == null || (recModeIdcardFaceIntf < 1 || recModeIdcardFaceIntf > 3)) {
            return "param recModeIdcardFaceIntf error";
        }

        if (recModeQrcodeEnable == null || (recModeQrcodeEnable < 1 || recModeQrcodeEnable > 2)) {
            return "param recModeQrcodeEnable error";
        }
        // Checked before the QR count, so the two card modes can never both add to the count
        // below; both set to 2 returns this message even when QR is off.
        if(recModeCardEnable== 2&&recModeCardFaceEnable== 2){
            return "recModeCardEnable and recModeCardFaceEnable can not set at the same time";
        }

        // 统计同时开启的模式数，二维码不能与其他模式同时使用
        int twoNum=0;

        // A card mode counts only when it is on and its hardware or interface type is 2; hardware
        // 1 with interface 1 does not count.
        if(recModeCardEnable==2&&(recModeCardHardware==2||recModeCardIntf==2)){
            twoNum++;
        }

        if(recModeCardFaceEnable==2&&(recModeCardFaceHardware==2||recModeCardFaceIntf==2)){
            twoNum++;
        }

        // QR counts whenever it is on. Face recognition and ID card plus face are never counted,
        // so QR with only those passes.
        if(recModeQrcodeEnable==2){
            twoNum++;
        }
        // Because the two card modes cannot both be on, the count exceeds 1 only when QR is on
        // together with one counted card mode. Example: QR 2, card enable 2, hardware 1, interface
        // 1 gives 1 and passes; changing interface to 2 gives 2 and fails.
        if(twoNum>1){
            return "qrcode can not in multi mode";
        }

        // null means every range and cross-field rule passed.
        return null;
    }


}
