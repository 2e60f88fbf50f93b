/*
 * Holds mask-mode settings: isMaskOpen defaults to 2, isVoiceOpen to 1, and voiceContext to an
 * empty string rather than null. It is Serializable, and its setters store any value they are
 * given, null included.
 */
package com.lantedor.android.tdxface.model;

import java.io.Serializable;

/**
 * isMaskOpen 是否开启口罩模式
 * isVoiceOpen 是否开启语音提示
 * voiceContext  语音播报内容
 */
public class MaskConfig implements Serializable {

    private Integer isMaskOpen = 2;
    private Integer isVoiceOpen = 1;
    private String voiceContext = "";

    public Integer getIsMaskOpen() {
        return isMaskOpen;
    }

    public Integer getIsVoiceOpen() {
        return isVoiceOpen;
    }

    public String getVoiceContext() {
        return voiceContext;
    }

    public void setIsMaskOpen(Integer isMaskOpen) {
        this.isMaskOpen = isMaskOpen;
    }

    public void setIsVoiceOpen(Integer isVoiceOpen) {
        this.isVoiceOpen = isVoiceOpen;
    }

    public void setVoiceContext(String voiceContext) {
        this.voiceContext = voiceContext;
    }
}
