// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// features and 1:N search, run by the shared stand-in engine (StandInFaceEngine).
package com.sensetime.ad.core;

import com.brivilin.mipsfacesdk.StandInFaceEngine;
import com.sensetime.ad.sdk.StFace;
import com.sensetime.ad.sdk.StFaceFeature;
import com.sensetime.ad.sdk.StFeatureSearchResult;
import com.sensetime.ad.sdk.StRect;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StFaceVerify {
    static final int FEATURE_LEN = 128;

    /**
     * Neither model path is read; features and scores are computed by StandInFaceEngine over the
     * face box's grey pixels, so they bear no relation to the values the SenseTime models give.
     */
    public StFaceVerify(String verifyModel, String searchModel) throws StFaceException {
    }

    public StFaceFeature getFeature(byte[] image, int format, int width, int height, StFace face) throws StFaceException {
        if (image == null || face == null) {
            throw new StFaceException(-1);
        }
        StRect r = face.getFaceRect();
        int[] grey = StandInFaceEngine.luminance(image, format, width, height, 0);
        return StFaceFeature.of(StandInFaceEngine.feature(grey, width, height, new int[]{r.left, r.top, r.right, r.bottom}, FEATURE_LEN));
    }

    public float compareFeature(StFaceFeature a, StFaceFeature b) throws StFaceException {
        if (a == null || b == null) {
            throw new StFaceException(-1);
        }
        return StandInFaceEngine.similarity(a.values(), b.values());
    }

    public StFeatureSearchResult searchFeature(StFaceFeature feature, StFaceFeature[] library, int topN) throws StFaceException {
        if (feature == null || library == null) {
            throw new StFaceException(-1);
        }
        List<Map.Entry<Integer, float[]>> entries = new ArrayList<>();
        for (int i = 0; i < library.length; i++) {
            if (library[i] != null) {
                entries.add(new AbstractMap.SimpleEntry<>(i, library[i].values()));
            }
        }
        Object[] best = StandInFaceEngine.best(entries, feature.values(), topN);
        return best == null ? new StFeatureSearchResult(new int[0], new float[0]) : new StFeatureSearchResult((int[]) best[0], (float[]) best[1]);
    }

    public void release() {
    }
}
