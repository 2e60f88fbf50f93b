// Stand-in for the SenseTime "mid" face SDK's feature database (obfuscated e; the SDK is not served
// by any registry and its engine is a device library): features by id, the best match of a
// feature by the verifier's similarity, saved to and loaded from a file.
package com.sensetime.mid.faceapi;

import com.sensetime.mid.faceapi.types.FaceSearchResult;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class e {
    private static final Map<Integer, byte[]> features = new LinkedHashMap<>();

    /** Inserts or replaces the feature of an id; -1 for an empty feature. */
    public static synchronized int a(int id, byte[] feature) {
        if (feature == null || feature.length == 0) {
            return -1;
        }
        features.put(id, feature);
        return 0;
    }

    public static synchronized int a(int id) {
        return features.remove(id) != null ? 0 : -1;
    }

    /** The id and score of the most similar feature; null for an empty feature or database. */
    public static synchronized FaceSearchResult a(g verifier, byte[] feature) {
        if (feature == null || feature.length == 0) {
            return null;
        }
        FaceSearchResult best = null;
        for (Map.Entry<Integer, byte[]> entry : features.entrySet()) {
            float score = verifier.a(feature, entry.getValue());
            if (best == null || score > best.score) {
                best = new FaceSearchResult();
                best.userId = entry.getKey();
                best.score = score;
            }
        }
        return best;
    }

    /** Saves the database to path; -1 when it can't be written. */
    public static synchronized int b(String path) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeInt(features.size());
            for (Map.Entry<Integer, byte[]> entry : features.entrySet()) {
                out.writeInt(entry.getKey());
                out.writeInt(entry.getValue().length);
                out.write(entry.getValue());
            }
            return 0;
        } catch (IOException ex) {
            return -1;
        }
    }

    /** Replaces the database with the one saved at path; -1 when it can't be read. */
    public static synchronized int a(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            Map<Integer, byte[]> loaded = new LinkedHashMap<>();
            for (int n = in.readInt(); n > 0; n--) {
                int id = in.readInt();
                byte[] feature = new byte[in.readInt()];
                in.readFully(feature);
                loaded.put(id, feature);
            }
            features.clear();
            features.putAll(loaded);
            return 0;
        } catch (IOException ex) {
            return -1;
        }
    }
}
