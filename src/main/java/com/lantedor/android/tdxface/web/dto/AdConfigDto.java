/*
 * Holds advertising display settings, each preset to a default, and validator checks them in a
 * fixed order, returning the message for the first field out of range or null when all pass.
 */
package com.lantedor.android.tdxface.web.dto;

import java.io.Serializable;

public class AdConfigDto implements Serializable {

    /**
     * 是否开启： 0否 1是
     */
    private Integer isOpen = 0;
    /**
     * 设置多屏模式（1~2）
     */
    private Integer splitScreen = 1;
    /**
     * 广告类型（1~3）
     */
    private Integer type = 1;
    /**
     * 显示时间（不小于1）
     */
    private Integer showTime = 5;
    /**
     * 是否显示钟表： 0否 1是
     */
    private Integer showClock = 0;

    public Integer getIsOpen() {
        return isOpen;
    }

    public Integer getShowClock() {
        return showClock;
    }

    public Integer getShowTime() {
        return showTime;
    }

    public Integer getSplitScreen() {
        return splitScreen;
    }

    public Integer getType() {
        return type;
    }

    public void setIsOpen(Integer isOpen) {
        this.isOpen = isOpen;
    }

    public void setShowClock(Integer showClock) {
        this.showClock = showClock;
    }

    public void setShowTime(Integer showTime) {
        this.showTime = showTime;
    }

    public void setSplitScreen(Integer splitScreen) {
        this.splitScreen = splitScreen;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Any field that is null is skipped rather than rejected, so nulls set through the setters
     * pass; for example type 4 yields "param type error" while type null moves on to the next
     * check. Ranges are inclusive at both ends.
     */
    public String validator() {
        if (isOpen != null && (isOpen < 0 || isOpen > 1)) {
            return "param isOpen error";
        }

        if (splitScreen != null && (splitScreen < 1 || splitScreen > 2)) {
            return "param splitScreen error";
        }

        if (type != null &&(type < 1 || type > 3)) {
            return "param type error";
        }
        // Only a lower bound applies: 1 and 3600 both pass, 0 fails.
        if (showTime != null && showTime < 1) {
            return "param showTime error";
        }

        if (showClock != null && (showClock < 0 || showClock > 1)) {
            return "param showClock error";
        }
        return null;
    }
}
