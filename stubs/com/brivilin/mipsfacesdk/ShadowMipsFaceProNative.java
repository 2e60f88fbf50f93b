// Stand-in for the native side of com.brivilin.mipsfacesdk.mipsFaceProNative (the device's
// libmipsFacePro_native engine can't be had): a Robolectric shadow, routed in through
// robolectric.properties, that runs StandInFaceEngine. Handles are counters; the engine's licence
// init (NativeInit/NativeInit2) always refuses with ST_E_INVALID_AUTH, so the SDK's own licence
// check stays in force. The image calls take their arguments in the order the SDK passes them:
// (image, pixel format, width, height, stride, orientation).
package com.brivilin.mipsfacesdk;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.brivilin.mipsfacesdk.mipsFaceProNative")
public class ShadowMipsFaceProNative {
    private static final int ST_E_INVALID_AUTH = -13;
    private static final int ST_E_FAIL = -4;
    private static final AtomicLong HANDLES = new AtomicLong(1);
    private static final StandInFaceEngine.FeatureDb DB = new StandInFaceEngine.FeatureDb();
    /** Last face box and track id per tracker handle, so a face keeps its id while it overlaps. */
    private static final Map<Long, int[]> LAST_BOX = new HashMap<>();
    private static int nextTrackId = 1;

    /** The SDK's feature length (mipsFaceProNative.getFeatureLen: 256 for engine version 2, else 128). */
    private static int featureLen() {
        try {
            return (Integer) Class.forName("com.brivilin.mipsfacesdk.mipsFaceProNative").getMethod("getFeatureLen").invoke(null);
        } catch (ReflectiveOperationException e) {
            return 128;
        }
    }

    private static mipsHandleResult handle() {
        return new mipsHandleResult(HANDLES.getAndIncrement(), HANDLES.getAndIncrement(), 0);
    }

    @Implementation
    protected int NativeInit(String licensePath) {
        return ST_E_INVALID_AUTH;
    }

    @Implementation
    protected int NativeInit2(String configPath, String modelPath, String cachePath) {
        return ST_E_INVALID_AUTH;
    }

    @Implementation
    protected mipsHandleResult createTracker(String modelPath, int mode) {
        return handle();
    }

    @Implementation
    protected mipsHandleResult createSingleliveness(String modelPath, int count) {
        return handle();
    }

    @Implementation
    protected mipsHandleResult createDualliveness(String modelPath, int config) {
        return handle();
    }

    @Implementation
    protected mipsHandleResult createAttribute(String modelPath, int count) {
        return handle();
    }

    @Implementation
    protected mipsHandleResult verifyCreateHandle(String modelPath) {
        return handle();
    }

    @Implementation
    protected mipsHandleResult detectCreateHandle(String configPath, String path) {
        return handle();
    }

    @Implementation
    protected int setTrackConfig(long handle, int configId, int value) {
        return 0;
    }

    @Implementation
    protected int setTrackMinFaceSize(long handle, int minSize) {
        return 0;
    }

    @Implementation
    protected int setTrackPeriod(long handle, int period) {
        return 0;
    }

    @Implementation
    protected int mallocFaceDB(int num) {
        return 0;
    }

    private static mipsDetectResults detectIn(long handle, byte[] img, int format, int width, int height, int stride, boolean tracking) {
        mipsDetectResults results = new mipsDetectResults(0, 0);
        results.faces = new ArrayList<>();
        if (img == null || width <= 0 || height <= 0) {
            return results;
        }
        int[] box = StandInFaceEngine.findFace(StandInFaceEngine.luminance(img, format, width, height, stride), width, height);
        if (box == null) {
            synchronized (LAST_BOX) {
                LAST_BOX.remove(handle);
            }
            return results;
        }
        int id;
        synchronized (LAST_BOX) {
            int[] last = LAST_BOX.get(handle);
            boolean same = tracking && last != null && StandInFaceEngine.overlaps(last, box);
            id = same ? last[4] : nextTrackId++;
            LAST_BOX.put(handle, new int[]{box[0], box[1], box[2], box[3], id});
        }
        List<PointF> points = new ArrayList<>();
        for (float[] p : StandInFaceEngine.keyPoints(box)) {
            points.add(new PointF(p[0], p[1]));
        }
        results.faces.add(new mipsDetectResult(new Rect(box[0], box[1], box[2], box[3]), id, 0.99f, 0, 0, 0, points));
        return results;
    }

