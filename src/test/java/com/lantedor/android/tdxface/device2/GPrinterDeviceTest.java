package com.lantedor.android.tdxface.device2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.lantedor.android.tdxface.device2.common.PrinterConnection;
import com.lantedor.android.tdxface.outdevice.action.ActionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.devices.DeviceDir;

@RunWith(RobolectricTestRunner.class)
public class GPrinterDeviceTest {

    /** A label printer (vendor 26728, product 0x100) with one bulk OUT and one bulk IN endpoint. */
    private static UsbDevice labelPrinter() {
        UsbInterface intf = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 1, 2);
        intf.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
        config.setInterfaces(new Parcelable[]{intf});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 26728, 0x100, 0, 0, 0, "printer", "label", "1",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    @Test
    public void printsTheLabelOnTheUsbPrinter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(labelPrinter(), true);

        ActionHandler printer = DeviceProvider.getProvider();
        printer.attach(context);
        long end = System.currentTimeMillis() + 20000;
        while ((PrinterConnection.getConnections()[0] == null || !PrinterConnection.getConnections()[0].isConnected())
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("name", "Zhang San");
        data.put("temperature", "36.5");
        printer.performAction("PRINT_LABEL", data, null);

        String label = "";
        while (!label.contains("PRINT 1,1") && System.currentTimeMillis() < end + 30000) {
            Thread.sleep(50);
            label = String.valueOf(DeviceDir.read("usb/6868_0100.out"));
        }
        assertTrue(label.contains("SIZE 54 mm,35 mm"));
        assertTrue(label.contains("BITMAP 0,0,55,"));
        assertTrue(label.contains("PRINT 1,1"));
        printer.initialize();
    }
}
