package com.quanetia.android.biometric.core.device;

import com.quanetia.android.biometric.module.idcard.exception.IDCardReaderException;

/**
 * The interface of biometrical devices.
 * @brief a set of API to perform operations of ID card reader<br>
 * <br>
 */
public interface BiometricInterface {

	/**
	 * Close device.
	 * @param deviceIndex Device index
	 * @throws IDCardReaderException IDCardReaderException
	 */
	public void close(int deviceIndex) throws IDCardReaderException;
	
    /**
     * Unplug device.<br>
     * @brief Release resources<br><br>
     */
	public void destroy();
	
    /**
     * Connecting platform device.<br>
     * @param deviceIndex Identify the device, the usual value is 0<br>
     * <br>
     */
	public void open(int deviceIndex) throws IDCardReaderException;
	
    /**
     * Connecting platform device, compatible with other platforms.<br>
     * @param devInfo device information<br>
     * <br>
     */
	public void open(Object devInfo);
}
