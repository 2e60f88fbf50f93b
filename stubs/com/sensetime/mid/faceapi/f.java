// Stand-in for the SenseTime "mid" face SDK's face tracker (obfuscated f; the SDK is not served by
// any registry and its engine is a device library): detection by the stand-in detector, and a face
// keeps its id while its box overlaps the previous frame's; at most b(limit) faces.
package com.sensetime.mid.faceapi;

import com.brivilin.mipsfacesdk.StandInFaceEngine;
import com.sensetime.mid.faceapi.types.ImageFormat;
import com.sensetime.mid.faceapi.types.Orientation;

import java.util.Arrays;

public class f extends b_2 {
    private int[] last;
    private int lastId;
    private int limit = 32;

    public void b(int limit) {
        this.limit = limit <= 0 ? 32 : limit;
    }

    @Override
    public com.sensetime.mid.faceapi.types.b_2[] a(byte[] image, ImageFormat format, int width, int height, int stride, Orientation orientation) {
        com.sensetime.mid.faceapi.types.b_2[] faces = super.a(image, format, width, height, stride, orientation);
        return faces.length > limit ? Arrays.copyOf(faces, limit) : faces;
    }

    @Override
    synchronized int id(int[] box) {
        if (last == null || !StandInFaceEngine.overlaps(last, box)) {
            lastId = super.id(box);
        }
        last = box;
        return lastId;
    }
}
