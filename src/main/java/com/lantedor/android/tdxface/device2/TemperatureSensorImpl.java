/*
 * Adapts the static TemperatureService to the DeviceHandle interface: connect resets the reading,
 * disconnect starts the service and reset stops it, both with the app context. getDeviceName
 * returns the temperature text and getVolume returns minTemperature.
 */
package com.lantedor.android.tdxface.device2;

import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.outdevice.DeviceHandle;
import com.lantedor.android.tdxface.service.TemperatureService;

public class TemperatureSensorImpl implements DeviceHandle {

    @Override
    public void connect() {
        TemperatureService.resetTemperature();
    }

    @Override
    public void disconnect() {
        TemperatureService.start(App.getContext());
    }

    @Override
    public void reset() {
        TemperatureService.stop(App.getContext());
    }

    @Override
    public String getDeviceName() {
        return TemperatureService.getTemperatureText();
    }

    @Override
    public float getVolume() {
        return TemperatureService.minTemperature;
    }
}
