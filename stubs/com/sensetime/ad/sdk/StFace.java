// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// one detected or tracked face.
package com.sensetime.ad.sdk;

public class StFace {
    private final StRect rect;
    private final int id;
    private final float score;

    public StFace(StRect rect, int id, float score) {
        this.rect = rect;
        this.id = id;
        this.score = score;
    }

    public StRect getFaceRect() {
        return rect;
    }

    public int getId() {
        return id;
    }

    public float getScore() {
        return score;
    }

    public float getYaw() {
        return 0;
    }

    public float getPitch() {
        return 0;
    }

    public float getRoll() {
        return 0;
    }
}
