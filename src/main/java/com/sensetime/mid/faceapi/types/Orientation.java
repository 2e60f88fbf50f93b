/*
 * Image orientations with integer codes 0 to 3, which callers pass to native calls through
 * getValue.
 */
package com.sensetime.mid.faceapi.types;

/**
 * @brief 图片方向
 */
public enum Orientation {
    UP(0),
    LEFT(1),
    DOWN(2),
    RIGHT(3);

    private static Orientation[] set = new Orientation[]{UP, LEFT, DOWN, RIGHT};

    final int value;

    Orientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
