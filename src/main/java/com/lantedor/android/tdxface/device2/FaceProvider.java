/*
 * Supplies one process-wide FaceEngine, created lazily with double-checked locking: the volatile
 * field lets readers skip the lock once it is set, and the inner null check stops two racing first
 * callers from each building a recognizer.
 */
package com.lantedor.android.tdxface.device2;

import com.lantedor.android.tdxface.app.DeviceProfile;
import com.lantedor.android.tdxface.face.FaceEngine;

public class FaceProvider {

    private static volatile FaceEngine instance;

    private FaceProvider() {
    }

    public static FaceEngine getInstance() {
        if (instance == null) {
            synchronized (FaceProvider.class) {
                if (instance == null) {
                    instance = DeviceProfile.highRecRank ? new SmdtFaceRecognizer() : new SmdtFaceRecognizer();
                }
            }
        }
        return instance;
    }
}
