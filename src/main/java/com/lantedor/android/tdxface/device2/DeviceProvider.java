/*
 * Hands every caller one shared ActionHandler, a GPrinterDevice built on the first request.
 */
package com.lantedor.android.tdxface.device2;

import com.lantedor.android.tdxface.outdevice.action.ActionHandler;

public class DeviceProvider {
    private static volatile ActionHandler provider;

    public static ActionHandler getProvider() {
        if (provider == null) {
            synchronized (DeviceProvider.class) {
                // Checked again under the lock so that two racing threads build only one device;
                // the volatile field makes the finished object visible to the unlocked first
                // check.
                if (provider == null) {
                    provider = new GPrinterDevice();
                }
            }
        }

        return provider;
    }
}
