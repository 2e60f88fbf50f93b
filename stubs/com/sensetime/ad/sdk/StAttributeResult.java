// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// face attributes (age, gender, glasses, smile, mask, emotion).
package com.sensetime.ad.sdk;

public class StAttributeResult {
    private final int mask;

    public StAttributeResult(int mask) {
        this.mask = mask;
    }

    public int getAge() {
        return 0;
    }

    public int getGender() {
        return 0;
    }

    public int getAttrActive() {
        return 1;
    }

    public int getGlass() {
        return 0;
    }

    public int getSmileScore() {
        return 0;
    }

    public int getMask() {
        return mask;
    }

    public int getEmotion() {
        return 0;
    }
}
