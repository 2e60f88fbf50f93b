package com.lantedor.android.tdxface.face2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.brivilin.facesdk.FaceTrackV2Test;
import com.brivilin.facesdk.mipsVideoFaceTrack;
import com.lantedor.android.tdxface.face.LivenessDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/** The app's face library (FaceSdkHolder) on the face SDK, begun behind the SDK's checks. */
@RunWith(RobolectricTestRunner.class)
public class FaceSdkHolderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceAuthorisationRefuses() throws Exception {
        FaceTrackV2Test.initBehindLicence(context);
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "sdktype"))) {
            out.write("2");
        }
        assertEquals(-7, new mipsVideoFaceTrack().mipsInit(context, 0, 0, "", 1));
    }

    @Test
    public void facesAreCheckedAddedAndRemoved() throws Exception {
        mipsVideoFaceTrack track = FaceTrackV2Test.trackBehindLicence(context);
        LivenessDetector sdk = FaceSdkHolder.getInstance();
        Bitmap photo = FaceTrackV2Test.face(90, 40, 140, 170, 60, 50);
        int before = track.mipsGetDbFaceCnt();
        Pair<Boolean, String> added = sdk.addFace(photo);
        assertTrue(added.first);
        assertEquals(before + 1, track.mipsGetDbFaceCnt());
        assertTrue(sdk.removeFace(added.second));
        assertFalse(sdk.removeFace(added.second));
    }
}
