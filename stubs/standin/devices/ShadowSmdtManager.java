package standin.devices;

import android.app.smdt.SmdtManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the SMDT board ROM's natives behind android.app.smdt.SmdtManager (relay, control
 * lines, GPIO, USB power, watchdog, Wiegand): a Robolectric shadow that keeps each line's state in
 * a file under board/ in the device folder (DeviceDir), e.g. board/relay "1" while the door is
 * open, and uses the Wiegand line stand-in (WiegandPort). The calls not listed keep Robolectric's
 * default for natives.
 */
@Implements(value = SmdtManager.class, isInAndroidSdk = false)
public class ShadowSmdtManager {

    private static int set(String name, int value) {
        DeviceDir.write("board/" + name, String.valueOf(value), false);
        return 0;
    }

    private static int get(String name) {
        String text = DeviceDir.read("board/" + name);
        return text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    @Implementation
    protected static byte[] readMipiEdpBlParam() {
        return null;
    }

    @Implementation
    protected static int setRelayIoMode(int mode, int value) {
        DeviceDir.write("board/relay_mode", mode + " " + value, false);
        return 0;
    }

    @Implementation
    protected static int setRelayIoValue(int value) {
        return set("relay", value);
    }

    @Implementation
    protected static int getRelayIoValue() {
        return get("relay");
    }

    @Implementation
    protected static int setControl(int number, int value) {
        return set("control" + number, value);
    }

    @Implementation
    protected static int getControl(int number) {
        return get("control" + number);
    }

    @Implementation
    protected static int setGpioDirection(int number, int direction, int value) {
        set("gpio" + number + "_direction", direction);
        return set("gpio" + number, value);
    }

    @Implementation
    protected static int setGpioValue(int number, int value) {
        return set("gpio" + number, value);
    }

    @Implementation
    protected static int readGpioValue(int number) {
        return get("gpio" + number);
    }

    @Implementation
    protected static int setUSBPower(int type, int num, int value) {
        return set("usb_power" + type + "_" + num, value);
    }

    @Implementation
    protected static int watchDogEnable(char second) {
        return set("watchdog", second - '0');
    }

    @Implementation
    protected static int watchDogFeed() {
        return set("watchdog_feeds", get("watchdog_feeds") + 1);
    }

    /** Type 1 sends WG26 (8-bit hid, 16-bit pid), type 2 WG34 (16-bit hid, 16-bit pid). */
    @Implementation
    protected static int sendcard(String hid, String pid, char type) {
        long value = (Long.parseLong(hid) << 16) | Long.parseLong(pid);
        WiegandPort.send(value, type == 1 ? 26 : 34);
        return 0;
    }

    @Implementation
    protected static byte[] readWiegandData() {
        long value = WiegandPort.receive();
        return value < 0 ? null : String.valueOf(value).getBytes(StandardCharsets.US_ASCII);
    }
}
