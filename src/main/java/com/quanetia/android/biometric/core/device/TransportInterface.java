/*
 * Declares the operations each transport type provides: lifecycle (init, open, close, free,
 * destroy), byte transfer (read, write, control, controlEx), resets and status queries. Each I/O
 * method takes a timeout and, where data moves, a buffer with an offset and a length. Depending on
 * the method, it throws exceptions for Bluetooth, serial port, USB, USB HID, USB MCU or USB SCSI
 * transport.
 */
package com.quanetia.android.biometric.core.device;

import com.quanetia.android.biometric.core.device.bluetooth.exception.BHTTransportException;
import com.quanetia.android.biometric.core.device.serialport.exception.SerialPortTransportException;
import com.quanetia.android.biometric.core.device.usb.exception.USBTransportException;
import com.quanetia.android.biometric.core.device.usbhid.exception.USBHIDTransportException;
import com.quanetia.android.biometric.core.device.usbmcu.exception.USBMCUTransportException;
import com.quanetia.android.biometric.core.device.usbscsi.exception.USBSCSITransportException;

/**
 * Has no access modifier, so only classes in this package can name it. Outside code reaches these
 * methods through the public TransportDevice.
 */
interface TransportInterface {
	
	/**
	 * init.
	 * 初始化USB用
	 * @return Result, if succeed, more than zero.
	 * @throws USBTransportException 
	 */
	public int init() throws USBTransportException, 
	USBHIDTransportException, USBMCUTransportException, USBSCSITransportException;
		
	public void free(int timeout) throws USBTransportException, 
	USBHIDTransportException, USBMCUTransportException, USBSCSITransportException;
	
	public Object getConnectionService();
	public String getSerialNumber(int timeout);
	public TransportType getType();
	public boolean isConnectExcepted();
	void open(int timeout) throws BHTTransportException, SerialPortTransportException, USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException;
	void open(Object object) throws BHTTransportException, SerialPortTransportException, USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException;
	/**
	 * Declares only the HID and SCSI exceptions, so callers need not catch the other transport
	 * exceptions here.
	 */
	void reset2(int timeout) throws USBHIDTransportException, USBSCSITransportException;
	void close(int timeout) throws USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException;
	
	int read(int timeout, byte[] buffer, int offset, int length)
            throws BHTTransportException, SerialPortTransportException, USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException;
	/**
	 * Unlike control, this also takes a request type, request, value and index, the same arguments
	 * as Android's UsbDeviceConnection.controlTransfer.
	 */
	void controlEx(int requestType, int request, int value, int index, int timeout,
            byte[] buffer, int offset, int length)
		throws USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException;
	void control(int timeout, byte[] buffer, int offset, int length)
            throws BHTTransportException, SerialPortTransportException, USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException;
	void write(int timeout, byte[] buffer, int offset, int length)
            throws BHTTransportException, SerialPortTransportException, USBTransportException, USBHIDTransportException, USBMCUTransportException, USBSCSITransportException;
	void reset(int fp_num);
	void destroy();
	/**
     * setCtlRetryFlag.
     * 设置失败是否准备重试
     * @param flag flag
     */
	void setCtlRetryFlag(boolean flag);
}
