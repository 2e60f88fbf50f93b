/*
 * Receives what an engine finds in the camera stream: the current face boxes, a face leaving,
 * liveness and identify outcomes, and the pairing of a track id with a person id.
 */
package com.lantedor.android.tdxface.face;

import com.lantedor.android.tdxface.face.model.AliveResult;
import com.lantedor.android.tdxface.face.model.FaceInfo2;
import com.lantedor.android.tdxface.face.model.FaceResult;

import java.util.List;

public interface FaceTracker {
    void setPersonInfo(String trackId, String personId);

    void updateFaces(List<FaceInfo2> faces);

    void onFaceLeave();

    void onAliveResult(AliveResult aliveResult);

    void onIdentifySuccess(FaceResult identifyResult);

    void stopTracking();

    void setTrackId(String trackId);

    void onIdentifyFailed(FaceResult identifyResult);
}
