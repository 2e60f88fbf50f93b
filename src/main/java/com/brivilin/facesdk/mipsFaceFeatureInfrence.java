/*
 * Turns a face Bitmap into a 128-float embedding with a TensorFlow model and compares two
 * embeddings. getPicturePixel resizes the image with OpenCV and writes normalized RGB values into
 * the shared inputPixels buffer. getFeature then feeds that buffer to the graph and fetches the
 * output into the shared feature array. The two must be called in that order on one instance, and
 * calls from different threads must not overlap on it.
 */
package com.brivilin.facesdk;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import java.util.Arrays;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

/**
 * @brief: 人脸识别特征值提取(内嵌TensorflowInference)
 */

public class mipsFaceFeatureInfrence {

    private static String inputNode = "input:0";
    private static String outputNode = "embeddings:0";

    private TensorFlowInferenceInterface inference;
    int imageSize;
    float[] inputPixels;
    private int featureSize = 128;
    /**
     * Reused across getFeature calls: each call returns this same array, and the next call
     * overwrites it.
     */
    float[] feature = new float[featureSize];


    public mipsFaceFeatureInfrence(String modelPath, int imageSize, AssetManager am){

        // Loads OpenCV's native code so the Mat, Utils and Imgproc calls in getPicturePixel can
        // run; its boolean result is ignored.
        OpenCVLoader.initDebug();
        inference = new TensorFlowInferenceInterface(am, modelPath);
        // Sized for one square RGB image, for example 160 gives 160*160*3 = 76,800 floats.
        inputPixels = new float[imageSize*imageSize*3];
        this.imageSize = imageSize;
    }

    /**
     * Returns the squared Euclidean distance, with no square root: f1={1,2} and f2={4,6} give
     * 9+16=25. Smaller means more alike, and identical vectors give 0. The assert only runs when
     * assertions are enabled; otherwise a shorter f2 throws ArrayIndexOutOfBoundsException.
     */
    public static float compare(float[] f1, float[] f2){
        Log.d("dev 图片1", Arrays.toString(f1));
        Log.d("dev 图片2", Arrays.toString(f2));
        assert f1.length == f2.length;
        float distance = 0;
        for(int i = 0; i < f1.length; i++){
            distance += (f1[i] - f2[i]) * (f1[i] - f2[i]);
        }
        return distance;
    }

    public float[] getFeature(){
        long startTime = SystemClock.uptimeMillis();

        // Feeds a 1 x imageSize x imageSize x 3 tensor, matching the interleaved R,G,B per-pixel
        // order that getPicturePixel writes.
        inference.feed(inputNode, inputPixels, 1, imageSize, imageSize, 3);
        inference.run(new String[]{outputNode});
        inference.fetch(outputNode, feature);
        long endTime =SystemClock.uptimeMillis();
        Log.d("getFeature Time use: ", String.valueOf(endTime-startTime));
        return feature;
    }

    /**
     * Returns -1 for a null bitmap or when an exception is caught, otherwise 0. In the latter
     * case inputPixels does not hold this image and must not be used.
     */
    public int getPicturePixel(Bitmap mWaitCompareImage) {
        if (mWaitCompareImage == null)
            return -1;
        try
        {


            Mat matOriginal = new Mat();
            Mat matTarget = new Mat();
            Utils.bitmapToMat(mWaitCompareImage, matOriginal);

            Size sz = new Size(imageSize,imageSize);
            // Resizes to a square without keeping the aspect ratio, so exactly imageSize*imageSize
            // pixels reach inputPixels.
            Imgproc.resize( matOriginal, matTarget, sz );

            Bitmap bmpt = Bitmap.createBitmap(matTarget.width() , matTarget.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(matTarget,bmpt);

            int w = bmpt.getWidth(),h = bmpt.getHeight();
            int[] intValues = new int[w*h];
            // Each int is packed ARGB; the alpha byte is dropped below.
            bmpt.getPixels(intValues, 0, w, 0, 0, w, h);
            for (int i = 0; i < intValues.length; ++i) {
                int p = intValues[i];

                float r = ((p >> 16) & 0xFF);
                float  g = ((p >> 8) & 0xFF);
                float  b = (p & 0xFF);

                // Maps 0..255 to roughly -1..1: 0 gives -0.996 and 255 gives (255-127.5)/128 =
                // 0.996.
                inputPixels[3 * i + 0] = (r - 127.5f) / 128.0f;
                inputPixels[3 * i + 1] = (g - 127.5f) / 128.0f;
                inputPixels[3 * i + 2] = (b - 127.5f) / 128.0f;
            }


        }
        catch (Exception e)
        {

            Log.d("tag", e.getMessage());
            return -1;
        }
        return 0;
    }
}
