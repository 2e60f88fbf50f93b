/*
 * Implements LivenessDetector on the video face-track engine held by VideoFaceTrackManager, whose
 * presence removeFace, checkBitmap, addFace and clear each check before use. checkBitmap and
 * addFace both extract a feature from a bitmap: checkBitmap returns it as Base64, while addFace
 * stores it under a free numeric id and then saves the library to FaceDbConfig.dbPath. Results
 * come back as booleans or as Pair(success, text), where the text is either the payload or a
 * failure message.
 */
package com.lantedor.android.tdxface.face2;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.ExceptionUtils;
import android.util.Pair;

import com.brivilin.facesdk.mipsFaceFeature;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.device2.FaceDbConfig;
import com.lantedor.android.tdxface.device2.VideoFaceTrackManager;
import com.lantedor.android.tdxface.face.LivenessDetector;

class FaceSdkImpl implements LivenessDetector {

    @Override
    public boolean isInitialized() {
        // Always reports ready; whether the engine exists is only checked inside removeFace,
        // checkBitmap, addFace and clear.
        return true;
    }

    @Override
    public boolean bindFaceToken(String imagePath) {
        return true;
    }

    @Override
    public boolean bindGroup(String imagePath) {
        return true;
    }

    @Override
    public boolean removeFace(String faceId) {
        // An empty id or a missing engine gives false without touching the library.
        if (!TextUtils.isEmpty(faceId)) {
            if (VideoFaceTrackManager.getInstance().hasVideoFaceTrack()) {
                int value = -1;
                try{
                    // A non-numeric id is not rejected: value stays -1, and -1 is what gets passed
                    // to the delete call.
                    value = Integer.parseInt(faceId);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
                int result = VideoFaceTrackManager.getInstance().getVideoFaceTrack().
                        deleteOneFaceFrDB(App.getContext(),value);
                Logger.withTag("SmdtLibImpl")
                        .debug("smdt deleteFace -> " + faceId + ",result -> " + result);
                // The engine signals success with 0; any other code gives false.
                return result == 0;
            }
        }

        return false;
    }

    @Override
    public Pair<Boolean, String> checkBitmap(Bitmap bitmap) {
        if (!VideoFaceTrackManager.getInstance().hasVideoFaceTrack()) {
            return Pair.create(false, "extractFeature: FacePassHandler未初始化");
        }
        try {
            mipsFaceFeature featureStruct = VideoFaceTrackManager.getInstance().getVideoFaceTrack()
                    .mipsGetFeature(bitmap);
            if (featureStruct == null) {
                return Pair.create(false, "提取特征值失败");
            }
            // NO_WRAP keeps the Base64 text free of line breaks.
            String feature = Base64.encodeToString(featureStruct.mfaceFeature, Base64.NO_WRAP);
            return Pair.create(true, feature);
        } catch (Exception e) {
            e.printStackTrace();
            return Pair.create(false, ExceptionUtils.getCompleteMessage("extractFeature error", e));
        }
    }

    @Override
    public Pair<Boolean, String> addFace(Bitmap bitmap) {
        if (VideoFaceTrackManager.getInstance().hasVideoFaceTrack()) {
            try {
                mipsFaceFeature featureStruct = VideoFaceTrackManager.getInstance().getVideoFaceTrack()
                        .mipsGetFeature(bitmap);
                if (featureStruct == null) {
                    return Pair.create(false, "提取特征值失败");
                }
                // advance from the current face count to the first id the SDK reports as valid
                int count = VideoFaceTrackManager.getInstance().getVideoFaceTrack().mipsGetDbFaceCnt();
                // The loop has no upper bound and runs until the engine accepts an id. For
                // example, with 3 faces stored, if id 3 is rejected and 4 accepted, the face is
                // added as 4.
                while (true) {
                    if (VideoFaceTrackManager.getInstance().getVideoFaceTrack()
                            .mipsCheckVipIdValid(count))
                        break;
                    count++;
                }
                int result = VideoFaceTrackManager.getInstance().getVideoFaceTrack()
                        .addOneFaceToDB(App.getContext(),featureStruct.mfaceFeature,count);
                if (result == 0) {
                    // The library is saved only after a successful add; a failed add returns
                    // before any save.
                    VideoFaceTrackManager.getInstance().getVideoFaceTrack().saveFaceDB(FaceDbConfig.dbPath);
                    // On success the pair's text is the chosen id in decimal, the same form
                    // removeFace parses back to an int.
                    return Pair.create(true, count + "");
                }
                return Pair.create(false, "addFace添加失败:" + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when extraction, the id search, the add or the save threw an exception.
            return Pair.create(false, "addFace接口请求失败");
        }
        return Pair.create(false, "addFace: Sdk未初始化");
    }

    /** The engine keeps no binding of tokens to groups, so there is nothing to undo. */
    @Override
    public boolean removeToken(String faceToken) {
        return true;
    }

    /** Removes every face from the engine's library. */
    @Override
    public void clear() {
        // Without the engine clear does nothing; the delete result is only logged, not returned.
        if (VideoFaceTrackManager.getInstance().hasVideoFaceTrack()) {
            int result = VideoFaceTrackManager.getInstance().getVideoFaceTrack().deleteAllFaceFrDB(App.getContext());
            Logger.withTag("SmdtLibImpl").debug("smdt clear -> " + result);
        }
    }
}
