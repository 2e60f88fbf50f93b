/*
 * Tests the TensorFlow V2 tracker with its licence flag forced ready through reflection. It feeds
 * the tracker synthetic faces drawn into 320x240 bitmaps and converted to NV21 frames. The cases
 * cover feature matching, telling a face from a blank image, box tracking between frames,
 * enrolment and recognition, and recognition across two face groups. setUp clears the face store
 * singleton before each case, and SdkVariantsTest reuses the public static helpers.
 */
package com.brivilin.facesdk;

import static com.lantedor.android.tdxface.ui.Taps.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.brivilin.mipsfacesdk.mipsFaceProNative;
import com.lantedor.android.tdxface.device2.VideoFaceTrackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The TensorFlow V2 tracker (sdkType 2) on the engine stand-in, begun just behind its licence init. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceTrackV2Test {
    private Context context;

    /** A face-like pattern: a light oval with dark eyes and mouth on a dark grey background. */
    public static Bitmap face(int left, int top, int w, int h, int eyeGap, int mouthWidth) {
        // The canvas is always 320x240, so a face box must fit inside it; callers pass those same
        // sizes to the tracker.
        int[] px = new int[320 * 240];
        // For face(90, 40, 140, 170, ...) the centre is (160, 125), the eyes sit on row 40 + 68 =
        // 108, and the mouth starts on row 40 + 127 = 167.
        int cx = left + w / 2, cy = top + h / 2, eyeY = top + h * 2 / 5, mouthY = top + h * 3 / 4;
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                double dx = (x + 0.5 - cx) / (w / 2.0), dy = (y + 0.5 - cy) / (h / 2.0);
                // Eyes are discs of radius 8 at cx minus and plus eyeGap / 2, so an eye gap of 60
                // puts them at columns 130 and 190.
                boolean eye = Math.hypot(x - (cx - eyeGap / 2), y - eyeY) < 8 || Math.hypot(x - (cx + eyeGap / 2), y - eyeY) < 8;
                boolean mouth = Math.abs(x - cx) < mouthWidth / 2 && y >= mouthY && y < mouthY + 8;
                px[y * 320 + x] = dx * dx + dy * dy > 1 ? Color.rgb(60, 60, 60) : eye || mouth ? Color.rgb(20, 20, 20) : Color.rgb(230, 200, 170);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(px, 0, 320, 0, 0, 320, 240);
        return bitmap;
    }

    public static byte[] nv21(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        // NV21 is a full Y plane followed by interleaved V and U at quarter resolution: 320 * 240
        // * 3 / 2 = 115200 bytes.
        byte[] out = new byte[w * h * 3 / 2];
        for (int i = 0; i < px.length; i++) {
            // Luma comes from the 0.299, 0.587 and 0.114 weights scaled by 1000; skin (230, 200,
            // 170) gives 205550 / 1000 = 205.
            out[i] = (byte) ((299 * Color.red(px[i]) + 587 * Color.green(px[i]) + 114 * Color.blue(px[i])) / 1000);
        }
        java.util.Arrays.fill(out, w * h, out.length, (byte) 128);
        return out;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the engine's face store opens once a process; each case begins with none, as the app does
        ReflectionHelpers.setStaticField(FaceSearchDBManager.class, "instance", null);
    }

    public static void setLicenceReady(Class<?> tracker, boolean ready) {
        // at24Ready is static, so the flag holds for every instance of that tracker class until it
        // is set again.
        ReflectionHelpers.setStaticField(tracker, "at24Ready", ready);
    }

    /** The state the engine's licence init leaves when it passes. */
    public static mipsFaceTrackLivenessTensorFlowV2 initBehindLicence(Context context) throws Exception {
        setLicenceReady(mipsFaceTrackLivenessTensorFlowV2.class, true);
        mipsFaceTrackLivenessTensorFlowV2.faceProNative = new mipsFaceProNative();
        mipsFaceTrackLivenessTensorFlowV2 tracker = new mipsFaceTrackLivenessTensorFlowV2();
        assertEquals(0, tracker.mipsInit(context, 0, 0, "", 1));
        return tracker;
    }

    /** That engine with its face DB as the app's video tracker, as mipsVideoFaceTrack's init would leave it past checkAuth. */
    public static mipsVideoFaceTrack trackBehindLicence(Context context) throws Exception {
        mipsFaceTrackLivenessTensorFlowV2 engine = initBehindLicence(context);
        engine.initFaceDB(context, context.getFilesDir() + "/facedb", context.getFilesDir() + "/snap", 1);
        mipsVideoFaceTrack track = new mipsVideoFaceTrack();
        // The engine goes into the private base field by reflection, and the wrapper is registered
        // with the VideoFaceTrackManager singleton.
        ReflectionHelpers.setField(track, "base", engine);
        VideoFaceTrackManager.getInstance().setVideoFaceTrack(track);
        return track;
    }

    @Test
    public void engineLicenceInitRefuses() throws Exception {
        setLicenceReady(mipsFaceTrackLivenessTensorFlowV2.class, false);
        assertEquals(-1, mipsFaceTrackLivenessTensorFlowV2.mipsAt24Init(context));
    }

    @Test
    public void featureOfPhotoMatchesItselfAndNotAnother() throws Exception {
        mipsFaceTrackLivenessTensorFlowV2 tracker = initBehindLicence(context);
        mipsFaceFeature a = tracker.mipsGetFeature(face(90, 40, 140, 170, 60, 50));
        mipsFaceFeature a2 = tracker.mipsGetFeature(face(90, 40, 140, 170, 60, 50));
        // a and a2 are the same drawing; b differs in box, eye gap and mouth width.
        mipsFaceFeature b = tracker.mipsGetFeature(face(100, 30, 110, 190, 30, 80));
        assertNotNull(a);
        // The feature rectangle equals the drawn oval's box: right 90 + 140 = 230, bottom 40 + 170
        // = 210.
        assertEquals(new Rect(90, 40, 230, 210), a.mfaceRect);
        assertTrue(tracker.mipsVerifyID(a, a2) > 0.99f);
        // The other face is judged against the tracker's own threshold, not a fixed number.
        assertTrue(tracker.mipsVerifyID(a, b) < tracker.mipsGetSimilarityThrehold());
    }

    @Test
    public void faceCheckTellsFaceFromBlank() throws Exception {
        mipsFaceTrackLivenessTensorFlowV2 tracker = initBehindLicence(context);
        // A new ARGB_8888 bitmap is all zero, transparent black, and gives no feature.
        assertNull(tracker.mipsGetFeature(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        assertEquals(1, tracker.verifyVipImage(face(90, 40, 140, 170, 60, 50)).infoList.size());
    }

    @Test
    public void trackedFrameGivesFaceBox() throws Exception {
        mipsFaceTrackLivenessTensorFlowV2 tracker = initBehindLicence(context);
        tracker.mipsDetectOneFrame(nv21(face(90, 40, 140, 170, 60, 50)), 320, 240, 0);
        mipsFaceInfoTrack found = null;
        // Empty slots are null; the loop keeps the last filled one.
        for (mipsFaceInfoTrack t : tracker.mipsGetFaceInfoDetected()) {
            if (t != null) {
                found = t;
            }
        }
        assertNotNull(found);
        assertEquals(140, found.faceRect.width());

        // the next frame's box is measured against this one's: the face moved 30 px
        tracker.mipsDetectOneFrame(nv21(face(120, 40, 140, 170, 60, 50)), 320, 240, 0);
        // indexOf finds the slot that still holds the same track object after the second frame.
        int slot = Arrays.asList(tracker.mipsGetFaceInfoDetected()).indexOf(found);
        // The span is the shift of the left edge: 120 - 90 = 30.
        assertEquals(30, tracker.getFaceBoxSpan(slot));
    }

    /**
     * Feeds the same frame up to 40 times with 50 ms pauses, about 2 s in all, and returns the
     * database index of the first track flagged VIP, or -2 when none is; the tracker's own -1
     * therefore stays distinct.
     */
    private static int identify(mipsFaceTrackLivenessTensorFlowV2 tracker, Bitmap photo) throws Exception {
        byte[] frame = nv21(photo);
        for (int i = 0; i < 40; i++) {
            tracker.mipsDetectOneFrame(frame, 320, 240, 0);
            Thread.sleep(50);
            for (mipsFaceInfoTrack t : tracker.mipsGetFaceInfoDetected()) {
                if (t != null && t.flgSetVIP != 0) {
                    return t.FaceIdxDB;
                }
            }
        }
        return -2;
    }

    @Test
    public void enrolledFaceIsRecognisedAndStrangerIsNot() throws Exception {
        mipsFaceTrackLivenessTensorFlowV2 tracker = initBehindLicence(context);
        tracker.initFaceDB(context, context.getFilesDir() + "/facedb", context.getFilesDir() + "/snap", 1);
        // Switches on box refresh, VIP verification and VIP refresh, the paths that the
        // recognition asserts below exercise.
        tracker.mipsEnableRefreshFaceRect();
        tracker.mipsEnableVipFaceVerify();
        tracker.mipsEnableRefreshFaceVIP();
        Bitmap a = face(90, 40, 140, 170, 60, 50);
        // Enrols the face's feature under id 7; 0 means it was stored.
        assertEquals(0, tracker.addOneFaceToDB(context, tracker.mipsGetFeature(a).mfaceFeature, 7));
        assertEquals(7, identify(tracker, a));
        byte[] blank = nv21(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // Blank frames let the enrolled face's track lapse first; otherwise identify could return
        // 7 from it.
        for (int i = 0; i < 5; i++) {
            tracker.mipsDetectOneFrame(blank, 320, 240, 0);
        }
        // A drawn face that is found but not enrolled reports index -1.
        assertEquals(-1, identify(tracker, face(100, 30, 110, 190, 30, 80)));
    }

    @Test
    public void faceInTheFirstGroupIsRecognisedWhenALaterGroupHoldsAnother() throws Exception {
        mipsFaceTrackLivenessTensorFlowV2 tracker = initBehindLicence(context);
        tracker.initFaceDB(context, context.getFilesDir() + "/facedb", context.getFilesDir() + "/snap", 1);
        tracker.mipsEnableRefreshFaceRect();
        tracker.mipsEnableVipFaceVerify();
        tracker.mipsEnableRefreshFaceVIP();
        // Waits until the tracker's dbMode reaches 1 before the capacity is lowered and faces are
        // added.
        runUntil(() -> tracker.dbMode == 1);
        // group 0 full after one face, as after 20000: the second face opens group 1
        tracker.group0Capacity = 1;
        Bitmap a = face(90, 40, 140, 170, 60, 50);
        assertEquals(0, tracker.addOneFaceToDB(context, tracker.mipsGetFeature(a).mfaceFeature, 7));
        // The second face, id 8, goes into group 1 because group 0 already holds one.
        assertEquals(0, tracker.addOneFaceToDB(context, tracker.mipsGetFeature(face(100, 30, 110, 190, 30, 80)).mfaceFeature, 8));
        // Face a must still be found in group 0 while group 1 holds another face.
        assertEquals(7, identify(tracker, a));
    }
}
