package com.lantedor.android.tdxface.device;

import static org.junit.Assert.assertEquals;
import static com.lantedor.android.tdxface.ui.Taps.runUntil;

import com.lantedor.android.tdxface.device.impl.SysfsDevice;
import com.lantedor.android.tdxface.device.impl.ZhGpioDevice;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.web.controller.DeviceApiController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.devices.DeviceDir;
import standin.devices.SerialLine;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactoryTest {
    private static final String RELAY = "sysfs/sys/class/custom_class/custom_dev/relay";

    @Test
    public void theWebApiOpensTheDoorAndItClosesAfterTheDelay() throws Exception {
        DeviceUtils.saveDeviceApiPass("1234");
        DeviceFactory.getInstance().init();

        new DeviceApiController().openDoorControl("1234", 1, null);
        assertEquals("1", DeviceDir.read(RELAY));

        // the configured delay is 1 s
        runUntil(() -> !"1".equals(DeviceDir.read(RELAY)));
        assertEquals("0", DeviceDir.read(RELAY));
    }

    @Test
    public void writesTheResultToTheRs232Port() {
        CustomSettings.setOut232("ttyS2");
        DeviceApi device = new SysfsDevice();
        device.init();
        device.writeSerial("7:110101199001021234:Zhang San:36.5");
        assertEquals("7:110101199001021234:Zhang San:36.5", new String(SerialLine.written("ttyS2")));
    }

    @Test
    public void zh500GreenGoesOffWhenItsTimerFiresAfterTheRedOnesTimer() {
        // a refused face lights red, a recognised one green; red's timer then green's switch them off
        DeviceApi device = new ZhGpioDevice();
        device.init();
        device.enableRedLed();
        device.enableGreenLed();
        device.disableRedLed();
        device.disableGreenLed();
        // 2 is the green off code
        assertEquals("2", DeviceDir.read("sysfs/sys/class/zh_gpio_out/out"));
    }
}
