package standin.devices;

import com.lantedor.android.tdxface.device.impl.ZhGpioDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the ZH500 board's GPIO node /sys/class/zh_gpio_out/out: a Robolectric shadow of
 * ZhGpioDevice's writer that writes each code to sysfs/sys/class/zh_gpio_out/out in the device
 * folder (DeviceDir) and appends it to sysfs/sys/class/zh_gpio_out/out.log, so a run or a test
 * can follow the sequence of codes.
 */
@Implements(value = ZhGpioDevice.class, isInAndroidSdk = false)
public class ShadowZhGpioDevice {

    @Implementation
    protected static void writeGpio(String value, String file) {
        if (value == null || value.isEmpty()) {
            return;
        }
        DeviceDir.write("sysfs" + file, value, false);
        DeviceDir.write("sysfs" + file + ".log", value + "\n", true);
    }
}
