package com.lantedor.android.tdxface.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.tdxface.model.AdConfig;
import com.lantedor.android.tdxface.model.DeviceConfig;
import com.lantedor.android.tdxface.model.IdentifyModelConfig;
import com.lantedor.android.tdxface.model.MaskConfig;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.model.TemperatureConfig;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsTest {

    @Before
    public void setUp() {
        GsonSpUtils.init(RuntimeEnvironment.getApplication(), "tdxface");
    }

    @After
    public void tearDown() {
        // The disk and memory caches outlive a test class: leave the defaults behind.
        DeviceUtils.clearDeviceConfig();
        DeviceUtils.clearIdentifyModelConfig();
        DeviceUtils.clearTemperatureConfig();
        DeviceUtils.clearMaskConfig();
        DeviceUtils.clearAdConfig();
        DeviceUtils.saveServerConfig(new ServerConfig());
        DeviceUtils.saveDeviceApiPass("");
    }

    @Test
    public void customSettingsReadBackWhatWasSaved() {
        // As OtherSettingActivity and UiSettingActivity save them.
        CustomSettings.setWg(String.valueOf(CustomSettings.WG_26));
        CustomSettings.setScreenSaverWaitTime("120");
        CustomSettings.setFixedMaxTemperature("37.5");
        assertEquals(CustomSettings.WG_26, CustomSettings.getWg());
        assertEquals(120, (int) CustomSettings.getScreenSaverWaitTime());
        assertEquals(37.5f, CustomSettings.getFixedMaxTemperature(), 0f);
        // A blank value removes the key, out-of-range values fall back to the default.
        CustomSettings.setScreenSaverWaitTime(" ");
        CustomSettings.setFixedMaxTemperature("50");
        assertEquals(60, (int) CustomSettings.getScreenSaverWaitTime());
        assertEquals(35.7f, CustomSettings.getFixedMaxTemperature(), 0f);
        assertEquals(CustomSettings.WG_26, CustomSettings.getWg());
    }

    @Test
    public void configsPasswordsAndDeviceKeyReadBackWhatWasSaved() {
        DeviceConfig device = DeviceUtils.getDeviceConfig();
        device.setIdentifyScores(85);
        device.setWhitelist(2);
        DeviceUtils.saveDeviceConfig(device);
        ServerConfig server = DeviceUtils.getServerConfig();
        server.setHeartbeatUrl("http://127.0.0.1:9000/heartbeat");
        DeviceUtils.saveServerConfig(server);
        IdentifyModelConfig model = new IdentifyModelConfig();
        model.setRecModeCardEnable(1);
        DeviceUtils.saveIdentifyModelConfig(model);
        TemperatureConfig temperature = new TemperatureConfig();
        temperature.setIsTemperatureOpen(1);
        DeviceUtils.saveTemperatureConfig(temperature);
        MaskConfig mask = new MaskConfig();
        mask.setVoiceContext("mask on");
        DeviceUtils.saveMaskConfig(mask);
        AdConfig ad = new AdConfig();
        ad.setSplitScreen(2);
        DeviceUtils.saveAdConfig(ad);
        DeviceUtils.saveLoginPassword("654321");
        DeviceUtils.saveDeviceApiPass("api-pass");

        assertEquals(85, (int) DeviceUtils.getDeviceConfig().getIdentifyScores());
        assertTrue(DeviceUtils.isWhitelisted());
        assertEquals("http://127.0.0.1:9000/heartbeat", DeviceUtils.getHeartbeatUrl());
        assertEquals(1, (int) DeviceUtils.getIdentifyModelConfig().getRecModeCardEnable());
        assertTrue(DeviceUtils.isTemperatureOpen());
        assertEquals("mask on", DeviceUtils.getMaskConfig().getVoiceContext());
        assertEquals(2, (int) DeviceUtils.getAdConfig().getSplitScreen());
        assertEquals("654321", DeviceUtils.getLoginPassword());
        assertEquals("api-pass", DeviceUtils.getDeviceApiPass());

        // With the SD card mounted, the device key is made once, 16 characters, and kept.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String key = DeviceUtils.getDeviceKey();
        assertEquals(16, key.length());
        assertEquals(key, DeviceUtils.getDeviceKey());
        assertTrue(new File(PathManager.getInstance().getDeviceKeyFilePath()).isFile());
    }
}
