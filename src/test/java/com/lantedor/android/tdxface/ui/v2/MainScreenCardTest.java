package com.lantedor.android.tdxface.ui.v2;

import static android.os.Looper.getMainLooper;
import static com.lantedor.android.tdxface.ui.Taps.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.brivilin.facesdk.FaceTrackV2Test;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.db.FaceInfo;
import com.lantedor.android.tdxface.db.FaceRecognitionRecord;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.FaceRecognitionRecordManager;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.device.DeviceFactory;
import com.lantedor.android.tdxface.device2.FaceProvider;
import com.lantedor.android.tdxface.device2.SmdtFaceRecognizer;
import com.lantedor.android.tdxface.device2.SmdtFaceRecognizerTest;
import com.lantedor.android.tdxface.model.IdentifyModelConfig;
import com.lantedor.android.tdxface.model.TemperatureConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.PathManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.camera.ShadowFileCamera;
import standin.devices.DeviceDir;
import standin.devices.SerialLine;

/** Cards and QR codes on the main screen: a Wiegand card number, an ID card with its 1:1 face compare, a scanned QR code; begun behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenCardTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SmdtFaceRecognizer recognizer;

    /** The modes as the settings screen saves them, then the app's modules and services, begun behind the licence. */
    private static void start(IdentifyModelConfig modes) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceUtils.saveIdentifyModelConfig(modes);
        TemperatureConfig temperature = DeviceUtils.getTemperatureConfig();
        temperature.setIsTemperatureOpen(0);
        DeviceUtils.saveTemperatureConfig(temperature);
        App.initModules();
        // initModules runs once a JVM: the board is begun again for these modes, as at the app's start, its last card reader stopped
        DeviceFactory.getInstance().stopCardReader();
        DeviceFactory.getInstance().init();
        App.startServices();
    }

    /** The camera stand-in shows this photo. */
    static void showToCamera(Bitmap photo) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(ShadowFileCamera.IMAGE_PROPERTY, file.getAbsolutePath());
    }

    /** The main screen with card verification on a Wiegand reader, as the settings screen saves it. */
    private static MainActivity wiegandCardScreen() {
        IdentifyModelConfig modes = DeviceUtils.getIdentifyModelConfig();
        modes.setRecModeCardEnable(2);
        modes.setRecModeCardHardware(1);
        modes.setRecModeCardIntf(1);
        start(modes);
        return mainScreen();
    }

    static MainActivity mainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** A print of the face that the camera shows (SmdtFaceRecognizerTest.A), saved as a PNG file. */
    private File printOfTheFace(String name) throws Exception {
        File photo = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(FaceTrackV2Test.face(90, 40, 140, 170, 60, 50), 70, 20, 180, 210).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    @After
    public void tearDown() {
        release(recognizer);
    }

    /** After a main-screen test: the camera stand-in's photo cleared, the recognizer released and its provider forgotten. */
    static void release(SmdtFaceRecognizer recognizer) {
        System.clearProperty(ShadowFileCamera.IMAGE_PROPERTY);
        if (recognizer != null) {
            recognizer.release();
        }
        ReflectionHelpers.setStaticField(FaceProvider.class, "instance", null);
    }

    @Test
    public void wiegandCardOfAnEnrolledHolderShowsTheNameAndSavesACardRecord() throws Exception {
        MainActivity activity = wiegandCardScreen();
        PersonCache.getInstance().createPerson("p1", "Ann", "0012345678");

        DeviceDir.write("wiegand/in", "12345678\n", true);
        // the door job on the board: relay open, green LED on
        runUntil(() -> "1".equals(DeviceDir.read("board/relay")));
        assertEquals("1", DeviceDir.read("board/relay"));
        runUntil(() -> "1".equals(DeviceDir.read("board/gpio4")));
        assertEquals("1", DeviceDir.read("board/gpio4"));
        runUntil(() -> "Ann".equals(activity.mTvIDCompareName.getText().toString()));
        assertEquals("Ann", activity.mTvIDCompareName.getText().toString());
        assertEquals(activity.getString(R.string.activity_main_ic_card_result_success), activity.mTvIDCompareTitle.getText().toString());
        runUntil(() -> !FaceRecognitionRecordManager.getInstance().queryRecords("p1", null, null, 3, 0, null).isEmpty());
        List<FaceRecognitionRecord> records = FaceRecognitionRecordManager.getInstance().queryRecords("p1", null, null, 3, 0, null);
        assertEquals("card_0", records.get(0).getType());
    }

    @Test
    public void wiegandCardOfNoHolderGetsTheFailureAndTheRedLed() throws Exception {
        MainActivity activity = wiegandCardScreen();

        DeviceDir.write("wiegand/in", "87654321\n", true);
        runUntil(() -> "1".equals(DeviceDir.read("board/usb_power1_3")));
        assertEquals("1", DeviceDir.read("board/usb_power1_3"));
        assertNotEquals("1", DeviceDir.read("board/relay"));
        String failed = activity.getString(R.string.activity_main_ic_card_result_failed);
        runUntil(() -> failed.equals(activity.mTvIDCompareFailTitle.getText().toString()));
        assertEquals(failed, activity.mTvIDCompareFailTitle.getText().toString());
    }

    @Test
    public void qrCodeFromTheSerialScannerSavesACameraSnapshotAndShowsTheQrResult() throws Exception {
        IdentifyModelConfig modes = DeviceUtils.getIdentifyModelConfig();
        modes.setRecModeQrcodeEnable(2);
        start(modes);
        recognizer = SmdtFaceRecognizerTest.behindLicence(context);
        showToCamera(SmdtFaceRecognizerTest.A);
        MainActivity activity = mainScreen();

        // the scanner on the QR serial port (no port set: ttyS1)
        SerialLine.feed("ttyS1", "TDX-QR-0001\r\n".getBytes(StandardCharsets.US_ASCII));
        String success = activity.getString(R.string.activity_main_qrcode_success);
        runUntil(() -> success.equals(activity.mTvIDCompareTitle.getText().toString()));
        assertEquals(success, activity.mTvIDCompareTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.mRlIDComparingResultSuccess.getVisibility());
        assertEquals("1", DeviceDir.read("board/gpio4"));
        runUntil(() -> !FaceRecognitionRecordManager.getInstance().queryRecords("QRCODE", null, null, -1, 0, null).isEmpty());
        FaceRecognitionRecord record = FaceRecognitionRecordManager.getInstance().queryRecords("QRCODE", null, null, -1, 0, null).get(0);
        assertEquals("qrcode", record.getType());
        assertEquals("TDX-QR-0001", record.getAttach());
        assertTrue(record.getImgPath(), record.getImgPath().startsWith(PathManager.getInstance().getSnapshotQrcodePath()));
        assertTrue(new File(record.getImgPath()).isFile());
        // the main screen feeds the board's watchdog (first 5 s after it starts; earlier main screens of this JVM feed it too)
        runUntil(() -> DeviceDir.read("board/watchdog_feeds") != null);
        assertNotNull(DeviceDir.read("board/watchdog_feeds"));
    }

    @Test
    public void idCardOnTheReaderIsComparedWithTheLiveFace() throws Exception {
        IdentifyModelConfig modes = DeviceUtils.getIdentifyModelConfig();
        modes.setRecModeIdcardFaceEnable(2);
        modes.setRecModeIdcardFaceIntf(1);
        start(modes);
        recognizer = SmdtFaceRecognizerTest.behindLicence(context);
        // the holder before the camera; the card's photo is a print of the same face
        showToCamera(SmdtFaceRecognizerTest.A);
        File photo = printOfTheFace("card-photo.png");
        MainActivity activity = mainScreen();

        DeviceDir.write("serial/ttyS3.idcard", "name=张三\nsex=1\nnation=01\nbirth=19900102\naddress=北京市东城区1号\n"
                + "id=110101199001021234\ndepart=北京市公安局\nvalidity=2020010120300101\nphoto=" + photo + "\n", false);
        // the success result saves the record and shows the name (the card stays on the reader, which reads it again)
        runUntil(() -> !FaceRecognitionRecordManager.getInstance().queryRecords("IDCARD", null, null, 2, 0, null).isEmpty());
        DeviceDir.file("serial/ttyS3.idcard").delete();
        assertEquals("张三", activity.mTvIDCompareName.getText().toString());
        FaceRecognitionRecord record = FaceRecognitionRecordManager.getInstance().queryRecords("IDCARD", null, null, 2, 0, null).get(0);
        assertEquals("idcard_0", record.getType());
        assertTrue(record.getAttach(), record.getAttach().contains("110101199001021234"));
    }

    @Test
    public void wiegandCardAndFaceWithAFailedTemperatureReadingShowsTheNoPermissionPanel() throws Exception {
        // card and face on the Wiegand reader (card alone off: the saved modes outlive a test)
        IdentifyModelConfig modes = DeviceUtils.getIdentifyModelConfig();
        modes.setRecModeCardEnable(1);
        modes.setRecModeCardFaceEnable(2);
        start(modes);
        // temperature on; no reading reaches the temperature service, so it reads -1.0, below the sensor's volume
        TemperatureConfig temperature = DeviceUtils.getTemperatureConfig();
        temperature.setIsTemperatureOpen(1);
        DeviceUtils.saveTemperatureConfig(temperature);
        recognizer = SmdtFaceRecognizerTest.behindLicence(context);
        // the holder before the camera; the enrolled photo is a print of the same face
        showToCamera(SmdtFaceRecognizerTest.A);
        File photo = printOfTheFace("enrolled.png");
        PersonCache.getInstance().createPerson("p1", "Ann", "0012345678");
        FaceInfo face = new FaceInfo();
        face.setPersonId("p1");
        face.setFaceToken("token-ann");
        face.setImgPath(photo.getPath());
        assertTrue(FaceInfoCache.getInstance().saveFace(face).first);
        MainActivity activity = mainScreen();

        DeviceDir.write("wiegand/in", "12345678\n", true);
        String failed = activity.getString(R.string.activity_main_temperature_check_failed);
        runUntil(() -> failed.equals(activity.mTvIDCompareNoPermissionName.getText().toString()));
        assertEquals(failed, activity.mTvIDCompareNoPermissionName.getText().toString());
        assertEquals(View.VISIBLE, activity.mRlIDComparingResultNoPermission.getVisibility());
        assertNotEquals(View.VISIBLE, activity.mRlIDComparingResultSuccess.getVisibility());
    }
}
