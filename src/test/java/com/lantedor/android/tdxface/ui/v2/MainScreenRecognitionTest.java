package com.lantedor.android.tdxface.ui.v2;

import static com.lantedor.android.tdxface.ui.Taps.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.FaceRecognitionRecord;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.FaceRecognitionRecordManager;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.device2.SmdtFaceRecognizer;
import com.lantedor.android.tdxface.device2.SmdtFaceRecognizerTest;
import com.lantedor.android.tdxface.model.DeviceConfig;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.model.TemperatureConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.ManagementServer;
import standin.devices.DeviceDir;
import com.lantedor.android.tdxface.alive.AliveService;

/** Live recognition and the remote enrolment capture on the main screen, its camera showing a photo; begun behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRecognitionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SmdtFaceRecognizer recognizer;

    private static final Bitmap A = SmdtFaceRecognizerTest.A;
    private static final Bitmap B = SmdtFaceRecognizerTest.B;

    /** The face SDK's init is refused by the licence; the test sets the state its success leaves, then the main screen starts. */
    private MainActivity start(Bitmap cameraPhoto, boolean enrolA) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App.initModules();
        DeviceConfig config = DeviceUtils.getDeviceConfig();
        config.setIdentifyDistance(5);
        DeviceUtils.saveDeviceConfig(config);
        TemperatureConfig temperature = DeviceUtils.getTemperatureConfig();
        temperature.setIsTemperatureOpen(0);
        DeviceUtils.saveTemperatureConfig(temperature);
        recognizer = SmdtFaceRecognizerTest.behindLicence(context);

        if (enrolA) {
            SmdtFaceRecognizerTest.enrol("p1", "Ann", A);
        } else {
            PersonCache.getInstance().createPerson("p1", "Ann", "110101199001011234");
        }
        MainScreenCardTest.showToCamera(cameraPhoto);
        return MainScreenCardTest.mainScreen();
    }

    @After
    public void tearDown() {
        MainScreenCardTest.release(recognizer);
    }

    @Test
    public void enrolledFaceBeforeTheCameraIsNamedAndRecordedWithItsSnapshot() throws Exception {
        MainActivity activity = start(A, true);

        runUntil(() -> "Ann".equals(activity.mTvUserName.getText().toString()));
        assertEquals("Ann", activity.mTvUserName.getText().toString());
        // in the same step (temperature off, default com mode 1 and voice mode 2): door open, green LED, the name spoken
        assertEquals("1", DeviceDir.read("board/relay"));
        assertEquals("1", DeviceDir.read("board/gpio4"));
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().contains("Ann"));
        runUntil(() -> !FaceRecognitionRecordManager.getInstance().listRecentRecords(1, 10).isEmpty());
        List<FaceRecognitionRecord> records = FaceRecognitionRecordManager.getInstance().listRecentRecords(1, 10);
        assertEquals("p1", records.get(0).getPersonId());
        assertTrue(new File(records.get(0).getImgPath()).isFile());
    }

    @Test
    public void anotherFaceBeforeTheCameraGetsTheStrangerResult() throws Exception {
        MainActivity activity = start(B, true);

        String stranger = activity.getString(R.string.pay_attention_to_strangers);
        runUntil(() -> stranger.equals(activity.mTvStranger.getText().toString()));
        assertEquals(stranger, activity.mTvStranger.getText().toString());
        assertEquals(activity.getString(R.string.identify_failure), activity.mTvResult.getText().toString());
        assertEquals("", activity.mTvUserName.getText().toString());
        assertNotEquals("1", DeviceDir.read("board/relay"));
    }

    /** take_img_req from the management server: guide, 60 s countdown, photo of the face, a face saved for the person. */
    @Test
    public void remoteTakePhotoCapturesAndSavesTheFaceOfThePerson() throws Exception {
        MainActivity activity = start(A, false);
        ManagementServer server = new ManagementServer(0, "s3cret", Arrays.<String[]>asList(new String[]{"take_img_req", "p1"}));
        Thread serving = new Thread(server::serve);
        serving.setDaemon(true);
        serving.start();
        ServerConfig config = DeviceUtils.getServerConfig();
        config.setHost("127.0.0.1");
        config.setPort(server.getPort());
        config.setSecret("s3cret");
        config.setProtocol("tcp");
        DeviceUtils.saveServerConfig(config);
        try {
            AliveService.start(context);
            assertTrue(server.replies.poll(10, TimeUnit.SECONDS).contains("\"000\""));
            runUntil(() -> activity.mRlTakePhotoGuide.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, activity.mRlTakePhotoGuide.getVisibility());
            runUntil(() -> activity.mRlTakingPhoto.getVisibility() == View.VISIBLE);
            int secondsLeft = Integer.parseInt(activity.mTvCountdown.getText().toString());
            assertTrue(secondsLeft > 0 && secondsLeft < 60);

            String added = activity.getString(R.string.activity_main_add_image_success);
            runUntil(() -> added.equals(activity.mTvTakingTip.getText().toString()));
            assertEquals(added, activity.mTvTakingTip.getText().toString());
            FaceInfo face = FaceInfoCache.getInstance().listByPersonId("p1").get(0);
            assertTrue(new File(face.getImgPath()).isFile());
        } finally {
            AliveService.stop(context);
            DeviceUtils.saveServerConfig(new ServerConfig());
            server.close();
        }
    }
}
