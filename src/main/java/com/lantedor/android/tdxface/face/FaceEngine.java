/*
 * Declares the face-engine contract used by this package. init reports its outcome through
 * InitResultCallback, setListener names the FaceTracker that receives tracking and identify
 * events, and camera frames arrive as byte buffers together with their width and height. Actions
 * and identification are addressed by track id, and their results come back through the nested
 * callback interfaces.
 */
package com.lantedor.android.tdxface.face;

import android.graphics.Bitmap;

import com.lantedor.android.tdxface.face.model.FaceResult;

import java.util.Map;

public interface FaceEngine {
    void init(FaceEngine.InitResultCallback initResultCallback);

    void setListener(FaceTracker tracker);

    void setDebugMode(boolean enabled);

    void feedFrame(byte[] frameBuffer, int imgWidth, int imgHeight);

    void feedSecondaryFrame(byte[] frameBuffer, int imgWidth, int imgHeight);

    void processFrameAsync(byte[] frameBuffer, int imgWidth, int imgHeight);

    void performAction(String trackId, Map<String, Object> params);

    void performActionWithCallback(String trackId, Map<String, Object> params, ActionResultCallback callback);

    void identify(String trackId, String faceToken, String personId, Bitmap bitmap, CompareResultCallback callback);

    void release();

    void cancelAction();

    interface InitResultCallback {
        void onInitResult(boolean success, String msg);
    }

    interface CompareResultCallback {
        void onCompareResult(FaceResult faceInfo, String errorMsg);
    }

    interface ActionResultCallback {
        void onActionResult(String trackId, boolean success, Map<String, Object> extras, String errorMsg);
    }
}
