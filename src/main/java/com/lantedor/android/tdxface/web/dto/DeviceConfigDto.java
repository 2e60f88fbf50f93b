/*
 * Carries the device's recognition, voice prompt, on-screen display, output, door delay, whitelist
 * and fill-light settings, most with defaults, plus free text for company name, slogan and intro.
 * validator walks the fields in a fixed order and returns the message of the first failing check,
 * or null when all pass. Most numeric fields are required here: null fails, unlike AdConfigDto
 * where null is skipped. validator also writes defaults into saveIdentifyMode, onLightStartTime
 * and onLightEndTime when they are null, so it changes the object as well as checking it.
 */
package com.lantedor.android.tdxface.web.dto;

import com.lantedor.android.core.util.StringUtils2;

import java.io.Serializable;

public class DeviceConfigDto implements Serializable {
    /**
     * 超过多少相似度才被认为是同一个人（0~100）
     */
    private Integer identifyScores = 65;
    /**
     * 人脸识别距离（0~6）
     */
    private Integer identifyDistance = 1;
    /**
     * 两次识别之间的间隔时间（0~60）
     */
    private Integer saveIdentifyTime = 3;
    /**
     * 陌生人识别类型（1~2）
     */
    private Integer recStrangerType = 2;
    /**
     * 陌生人识别次数阈值，默认值1
     */
    private Integer recStrangerTimesThreshold = 1;
    /**
     * 识别等级（1~3）
     */
    private Integer recRank = 2;
    /**
     * 正常模式TTS类型：1、2 或 100（自定义，需设置 ttsModContent）
     */
    private Integer ttsModType = 2;
    /**
     * 正常模式TTS内容，使用大括号占位，如 {name}
     */
    private String ttsModContent = "{name}";
    /**
     * 陌生人TTS类型：1、2 或 100（自定义，需设置 ttsModStrangerContent）
     */
    private Integer ttsModStrangerType = 2;
    /**
     * 陌生人TTS内容
     */
    private String ttsModStrangerContent;
    /**
     * 显示模式：1 或 100（自定义，需设置 displayModContent）
     */
    private Integer displayModType = 1;
    /**
     * 显示模式的内容，使用大括号占位，如 {name}
     */
    private String displayModContent = "{name}";
    /**
     * 输出类型：1~4 或 100（自定义，需设置 comModContent）
     */
    private Integer comModType = 1;
    /**
     * 自定义输出内容
     */
    private String comModContent;
    /**
     * 关门延时时间
     */
    private Integer delayTimeForCloseDoor = 1000;
    /**
     * 多人检测
     * 1开启;2关闭
     */
    private Integer multiplayerDetection = 2;
    /**
     * WG 输出格式，大括号内容会被替换
     */
    private String wg = "#WG{id}#";
    /**
     * 设备白名单识别开关
     * 1开启;2关闭
     */
    private Integer whitelist = 1;
    /**
     * 识别回调模式（0~1）
     */
    private Integer saveIdentifyMode=1;
    /**
     * 补光灯开启时间：0-24小时制,默认0
     */
    private Integer onLightStartTime=0;
    /**
     * 补光灯结束时间：0-24小时制,默认0
     */
    private Integer onLightEndTime=0;

    /**
     * 公司名称
     */
    private String companyName;

    /**
     * 标语
     */
    private String slogan;
    /**
     * intro has no default, and like companyName, slogan and delayTimeForCloseDoor it is never
     * checked by validator, so any value including null is kept.
     */
    private String intro;

    public String getComModContent() {
        return comModContent;
    }

