/*
 * Wraps a single face rectangle, which toString prints as Face{rect=...}.
 */
package com.lantedor.android.tdxface.face.model;

import android.graphics.Rect;

/**
 * 人脸定义
 */
public class Face {

    private Rect rect;

    @Override
    public String toString() {
        return "Face{" +
                "rect=" + rect +
                '}';
    }
}
