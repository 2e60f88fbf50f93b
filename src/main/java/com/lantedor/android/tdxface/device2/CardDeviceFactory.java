/*
 * Lazily creates one shared CardReader, chosen once from the identify-model config, using
 * double-checked locking on a volatile field so concurrent first callers all receive the same
 * instance.
 */
package com.lantedor.android.tdxface.device2;

import com.lantedor.android.tdxface.outdevice.CardReader;
import com.lantedor.android.tdxface.util.DeviceUtils;

public class CardDeviceFactory {
	private volatile static CardReader instance;

	public static CardReader getInstance() {
		if (instance == null) {
			synchronized (CardDeviceFactory.class) {
				if (instance == null) {

					// A setting of 1 selects PollingCardDevice; 3 and every other value select
					// PollingCardDeviceAlt.
					instance = DeviceUtils.getIdentifyModelConfig().getRecModeIdcardFaceIntf() == 1 ? new PollingCardDevice() :
							DeviceUtils.getIdentifyModelConfig().getRecModeIdcardFaceIntf() == 3 ? new PollingCardDeviceAlt() : new PollingCardDeviceAlt();
				}
			}
		}
		return instance;
	}

}
