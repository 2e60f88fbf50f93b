/*
 * Holds mask detection settings: a detection switch and a voice switch, each 1 or 2, and the text
 * to speak. validator rejects null or out-of-range switches and returns the first message or null.
 */
package com.lantedor.android.tdxface.web.dto;

import java.io.Serializable;

/**
 * 口罩配置
 */
public class MaskConfigDto implements Serializable {

    /**
     * 口罩检测开关（1~2）
     */
    private Integer isMaskOpen = 2;

    /**
     * 语音播放开关（1~2）
     */
    private Integer isVoiceOpen = 1;

    /**
     * 语音播放内容
     */
    private String voiceContext="";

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

    /**
     * voiceContext is never checked, so empty text passes whatever isVoiceOpen is; its default is
     * the empty string.
     */
    public String validator() {
        if (isMaskOpen == null || (isMaskOpen < 1 || isMaskOpen > 2)) {
            return "param isMaskOpen error";
        }
        if (isVoiceOpen == null || (isVoiceOpen < 1 || isVoiceOpen > 2)) {
            return "param isVoiceOpen error";
        }
        return null;
    }
}
