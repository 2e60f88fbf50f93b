// Stand-in for the face engine behind the vendor SDKs' native libraries (libmipsFacePro_native and
// its relatives are device engines that can't be had). A plain engine that computes from its
// input: a face is the bounding box of the pixels that differ from the image's background (the
// border), its feature is the brightness of the face's inner part on a coarse grid (zero mean,
// unit length), and the similarity of two features is their cosine (clamped at 0). A blank image
// has no face; the same photo matches itself with 1.0.
package com.brivilin.mipsfacesdk;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInFaceEngine {
    /** Pixels this far from the background level belong to the foreground. */
    private static final int FOREGROUND_DELTA = 40;
    /** Smallest face side in pixels. */
    private static final int MIN_FACE = 24;
    public static final int GRID_ROWS = 16;

    private StandInFaceEngine() {
    }

    /** Luminance of an image: format 3 NV21 / 2 NV12 / 1 YUV420P / 0 grey (Y plane), 5 BGR, 7 RGB, 4 BGRA, 6 RGBA. */
    public static int[] luminance(byte[] img, int format, int width, int height, int stride) {
        int[] grey = new int[width * height];
        int bpp = format == 5 || format == 7 ? 3 : format == 4 || format == 6 ? 4 : 1;
        if (stride < width * bpp) {
            stride = width * bpp;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int o = y * stride + x * bpp;
                if (o + bpp > img.length) {
                    return grey;
                }
                if (bpp == 1) {
                    grey[y * width + x] = img[o] & 0xff;
                } else {
                    boolean bgr = format == 5 || format == 4;
                    int r = img[o + (bgr ? 2 : 0)] & 0xff, g = img[o + 1] & 0xff, b = img[o + (bgr ? 0 : 2)] & 0xff;
                    grey[y * width + x] = (299 * r + 587 * g + 114 * b) / 1000;
                }
            }
        }
        return grey;
    }

    /** Luminance of a bitmap's pixels. */
    public static int[] luminance(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            px[i] = (299 * ((px[i] >> 16) & 0xff) + 587 * ((px[i] >> 8) & 0xff) + 114 * (px[i] & 0xff)) / 1000;
        }
        return px;
    }

    /** Whether two boxes {left, top, right, bottom} overlap: a tracked face keeps its id while they do. */
    public static boolean overlaps(int[] last, int[] box) {
        return last[0] < box[2] && box[0] < last[2] && last[1] < box[3] && box[1] < last[3];
    }

    /** A feature as the bytes the SDKs hand on (little-endian floats). */
    public static byte[] toBytes(float[] feature) {
        ByteBuffer buf = ByteBuffer.allocate(feature.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buf.asFloatBuffer().put(feature);
        return buf.array();
    }

    /** The feature in bytes made by toBytes, null for null. */
    public static float[] toFloats(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        float[] feature = new float[bytes.length / 4];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(feature);
        return feature;
    }

    /** The face box {left, top, right, bottom}, or null when the image holds no face. */
    public static int[] findFace(int[] grey, int width, int height) {
        if (width < MIN_FACE || height < MIN_FACE) {
            return null;
        }
        long sum = 0;
        int n = 0;
        for (int x = 0; x < width; x++) {
            sum += grey[x] + grey[(height - 1) * width + x];
            n += 2;
        }
        for (int y = 0; y < height; y++) {
            sum += grey[y * width] + grey[y * width + width - 1];
            n += 2;
        }
        int background = (int) (sum / n);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(grey[y * width + x] - background) > FOREGROUND_DELTA) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right - left + 1 < MIN_FACE || bottom - top + 1 < MIN_FACE) {
            return null;
        }
        return new int[]{left, top, right + 1, bottom + 1};
    }

    /** Five key points (eyes, nose, mouth corners) placed in the box. */
    public static float[][] keyPoints(int[] box) {
        float w = box[2] - box[0], h = box[3] - box[1];
        float[][] rel = {{0.3f, 0.35f}, {0.7f, 0.35f}, {0.5f, 0.55f}, {0.35f, 0.75f}, {0.65f, 0.75f}};
        float[][] pts = new float[rel.length][];
        for (int i = 0; i < rel.length; i++) {
            pts[i] = new float[]{box[0] + rel[i][0] * w, box[1] + rel[i][1] * h};
        }
        return pts;
    }

    /** Feature of length len from the face box: mean brightness of GRID_ROWS x (len / GRID_ROWS) cells. */
    public static float[] feature(int[] grey, int width, int height, int[] box, int len) {
        int cols = Math.max(1, len / GRID_ROWS);
        float[] f = new float[len];
        // The inner part of the box (a sixth off each side), where the eyes, nose and mouth are,
        // rather than the outline that every face shares.
        box = new int[]{box[0] + (box[2] - box[0]) / 6, box[1] + (box[3] - box[1]) / 6, box[2] - (box[2] - box[0]) / 6, box[3] - (box[3] - box[1]) / 6};
        int bw = box[2] - box[0], bh = box[3] - box[1];
        for (int r = 0; r < GRID_ROWS; r++) {
            for (int c = 0; c < cols; c++) {
                int x0 = box[0] + c * bw / cols, x1 = Math.max(x0 + 1, box[0] + (c + 1) * bw / cols);
                int y0 = box[1] + r * bh / GRID_ROWS, y1 = Math.max(y0 + 1, box[1] + (r + 1) * bh / GRID_ROWS);
                long s = 0;
                int n = 0;
                for (int y = y0; y < y1 && y < height; y++) {
                    for (int x = x0; x < x1 && x < width; x++) {
                        s += grey[y * width + x];
                        n++;
                    }
                }
                f[r * cols + c] = n == 0 ? 0 : (float) s / n;
            }
        }
        float mean = 0;
        for (float v : f) {
            mean += v;
        }
        mean /= len;
        double norm = 0;
        for (int i = 0; i < len; i++) {
            f[i] -= mean;
            norm += f[i] * f[i];
        }
        norm = Math.sqrt(norm);
        for (int i = 0; i < len && norm > 0; i++) {
            f[i] /= norm;
        }
        return f;
    }

    /** Cosine of two features, 0 when they don't match in length or point apart. */
    public static float similarity(float[] a, float[] b) {
        if (a == null || b == null || a.length != b.length) {
            return 0;
        }
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        if (na == 0 || nb == 0) {
            return 0;
        }
        return (float) Math.max(0, Math.min(1, dot / Math.sqrt(na * nb)));
    }

    /** Liveness from the face's texture: the brightness spread in the box, scaled to 0..1. */
    public static float liveness(int[] grey, int width, int height, int[] box) {
        long s = 0, s2 = 0;
        int n = 0;
        for (int y = Math.max(0, box[1]); y < Math.min(height, box[3]); y++) {
            for (int x = Math.max(0, box[0]); x < Math.min(width, box[2]); x++) {
                int v = grey[y * width + x];
                s += v;
                s2 += (long) v * v;
                n++;
            }
        }
        if (n == 0) {
            return 0;
        }
        double mean = (double) s / n;
        double sd = Math.sqrt(Math.max(0, (double) s2 / n - mean * mean));
        return (float) Math.min(1, sd / 48);
    }

    /** Feature groups for 1:N search, each a map of face id to feature. */
    public static final class FeatureDb {
        private final List<Map<Integer, float[]>> groups = new ArrayList<>();

        private synchronized Map<Integer, float[]> group(int index) {
            while (groups.size() <= index) {
                groups.add(new LinkedHashMap<Integer, float[]>());
            }
            return groups.get(index);
        }

        public synchronized void reset(int index, List<float[]> features, int[] ids, int count) {
            Map<Integer, float[]> g = group(index);
            g.clear();
            for (int i = 0; i < count && features != null && ids != null && i < features.size() && i < ids.length; i++) {
                g.put(ids[i], features.get(i));
            }
        }

        public synchronized int add(int index, int id, float[] feature) {
            if (index < 0 || feature == null) {
                return -1;
            }
            group(index).put(id, feature);
            return 0;
        }

        public synchronized int delete(int index, int id) {
            return index >= 0 && group(index).remove(id) != null ? 0 : -1;
        }

        /** The topK best {ids, scores} of a group, best first; null when the group is empty. */
        public synchronized Object[] search(int index, float[] feature, int topK) {
            if (index < 0) {
                return null;
            }
            return best(new ArrayList<>(group(index).entrySet()), feature, topK);
        }
    }

    /** The topK best {int[] ids, float[] scores} of id/feature entries, best first; null when empty. */
    public static Object[] best(List<Map.Entry<Integer, float[]>> entries, float[] feature, int topK) {
        if (entries.isEmpty()) {
            return null;
        }
        List<Map.Entry<Integer, float[]>> sorted = new ArrayList<>(entries);
        final float[] f = feature;
        java.util.Collections.sort(sorted, (a, b) -> Float.compare(similarity(f, b.getValue()), similarity(f, a.getValue())));
        int k = Math.max(1, Math.min(topK, sorted.size()));
        int[] ids = new int[k];
        float[] scores = new float[k];
        for (int i = 0; i < k; i++) {
            ids[i] = sorted.get(i).getKey();
            scores[i] = similarity(f, sorted.get(i).getValue());
        }
        return new Object[]{ids, scores};
    }
}
