/*
 * Holds advertising display settings as boxed integers whose defaults are set at construction:
 * isOpen 0, showClock 0, showTime 5, splitScreen 1 and type 1. Being Serializable, the whole set
 * can be stored or passed as one object. Getters and setters copy values in and out without
 * checks, so a setter can store null.
 */
package com.lantedor.android.tdxface.model;

import java.io.Serializable;

public class AdConfig implements Serializable {

    private Integer isOpen = 0;                 //是否开启广告
    private Integer showClock = 0;
    private Integer showTime = 5;
    private Integer splitScreen = 1;            //分屏或全屏
    private Integer type = 1;                   //广告模式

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
}
