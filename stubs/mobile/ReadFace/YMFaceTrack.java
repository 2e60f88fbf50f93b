// Stand-in for the ReadFace (YM) face SDK (mobile.ReadFace, not served by any registry; its engine is a device library):
// tracking, features, 1:N person search and liveness, run by the shared stand-in engine
// (StandInFaceEngine) on NV21 frames. initTrack is the SDK's licence check: with no licence it
// always refuses, so the SDK's licence stays in force.
package mobile.ReadFace;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivilin.mipsfacesdk.StandInFaceEngine;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YMFaceTrack {
    public static final int FEATURE_LEN = 128;
    /** The SDK's "not licensed" result. */
    private static final int NOT_LICENSED = -1;
    private final Map<Integer, float[]> persons = new LinkedHashMap<>();
    private int nextPersonId = 1;
    private int nextTrackId = 1;
    private int[] lastBox;
    private int lastId;
    private int[] grey;
    private int width;
    private int height;
    private final List<int[]> boxes = new ArrayList<>();

    public int initTrack(Context context, int orientation, int resizeScale) {
        return NOT_LICENSED;
    }

    private synchronized List<YMFace> find(int[] luminance, int w, int h, boolean tracking) {
        grey = luminance;
        width = w;
        height = h;
        boxes.clear();
        List<YMFace> faces = new ArrayList<>();
        int[] box = StandInFaceEngine.findFace(luminance, w, h);
        if (box == null) {
            lastBox = null;
            return faces;
        }
        boolean same = tracking && lastBox != null && lastBox[0] < box[2] && box[0] < lastBox[2] && lastBox[1] < box[3] && box[1] < lastBox[3];
        int id = same ? lastId : nextTrackId++;
        if (tracking) {
            lastBox = box;
            lastId = id;
        }
        boxes.add(box);
        faces.add(new YMFace(new float[]{box[0], box[1], box[2] - box[0], box[3] - box[1]}, id));
        return faces;
    }

    /** Tracks the faces of an NV21 frame. */
    public List<YMFace> trackMulti(byte[] nv21, int w, int h) {
        return find(StandInFaceEngine.luminance(nv21, 3, w, h, w), w, h, true);
    }

    /** Detects the faces of a bitmap. */
    public List<YMFace> detectMultiBitmap(Bitmap bitmap) {
        return find(StandInFaceEngine.luminance(bitmap), bitmap.getWidth(), bitmap.getHeight(), false);
    }

    /** Feature of face number index of the last frame or bitmap, null when there is none. */
    public synchronized float[] getFaceFeature(int index) {
        if (index < 0 || index >= boxes.size()) {
            return null;
        }
        return StandInFaceEngine.feature(grey, width, height, boxes.get(index), FEATURE_LEN);
    }

    /** 0 when the attributes of face number index are known. */
    public synchronized int getFaceAttribute(int index, List<YMFace> faces) {
        return index >= 0 && index < boxes.size() ? 0 : -1;
    }

    /** Liveness of face number index of the last frame: 1 live, 0 not. */
    public synchronized int[] livenessDetect(int index) {
        if (index < 0 || index >= boxes.size()) {
            return new int[]{-1};
        }
        return new int[]{StandInFaceEngine.liveness(grey, width, height, boxes.get(index)) >= 0.5f ? 1 : 0};
    }

    /** Liveness of the face at rect {x, y, width, height} in an infrared NV21 frame: 1 live, 0 not. */
    public int livenessDetectFrame(byte[] nv21, int w, int h, float[] rect) {
        int[] box = {(int) rect[0], (int) rect[1], (int) (rect[0] + rect[2]), (int) (rect[1] + rect[3])};
        return StandInFaceEngine.liveness(StandInFaceEngine.luminance(nv21, 3, w, h, w), w, h, box) >= 0.5f ? 1 : 0;
    }

    /** Similarity of two features, 0..100. */
    public float compareFaceFeatureMix(float[] a, float[] b) {
        return StandInFaceEngine.similarity(a, b) * 100;
    }

    /** Stores a person's feature; returns the new person id. */
    public synchronized int addPerson(float[] feature) {
        int id = nextPersonId++;
        persons.put(id, feature);
        return id;
    }

    public synchronized int deletePerson(int personId) {
        return persons.remove(personId) != null ? 0 : -1;
    }

    public synchronized void resetAlbum() {
        persons.clear();
    }

    public synchronized int getAlbumSize() {
        return persons.size();
    }

    /** The stored persons most like the feature, best first, with confidence 0..100. */
    public synchronized List<YMPerson> findSimilarPerson(float[] feature) {
        List<YMPerson> result = new ArrayList<>();
        List<Map.Entry<Integer, float[]>> entries = new ArrayList<>();
        for (Map.Entry<Integer, float[]> e : persons.entrySet()) {
            entries.add(new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue()));
        }
        Object[] best = StandInFaceEngine.best(entries, feature, 5);
        if (best != null) {
            int[] ids = (int[]) best[0];
            float[] scores = (float[]) best[1];
            for (int i = 0; i < ids.length; i++) {
                result.add(new YMPerson(ids[i], scores[i] * 100));
            }
        }
        return result;
    }
}
