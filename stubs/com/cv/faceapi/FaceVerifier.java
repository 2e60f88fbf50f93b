// Stand-in for the CV face SDK's verifier (com.cv.faceapi, not served by any registry; its engine
// is a device library): features (little-endian floats) and a 1:N face database, run by the
// shared stand-in engine (StandInFaceEngine). The database is kept as a file of id/feature
// records at the path given to saveDb/loadDb.
package com.cv.faceapi;

import android.graphics.Bitmap;

import com.brivilin.mipsfacesdk.StandInFaceEngine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FaceVerifier {
    private static final int FEATURE_LEN = 128;
    private final Map<Integer, float[]> db = new LinkedHashMap<>();
    private int nextId;

    public FaceVerifier(String modelPath) {
    }

    public void init() {
        db.clear();
        nextId = 0;
    }

    private static int[] box(c_2 face) {
        return new int[]{face.a.left, face.a.top, face.a.right, face.a.bottom};
    }

    public byte[] extractFeature(Bitmap image, c_2 face) {
        if (image == null || face == null) {
            return null;
        }
        int w = image.getWidth(), h = image.getHeight();
        byte[] bgra = new byte[w * h * 4];
        BitmapUtils.getBgraData(image, bgra);
        return extractFeatureBytes(bgra, 4, w, h, w * 4, face);
    }

    /** Feature of a face in an image of the given format (3 NV21, 4 BGRA, 5 BGR). */
    public byte[] extractFeatureBytes(byte[] data, int format, int width, int height, int stride, c_2 face) {
        if (data == null || face == null) {
            return null;
        }
        int[] grey = StandInFaceEngine.luminance(data, format, width, height, stride);
        return StandInFaceEngine.toBytes(StandInFaceEngine.feature(grey, width, height, box(face), FEATURE_LEN));
    }

    public float compareFeature(byte[] a, byte[] b) {
        return StandInFaceEngine.similarity(StandInFaceEngine.toFloats(a), StandInFaceEngine.toFloats(b));
    }

    /** Stores a feature; returns its id, or -1 for none. */
    public synchronized int addFeature(byte[] feature) {
        if (feature == null) {
            return -1;
        }
        db.put(nextId, StandInFaceEngine.toFloats(feature));
        return nextId++;
    }

    public synchronized int deleteFeature(int id) {
        return db.remove(id) != null ? 0 : -1;
    }

    /** The best topK matches (ids in labels, scores in scores); returns how many were found. */
    public synchronized int search(byte[] feature, int[] labels, float[] scores, int topK) {
        List<Map.Entry<Integer, float[]>> entries = new ArrayList<>();
        for (Map.Entry<Integer, float[]> e : db.entrySet()) {
            entries.add(new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue()));
        }
        Object[] best = StandInFaceEngine.best(entries, StandInFaceEngine.toFloats(feature), topK);
        if (best == null) {
            return 0;
        }
        int[] ids = (int[]) best[0];
        float[] bestScores = (float[]) best[1];
        int n = Math.min(ids.length, Math.min(labels.length, scores.length));
        System.arraycopy(ids, 0, labels, 0, n);
        System.arraycopy(bestScores, 0, scores, 0, n);
        return n;
    }

    public synchronized int saveDb(String path) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeInt(nextId);
            out.writeInt(db.size());
            for (Map.Entry<Integer, float[]> e : db.entrySet()) {
                out.writeInt(e.getKey());
                out.writeInt(e.getValue().length);
                for (float v : e.getValue()) {
                    out.writeFloat(v);
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Loads the database saved at path: 0 on success, -1 when there is none. */
    public synchronized int loadDb(String path) {
        if (!new File(path).isFile()) {
            return -1;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            int next = in.readInt();
            int count = in.readInt();
            Map<Integer, float[]> loaded = new LinkedHashMap<>();
            for (int i = 0; i < count; i++) {
                int id = in.readInt();
                float[] f = new float[in.readInt()];
                for (int j = 0; j < f.length; j++) {
                    f[j] = in.readFloat();
                }
                loaded.put(id, f);
            }
            db.clear();
            db.putAll(loaded);
            nextId = next;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
