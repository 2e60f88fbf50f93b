package com.lantedor.android.tdxface.util;

import static org.junit.Assert.assertEquals;

import com.lantedor.android.core.util.GsonSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsTest {

    @Before
    public void setUp() {
        GsonSpUtils.init(RuntimeEnvironment.getApplication(), "tdxface");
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
}
