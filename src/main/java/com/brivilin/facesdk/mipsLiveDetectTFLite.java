/*
 * Wraps a TensorFlow Lite model that scores a square RGB face image. The constructor memory-maps
 * the model from assets, adds a GPU delegate when available and allocates the input buffer.
 * Callers fill it with convertBitmapToByteBuffer and then call predict, which builds the
 * interpreter on first use and returns the second output value. close releases the interpreter and
 * delegate.
 */
package com.brivilin.facesdk;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.tensorflow.lite.Delegate;
import org.tensorflow.lite.Interpreter;

public class mipsLiveDetectTFLite {
    private static final String TAG = "mipsLiveDetectTFLite";
    private static final int BYTES_PER_FLOAT = 4;
    private static final int CHANNELS = 3;
    /**
     * Pixels are mapped as (v - 127.5) / 128, so 0 becomes about -0.996 and 255 about 0.996.
     */
    private static final float IMAGE_MEAN = 127.5f;
    private static final float IMAGE_STD = 128.0f;
    /**
     * One batch row with two scores; predict returns index 1.
     */
    private float[][] output = new float[1][2];
    private final Interpreter.Options options = new Interpreter.Options();
    private Interpreter interpreter;
    private ByteBuffer inputBuffer = null;
    private Delegate gpuDelegate = null;
    private int inputSize;
    private int[] pixelValues;
    private MappedByteBuffer modelBuffer;
    private float scale;

    mipsLiveDetectTFLite(String filePath, int input_size, float scal, AssetManager mgr ) throws IOException
    {
        inputSize = input_size;
        scale = scal;

        pixelValues = new int[input_size * input_size];
        modelBuffer = loadModelFile(filePath, mgr);
        useGpu();

        // One float per channel per pixel, e.g. inputSize 112 needs 112 * 112 * 3 * 4 = 150528
        // bytes; the direct buffer in native order is what the interpreter reads.
        inputBuffer = ByteBuffer.allocateDirect(1 * input_size * input_size * CHANNELS * BYTES_PER_FLOAT);
        inputBuffer.order(ByteOrder.nativeOrder());
    }

    private MappedByteBuffer loadModelFile(String modelPath, AssetManager assets) throws IOException {
        try (AssetFileDescriptor fd = assets.openFd(modelPath);
             FileInputStream inputStream = new FileInputStream(fd.getFileDescriptor());
             FileChannel fileChannel = inputStream.getChannel()) {
            // Maps only this asset's region of the package file, read-only; openFd needs the asset
            // stored uncompressed.
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, fd.getStartOffset(), fd.getDeclaredLength());
        }
    }

    private void resetInterpreter() {
    }


    private void putNormalizedPixel(int pixelValue) {
        float r = (float)((pixelValue >> 16) & 0xFF);
        float g = (float)((pixelValue >> 8) & 0xFF);
        float b = (float)(pixelValue & 0xFF);
        inputBuffer.putFloat((r - IMAGE_MEAN) / IMAGE_STD);
        inputBuffer.putFloat((g - IMAGE_MEAN) / IMAGE_STD);
        inputBuffer.putFloat((b - IMAGE_MEAN) / IMAGE_STD);
    }

    public void close(){
        if (interpreter != null) {
            interpreter.close();
        }
        interpreter = null;
        if (gpuDelegate != null) {
            gpuDelegate.close();
        }
        gpuDelegate = null;
        modelBuffer = null;

    }

    public void convertBitmapToByteBuffer(Bitmap bitmap) {
        if (inputBuffer == null) {
            return;
        }
        ((Buffer) inputBuffer).rewind();
        // The bitmap must be inputSize by inputSize: a larger one overflows pixelValues, and a
        // smaller one leaves pixels from the previous call in the tail.
        bitmap.getPixels(pixelValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        long startTime = SystemClock.uptimeMillis();

        for(int i = 0; i < inputSize; ++i) {
            for(int j = 0; j < inputSize; ++j) {
                int pixelValue = pixelValues[i * inputSize + j];
                putNormalizedPixel(pixelValue);
            }
        }
        long endTime = SystemClock.uptimeMillis();
        Log.d(TAG, "Timecost to put values into ByteBuffer: " + Long.toString(endTime - startTime));
    }

    public float predict()
    {
        if (interpreter == null) {
            // Built lazily, so thread count and delegate settings made before the first predict
            // are the ones used.
            interpreter = new Interpreter(modelBuffer, options);
        }
        interpreter.run(inputBuffer, output);
        Log.d("tflite output_data: ", String.valueOf(output[0][0]) + " " + String.valueOf(output[0][1]));
        return output[0][1];
    }

    public void setNumThreads(int num) {
        // Takes effect only for an interpreter built after this call, that is, before the first
        // predict.
        options.setNumThreads(num);
        this.resetInterpreter();
    }

    public void useGpu() {
        // Adds the delegate at most once per instance, and only when the helper reports GPU
        // support.
        if (this.gpuDelegate == null && GpuDelegateHelper.isGpuDelegateAvailable()) {
            this.gpuDelegate = GpuDelegateHelper.createGpuDelegate();
            options.addDelegate(this.gpuDelegate);
            this.resetInterpreter();
        }

    }

}
