package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.module.idcard.exception.IDCardReaderException;

import java.util.Map;
import java.util.Random;

/**
 * Biometric device class.
 */
public class BiometricDevice implements BiometricInterface, ConfigurationInterface {

	/* SDK version */
	private static final String SDKVersion = "2.0.32" + "\t" + "20190322";

	/**
	 * The context of android.
	 */
	protected Context context = null;

	/**
	 * Transport type.
	 */
	protected TransportType transportType = null;

	/**
	 * Transport device
	 */
	protected TransportDevice transportDevice = null;
    
	/**
	 * Device tag.
	 */
	protected String deviceTag = String.valueOf(new Random().nextInt());

	protected Object deviceLock = new Object();

	/**
	 * Default constructor.
	 * @brief BiometricDevice constructor<br>
	 *        <br>
	 *        <1> Restore the context of android in the receiving parameter.<br>
	 *        <2> Set the transport type to the specified type.<br>
	 *        <3> Create a transport device and add the device parameters.<br>
	 *        <br>
	 * @param context
	 *            The context of android.
	 * @param transportType
	 *            Transport type.
	 * @param parameters
	 *            Platform device parametres.
	 */
	public BiometricDevice(Context context, TransportType transportType, Map<String, Object> parameters) {
		// transportDevice must be created before addParameters, which forwards to it.
		// BiometricFactory finds this constructor by reflection, so its (Context, TransportType,
		// Map) signature must not change.
		this.context = context;
		this.transportType = transportType;
		this.transportDevice = TransportManager.createTransportDevice(context, transportType);
		this.addParameters(parameters);
		System.out.println("zkandroidcore version:" + SDKVersion);
	}

	// implement ConfigurationInterface
	@Override
	public void addParameter(String key, Object parameter) {
		// All configuration lives in the transport device, and this class keeps no copy of it.
		// Each of these methods reads the field once and delegates.
		TransportDevice transportDevice = this.transportDevice;
		transportDevice.addParameter(key, parameter);
	}

	@Override
	public void addParameters(Map<String, Object> parameters) {
		TransportDevice transportDevice = this.transportDevice;
		transportDevice.addParameters(parameters);
	}

	@Override
	public void clearParameters() {
		TransportDevice transportDevice = this.transportDevice;
		transportDevice.clearParameters();
	}

	@Override
	public void removeParameter(String key) {
		TransportDevice transportDevice = this.transportDevice;
		transportDevice.removeParameter(key);
	}

	// implement BiometricInterface
	@Override
	public void close(int deviceIndex) throws IDCardReaderException {
	}

	/**
	 * The lifecycle methods do nothing in this class. BiometricFactory.destroy still calls
	 * destroy() after removing the device from its cache.
	 */
	@Override
	public void destroy() {
	}

	@Override
	public void open(int deviceIndex) throws IDCardReaderException {
	}

	@Override
	public void open(Object object) {
	}

	/**
	 * Getting device tag.
	 * @return The deviceTag.
	 */
	public String getDeviceTag() {
		// This tag is the key BiometricFactory caches the instance under. It is drawn from
		// Random.nextInt once, at construction.
		return deviceTag;
	}

	/**
	 * Getting transportType
	 * @return The transportType.
	 */
	public TransportType getTransportType() {
		return transportType;
	}
}
