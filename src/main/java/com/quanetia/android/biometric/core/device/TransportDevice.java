/*
 * Base class for transport devices that holds the Android context and a shared parameter map. The
 * four configuration methods edit that map and log each change through LogHelper, and
 * BiometricDevice forwards its own configuration calls here. Because the class is abstract, a
 * concrete subclass must supply the TransportInterface methods it does not define:
 * getConnectionService, getSerialNumber, open(Object), reset2 and setCtlRetryFlag. The bodies
 * defined here do no transport I/O and return fixed values: init and read return 0, getType
 * reports USB and isConnectExcepted reports true.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.device.bluetooth.exception.BHTTransportException;
import com.quanetia.android.biometric.core.device.serialport.exception.SerialPortTransportException;
import com.quanetia.android.biometric.core.device.usb.exception.USBTransportException;
import com.quanetia.android.biometric.core.device.usbhid.exception.USBHIDTransportException;
import com.quanetia.android.biometric.core.device.usbmcu.exception.USBMCUTransportException;
import com.quanetia.android.biometric.core.device.usbscsi.exception.USBSCSITransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Transport Device Class.
 */
public abstract class TransportDevice implements ConfigurationInterface,
		TransportInterface {
    /**
     * The context of android.
     */
	protected Context context;
    
    /**
     * Transport full parameters.
     */
	protected Map<String, Object> parameters = new HashMap<String, Object>();

    /**
     * Default constructor.
     */
	public TransportDevice(Context context) {
		this.context = context;
	}

	
	/**
	 * Ignores vid and pid and reports success without changing any state.
	 */
	public boolean SetConfigUsb(int vid, int pid) {	
		
		return true;
	}
	
    // implement ConfigurationInterface
	@Override
	public void addParameter(String key, Object parameter) {
		// HashMap accepts a null key and a null value, and an existing key is replaced. The log
		// line prints both through string concatenation.
		parameters.put(key, parameter);		
        LogHelper.i("Transport device add a parameter: [key=" + key + ", parameter=" + parameter + "]");
	}

	@Override
	public void addParameters(Map<String, Object> parameters) {
		// putAll overwrites existing keys with the incoming values and keeps the rest. A null map
		// makes putAll throw NullPointerException, so BiometricDevice's constructor needs a
		// non-null parameters map.
		this.parameters.putAll(parameters);
		LogHelper.i("Set parameters: " + this.parameters.toString());
	}

	@Override
	public void clearParameters() {
		// Removes every parameter, including those passed in through BiometricDevice's
		// constructor.
		parameters.clear();
		LogHelper.i("Transport device has clear");
	}

	@Override
	public void removeParameter(String key) {
		parameters.remove(key);
		LogHelper.i("Transport device remove a parameter: [key=" + key + "]");
	}

	@Override
	public int init() throws USBTransportException,
			USBHIDTransportException, USBMCUTransportException, USBSCSITransportException {
		return 0;
	}

	@Override
	public void free(int timeout)
			throws USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException {

	}

	@Override
	public TransportType getType() {
		// The reported type is USB unless a subclass overrides this, whatever transport the device
		// was created for.
		return TransportType.USB;
	}
	
	@Override
	public boolean isConnectExcepted() {
		return true;
	}
	
    /**
     * Get USB Connection Config into the given arrays.
     */
	public void getUsbConnectionConfig(int deviceIndex, int[] maxPacketSize, int[]outEndpoint, 
			   int[]inEndpoint, int[]index, int[]altSetting)	
	{
		
	}

	@Override
	public void open(int timeout)
			throws BHTTransportException, SerialPortTransportException, USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException

	{

	}

	@Override
	public void close(int timeout)
			throws USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException

	{

	}

	@Override
	public int read(int timeout, byte[] buffer, int offset, int length)
			throws BHTTransportException, SerialPortTransportException, USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException
	{
		// Returns 0 and leaves the buffer unchanged.
		return 0;
	}

	@Override
	public void controlEx(int requestType, int request, int value, int index, int timeout,
	        byte[] buffer, int offset, int length)
			throws USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException

	{

	}

	@Override
	public void control(int timeout, byte[] buffer, int offset, int length)
			throws BHTTransportException, SerialPortTransportException, USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException
	{
		
	}

	@Override
	public void write(int timeout, byte[] buffer, int offset, int length)
			throws BHTTransportException, SerialPortTransportException, USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException

	{

	}

	@Override
	public void reset(int timeout)
	{
		
	}
	
	@Override
	public void destroy() {
		
		
	}

}
