/*
 * Finds faces in a Bitmap or in raw image bytes, using a native detector handle made at
 * construction. Bitmaps are converted to ARGB_8888 and copied as BGRA into a buffer of 4 bytes per
 * pixel, then passed to detectBytes. detectBytes converts the limit with DetectConfig.convert,
 * calls the native detector and throws if the status is not CV_OK.
 */
package com.cv.faceapi;

import android.graphics.Bitmap;
import android.util.Log;

public class FaceDetector extends FaceEngine {
    public FaceDetector() {
        this(null, 256);
    }

    public FaceDetector(int config) {
        this(null, config);
    }

    public FaceDetector(String model, int config) {
        this.createHandle(model, config);
    }

    private void createHandle(String model, int config) {
        this.handle = CvFaceLibrary.cvFaceCreateDetector(model, config);
    }

    public c_2[] detect(Bitmap img) {
        return this.detectWithLimit(img, 0);
    }

    public c_2[] detectWithLimit(Bitmap img, int limit) {
        return this.detectWithBuffer(img, limit, null);
    }

    public c_2[] detectWithBuffer(Bitmap image, int limit, byte[] buffer) {
        // A null or recycled bitmap logs a warning and yields null rather than an empty array.
        if(image != null && !image.isRecycled()) {
            if((image.getConfig() != Bitmap.Config.ARGB_8888)) {
                image = image.copy(Bitmap.Config.ARGB_8888, false);
            }

            // Without a caller buffer, the engine's cached one is reused and resized only when the
            // pixel count changes; a caller buffer of the wrong size throws.
            if(buffer == null) {
                buffer = this.allocateBuffer(image.getWidth(), image.getHeight());
            } else if(buffer.length != image.getWidth() * image.getHeight() * 4) {
                throw new RuntimeException("detect buffer is ilegel !!!");
            }

            BitmapUtils.getBgraData(image, buffer);
            return this.detectBytes(buffer, 4, image.getWidth(), image.getHeight(), image.getWidth() * 4, limit);
        } else {
            Log.w("CvFaceDetector", "detect image is null or Recycled");
            return null;
        }
    }

    public c_2[] detectBytes(byte[] imgBuff, int channels, int width, int height, int stride, int limit) {
        int detectConfig = DetectConfig.convert(limit);
        c_2[] faces = CvFaceLibrary.cvFaceDetectBytes(this.handle, imgBuff, channels, width, height, stride, detectConfig, this.resultCode);
        this.checkLastResult();
        return faces;
    }
}
