package com.cv.faceapi;

import android.graphics.PointF;
import android.graphics.Rect;

// Created and filled by native code, which looks up the class and its fields by name.
public class c_2 {
    // Face rectangle.
    public Rect a = new Rect();
    // Landmark points.
    public PointF[] b = new PointF[21];
    public int h;
    public float c;
    // Yaw.
    public float d;
    // Pitch.
    public float e;
    // Roll.
    public float f;
    // Eye distance.
    public float g;

    /**
     * A fresh instance holds a Rect and 21 null landmark slots.
     */
    public c_2() {
    }

    public Rect getRect() {
        return this.a;
    }

    /**
     * Deep copy: the Rect values and every point are copied into new objects, so changing the copy
     * leaves this one untouched. Every element of b must be non-null, or PointF.set throws
     * NullPointerException.
     */
    public c_2 copy() {
        c_2 info = new c_2();
        info.b = new PointF[this.b.length];
        info.a.set(this.a);

        for(int i = 0; i < info.b.length; ++i) {
            info.b[i] = new PointF();
            info.b[i].set(this.b[i]);
        }

        info.h = this.h;
        info.c = this.c;
        info.d = this.d;
        info.e = this.e;
        info.f = this.f;
        info.g = this.g;
        return info;
    }

    /**
     * Returns the same deep copy as copy(); super.clone is never called.
     */
    public Object clone() {
        return this.copy();
    }

    public String toString() {
        return "CvFace(" + this.getRect() + ", " + this.c + ")[mYaw:" + this.d + "][mPitch:" + this.e + "][mRoll:" + this.f + "][mEyeDist:" + this.g + "][points:" + this.b.length + "]";
    }
}