    @Implementation
    protected mipsDetectResults track(long handle, byte[] img, int format, int width, int height, int stride, int orientation) {
        return detectIn(handle, img, format, width, height, stride, true);
    }

    @Implementation
    protected mipsDetectResults detect(long handle, byte[] img, int format, int width, int height, int stride, int orientation) {
        return detectIn(handle, img, format, width, height, stride, false);
    }

    @Implementation
    protected mipsDetectResults detect2(long handle, long handle2, byte[] img, int format, int width, int height, int stride, int orientation) {
        return detectIn(handle, img, format, width, height, stride, false);
    }

    private static int[] boxOf(Rect rect, List<PointF> points, int[] grey, int width, int height) {
        if (rect != null && rect.width() > 0) {
            return new int[]{rect.left, rect.top, rect.right, rect.bottom};
        }
        if (points != null && points.size() >= 2) {
            // The box the key points were placed in (see StandInFaceEngine.keyPoints).
            float w = (points.get(1).x - points.get(0).x) / 0.4f;
            float h = points.size() >= 4 ? (points.get(3).y - points.get(0).y) / 0.4f : w;
            int left = Math.round(points.get(0).x - 0.3f * w), top = Math.round(points.get(0).y - 0.35f * h);
            return new int[]{left, top, Math.round(left + w), Math.round(top + h)};
        }
        return StandInFaceEngine.findFace(grey, width, height);
    }

    private static mipsFeatureResult featureOf(byte[] img, int format, int width, int height, int stride, List<PointF> points, Rect rect) {
        mipsFeatureResult result = new mipsFeatureResult();
        if (img == null) {
            result.mResultCode = -1;
            return result;
        }
        int[] grey = StandInFaceEngine.luminance(img, format, width, height, stride);
        int[] box = boxOf(rect, points, grey, width, height);
        if (box == null) {
            result.mResultCode = ST_E_FAIL;
            return result;
        }
        result.mFeature = StandInFaceEngine.feature(grey, width, height, box, featureLen());
        return result;
    }

    @Implementation
    protected mipsFeatureResult verifyGetFeature(long handle, byte[] img, int format, int width, int height, int stride, Rect rect, int orientation) {
        return featureOf(img, format, width, height, stride, null, rect);
    }

    @Implementation
    protected mipsFeatureResult verifyGetFeature2(long handle, byte[] img, int format, int width, int height, int stride, List<PointF> points, int orientation) {
        return featureOf(img, format, width, height, stride, points, null);
    }

    @Implementation
    protected float verifyCompareFeature(long handle, float[] f1, float[] f2) {
        return StandInFaceEngine.similarity(f1, f2);
    }

    private static float livenessOf(byte[] img, int format, int width, int height, int stride, List<PointF> points, Rect rect) {
        if (img == null) {
            return 0;
        }
        int[] grey = StandInFaceEngine.luminance(img, format, width, height, stride);
        int[] box = boxOf(rect, points, grey, width, height);
        return box == null ? 0 : StandInFaceEngine.liveness(grey, width, height, box);
    }

    @Implementation
    protected float singlelivenessDetect(long handle, byte[] img, int format, int width, int height, int stride, int orientation, Rect rect) {
        return livenessOf(img, format, width, height, stride, null, rect);
    }

