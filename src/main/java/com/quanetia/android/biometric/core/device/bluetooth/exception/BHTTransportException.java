package com.quanetia.android.biometric.core.device.bluetooth.exception;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

/**
 * BHTTransportException class.
 * <p>the exception is thrown if something was wrong with transport for bluetooth device.</p>
 * 
*/
public class BHTTransportException extends BiometricTransportException {

	/* Fields */
	
	private final static String INIT_BHT_DEVICE_FAILED = "Initialize bluetooth device failed";
	/**
	 * Each factory pairs one of these messages with a fixed common code: -1 init, -2 params, -4
	 * open, -5 unsupported, -6 not opened, -7 read, -8 write.
	 */
	private final static String INVALID_BHT_DEVICE_PARAMS = "Invalid bluetooth device params";
	private final static String OPEN_BHT_DEVICE_FAIL = "Open bluetooth device failed";
	private final static String DEVICE_NOT_OPENED = "Device was not opened";
	private final static String READ_FAILED = "Read buffer failed";
	private final static String WRITE_FAILED = "Write buffer failed";
	private final static String METHOD_NOT_SUPPORT = "Method was not supported";
    
	/**
	 * BHTTransportException constructor.
	 * 
	 * @param message The error message.
	 * @param code The error code.
	 */
	BHTTransportException(String message, int code) {
		// The constructors are package-private, so code outside this package gets instances only
		// through the static factories.
		super(message, code);
	}
	
	
	/**
	 * This form carries a common code plus a specific code. Open failures in BHTTransportDevice
	 * use -9 to -12 as the specific code while the common code stays -4, so callers can tell the
	 * causes apart.
	 */
	BHTTransportException(String message, int commonErrCode, 
			int specErrCode) {
		super(message, commonErrCode, specErrCode);
	}
	
    /**
     * Returns an instance of BHTTransportException to indicate 
     * current device was not opened.
     *
     * @return The BHTTransportException instance.
     */
	public static BHTTransportException deviceNotOpened() {
		return new BHTTransportException(DEVICE_NOT_OPENED, -6);
	}
	
    /**
     * Returns an instance of BHTTransportException to indicate 
     * device initalize failed.
     *
     * @return The BHTTransportException instance.
     */
	public static BHTTransportException initBHTDeviceFailed() {
		return new BHTTransportException(INIT_BHT_DEVICE_FAILED, -1);
	}
	
    /**
     * Returns an instance of BHTTransportException to 
     * indicate device parameters are invalid .
     *
     * @return The BHTTransportException instance.
     */
	public static BHTTransportException invalidBHTDeviceParams() {
		return new BHTTransportException(INVALID_BHT_DEVICE_PARAMS, -2);
	}
	
    /**
     * Returns an instance of BHTTransportException to indicate 
     * current method was not supported.
     *
     * @return The BHTTransportException instance.
     */
	public static BHTTransportException methodNotSupport() {
		return new BHTTransportException(METHOD_NOT_SUPPORT, -5);
	}
	
    /**
     * Returns an instance of BHTTransportException to indicate 
     * open device failed.
     *
     * @return The BHTTransportException instance.
     */
	public static BHTTransportException openBHTDeviceFailed() {
		return new BHTTransportException(OPEN_BHT_DEVICE_FAIL, -4);
	}

	public static BHTTransportException openBHTDeviceFailed(String detailMsg) {
		// The caller's text replaces the default message, and the code stays -4.
		return new BHTTransportException(detailMsg, -4);
	}
	public static BHTTransportException openBHTDeviceFailed(String detailMsg, int errorCode) {
		return new BHTTransportException(detailMsg, -4, errorCode);
	}
	
    /**
     * Returns an instance of BHTTransportException to indicate 
     * read bytes failed .
     *
     * @return The BHTTransportException instance.
     */
	public static BHTTransportException readFailed() {
		return new BHTTransportException(READ_FAILED, -7);
	}

    /**
     * Returns an instance of BHTTransportException to indicate
     * read bytes failed .
     *
     * @return The BHTTransportException instance.
     */
	public static BHTTransportException readFailed(String detailMsg) {
		// This uses the same code as readFailed(), with the caller's text as the message.
		return new BHTTransportException(detailMsg, -7);
	}

	/**
     * Returns an instance of BHTTransportException to indicate 
     * write bytes failed.
     *
     * @return The BHTTransportException instance.
     */
	public static BHTTransportException writeFailed() {
		return new BHTTransportException(WRITE_FAILED, -8);
	}

  /**
   * Returns an instance of BHTTransportException to indicate
   * write bytes failed.
   *
   * @param detailMsg
   * @return The BHTTransportException instance.
   */
	public static BHTTransportException writeFailed(String detailMsg) {
		return new BHTTransportException(detailMsg, -8);
	}
}
