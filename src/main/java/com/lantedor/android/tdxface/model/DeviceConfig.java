/*
 * Holds the device settings for recognition, voice and display templates, door delay, light timing
 * and company text as one Serializable object, with defaults set by the field initialisers.
 * Template strings such as "{name}" and "#WG{id}#" are stored verbatim; nothing in this class
 * substitutes their placeholders. Every setting is boxed, so a setter can store null, and any
 * caller that unboxes the value must handle that case. Getters and setters only read and replace
 * fields, with no range checks.
 */
package com.lantedor.android.tdxface.model;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.tdxface.R;

import java.io.Serializable;

/**
 * Field initialisers resolve strings through AppContextHolder.getContext(), so new instances need
 * the app context ready. Deserialisation skips initialisers, and fields missing from the stream arrive as
 * null, not these defaults.
 */
public class DeviceConfig implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances loadable after compatible edits
     * to the class; changing it makes those streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 2205376862177979374L;
    /**
     * Initial value of delay4light for every new instance; changing it changes that default
     * everywhere it is read.
     */
    public static final int DELAY_4_LIGHT_DEFAULT = 5;

    /**
     * 公司名称
     */
    private String companyName = AppContextHolder.getContext().getString(R.string.please_setting_company_name);
    /**
     * Logo and intro (and slogan below) have no initialiser, so they are null on a fresh instance,
     * unlike companyName, which reads a string resource.
     */
    private String logo;
    private String intro;
    /**
     * 广告语
     */
    private String slogan;


    //==========================================================
    /**
     * 相似度阈值 默认65
     */
    private Integer identifyScores = 65;
    /**
     * 识别距离 默认1
     */
    private Integer identifyDistance = 1;
    /**
     * 重复识别的时间间隔 默认3
     */
    private Integer saveIdentifyTime = 3;
    /**
     * 陌生人保存方式 默认2
     */
    private Integer recStrangerType = 2;
    /**
     * 陌生人提醒次数阈值 默认1
     */
    private Integer recStrangerTimesThreshold = 1;
    /**
     * 识别结果排序方式 默认2
     */
    private Integer recRank = 2;
    /**
     * 语音模板类型 默认2
     */
    private Integer ttsModType = 2;
    /**
     * 语音模板内容
     */
    private String ttsModContent = "{name}";
    /**
     * 陌生人语音模板类型 默认2
     */
    private Integer ttsModStrangerType = 2;
    /**
     * 陌生人语音模板内容
     */
    private String ttsModStrangerContent = AppContextHolder.getContext().getString(R.string.pay_attention_to_strangers);
    /**
     * 屏显模板类型 默认1
     */
    private Integer displayModType = 1;
    /**
     * 屏显模板内容
     */
    private String displayModContent = "{name}";
    /**
     * 通信模板类型 默认1
     */
    private Integer comModType = 1;
    /**
     * 通信模板内容
     */
    private String comModContent;

    /**
     * 关门延时（毫秒）
     */
    private Integer delayTimeForCloseDoor = 1 * 1000;
    /**
     * 多人检测
     */
    private Integer multiplayerDetection = 2;
    /**
     * 韦根转发模板
     */
    private String wg = "#WG{id}#";
    /**
     * 白名单开关
     */
    private Integer whitelist = 1;
    /**
     * 灯闪烁延时
     */
    private Integer delay4light = DELAY_4_LIGHT_DEFAULT;
    /**
     * 识别结果保存方式
     */
    private Integer saveIdentifyMode = 1;
    /**
     * 亮灯开始时间
     */
    private Integer onLightStartTime = 0;
    /**
     * 亮灯结束时间
     */
    private Integer onLightEndTime = 0;


    /**
     * The only template content without a default, so it returns null until setComModContent has
     * been called.
     */
    public String getComModContent() {
        return comModContent;
    }

    public Integer getComModType() {
        return comModType;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Starts at DELAY_4_LIGHT_DEFAULT (5), but returns null after setDelay4light(null); unboxing
     * it into an int then throws NullPointerException.
     */
    public Integer getDelay4light() {
        return delay4light;
    }

    /**
     * The value is in milliseconds by the field's comment; the default 1 * 1000 evaluates to 1000,
     * one second.
     */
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

    /**
     * Defaults to 65; setIdentifyScores accepts any Integer, including null or values outside any
     * expected range.
     */
    public Integer getIdentifyScores() {
        return identifyScores;
    }

    public String getIntro() {
        return intro;
    }

    public String getLogo() {
        return logo;
    }

    public Integer getMultiplayerDetection() {
        return multiplayerDetection;
    }

    /**
     * Both light times default to 0, so start equals end on a fresh instance; nothing here checks
     * that the start comes before the end.
     */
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

    /**
     * Defaults to "{name}" and is returned with the placeholder left in place.
     */
    public String getTtsModContent() {
        return ttsModContent;
    }

    /**
     * The default comes from the pay_attention_to_strangers string resource, so its text depends
     * on the locale that was active when the instance was built.
     */
    public String getTtsModStrangerContent() {
        return ttsModStrangerContent;
    }

    public Integer getTtsModStrangerType() {
        return ttsModStrangerType;
    }

    public Integer getTtsModType() {
        return ttsModType;
    }

    /**
     * Defaults to "#WG{id}#", and the {id} placeholder is kept as written.
     */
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

    /**
     * Replaces the resource-based default, which is applied only at construction, so passing null
     * leaves the name null with no fallback.
     */
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDelay4light(Integer delay4light) {
        this.delay4light = delay4light;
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

    public void setLogo(String logo) {
        this.logo = logo;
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

    /**
     * Stores the template exactly as given; it does not check that the {id} placeholder is still
     * present.
     */
    public void setWg(String wg) {
        this.wg = wg;
    }

    public void setWhitelist(Integer whitelist) {
        this.whitelist = whitelist;
    }
}
