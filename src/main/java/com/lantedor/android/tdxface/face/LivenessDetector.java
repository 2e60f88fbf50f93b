/*
 * Manages registered face data. checkBitmap and addFace return a success flag paired with a
 * message, while the path and token methods return a plain boolean.
 */
package com.lantedor.android.tdxface.face;

import android.graphics.Bitmap;
import android.util.Pair;

public interface LivenessDetector {

    boolean removeFace(String imgPath);

    Pair<Boolean, String> checkBitmap(Bitmap face);

    Pair<Boolean, String> addFace(Bitmap face);

    boolean bindGroup(String filePath);

    boolean bindFaceToken(String filePath);

    boolean removeToken(String faceToken);

    void clear();

    boolean isInitialized();
}
