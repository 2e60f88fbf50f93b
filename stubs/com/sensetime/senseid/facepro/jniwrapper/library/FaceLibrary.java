// Stand-in for the SenseTime SenseID face SDK (com.sensetime.senseid, not served by any registry; its JNI engine is a device library):
// the library's JNI entry points, run by the shared stand-in engine (StandInFaceEngine). Handles
// are plain objects; features are hex text of the engine's feature; the licence calls
// (addLicense, activite) always refuse, so the SDK's licence stays in force. The holders'
// values are filled the way the JNI side fills them, by field.
package com.sensetime.senseid.facepro.jniwrapper.library;

import android.content.Context;
import android.graphics.Rect;

import com.brivilin.mipsfacesdk.StandInFaceEngine;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceLibrary {
    private static final int ST_E_INVALID_AUTH = -13;
    private static final int FEATURE_LEN = 128;
    private int nextId = 1;
    private int[] lastBox;
    private int lastId;

    /** Text for a result code. */
    public static String a(int code) {
        return code == 0 ? "ok" : code == ST_E_INVALID_AUTH ? "invalid license" : "error " + code;
    }

    private static <T> T fill(T holder, String field, Object value) {
        try {
            Field f = holder.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(holder, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return holder;
    }

    private static ObjectHolder handle() {
        return fill(new ObjectHolder(), "value", new Object());
    }

    public int addLicense(String license) {
        return ST_E_INVALID_AUTH;
    }

    public StringHolder getActivationCode(String license) {
        return new StringHolder();
    }

    public int activite(String code) {
        return ST_E_INVALID_AUTH;
    }

    public ObjectHolder createTracker(Context context, int config) {
        return handle();
    }

    public void resetTracker(Object handle) {
        lastBox = null;
    }

    public void destroyTracker(Object handle) {
        lastBox = null;
    }

    public void trackSetDetectFaceCntLimit(Object handle, int count) {
    }

    public ObjectHolder createDetector(String model, int config) {
        return handle();
    }

    public void destroyDetector(Object handle) {
    }

    public ObjectHolder createSingleliveness(String model, int config) {
        return handle();
    }

    public void destroySingleliveness(Object handle) {
    }

    public void destroyLivenessSelector(Object handle) {
    }

    public ObjectHolder verifyCreateHandle(String model) {
        return handle();
    }

    public void verifyDestroyHandle(Object handle) {
    }

    private List<FaceInfo2> find(byte[] img, int format, int width, int height, int stride, boolean tracking) {
        List<FaceInfo2> faces = new ArrayList<>();
        if (img == null) {
            return faces;
        }
        int[] box = StandInFaceEngine.findFace(StandInFaceEngine.luminance(img, format, width, height, stride), width, height);
        if (box == null) {
            return faces;
        }
        synchronized (this) {
            boolean same = tracking && lastBox != null && lastBox[0] < box[2] && box[0] < lastBox[2] && lastBox[1] < box[3] && box[1] < lastBox[3];
            int id = same ? lastId : nextId++;
            if (tracking) {
                lastBox = box;
                lastId = id;
            }
            faces.add(new FaceInfo2(new Rect(box[0], box[1], box[2], box[3]), 0.99f, id));
        }
        return faces;
    }

    public ItemList track(Object handle, byte[] img, int format, int width, int height, int stride, int orientation) {
        return fill(new ItemList(), "items", find(img, format, width, height, stride, true));
    }

    public ItemList detect(Object handle, byte[] img, int format, int width, int height, int stride, int orientation) {
        return fill(new ItemList(), "items", find(img, format, width, height, stride, false));
    }

    private static int[] box(FaceInfo2 face) {
        Rect r = face.getRect();
        return new int[]{r.left, r.top, r.right, r.bottom};
    }

    public FloatValueHolder singlelivenessDetect(Object handle, byte[] img, int format, int width, int height, int stride, int orientation, FaceInfo2 face) {
        float score = img == null || face == null ? 0 : StandInFaceEngine.liveness(StandInFaceEngine.luminance(img, format, width, height, stride), width, height, box(face));
        return fill(new FloatValueHolder(), "value", score);
    }

    public StringHolder verifyGetFeature(Object handle, byte[] img, int format, int width, int height, int stride, FaceInfo2 face) {
        if (img == null || face == null) {
            return new StringHolder();
        }
        float[] f = StandInFaceEngine.feature(StandInFaceEngine.luminance(img, format, width, height, stride), width, height, box(face), FEATURE_LEN);
        StringBuilder hex = new StringBuilder();
        for (float v : f) {
            hex.append(String.format("%08x", Float.floatToIntBits(v)));
        }
        return fill(new StringHolder(), "value", hex.toString());
    }

    private static float[] values(String hex) {
        if (hex == null || hex.length() % 8 != 0) {
            return null;
        }
        float[] f = new float[hex.length() / 8];
        for (int i = 0; i < f.length; i++) {
            f[i] = Float.intBitsToFloat((int) Long.parseLong(hex.substring(i * 8, i * 8 + 8), 16));
        }
        return f;
    }

    public FloatValueHolder verifyCompareFeature(Object handle, String f1, String f2) {
        return fill(new FloatValueHolder(), "value", StandInFaceEngine.similarity(values(f1), values(f2)));
    }

    public e verifySearchFaceFromList(Object handle, String[] list, int count, String feature, int topK, int featureLen) {
        List<Map.Entry<Integer, float[]>> entries = new ArrayList<>();
        for (int i = 0; list != null && i < count && i < list.length; i++) {
            float[] v = values(list[i]);
            if (v != null) {
                entries.add(new AbstractMap.SimpleEntry<>(i, v));
            }
        }
        Object[] best = StandInFaceEngine.best(entries, values(feature), topK);
        return best == null ? new e(null, null) : new e((int[]) best[0], (float[]) best[1]);
    }
}