    public Integer getComModType() {
        return comModType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public Integer getDelayTimeForCloseDoor() {
        return delayTimeForCloseDoor;
    }

    public String getDisplayModContent() {
        return displayModContent;
    }

    public Integer getDisplayModType() {
        return displayModType;
    }

    public Integer getIdentifyDistance() {
        return identifyDistance;
    }

    public Integer getIdentifyScores() {
        return identifyScores;
    }

    public String getIntro() {
        return intro;
    }

    public Integer getMultiplayerDetection() {
        return multiplayerDetection;
    }

    public Integer getOnLightEndTime() {
        return onLightEndTime;
    }

    public Integer getOnLightStartTime() {
        return onLightStartTime;
    }

    public Integer getRecRank() {
        return recRank;
    }

    public Integer getRecStrangerTimesThreshold() {
        return recStrangerTimesThreshold;
    }

    public Integer getRecStrangerType() {
        return recStrangerType;
    }

    public Integer getSaveIdentifyMode() {
        return saveIdentifyMode;
    }

    public Integer getSaveIdentifyTime() {
        return saveIdentifyTime;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getTtsModContent() {
        return ttsModContent;
    }

    public String getTtsModStrangerContent() {
        return ttsModStrangerContent;
    }

    public Integer getTtsModStrangerType() {
        return ttsModStrangerType;
    }

    public Integer getTtsModType() {
        return ttsModType;
    }

    public String getWg() {
        return wg;
    }

    public Integer getWhitelist() {
        return whitelist;
    }

    public void setComModContent(String comModContent) {
        this.comModContent = comModContent;
    }

    public void setComModType(Integer comModType) {
        this.comModType = comModType;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDelayTimeForCloseDoor(Integer delayTimeForCloseDoor) {
        this.delayTimeForCloseDoor = delayTimeForCloseDoor;
    }

    public void setDisplayModContent(String displayModContent) {
        this.displayModContent = displayModContent;
    }

    public void setDisplayModType(Integer displayModType) {
        this.displayModType = displayModType;
    }

    public void setIdentifyDistance(Integer identifyDistance) {
        this.identifyDistance = identifyDistance;
    }

    public void setIdentifyScores(Integer identifyScores) {
        this.identifyScores = identifyScores;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMultiplayerDetection(Integer multiplayerDetection) {
        this.multiplayerDetection = multiplayerDetection;
    }

    public void setOnLightEndTime(Integer onLightEndTime) {
        this.onLightEndTime = onLightEndTime;
    }

    public void setOnLightStartTime(Integer onLightStartTime) {
        this.onLightStartTime = onLightStartTime;
    }

    public void setRecRank(Integer recRank) {
        this.recRank = recRank;
    }

    public void setRecStrangerTimesThreshold(Integer recStrangerTimesThreshold) {
        this.recStrangerTimesThreshold = recStrangerTimesThreshold;
    }

    public void setRecStrangerType(Integer recStrangerType) {
        this.recStrangerType = recStrangerType;
    }

    public void setSaveIdentifyMode(Integer saveIdentifyMode) {
        this.saveIdentifyMode = saveIdentifyMode;
    }

    public void setSaveIdentifyTime(Integer saveIdentifyTime) {
        this.saveIdentifyTime = saveIdentifyTime;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setTtsModContent(String ttsModContent) {
        this.ttsModContent = ttsModContent;
    }

    public void setTtsModStrangerContent(String ttsModStrangerContent) {
        this.ttsModStrangerContent = ttsModStrangerContent;
    }

    public void setTtsModStrangerType(Integer ttsModStrangerType) {
        this.ttsModStrangerType = ttsModStrangerType;
    }

    public void setTtsModType(Integer ttsModType) {
        this.ttsModType = ttsModType;
    }

    public void setWg(String wg) {
        this.wg = wg;
    }

    public void setWhitelist(Integer whitelist) {
        this.whitelist = whitelist;
    }

    /**
     * Order matters: the first failing check returns, and the later steps that fill in nulls only
     * run once every earlier check has passed, so an object rejected early may still hold null in
     * those three fields.
     */
    public String validator() {
        // Inclusive 0..100; unlike recCardFaceValue in IdentifyModelConfigDto, a score of 0 is
        // accepted here.
        if (identifyScores == null || (identifyScores < 0 || identifyScores > 100)) {
            return "param identifyScores error";
        }
        // Inclusive 0..6; a null distance fails rather than falling back to the default of 1.
        if (identifyDistance == null || identifyDistance < 0||identifyDistance > 6) {
            return "param identifyDistance error";
        }
        // Both ends inclusive: 0 and 60 pass, 61 fails.
        if (saveIdentifyTime == null || saveIdentifyTime < 0||saveIdentifyTime > 60) {
            return "param saveIdentifyTime error";
        }
        if (recStrangerType == null || (recStrangerType < 1 || recStrangerType > 2)) {
            return "param recStrangerType error";
        }
        // Only a lower bound: any count of 1 or more passes.
        if (recStrangerTimesThreshold ==  null||recStrangerTimesThreshold < 1) {
            return "param recStrangerTimesThreshold error";
        }
        if (recRank ==null||recRank < 1||recRank > 3) {
            return "param recRank error";
        }
        // Only the listed values are accepted, not a range: 3 fails even though it lies between 2
        // and 100. The null test comes first so the comparisons never unbox a null.
        if (ttsModType == null||(ttsModType != 1 && ttsModType != 2&& ttsModType !=100)) {
            return "param ttsModType error";
        }
        // Content is only required for the custom type 100; with type 1 or 2 the content string is
        // not checked at all.
        if (ttsModType == 100 && StringUtils2.isEmpty(ttsModContent)) {
            return "ttsModType = 100，ttsModContent can't be null";
        }
        if (ttsModStrangerType == null||(ttsModStrangerType != 1 && ttsModStrangerType != 2&& ttsModStrangerType !=100)) {
            return "param ttsModStrangerType error";
        }
        // ttsModStrangerContent has no default, so choosing type 100 requires setting it first.
        if (ttsModStrangerType == 100 && StringUtils2.isEmpty(ttsModStrangerContent)) {
            return "ttsModStrangerType = 100，ttsModStrangerContent can't be null";
        }
        // displayModType accepts only 1 or 100; the default content "{name}" satisfies the type
        // 100 requirement unless it is replaced.
        if (displayModType==null||(displayModType != 1&& displayModType !=100)) {
            return "param displayModType error";
        }
        if (displayModType == 100 && StringUtils2.isEmpty(displayModContent)) {
            return "displayModType = 100，displayModContent can't be null";
        }
        // Accepts 1, 2, 3, 4 or 100; 0 and 5 both fail.
        if (comModType==null||(comModType != 1&& comModType !=2&& comModType !=3&& comModType !=4&& comModType !=100)) {
            return "param comModType error";
        }
        if (comModType == 100 && StringUtils2.isEmpty(comModContent)) {
            return "comModType = 100，comModContent can't be null";
        }
        if (multiplayerDetection == null||(multiplayerDetection < 1 || multiplayerDetection > 2)) {
            return "param multiplayerDetection error";
        }
        // wg must be non-empty whatever the other settings are; the default "#WG{id}#" passes.
        if(StringUtils2.isEmpty(wg)){
            return "param wg error";
        }
        // whitelist is the only check before this point that lets null through; only a non-null
        // value outside 1..2 fails.
        if (whitelist!=null&&(whitelist<1 || whitelist>2)) {
            return "param whitelist error";
        }
        // The remaining three fields are optional: a null is replaced with its declared default
        // instead of failing, so once validator returns null none of them is null.
        if(saveIdentifyMode!=null){
            if(saveIdentifyMode < 0 || saveIdentifyMode > 1){
                return "saveIdentifyMode 识别回调模式错误";
            }
        }else{
            saveIdentifyMode=1;
        }
        // Hours are whole numbers in 0..24 inclusive, so 24 is accepted as well as 0.
        if(onLightStartTime!=null){
            if(onLightStartTime < 0 || onLightStartTime > 24){
                return "onLightStartTime 只能在0 ~ 24 之间";
            }
        }else{
            onLightStartTime=0;
        }
        if(onLightEndTime!=null){
            if(onLightEndTime < 0 || onLightEndTime > 24){
                return "onLightEndTime 只能在0 ~ 24 之间";
            }
        }else{
            onLightEndTime=0;
        }
        // Both hours are non-null by now. An end of 0 skips the order check: start 18 with end 0
        // passes; start 18 with end 6 fails; start 6 with end 18 and equal hours pass, since only
        // start greater than end is rejected.
        if(onLightEndTime!=0 && onLightStartTime > onLightEndTime){
            return "onLightStartTime不能大于onLightEndTime";
        }
        // null is the success value; any non-null return is the error message.
        return null;
    }
}
