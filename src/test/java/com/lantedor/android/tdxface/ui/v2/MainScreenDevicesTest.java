package com.lantedor.android.tdxface.ui.v2;

import static com.lantedor.android.tdxface.ui.Taps.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;

import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.device2.SmdtFaceRecognizer;
import com.lantedor.android.tdxface.device2.SmdtFaceRecognizerTest;
import com.lantedor.android.tdxface.model.IdentifyModelConfig;
import com.lantedor.android.tdxface.model.TemperatureConfig;
import com.lantedor.android.tdxface.service.TemperatureService;
import com.lantedor.android.tdxface.sound.SoundPlayerHolder;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;

import standin.devices.DeviceDir;
import standin.devices.SerialLine;

/** The main screen with the device stand-ins, begun behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenDevicesTest {
    private SmdtFaceRecognizer recognizer;

    @After
    public void tearDown() {
        MainScreenCardTest.release(recognizer);
    }

    @Test
    public void sensorTemperatureShowsOnTheScreenAndAHighOneAtAQrScanRaisesTheAlarm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on the settings screens: QR mode, measuring and the high-temperature alarm on
        IdentifyModelConfig modes = DeviceUtils.getIdentifyModelConfig();
        modes.setRecModeQrcodeEnable(2);
        DeviceUtils.saveIdentifyModelConfig(modes);
        TemperatureConfig config = DeviceUtils.getTemperatureConfig();
        config.setIsTemperatureOpen(1);
        DeviceUtils.saveTemperatureConfig(config);
        CustomSettings.setSetting("fixed_temperature", "false");
        CustomSettings.setSetting("high_temperature_alarm", "true");
        App.initModules();
        App.startServices();
        recognizer = SmdtFaceRecognizerTest.behindLicence(context);
        MainScreenCardTest.showToCamera(SmdtFaceRecognizerTest.A);
        MainActivity activity = MainScreenCardTest.mainScreen();

        DeviceDir.write("serial/ttyS3.temperature", "38.20", false);
        TemperatureService service = new TemperatureService();
        Thread reader = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, null)));
        reader.start();
        runUntil(() -> "38.2".equals(activity.mTvTempTb.getText().toString()));
        assertEquals("38.2", activity.mTvTempTb.getText().toString());

        // a QR code on the scanner (ttyS1) with the face before the camera: the reading goes with the result, above 37.3 the alarm
        SerialLine.feed("ttyS1", "TDX-QR-0002\r\n".getBytes(StandardCharsets.US_ASCII));
        String title = activity.getString(R.string.activity_main_qrcode_success);
        runUntil(() -> title.equals(activity.mTvIDCompareFailTitle.getText().toString()));
        TemperatureService.stop(context);
        reader.join(3000);
        assertEquals(title, activity.mTvIDCompareFailTitle.getText().toString());
        String detail = activity.mTvIDCompareFailDetail.getText().toString();
        assertTrue(detail, detail.contains("38.2") && detail.contains("too high"));
        SoundPool pool = ReflectionHelpers.getField(SoundPlayerHolder.getInstance(), "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.black_alerm));
    }
}
