// Stand-in for the native side of com.sensetime.faceapi.StFaceLibrary (the SenseTime libraries
// stface_api / jni_stface_api are device engines that can't be had): a Robolectric shadow, routed
// in through robolectric.properties, that runs the shared stand-in engine (StandInFaceEngine).
// Handles are counters; a feature's handle keys its values here. initLicense always refuses, so
// the SDK's licence stays in force. Formats: 3 NV21, 4/6 BGRA/RGBA, 5/7 BGR/RGB.
package com.sensetime.faceapi;

import android.graphics.Bitmap;

import com.brivilin.mipsfacesdk.StandInFaceEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.sensetime.faceapi.StFaceLibrary")
public class ShadowStFaceLibrary {
    private static final int ST_E_INVALID_AUTH = -13;
    private static final int FEATURE_LEN = 128;
    private static final AtomicLong HANDLES = new AtomicLong(1);
    private static final Map<Long, float[]> FEATURES = new ConcurrentHashMap<>();
    private static final Map<Long, int[]> LAST_TRACK = new ConcurrentHashMap<>();
    private static int nextId = 1;

    @Implementation
    protected static int initLicense(String license) {
        return ST_E_INVALID_AUTH;
    }

    @Implementation
    protected static void nativeClassInit() {
    }

    @Implementation
    protected static long stFaceCreateTrack(String modelPath, int conf, int[] errorCode) {
        return HANDLES.getAndIncrement();
    }

    @Implementation
    protected static long stFaceCreateDetector(String modelPath, int conf, int[] errorCode) {
        return HANDLES.getAndIncrement();
    }

    @Implementation
    protected static long stFaceCreateAttribute(String modelPath, int[] errorCode) {
        return HANDLES.getAndIncrement();
    }

    @Implementation
    protected static long stFaceCreateVerify(String modelPath, int[] errorCode) {
        return HANDLES.getAndIncrement();
    }

    @Implementation
    protected static int setTrackCountLimit(long handle, int trackCount, int[] errorCode) {
        return 0;
    }

    /** Luminance and size of a Bitmap or of a byte image. */
    private static final class Grey {
        final int[] grey;
        final int width;
        final int height;

        Grey(int[] grey, int width, int height) {
            this.grey = grey;
            this.width = width;
            this.height = height;
        }

        static Grey of(Object image) {
            Bitmap bitmap = (Bitmap) image;
            return new Grey(StandInFaceEngine.luminance(bitmap), bitmap.getWidth(), bitmap.getHeight());
        }

        static Grey of(byte[] data, int type, int width, int height, int stride) {
            return new Grey(StandInFaceEngine.luminance(data, type, width, height, stride), width, height);
        }
    }

    private static FaceInfo2[] find(long handle, Grey g, boolean tracking) {
        int[] box = StandInFaceEngine.findFace(g.grey, g.width, g.height);
        if (box == null) {
            LAST_TRACK.remove(handle);
            return new FaceInfo2[0];
        }
        int id;
        synchronized (LAST_TRACK) {
            int[] last = LAST_TRACK.get(handle);
            boolean same = tracking && last != null && StandInFaceEngine.overlaps(last, box);
            id = same ? last[4] : nextId++;
            LAST_TRACK.put(handle, new int[]{box[0], box[1], box[2], box[3], id});
        }
        float[][] kp = StandInFaceEngine.keyPoints(box);
        FacePoint[] points = new FacePoint[kp.length];
        for (int i = 0; i < kp.length; i++) {
            points[i] = new FacePoint(kp[i][0], kp[i][1]);
        }
        return new FaceInfo2[]{new FaceInfo2(new FaceRect(box[0], box[1], box[2], box[3]), points, 0.99f, 0, 0, 0,
                (box[2] - box[0]) * 0.4f, id)};
    }

    @Implementation
    protected static FaceInfo2[] stFaceTrackBytes(long handle, byte[] data, int type, int width, int height, int stride, int orientation, int[] errorCode) {
        return find(handle, Grey.of(data, type, width, height, stride), true);
    }

    @Implementation
    protected static FaceInfo2[] stFaceDetect(long handle, Object image, int orientation, int[] errorCode) {
        return find(handle, Grey.of(image), false);
    }

    @Implementation
    protected static FaceInfo2[] stFaceDetectBytes(long handle, byte[] data, int type, int width, int height, int stride, int orientation, int[] errorCode) {
        return find(handle, Grey.of(data, type, width, height, stride), false);
    }

    private static int[] box(FaceInfo2 face) {
        FaceRect r = face.getRect();
        return new int[]{r.left, r.top, r.right, r.bottom};
    }

