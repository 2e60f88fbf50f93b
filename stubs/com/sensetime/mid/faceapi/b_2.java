// Stand-in for the SenseTime "mid" face SDK's face detector (obfuscated b_2; the SDK is not served
// by any registry and its engine is a device library), run by the shared stand-in engine
// (StandInFaceEngine): the face box found in the image, each face a new id, the pose upright.
package com.sensetime.mid.faceapi;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.brivilin.mipsfacesdk.StandInFaceEngine;
import com.sensetime.mid.faceapi.types.ImageFormat;
import com.sensetime.mid.faceapi.types.Orientation;
import com.sensetime.mid.faceapi.utils.ImageConverter;

public class b_2 {
    private int nextId = 1;

    public com.sensetime.mid.faceapi.types.b_2[] a(Bitmap image) {
        if (image == null) {
            return new com.sensetime.mid.faceapi.types.b_2[0];
        }
        return a(ImageConverter.toBgr(image), ImageFormat.BGR888, image.getWidth(), image.getHeight(), image.getWidth() * 3, Orientation.UP);
    }

    public com.sensetime.mid.faceapi.types.b_2[] a(byte[] image, ImageFormat format, int width, int height, int stride, Orientation orientation) {
        if (image == null) {
            return new com.sensetime.mid.faceapi.types.b_2[0];
        }
        int[] box = StandInFaceEngine.findFace(StandInFaceEngine.luminance(image, format.getValue(), width, height, stride), width, height);
        if (box == null) {
            return new com.sensetime.mid.faceapi.types.b_2[0];
        }
        com.sensetime.mid.faceapi.types.b_2 face = new com.sensetime.mid.faceapi.types.b_2();
        face.a = new Rect(box[0], box[1], box[2], box[3]);
        face.c = id(box);
        face.f = 0.99f;
        return new com.sensetime.mid.faceapi.types.b_2[]{face};
    }

    int id(int[] box) {
        return nextId++;
    }
}
