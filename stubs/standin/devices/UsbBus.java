package standin.devices;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;

/**
 * Stand-in for the USB devices the terminal drives (not part of the app): a Robolectric shadow of
 * UsbDeviceConnection (the devices themselves are put on the bus with Robolectric's
 * ShadowUsbManager.addOrUpdateUsbDevice). A device is known under DeviceDir as usb/VVVV_PPPP (its
 * vendor and product id in hex). The ID card reader (0400_c35a) answers the reader frames it is
 * sent (IdCardReaderDevice, card in usb/0400_c35a.idcard). Any other device is a label or
 * receipt printer: what it is sent is appended to usb/VVVV_PPPP.out, and a TSC status query
 * (ESC ! ?) is answered with status 0 (ready). Answers are read from the bulk IN endpoint.
 */
@Implements(UsbDeviceConnection.class)
public class UsbBus {
    private static final byte[] TSC_STATUS_QUERY = {0x1B, 0x21, 0x3F};

    @RealObject
    private UsbDeviceConnection realConnection;

    private final ArrayDeque<Byte> answers = new ArrayDeque<>();
    private IdCardReaderDevice idCardReader;

    private String base() {
        try {
            Field field = UsbDeviceConnection.class.getDeclaredField("mDevice");
            field.setAccessible(true);
            UsbDevice device = (UsbDevice) field.get(realConnection);
            return String.format("usb/%04x_%04x", device.getVendorId(), device.getProductId());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return length;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset, int length,
            int timeout) {
        return length;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            if (answers.isEmpty()) {
                return -1;
            }
            int n = 0;
            while (n < length && !answers.isEmpty()) {
                buffer[offset + n++] = answers.poll();
            }
            return n;
        }
        byte[] data = new byte[length];
        System.arraycopy(buffer, offset, data, 0, length);
        String base = base();
        byte[] answer = null;
        if (base.equals("usb/0400_c35a")) {
            if (idCardReader == null) {
                idCardReader = new IdCardReaderDevice(base, true);
            }
            answer = idCardReader.answer(data);
        } else if (java.util.Arrays.equals(data, TSC_STATUS_QUERY)) {
            answer = new byte[]{0};
        } else {
            try (FileOutputStream out = new FileOutputStream(DeviceDir.file(base + ".out"), true)) {
                out.write(data);
            } catch (IOException e) {
                return -1;
            }
        }
        if (answer != null) {
            for (byte b : answer) {
                answers.add(b);
            }
        }
        return length;
    }
}
