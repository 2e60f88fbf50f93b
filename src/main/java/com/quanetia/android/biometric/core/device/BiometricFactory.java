package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.utils.LogHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * QuaneTia Android platform SDK factory class.<br>
 * <br>
 * This class is responsible for creating instances of the platform SDK.<br>
 * 
 */
public class BiometricFactory {

	/**
	 * Constructor argument types of platform device classes.
	 */
	private static final Class[] ARGS_CLASS = { Context.class, TransportType.class, Map.class };
	
	/**
	 * A hash table used to record existing clients.
	 */
	private static Map<String, BiometricDevice> biometricDeviceMap = new HashMap<String, BiometricDevice>();

	/**
	 *  Construct parameters of the object.
	 * @param context
	 *            Android context
	 * @param transportType
	 *            Transport type
	 * @param parameters
	 *            Configuration parameters
	 * @return Object array
	 */
	private static Object[] buildArgs(Context context, TransportType transportType, Map<String, Object> parameters) {
		Object[] params = { context, transportType, parameters };
		return params;
	}

	/**
	 * Function to clear cache information.
	 */
	public static void clear() {
		// Only cached references are dropped, and destroy() is not called on any device.
		biometricDeviceMap.clear();
	}

	/**
	 * Creating an object for a specified platform.
	 * @param platform Platform
	 * @param context Context
	 * @param transportType Transport type
	 * @param parameters Configuration parameters
	 * @return An object based on a specified platform
	 */
	protected static BiometricDevice createBiometricDevice(final String platform, Context context, TransportType transportType, Map<String, Object> parameters) {
		// A null or empty platform returns null without trying reflection.
		if (platform == null || platform.equals("")) {
			return null;
		}
		// platform is a fully qualified class name. The cast is outside instanceClass's try, so a
		// class that is not a BiometricDevice throws ClassCastException here.
		BiometricDevice biometricDevice = (BiometricDevice) instanceClass(platform, buildArgs(context, transportType, parameters));
		if (biometricDevice != null) {
			// The device is cached by its tag, and an entry with the same tag is replaced.
			biometricDeviceMap.put(biometricDevice.getDeviceTag(), biometricDevice);
		}
		return biometricDevice;
	}

	/**
	 * To revoke the handles of corresponding platform objects,
	 * make sure the platform object is really destroyed.
	 * @param biometricDevice An object based on a specified platform
	 */
	public static void destroy(BiometricDevice biometricDevice) {
		// A null device is ignored. The cache entry is removed before the device's destroy() runs.
		if (biometricDevice != null) {
			biometricDeviceMap.remove(biometricDevice.getDeviceTag());
			biometricDevice.destroy();
		}
	}

	/**
	 * Get existing platform objects and reuse the cache objects.
	 * @param deviceTag The tag of biometric device instance.
	 * @return BiometricDevice The Biometric Device instance if exists.
	 */
	protected static BiometricDevice getExistingBiometricDevice(String deviceTag) {
		// Returns null when no device is cached under the tag.
		return biometricDeviceMap.get(deviceTag);
	}

	/**
	 *  Create an object by reflection
	 * @param classname Class name
	 * @param args Construction parameter
	 * @return Object
	 */
	private static Object instanceClass(String classname, Object[] args) {
		// Every failure, such as a missing class, no public (Context, TransportType, Map)
		// constructor, or the constructor throwing, is logged and gives null.
		Class clazz;
		Object object = null;
		try {
			clazz = Class.forName(classname);
			Constructor constructor = clazz.getConstructor(ARGS_CLASS);
			object = constructor.newInstance(args);
		} catch (Exception e) {
			LogHelper.printStackTrace(e);
		}
		return object;
	}
}
