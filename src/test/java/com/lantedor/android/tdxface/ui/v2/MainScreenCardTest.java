package com.lantedor.android.tdxface.ui.v2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.brivilin.facesdk.FaceTrackV2Test;
import com.brivilin.facesdk.mipsFaceTrackLivenessTensorFlowV2;
import com.brivilin.facesdk.mipsVideoFaceTrack;
import com.brivilin.mipsfacesdk.mipsFaceProNative;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.db.FaceRecognitionRecord;
import com.lantedor.android.tdxface.db.dao2.FaceRecognitionRecordManager;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.device2.FaceProvider;
import com.lantedor.android.tdxface.device2.SmdtFaceRecognizer;
import com.lantedor.android.tdxface.device2.VideoFaceTrackManager;
import com.lantedor.android.tdxface.model.IdentifyModelConfig;
import com.lantedor.android.tdxface.model.TemperatureConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.devices.DeviceDir;

/** Cards on the main screen: a Wiegand card number and an ID card with its 1:1 face compare; begun behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenCardTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The modes as the settings screen saves them, then the app's modules and services, begun behind the licence. */
    private static void start(IdentifyModelConfig modes) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceUtils.saveIdentifyModelConfig(modes);
        TemperatureConfig temperature = DeviceUtils.getTemperatureConfig();
        temperature.setIsTemperatureOpen(0);
        DeviceUtils.saveTemperatureConfig(temperature);
        App.initModules();
        App.startServices();
    }

    private static MainActivity mainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Lets the devices' threads and the screen run until the condition holds (at most 30 s). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("tdxface.camera.image");
        set(null, FaceProvider.class, "instance", null);
    }

    @Test
    public void wiegandCardOfAnEnrolledHolderShowsTheNameAndSavesACardRecord() throws Exception {
        IdentifyModelConfig modes = DeviceUtils.getIdentifyModelConfig();
        modes.setRecModeCardEnable(2);
        modes.setRecModeCardHardware(1);
        modes.setRecModeCardIntf(1);
        start(modes);
        MainActivity activity = mainScreen();
        PersonCache.getInstance().createPerson("p1", "Ann", "0012345678");

        DeviceDir.write("wiegand/in", "12345678\n", true);
        runUntil(() -> "Ann".equals(activity.mTvIDCompareName.getText().toString()));
        assertEquals("Ann", activity.mTvIDCompareName.getText().toString());
        assertEquals(activity.getString(R.string.activity_main_ic_card_result_success), activity.mTvIDCompareTitle.getText().toString());
        runUntil(() -> !FaceRecognitionRecordManager.getInstance().queryRecords("p1", null, null, 3, 0, null).isEmpty());
        List<FaceRecognitionRecord> records = FaceRecognitionRecordManager.getInstance().queryRecords("p1", null, null, 3, 0, null);
        assertEquals("card_0", records.get(0).getType());
    }

    @Test
    public void idCardOnTheReaderIsComparedWithTheLiveFace() throws Exception {
        IdentifyModelConfig modes = DeviceUtils.getIdentifyModelConfig();
        modes.setRecModeIdcardFaceEnable(2);
        modes.setRecModeIdcardFaceIntf(1);
        start(modes);
        // the face SDK's init is refused by the licence; the state its success leaves is set here
        SmdtFaceRecognizer recognizer = (SmdtFaceRecognizer) FaceProvider.getInstance();
        BlockingQueue<Boolean> init = new LinkedBlockingQueue<>();
        recognizer.init((success, msg) -> init.add(success));
        assertFalse(init.poll(20, TimeUnit.SECONDS));
        FaceTrackV2Test.setLicenceReady(mipsFaceTrackLivenessTensorFlowV2.class, true);
        set(null, mipsFaceTrackLivenessTensorFlowV2.class, "faceProNative", new mipsFaceProNative());
        mipsFaceTrackLivenessTensorFlowV2 engine = new mipsFaceTrackLivenessTensorFlowV2();
        assertEquals(0, engine.mipsInit(context, 0, 0, "", 1));
        mipsVideoFaceTrack track = new mipsVideoFaceTrack();
        set(track, mipsVideoFaceTrack.class, "base", engine);
        set(recognizer, SmdtFaceRecognizer.class, "videoTracker", track);
        VideoFaceTrackManager.getInstance().setVideoFaceTrack(track);
        Method initSdk = SmdtFaceRecognizer.class.getDeclaredMethod("initSdk");
        initSdk.setAccessible(true);
        initSdk.invoke(recognizer);
        set(recognizer, SmdtFaceRecognizer.class, "initialized", true);

        // the holder before the camera (the face pattern in the soft tones of a live face); the card's photo is a print of the same face
        Bitmap print = FaceTrackV2Test.face(90, 40, 140, 170, 60, 50);
        File photo = new File(context.getFilesDir(), "card-photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(print, 70, 20, 180, 210).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] px = new int[320 * 240];
        print.getPixels(px, 0, 320, 0, 0, 320, 240);
        for (int i = 0; i < px.length; i++) {
            int r = Color.red(px[i]);
            px[i] = r == 230 ? Color.rgb(160, 150, 140) : r == 20 ? Color.rgb(100, 100, 100) : px[i];
        }
        File live = new File(context.getFilesDir(), "camera.png");
        try (FileOutputStream out = new FileOutputStream(live)) {
            Bitmap.createBitmap(px, 320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("tdxface.camera.image", live.getAbsolutePath());
        MainActivity activity = mainScreen();

        DeviceDir.write("serial/ttyS3.idcard", "name=张三\nsex=1\nnation=01\nbirth=19900102\naddress=北京市东城区1号\n"
                + "id=110101199001021234\ndepart=北京市公安局\nvalidity=2020010120300101\nphoto=" + photo + "\n", false);
        runUntil(() -> activity.mTvIDCompareName.getText().toString().startsWith("张三"));
        DeviceDir.file("serial/ttyS3.idcard").delete();
        assertEquals("张三", activity.mTvIDCompareName.getText().toString().trim());
        assertEquals(View.VISIBLE, activity.mRlIDComparingResultSuccess.getVisibility());
        runUntil(() -> !FaceRecognitionRecordManager.getInstance().queryRecords("IDCARD", null, null, 2, 0, null).isEmpty());
        FaceRecognitionRecord record = FaceRecognitionRecordManager.getInstance().queryRecords("IDCARD", null, null, 2, 0, null).get(0);
        assertEquals("idcard_0", record.getType());
        assertTrue(record.getAttach(), record.getAttach().contains("110101199001021234"));
    }
}
