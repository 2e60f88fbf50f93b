package com.gpio;

import android.content.Context;

import standin.devices.DeviceDir;

/**
 * Stand-in for the Wislink board's GPIO library com.gpio (a device driver, not served by any
 * registry): pin N's level is the file board/gpio_pinN under the device folder (DeviceDir).
 */
public class GpioControl {

    public static void init(Context context) {
        DeviceDir.root().mkdirs();
    }

    public static int setValue(int pin, int value) {
        DeviceDir.write("board/gpio_pin" + pin, String.valueOf(value), false);
        return 0;
    }

    public static int getValue(int pin) {
        String text = DeviceDir.read("board/gpio_pin" + pin);
        return text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
