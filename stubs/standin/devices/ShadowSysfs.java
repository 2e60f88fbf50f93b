package standin.devices;

import com.lantedor.android.tdxface.util.FileUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the sysfs device nodes of the Ys, Ys-YZ and Uniubi boards (relay, LEDs, IR under
 * /sys/...): a Robolectric shadow of the app's FileUtils.writeToFile that writes the value to the
 * same path under sysfs/ in the device folder (DeviceDir), e.g. sysfs/sys/class/custom_class/
 * custom_dev/relay. A run or a test reads the node there.
 */
@Implements(value = FileUtils.class, isInAndroidSdk = false)
public class ShadowSysfs {

    @Implementation
    protected static void writeToFile(String value, String path) {
        if (value != null && path != null) {
            DeviceDir.write("sysfs" + path, value, false);
        }
    }
}
