/*
 * Runs the native attribute model on one face of a Bitmap and returns the filled FaceAttributes.
 * detectWithBuffer converts the bitmap to ARGB_8888 and then to a BGRA byte buffer. detectBytes
 * makes the native call and throws if its status is not CV_OK.
 */
package com.cv.faceapi;

import android.graphics.Bitmap;
import android.util.Log;

public class FaceAttributeDetector extends FaceEngine {
    public FaceAttributeDetector(String model) {
        this.createHandle(model);
    }

    private void createHandle(String model) {
        this.handle = CvFaceLibrary.cvFaceCreateAttribute(model);
    }

    public FaceAttributes detect(Bitmap image, c_2 face) {
        return this.detectWithBuffer(image, face, null);
    }

    public FaceAttributes detectWithBuffer(Bitmap image, c_2 face, byte[] buffer) {
        // A null or recycled bitmap only logs a warning and yields null.
        if(image != null && !image.isRecycled()) {
            if((image.getConfig() != Bitmap.Config.ARGB_8888)) {
                image = image.copy(Bitmap.Config.ARGB_8888, false);
            }

            // A caller's buffer must hold 4 bytes per pixel, e.g. 1,228,800 bytes for 640 x 480;
            // with none given, the engine's cached buffer is reused.
            if(buffer == null) {
                buffer = this.allocateBuffer(image.getWidth(), image.getHeight());
            } else if(buffer.length != image.getWidth() * image.getHeight() * 4) {
                throw new RuntimeException("detect buffer is ilegel !!!");
            }

            BitmapUtils.getBgraData(image, buffer);
            return this.detectBytes(buffer, 4, image.getWidth(), image.getHeight(), image.getWidth() * 4, face);
        } else {
            Log.w("CvFaceAttribute", "detect image is null or Recycled");
            return null;
        }
    }

    public FaceAttributes detectBytes(byte[] imgBuff, int channels, int width, int height, int stride, c_2 face) {
        FaceAttributes attributes = new FaceAttributes();
        CvFaceLibrary.cvFaceAttributeBytes(this.handle, imgBuff, channels, width, height, stride, face, attributes.getAttributes(), attributes.getEmotionScores(), this.resultCode);
        this.checkResult(this.resultCode[0]);
        return attributes;
    }
}
