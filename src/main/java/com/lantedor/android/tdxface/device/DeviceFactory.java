/*
 * Lazily builds one shared DeviceApi, chosen by DeviceProfile.model, and hands that same object to
 * every later caller.
 */
package com.lantedor.android.tdxface.device;

import com.lantedor.android.tdxface.app.DeviceProfile;
import com.lantedor.android.tdxface.app.DeviceProfile.DeviceModel;
import com.lantedor.android.tdxface.device.impl.GpioDevice;
import com.lantedor.android.tdxface.device.impl.LedDoorDevice;
import com.lantedor.android.tdxface.device.impl.SmdtDevice;
import com.lantedor.android.tdxface.device.impl.SysfsDevice;
import com.lantedor.android.tdxface.device.impl.ZhGpioDevice;

/**
 * 创建设备的工厂类
 */
public class DeviceFactory {
    /**
     * Volatile so that a thread seeing a non-null reference outside the lock also sees a fully
     * constructed device.
     */
    private static volatile DeviceApi instance;

    private DeviceFactory(){}

    /**
     * Double-checked locking: the unlocked check keeps the common path free of locking, and the
     * second check inside the lock stops two threads that both saw null from building two devices.
     */
    public static DeviceApi getInstance() {
        if (instance == null) {
            synchronized (DeviceFactory.class) {
                if (instance == null) {
                    // Picks the implementation from DeviceProfile.model. TDX_YS and
                    // TDX_YS_YZ both use SysfsDevice.
                    if (DeviceModel.TDX_ZH500 == DeviceProfile.model) {
                        instance = new ZhGpioDevice();
                    } else if (DeviceModel.TDX_WISLINK_V28 == DeviceProfile.model) {
                        instance = new GpioDevice();
                    } else if (DeviceModel.UNIUBI == DeviceProfile.model) {
                        instance = new LedDoorDevice();
                    } else if (DeviceModel.TDX_YS == DeviceProfile.model) {
                        instance = new SysfsDevice();
                    } else if (DeviceModel.TDX_YS_YZ == DeviceProfile.model) {
                        instance = new SysfsDevice();
                    } else if (DeviceModel.SMDT == DeviceProfile.model) {
                        instance = new SmdtDevice();
                    }
                }
            }
        }

        // If the model matches none of the branches, instance stays null and null is returned, so
        // each later call tries again.
        return instance;
    }
}
