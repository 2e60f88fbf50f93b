package com.lantedor.android.tdxface.ui.v2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;

import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.device2.TemperatureSensorFactory;
import com.lantedor.android.tdxface.model.TemperatureConfig;
import com.lantedor.android.tdxface.service.TemperatureService;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;

import standin.devices.DeviceDir;

/** The main screen with the device stand-ins, begun behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenDevicesTest {

    @Test
    public void sensorTemperatureShowsOnTheScreenAndAHighOneRaisesTheAlarm() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App.initModules();
        App.startServices();
        // as on the temperature settings screen: measuring and the high-temperature alarm on
        TemperatureConfig config = DeviceUtils.getTemperatureConfig();
        config.setIsTemperatureOpen(1);
        DeviceUtils.saveTemperatureConfig(config);
        CustomSettings.setSetting("fixed_temperature", "false");
        CustomSettings.setSetting("high_temperature_alarm", "true");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        DeviceDir.write("serial/ttyS3.temperature", "38.20", false);
        TemperatureService service = new TemperatureService();
        Method handle = TemperatureService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Thread reader = new Thread(() -> {
            try {
                handle.invoke(service, (Intent) null);
            } catch (Exception ignored) {
            }
        });
        reader.start();
        long end = System.currentTimeMillis() + 5000;
        while (!"38.2".equals(activity.mTvTempTb.getText().toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        String reading = TemperatureSensorFactory.getInstance().getDeviceName();
        TemperatureService.stop(RuntimeEnvironment.getApplication());
        reader.join(3000);
        assertEquals("38.2", activity.mTvTempTb.getText().toString());

        // the reading handed to a result (a scanned QR code here): above 37.3 it raises the alarm
        Method show = MainActivity.class.getDeclaredMethod("showQrcodeResult", Drawable.class, String.class);
        show.setAccessible(true);
        show.invoke(activity, null, reading);
        shadowOf(getMainLooper()).idle();
        String detail = activity.mTvIDCompareFailDetail.getText().toString();
        assertTrue(detail, detail.contains("38.2"));
        assertEquals(activity.getString(R.string.activity_main_qrcode_success), activity.mTvIDCompareFailTitle.getText().toString());
    }
}
