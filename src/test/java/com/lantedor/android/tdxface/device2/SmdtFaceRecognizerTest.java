package com.lantedor.android.tdxface.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Pair;

import com.brivilin.facesdk.FaceTrackV2Test;
import com.brivilin.facesdk.mipsVideoFaceTrack;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.face.FaceTracker;
import com.lantedor.android.tdxface.face.model.AliveResult;
import com.lantedor.android.tdxface.face.model.FaceInfo2;
import com.lantedor.android.tdxface.face.model.FaceResult;
import com.lantedor.android.tdxface.face2.FaceSdkHolder;
import com.lantedor.android.tdxface.model.DeviceConfig;
import com.lantedor.android.tdxface.model.IdentifyModelConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Live recognition, enrolment and the 1:1 ID compare of the SMDT recognizer, begun behind the licence. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SmdtFaceRecognizerTest {
    public static final Bitmap A = live(FaceTrackV2Test.face(90, 40, 140, 170, 60, 50));
    public static final Bitmap B = live(FaceTrackV2Test.face(100, 30, 110, 190, 30, 80));
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<FaceResult> results = new LinkedBlockingQueue<>();
    private SmdtFaceRecognizer recognizer;

    private final FaceTracker listener = new FaceTracker() {
        public void setPersonInfo(String trackId, String personId) { }
        public void updateFaces(List<FaceInfo2> faces) { }
        public void onFaceLeave() { }
        public void onAliveResult(AliveResult aliveResult) { }
        public void onIdentifySuccess(FaceResult result) { results.add(result); }
        public void stopTracking() { }
        public void setTrackId(String trackId) { }
        public void onIdentifyFailed(FaceResult result) { results.add(result); }
    };

    /** The face pattern in softer tones, which the engine takes for a live face. */
    public static Bitmap live(Bitmap photo) {
        int[] px = new int[320 * 240];
        photo.getPixels(px, 0, 320, 0, 0, 320, 240);
        for (int i = 0; i < px.length; i++) {
            int r = Color.red(px[i]);
            px[i] = r == 230 ? Color.rgb(160, 150, 140) : r == 20 ? Color.rgb(100, 100, 100) : px[i];
        }
        photo.setPixels(px, 0, 320, 0, 0, 320, 240);
        return photo;
    }

    /** init() is refused by the device authorisation; then the state its success would leave is set. */
    private void startBehindLicence() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseManager.getInstance().init(context);
        DeviceConfig config = DeviceUtils.getDeviceConfig();
        config.setIdentifyDistance(5);
        DeviceUtils.saveDeviceConfig(config);
        recognizer = behindLicence(context);
        recognizer.setListener(listener);
    }

    /** The recognizer's init() is refused by the device authorisation; then the state its success would leave is set. */
    public static SmdtFaceRecognizer behindLicence(Context context) throws Exception {
        ReflectionHelpers.setStaticField(FaceProvider.class, "instance", null);
        SmdtFaceRecognizer recognizer = (SmdtFaceRecognizer) FaceProvider.getInstance();
        BlockingQueue<Boolean> init = new LinkedBlockingQueue<>();
        recognizer.init((success, msg) -> init.add(success));
        assertFalse(init.poll(20, TimeUnit.SECONDS));
        mipsVideoFaceTrack track = new mipsVideoFaceTrack();
        ReflectionHelpers.setField(track, "base", FaceTrackV2Test.initBehindLicence(context));
        ReflectionHelpers.setField(recognizer, "videoTracker", track);
        VideoFaceTrackManager.getInstance().setVideoFaceTrack(track);
        ReflectionHelpers.callInstanceMethod(recognizer, "initSdk");
        ReflectionHelpers.setField(recognizer, "initialized", true);
        return recognizer;
    }

    @After
    public void tearDown() {
        if (recognizer != null) {
            recognizer.release();
        }
        ReflectionHelpers.setStaticField(FaceProvider.class, "instance", null);
    }

    /** Frames of the photo reach the recognizer until it hands a result to the listener. */
    private FaceResult show(Bitmap photo) throws Exception {
        byte[] blank = FaceTrackV2Test.nv21(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // Blank frames until the recognizer is quiet, so a late result for the last face is not taken.
        for (int i = 0, quiet = 0; i < 200 && quiet < 6; i++) {
            recognizer.feedFrame(blank, 320, 240);
            quiet = results.poll(50, TimeUnit.MILLISECONDS) == null ? quiet + 1 : 0;
        }
        results.clear();
        byte[] frame = FaceTrackV2Test.nv21(photo);
        for (int i = 0; i < 200; i++) {
            recognizer.feedFrame(frame, 320, 240);
            FaceResult result = results.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no result");
    }

    /** The enrol path of the app: a person, then addFace, bindGroup and FaceInfoCache.saveFace. */
    public static String enrol(String personId, String name, Bitmap photo) {
        PersonInfo person = new PersonInfo();
        person.setPersonId(personId);
        person.setName(name);
        assertTrue(PersonCache.getInstance().savePerson(person).first);
        Pair<Boolean, String> added = FaceSdkHolder.getInstance().addFace(photo);
        assertTrue(added.first);
        assertTrue(FaceSdkHolder.getInstance().bindGroup(added.second));
        FaceInfo face = new FaceInfo();
        face.setPersonId(personId);
        face.setFaceToken(added.second);
        Pair<Boolean, String> saved = FaceInfoCache.getInstance().saveFace(face);
        assertTrue(saved.second, saved.first);
        return saved.second;
    }

    @Test
    public void enrolledPersonIsRecognisedStrangerIsNotAndRemovedFaceIsForgotten() throws Exception {
        startBehindLicence();
        String faceId = enrol("p1", "Ann", A);

        FaceResult known = show(A);
        assertEquals("p1", known.getPersonId());
        assertEquals("Ann", PersonCache.getInstance().getByPersonId(known.getPersonId()).getName());
        assertTrue(new File(known.getSnapshotPath()).isFile());

        FaceResult stranger = show(B);
        assertEquals("STRANGERBABY", stranger.getPersonId());
        assertTrue(new File(stranger.getSnapshotPath()).isFile());

        // A flat, high-contrast print of the same face is not taken for a live one.
        assertEquals(1, show(FaceTrackV2Test.face(90, 40, 140, 170, 60, 50)).getRecogResult());

        FaceInfoCache.getInstance().deleteByFaceId(faceId);
        assertEquals("STRANGERBABY", show(A).getPersonId());
    }

    /** The 1:1 compare of a card photo while frames of A reach the recognizer, until it hands back its result. */
    private FaceResult compare(String name, Bitmap cardPhoto) throws Exception {
        BlockingQueue<FaceResult> compared = new LinkedBlockingQueue<>();
        recognizer.identify("idcard_0", "1", name, cardPhoto, (result, msg) -> compared.add(result));
        byte[] frame = FaceTrackV2Test.nv21(A);
        FaceResult result = null;
        for (int i = 0; i < 400 && result == null; i++) {
            recognizer.feedFrame(frame, 320, 240);
            result = compared.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(result);
        return result;
    }

    @Test
    public void idCardCompareTellsTheHolderFromAnother() throws Exception {
        IdentifyModelConfig modes = DeviceUtils.getIdentifyModelConfig();
        modes.setRecModeIdcardFaceEnable(2);
        DeviceUtils.saveIdentifyModelConfig(modes);
        startBehindLicence();

        FaceResult holder = compare("Ann", A);
        assertEquals(3, holder.getRecogResult());
        assertEquals("IDCARD", holder.getPersonId());
        assertTrue(new File(holder.getSnapshotPath()).isFile());

        assertEquals(2, compare("Bob", B).getRecogResult());
    }
}
