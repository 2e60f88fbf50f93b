package standin.devices;

import com.ys.wiegand.Wiegand;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Ys board's native Wiegand library libwiegand (a device driver): a Robolectric
 * shadow of com.ys.wiegand.Wiegand's natives over the Wiegand line stand-in (WiegandPort).
 */
@Implements(value = Wiegand.class, isInAndroidSdk = false)
public class ShadowWiegand {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int inputOpen() {
        return 0;
    }

    @Implementation
    protected static void inputClose() {
    }

    /** The card number's 32 bits, or -1 when no card was shown. */
    @Implementation
    protected static int inputRead() {
        long value = WiegandPort.receive();
        return value < 0 ? -1 : (int) value;
    }

    @Implementation
    protected static int outputOpen() {
        return 0;
    }

    @Implementation
    protected static void outputClose() {
    }

    @Implementation
    protected static int Output26(long data) {
        WiegandPort.send(data & 0xFFFFFF, 26);
        return 0;
    }

    @Implementation
    protected static int Output34(long data) {
        WiegandPort.send(data & 0xFFFFFFFFL, 34);
        return 0;
    }
}
