/*
 * Scores a square face image with a TensorFlow graph loaded from assets: getPicturePixel
 * normalizes a bitmap into pixelBuffer, and predict feeds it as a 1 x inputSize x inputSize x 3
 * tensor and returns the second output of the softmax node.
 */
package com.brivilin.facesdk;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class mipsLivedetect {
    float[] result = new float[2];
    float[] pixelBuffer;
    float threshold;
    int inputSize;
    private static String inputName = "input:0";
    private static String outputName = "Logits/Softmax:0";
    private TensorFlowInferenceInterface inferenceInterface;
    public mipsLivedetect(String filePath, int input_size, float threshold_, AssetManager mgr)
    {
        inferenceInterface = new TensorFlowInferenceInterface(mgr, filePath);
        // Three floats per pixel, sized once for the square input.
        pixelBuffer = new float[input_size*input_size*3];
        inputSize = input_size;
        threshold = threshold_;
    }

    /**
     * Returns -1 for null or on failure. The bitmap must be inputSize square; a larger one overruns
     * pixelBuffer, which is caught and logged, and -1 is returned.
     */
    public int getPicturePixel(Bitmap bmp) {
        try {
            if (bmp == null) {
                return -1;
            } else {

                int w = bmp.getWidth();
                int h = bmp.getHeight();
                int[] pixels = new int[w * h];
                bmp.getPixels(pixels, 0, w, 0, 0, w, h);
                for (int pc = 0; pc < pixels.length; ++pc) {
                    int clr = pixels[pc];
                    // Each channel is masked out (0xFF0000, 0xFF00, 0xFF) and mapped as (v -
                    // 127.5) / 128, so 255 becomes about 0.996; alpha is ignored.
                    pixelBuffer[pc*3+0] = ((float)((float)((clr & 16711680) >> 16) - 127.5f)) / 128;
                    pixelBuffer[pc*3+1] = (float)((float)((clr & '\uff00') >> 8) - 127.5f) / 128;
                    pixelBuffer[pc*3+2] = (float)((float)(clr & 255) - 127.5f) / 128;
                }
            }
        }
        catch(Exception e){
            Log.d("tag", e.getMessage());
            return -1;
        }

        return 0;
    }

    public float predict()
    {
        // Feeds whatever pixelBuffer last held, so getPicturePixel must succeed first.
        inferenceInterface.feed(inputName, pixelBuffer, 1, inputSize, inputSize, 3);
        inferenceInterface.run(new String[]{outputName});
        inferenceInterface.fetch(outputName, result);
        Log.d("output_data: ", String.valueOf(result[0]) + " " + String.valueOf(result[1]));
        // Index 1 of the two softmax outputs is returned; the stored threshold is not applied
        // here.
        return result[1];
    }

    public void setThreshould(float v)
    {
        threshold = v;
    }
}
