package com.lantedor.android.tdxface.face2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.brivilin.facesdk.FaceTrackV2Test;
import com.brivilin.facesdk.mipsFaceTrackLivenessTensorFlowV2;
import com.brivilin.facesdk.mipsVideoFaceTrack;
import com.brivilin.mipsfacesdk.mipsFaceProNative;
import com.lantedor.android.tdxface.device2.VideoFaceTrackManager;
import com.lantedor.android.tdxface.face.LivenessDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

/** The app's face library (FaceSdkHolder) on the face SDK, begun behind the SDK's checks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceSdkHolderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void engineLicencePassed() throws Exception {
        FaceTrackV2Test.setLicenceReady(mipsFaceTrackLivenessTensorFlowV2.class, true);
        Field engine = mipsFaceTrackLivenessTensorFlowV2.class.getDeclaredField("faceProNative");
        engine.setAccessible(true);
        engine.set(null, new mipsFaceProNative());
    }

    @Test
    public void deviceAuthorisationRefuses() throws Exception {
        engineLicencePassed();
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "sdktype"))) {
            out.write("2");
        }
        assertEquals(-7, new mipsVideoFaceTrack().mipsInit(context, 0, 0, "", 1));
    }

    @Test
    public void facesAreCheckedAddedAndRemoved() throws Exception {
        engineLicencePassed();
        mipsFaceTrackLivenessTensorFlowV2 engine = new mipsFaceTrackLivenessTensorFlowV2();
        assertEquals(0, engine.mipsInit(context, 0, 0, "", 1));
        engine.initFaceDB(context, context.getFilesDir() + "/facedb", context.getFilesDir() + "/snap", 1);
        mipsVideoFaceTrack track = new mipsVideoFaceTrack();
        Field base = mipsVideoFaceTrack.class.getDeclaredField("base");
        base.setAccessible(true);
        base.set(track, engine);
        VideoFaceTrackManager.getInstance().setVideoFaceTrack(track);

        LivenessDetector sdk = FaceSdkHolder.getInstance();
        Bitmap photo = FaceTrackV2Test.face(90, 40, 140, 170, 60, 50);
        assertTrue(sdk.checkBitmap(photo).first);
        assertFalse(sdk.checkBitmap(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)).first);
        int before = track.mipsGetDbFaceCnt();
        Pair<Boolean, String> added = sdk.addFace(photo);
        assertTrue(added.first);
        assertEquals(before + 1, track.mipsGetDbFaceCnt());
        assertTrue(sdk.removeFace(added.second));
        assertFalse(sdk.removeFace(added.second));
    }
}
