package com.lantedor.android.tdxface.device2.common;

import android.hardware.usb.UsbDevice;

public final class UsbDeviceFilter {

    /**
     * Checks whether the given USB device is one of the supported models.
     *
     * @param device The USB device to check
     * @return true if its vendor and product id match a supported pair
     */
    public static boolean isSupportedUsbDevice(UsbDevice device) {
        // A null device throws NullPointerException. Vendor ids are written in decimal and product
        // ids in hex. Vendor 26728 accepts products 0x100 through 0x600.
        int productId = device.getProductId();
        int vendorId = device.getVendorId();
        return (vendorId == 34918 && productId == 0x0100)
                || (vendorId == 1137 && productId == 0x0055)
                || (vendorId == 6790 && productId == 0x7584)
                || (vendorId == 26728 && productId == 0x0100)
                || (vendorId == 26728 && productId == 0x200)
                || (vendorId == 26728 && productId == 0x100)
                || (vendorId == 26728 && productId == 0x300)
                || (vendorId == 26728 && productId == 0x400)
                || (vendorId == 26728 && productId == 0x500)
                || (vendorId == 26728 && productId == 0x600);
    }
}
