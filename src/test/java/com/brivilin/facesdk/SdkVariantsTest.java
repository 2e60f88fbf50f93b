/*
 * Checks the tracker classes other than V2. Each licence init refuses, and each tracker
 * initialises and finds the single drawn face in a frame. V1 also marks a still face as motionless
 * after a set number of frames. Frames and face drawings come from FaceTrackV2Test's helpers.
 */
package com.brivilin.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The other trackers mipsVideoFaceTrack selects by sdkType (0/1 TensorFlow V1, 3 YM, 4 V3, 5 V4):
 * each licence init refuses; begun behind it, each initialises and finds the face of a frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkVariantsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static int facesFound(mipsVideoFaceTrackBase tracker) throws Exception {
        byte[] frame = FaceTrackV2Test.nv21(FaceTrackV2Test.face(90, 40, 140, 170, 60, 50));
        int found = 0;
        // Stops after the first frame with any track wider than 100 px, so the count is that
        // frame's wide tracks, and 0 means none appeared in 20 frames. The drawn face is 140 px
        // wide.
        for (int i = 0; i < 20 && found == 0; i++) {
            tracker.mipsDetectOneFrame(frame, 320, 240, 0);
            Thread.sleep(50);
            for (mipsFaceInfoTrack t : tracker.mipsGetFaceInfoDetected()) {
                if (t != null && t.faceRect != null && t.faceRect.width() > 100) {
                    found++;
                }
            }
        }
        return found;
    }

    @Test
    public void licenceInitsRefuse() throws Exception {
        // Only YM's flag is cleared here; the other three are expected to refuse as they are.
        FaceTrackV2Test.setLicenceReady(mipsFaceTrackLivenessYM.class, false);
        assertTrue(mipsFaceTrackLivenessTensorFlowV1.mipsAt24Init(context) < 0);
        assertTrue(mipsFaceTrackLivenessYM.mipsAt24Init(context) < 0);
        assertTrue(mipsVideoFaceTrackV3.mipsAt24Init(context) < 0);
        assertTrue(mipsVideoFaceTrackV4.mipsAt24Init(context) < 0);
    }

    @Test
    public void eachVariantFindsTheFace() throws Exception {
        mipsFaceTrackLivenessTensorFlowV1 v1 = new mipsFaceTrackLivenessTensorFlowV1();
        assertEquals(0, v1.mipsInit(context, 320, 240, "", 1));
        assertEquals(1, facesFound(v1));

        mipsVideoFaceTrackV3 v3 = new mipsVideoFaceTrackV3();
        assertEquals(0, v3.mipsInit(context, 320, 240, "", 1));
        assertEquals(1, facesFound(v3));

        mipsVideoFaceTrackV4 v4 = new mipsVideoFaceTrackV4();
        assertEquals(0, v4.mipsInit(context, 320, 240, "", 1));
        assertEquals(1, facesFound(v4));

        // YM also needs its static readyTrack set, through reflection, to a new YMFaceTrack before
        // mipsInit.
        FaceTrackV2Test.setLicenceReady(mipsFaceTrackLivenessYM.class, true);
        java.lang.reflect.Field track = mipsFaceTrackLivenessYM.class.getDeclaredField("readyTrack");
        track.setAccessible(true);
        track.set(null, new mobile.ReadFace.YMFaceTrack());
        mipsFaceTrackLivenessYM ym = new mipsFaceTrackLivenessYM();
        assertEquals(0, ym.mipsInit(context, 7, 0, "", 1));
        assertEquals(1, facesFound(ym));
    }

    @Test
    public void v1CountsAStillFaceOnceAFrame() throws Exception {
        mipsFaceTrackLivenessTensorFlowV1 v1 = new mipsFaceTrackLivenessTensorFlowV1();
        assertEquals(0, v1.mipsInit(context, 320, 240, "", 1));
        v1.mipsEnableFaceMoveDetect();
        v1.mipsSetFaceMoveRitio_THRESHOLD(0.1f);
        // Move detection is on, with a ratio threshold of 0.1 and a timer of 2.
        v1.mipsSetFaceMoveDetectTimer(2);
        byte[] frame = FaceTrackV2Test.nv21(FaceTrackV2Test.face(90, 40, 140, 170, 60, 50));
        // the face appears, then stands still: the timer + 2 = 4th still frame marks it motionless
        for (int i = 0; i < 4; i++) {
            v1.mipsDetectOneFrame(frame, 320, 240, 0);
        }
        int slot = 0;
        // Finds the first filled slot; with no tracked face this runs past the array's end, and
        // the case fails with an exception.
        while (v1.mipsGetFaceInfoDetected()[slot] == null) {
            slot++;
        }
        // Frames 2 to 4 are three still frames, one short.
        assertEquals(0, v1.getFaceMotionlessState(slot));
        v1.mipsDetectOneFrame(frame, 320, 240, 0);
        // The fifth frame is the fourth still one and sets the state to 1.
        assertEquals(1, v1.getFaceMotionlessState(slot));
    }
}
