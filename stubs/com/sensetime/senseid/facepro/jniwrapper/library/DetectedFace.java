// Stand-in for the SenseTime SenseID face SDK (com.sensetime.senseid, not served by any registry; its JNI engine is a device library):
// a detected face box.
package com.sensetime.senseid.facepro.jniwrapper.library;

import android.graphics.Rect;

public class DetectedFace {
    private final Rect rect;

    public DetectedFace(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }
}
