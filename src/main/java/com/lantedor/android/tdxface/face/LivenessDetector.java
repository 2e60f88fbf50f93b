package com.lantedor.android.tdxface.face;

import android.graphics.Bitmap;
import android.util.Pair;

public interface LivenessDetector {

    boolean checkImagePath(String imgPath);

    /**
     * Each result pairs a Boolean verdict with a String message.
     */
    Pair<Boolean, String> checkQuality(Bitmap face);

    Pair<Boolean, String> checkLiveness(Bitmap face);

    boolean isFaceFile(String filePath);

    boolean isImageValid(String filePath);

    boolean isInitialized();
}
