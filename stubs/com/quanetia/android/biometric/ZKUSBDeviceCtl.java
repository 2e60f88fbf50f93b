package com.quanetia.android.biometric;

import standin.devices.DeviceDir;

/**
 * Stand-in for the reader SDK's native USB reset (libzkusbctl, not served by any registry): a reset
 * of the USB device is logged to usb/resets under the device folder (standin.devices.DeviceDir).
 */
public class ZKUSBDeviceCtl {

    public static int resetDevice(int vid, int pid, int fd, int bus, int addr, int inEndpoint, int outEndpoint) {
        DeviceDir.write("usb/resets", String.format("%04x:%04x bus %d addr %d\n", vid, pid, bus, addr), true);
        return 0;
    }
}