    /** Attributes: slot 6 is the mask score (100 when the lower half of the face is much flatter). */
    private static void attribute(Grey g, FaceInfo2 face, int[] values) {
        int[] faceBox = box(face);
        int mid = (faceBox[1] + faceBox[3]) / 2;
        float upper = StandInFaceEngine.liveness(g.grey, g.width, g.height, new int[]{faceBox[0], faceBox[1], faceBox[2], mid});
        float lower = StandInFaceEngine.liveness(g.grey, g.width, g.height, new int[]{faceBox[0], mid, faceBox[2], faceBox[3]});
        values[6] = lower < upper / 4 ? 100 : 0;
    }

    @Implementation
    protected static void stFaceAttribute(long handle, Object image, FaceInfo2 face, int[] fea, int[] emotion, int[] errorCode) {
        attribute(Grey.of(image), face, fea);
    }

    @Implementation
    protected static void stFaceAttributeBytes(long handle, byte[] data, int type, int width, int height, int stride, FaceInfo2 face, int[] fea, int[] emotion, int[] errorCode) {
        attribute(Grey.of(data, type, width, height, stride), face, fea);
    }

    private static void setHandle(FaceFeature feature, long handle) {
        try {
            Field f = FaceFeature.class.getDeclaredField("handle");
            f.setAccessible(true);
            f.setLong(feature, handle);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long handleOf(FaceFeature feature) {
        try {
            Field f = FaceFeature.class.getDeclaredField("handle");
            f.setAccessible(true);
            return f.getLong(feature);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static FaceFeature store(float[] values) {
        FaceFeature feature = new FaceFeature();
        long h = HANDLES.getAndIncrement();
        FEATURES.put(h, values);
        setHandle(feature, h);
        return feature;
    }

    @Implementation
    protected static FaceFeature stFaceGetFeature(long handle, Object image, FaceInfo2 face, int[] errorCode) {
        Grey g = Grey.of(image);
        return store(StandInFaceEngine.feature(g.grey, g.width, g.height, box(face), FEATURE_LEN));
    }

    @Implementation
    protected static FaceFeature stFaceGetFeatureBytes(long handle, byte[] data, int type, int width, int height, int stride, FaceInfo2 face, int[] errorCode) {
        Grey g = Grey.of(data, type, width, height, stride);
        return store(StandInFaceEngine.feature(g.grey, g.width, g.height, box(face), FEATURE_LEN));
    }

    @Implementation
    protected static float stFaceCompareFaceFeature(long handle, FaceFeature f1, FaceFeature f2, int[] errorCode) {
        return StandInFaceEngine.similarity(FEATURES.get(handleOf(f1)), FEATURES.get(handleOf(f2)));
    }

    @Implementation
    protected static int stFaceSearchFaceFromList(long handle, FaceFeature[] bases, FaceFeature feature, int maxCount, int[] searchIndex, float[] searchScore, int[] resultCount) {
        List<Map.Entry<Integer, float[]>> entries = new ArrayList<>();
        for (int i = 0; bases != null && i < bases.length; i++) {
            float[] v = bases[i] == null ? null : FEATURES.get(handleOf(bases[i]));
            if (v != null) {
                entries.add(new AbstractMap.SimpleEntry<>(i, v));
            }
        }
        Object[] best = StandInFaceEngine.best(entries, FEATURES.get(handleOf(feature)), maxCount);
        int n = 0;
        if (best != null) {
            int[] ids = (int[]) best[0];
            float[] scores = (float[]) best[1];
            for (; n < ids.length && n < searchIndex.length && n < searchScore.length; n++) {
                searchIndex[n] = ids[n];
                searchScore[n] = scores[n];
            }
        }
        resultCount[0] = n;
        return 0;
    }

    @Implementation
    protected static byte[] stFaceSerializeFeature(FaceFeature feature, int[] errorCode) {
        float[] v = FEATURES.get(handleOf(feature));
        if (v == null) {
            errorCode[0] = -1;
            return null;
        }
        return StandInFaceEngine.toBytes(v);
    }

    @Implementation
    protected static void stFaceDeserializeFeature(byte[] data, FaceFeature feature) {
        float[] v = StandInFaceEngine.toFloats(data);
        long h = HANDLES.getAndIncrement();
        FEATURES.put(h, v);
        setHandle(feature, h);
    }

    @Implementation
    protected static void stFaceReleaseFeatures(FaceFeature feature) {
        FEATURES.remove(handleOf(feature));
    }

    @Implementation
    protected static void stFaceDestroyTrack(long handle) {
        LAST_TRACK.remove(handle);
    }

    @Implementation
    protected static void stFaceDestroyDetector(long handle) {
    }

    @Implementation
    protected static void stFaceDestroyAttribute(long handle) {
    }

    @Implementation
    protected static void stFaceDestroyVerify(long handle) {
    }
}
