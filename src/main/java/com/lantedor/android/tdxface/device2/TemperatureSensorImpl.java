package com.lantedor.android.tdxface.device2;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.tdxface.outdevice.DeviceHandle;
import com.lantedor.android.tdxface.service.TemperatureService;

/**
 * connect resets the reading, disconnect starts TemperatureService, and reset stops it.
 * getDeviceName gives the temperature text and getVolume gives minTemperature.
 */
public class TemperatureSensorImpl implements DeviceHandle {

    @Override
    public void connect() {
        TemperatureService.resetTemperature();
    }

    @Override
    public void disconnect() {
        TemperatureService.start(AppContextHolder.getContext());
    }

    @Override
    public void reset() {
        TemperatureService.stop(AppContextHolder.getContext());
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