    @Implementation
    protected float singlelivenessDetect2(long handle, byte[] img, int format, int width, int height, int stride, int orientation, List<PointF> points) {
        return livenessOf(img, format, width, height, stride, points, null);
    }

    @Implementation
    protected float duallivenessDetect(long handle, byte[] img1, byte[] img2, int format, int width, int height, int stride, int orientation, List<PointF> points1, List<PointF> points2) {
        return Math.min(livenessOf(img1, format, width, height, stride, points1, null), livenessOf(img2, format, width, height, stride, points2, null));
    }

    /** Attributes from the face: a mask when the lower half of the face is much darker than the upper half. */
    @Implementation
    protected mipsAttributeResult attributeDetect(long handle, byte[] img, int format, int width, int height, int stride, List<PointF> points, int orientation) {
        mipsAttributeResult result = new mipsAttributeResult();
        int[] grey = StandInFaceEngine.luminance(img, format, width, height, stride);
        int[] box = boxOf(null, points, grey, width, height);
        if (box == null) {
            result.mResultCode = ST_E_FAIL;
            return result;
        }
        int mid = (box[1] + box[3]) / 2;
        float upper = StandInFaceEngine.liveness(grey, width, height, new int[]{box[0], box[1], box[2], mid});
        float lower = StandInFaceEngine.liveness(grey, width, height, new int[]{box[0], mid, box[2], box[3]});
        result.mask = lower < upper / 4 ? 1 : 0;
        return result;
    }

    @Implementation
    protected int initFaceDB(List<float[]> features, int[] ids, int len, int featureLen, int capacity, int group) {
        DB.reset(group, features, ids, len);
        return 0;
    }

    @Implementation
    protected int addOneFeatureToDB(float[] feature, int faceId, int group) {
        return DB.add(group, faceId, feature);
    }

    @Implementation
    protected int deleteOneFeatureFrDB(int faceId, int group) {
        return DB.delete(group, faceId);
    }

    private static mipsSearchResultNative searchResult(Object[] best) {
        return best == null ? new mipsSearchResultNative(null, null, 0)
                : new mipsSearchResultNative((int[]) best[0], (float[]) best[1], 0);
    }

    @Implementation
    protected mipsSearchResultNative verifySearchFaceFromDB(long handle, float[] feature, int threshold, int topK, int group) {
        return searchResult(DB.search(group, feature, topK));
    }

    @Implementation
    protected mipsSearchResultNative verifySearchFaceFromList(long handle, List<float[]> features, int count, float[] feature, int threshold, int topK) {
        List<Map.Entry<Integer, float[]>> entries = new ArrayList<>();
        for (int i = 0; i < count && features != null && i < features.size(); i++) {
            entries.add(new java.util.AbstractMap.SimpleEntry<>(i, features.get(i)));
        }
        return searchResult(StandInFaceEngine.best(entries, feature, topK));
    }

    /** Compresses an NV21 frame into jpegBuffer; the SDK passes (data, length, width, rotation, stride, height, buffer, size). */
    @Implementation
    protected int nv21ToJpeg(byte[] nv21, int length, int width, int rotation, int stride, int height, byte[] jpegBuffer, int bufferSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, android.graphics.ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, out);
        byte[] jpeg = out.toByteArray();
        if (jpeg.length > bufferSize) {
            return -1;
        }
        System.arraycopy(jpeg, 0, jpegBuffer, 0, jpeg.length);
        return jpeg.length;
    }

    @Implementation
    protected void destroyTracker(long handle) {
        synchronized (LAST_BOX) {
            LAST_BOX.remove(handle);
        }
    }

    @Implementation
    protected void destroySingleliveness(long handle) {
    }

    @Implementation
    protected void destroyDualliveness(long handle) {
    }

    @Implementation
    protected void destroyAttribute(long handle) {
    }

    @Implementation
    protected void verifyDestroyHandle(long handle, long featureNum) {
    }

    @Implementation
    protected void destroyDetector(long handle) {
    }
}
