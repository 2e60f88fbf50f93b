package standin.devices;

import com.quanetia.android.biometric.SDTAPIService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the ID reader's libusb library libsdtapi (a device driver), which IDCardReader only
 * uses when told to go through libusb: a Robolectric shadow in which the library loads and no
 * libusb reader is attached, so OpenDevice gives no handle (0) and the reader reports that.
 */
@Implements(value = SDTAPIService.class, isInAndroidSdk = false)
public class ShadowSDTAPIService {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long OpenDevice(int port, int baudrate, int ifOpenAntenna, int timeOut, int packageSize) {
        return 0;
    }
}
