/*
 * Declares the JNI entry points of the face library. They create detector, tracker, attribute,
 * verify and database handles, run those handles on raw image bytes, and manage a feature
 * database. Handles are plain longs passed back into later calls. Methods with an int[] result
 * parameter report their status in its first element, which FaceEngine checks.
 */
package com.cv.faceapi;

import android.graphics.Bitmap;

public class CvFaceLibrary {
    static {
        // Runs once at class initialization; if either library is missing, UnsatisfiedLinkError is
        // thrown and the class cannot be used.
        System.loadLibrary("cvface_api");
        System.loadLibrary("jni_cvface_api");
    }

    public static native int initLiscenceStr(String license);

    public static native long cvFaceCreateDetector(String modelPath, int config);

    public static native long cvFaceCreateTracker(String modelPath, int config);

    public static native long cvFaceCreateAttribute(String modelPath);

    public static native long cvFaceCreateVerify(String modelPath);

    public static native long cvFaceCreateDB();

    public static native c_2[] cvFaceTrackBytes(long handle, byte[] image, int channels, int width, int height, int stride, int config, int[] result);

    public static native c_2[] cvFaceDetectBytes(long handle, byte[] image, int channels, int width, int height, int stride, int config, int[] result);

    public static native byte[] cvFaceGetFeatureBytes(long handle, byte[] image, int channels, int width, int height, int stride, c_2 face, int[] result);

    public static native void cvFaceAttributeBytes(long handle, byte[] image, int channels, int width, int height, int stride, c_2 face, int[] attributes, int[] emotionScores, int[] result);

    public static native int cvFaceInsertIntoDB(long dbHandle, byte[] feature);

    public static native int cvFaceDeleteFromDB(long dbHandle, int index);

    public static native h cvFaceSearchFromDB(long dbHandle, long handle, byte[] feature, int count);

    public static native int cvFaceSaveDB(long dbHandle, String path);

    public static native int cvFaceLoadDB(long dbHandle, String path);

    public static native float cvFaceCompareFeature(long handle, byte[] feature1, byte[] feature2, int[] result);

    /**
     * Returns its status directly rather than through a result array; FaceTracker passes it to
     * checkResult.
     */
    public static native int cvFaceTrackSetDetectFaceCntLimit(long handle, int limit);

    public static native void getBGRADataFromBitmap(Bitmap bitmap, byte[] data);
}
