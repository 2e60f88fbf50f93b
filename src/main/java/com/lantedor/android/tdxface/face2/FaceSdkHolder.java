/*
 * Lazily creates one shared FaceSdkImpl as the LivenessDetector using double-checked locking; the
 * volatile field lets the unlocked first check see a fully built instance.
 */
package com.lantedor.android.tdxface.face2;

import com.lantedor.android.tdxface.face.LivenessDetector;

public class FaceSdkHolder {
    private static volatile LivenessDetector instance;

    private FaceSdkHolder() {
    }

    public static LivenessDetector getInstance() {
        if (instance == null) {
            synchronized (FaceSdkHolder.class) {
                if (instance == null) {
                    instance = new FaceSdkImpl();
                }
            }
        }
        return instance;
    }
}
