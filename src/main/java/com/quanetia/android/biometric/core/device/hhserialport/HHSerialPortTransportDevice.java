/*
 * Drives a numbered serial port through the cn.pda SerialPort class as a byte transport. init
 * takes an optional baud rate from parameters, and open(int) opens the port with that number and
 * rate. The port's streams are shared with the ZKSerialHOSTAPIService that getConnectionService
 * returns. write sends bytes, read returns the first chunk that arrives before a timeout, and
 * control always fails. close releases the streams and port, then switches off the power outputs
 * named in powerStr and drives mGpio low; destroy does the same for the port number remembered by
 * open.
 */
package com.quanetia.android.biometric.core.device.hhserialport;

import android.content.Context;

import cn.pda.serialport.SerialPort;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.serialport.ZKSerialHOSTAPIService;
import com.quanetia.android.biometric.core.device.serialport.exception.SerialPortTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HHSerialPortTransportDevice extends TransportDevice {

	/* Fields */
	
	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;
	/**
	 * Default baud rate, kept unless init finds a positive value in parameters.
	 */
	private int mBaudRate = 115200;
	private int mWaitOn = 0;

	
	/**
	 * Non-null only while the port is open; read and write check it together with the streams.
	 */
	private SerialPort serialPort = null;
	/**
	 * Comma-separated labels of power outputs that close switches off; only the exact labels
	 * tested in close have any effect.
	 */
	private String powerStr = "";
	/**
	 * -1 means no GPIO line is driven low on close.
	 */
	private int mGpio = -1;
	/**
	 * Port number from the last open, reused by destroy.
	 */
	private int index = 0;

	private ZKSerialHOSTAPIService zkSerialHOSTAPIService = new ZKSerialHOSTAPIService();
	
	/**
	 * HHSerialPortTransportDevice constructor.
	 *
	 * @param context The context.
	 */
	public HHSerialPortTransportDevice(Context context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#close(int)
	 */
	@Override
	public void close(int index) {
		// Input is closed before output inside one try, so if closing input throws, the output
		// close is skipped, but the port itself is still closed.
		if (serialPort != null) {
			try {
				mInputStream.close();
				mOutputStream.close();
			} catch (IOException e) {
			}
			serialPort.close(index);
			serialPort = null;
		}
		// A separate SerialPort instance is made only to issue the power-off calls; this runs
		// whether or not a port was open, and the instance is dropped at the end.
		serialPort = new SerialPort();
		String []ary = powerStr.split(",");
		// Labels must match exactly: "3.3V,5V" calls power3v3off then power_5Voff, while "3.3V,
		// 5V" switches off only 3.3V because of the space.
		for(int i=0;i<ary.length;i++){
			if("3.3V".equals(ary[i])){//3.3V
				serialPort.power3v3off();
			}else if("5V".equals(ary[i])){//5V
				serialPort.power_5Voff();
			}else if("scan power".equals(ary[i])){//scan
				serialPort.scaner_poweroff();
			}else if("psam power".equals(ary[i])){//PSAM
				serialPort.psam_poweroff();					
			}else if("rfid power".equals(ary[i])){//RFID
				serialPort.rfid_poweroff();
			}
		}
		if(mGpio!=-1){
			serialPort.setGPIOlow(mGpio);
		}			
		serialPort = null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#control(int, byte[], int, int)
	 */
	@Override
	public void control(int index, byte[] outBuffer, int outLen, int timeout)
			throws SerialPortTransportException {

		// Control transfers always fail with methodNotSupport.
		LogHelper.e("Method not support!");
		throw SerialPortTransportException.methodNotSupport();

	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#destroy()
	 */
	@Override
	public void destroy() {
		try {
			if (false) {
				throw (SerialPortTransportException) null;
			}
			// Uses the port number saved by open, so the port that was opened is the one closed.
			close(this.index);
		} catch (SerialPortTransportException e) {
			e.printStackTrace();
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#free(int)
	 */
	@Override
	public void free(int index) {
		// Do nothing

	}

	
	/* (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#getConnectionService()
	 */
	@Override
	public Object getConnectionService() {
		return zkSerialHOSTAPIService;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#getSerialNumber(int)
	 */
	@Override
	public String getSerialNumber(int index) {
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#getType()
	 */
	@Override
	public TransportType getType() {
		return TransportType.SERIALPORT;
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#init()
	 */
	@Override
	public int init() {
		/* Init parameters. */
		Integer baudRate = (Integer) parameters.get("param.key.baudrate");
		// Only a positive value replaces the default of 115200.
		if (baudRate > 0)
			mBaudRate = baudRate;

		return 1;
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#open(int)
	 */
	@Override
	public void open(int index) throws SerialPortTransportException {

		// Accepts port numbers 0 to 64 and rejects a baud rate that is not positive.
		if (index < 0 || index > 64 || mBaudRate <= 0) {
			LogHelper.e("Invalid serialport params  !");
			throw SerialPortTransportException.invalidSerialDeviceParams();
		}
		this.index = index;
		
		try {
			serialPort = new SerialPort();
			// The opened port and both streams are stored before they are shared with the service;
			// any exception clears all three, so later calls report the device as not opened.
			serialPort = new SerialPort(index, mBaudRate, 0);
			mOutputStream = serialPort.getOutputStream();
			mInputStream = serialPort.getInputStream();
			zkSerialHOSTAPIService.setStream(mInputStream, mOutputStream);
		} catch (Exception e) {
			serialPort = null;
			mOutputStream = null;
			mInputStream = null;
			LogHelper.e("open fail!, msg= " + e.getMessage());
			throw SerialPortTransportException
					.openSerialDeviceFailed(e.getMessage());
		}

		// A port that opens without throwing but yields a null stream is also treated as a
		// failure.
		if (serialPort == null || mOutputStream == null || mInputStream == null) {
			LogHelper.e("opendevice fail!");
			throw SerialPortTransportException.openSerialDeviceFailed();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#open(java.lang.Object)
	 */
	@Override
	public void open(Object device) throws SerialPortTransportException {
		// Opening by device object always fails.
		throw SerialPortTransportException.openSerialDeviceFailed();
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#read(int, byte[], int, int)
	 */
	@Override
	public int read(int index, byte[] inBuffer, int inLen, int timeout)
			throws SerialPortTransportException {
		if (serialPort == null || mInputStream == null) {
			LogHelper.e("Device not opened!");
			throw SerialPortTransportException.deviceNotOpened();
		}

		int len = 0;
		long startTime = System.currentTimeMillis();
		// The timeout is tested only between reads, and read on the port stream may block, so a
		// call can run past timeout if no bytes arrive.
		while (Math.abs(System.currentTimeMillis() - startTime) < timeout) {
			try {
				len = mInputStream.read(inBuffer, 0, inLen);
				// Returns the first chunk of 1 to inLen bytes; a result of 0 or -1 loops again,
				// and the last such value is returned on timeout.
				if (len > 0) {
					ToolUtils.outputHexString(inBuffer,0, len);
					return len;
				}
			} catch (IOException e) {
				e.printStackTrace();
				LogHelper.e("read fail, msg=" + e.getMessage() + " !");
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				LogHelper.e("read fail, msg=" + e.getMessage() + " !");
			}
		}

		return len;
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#reset2(int)
	 */
	@Override
	public void reset2(int index) {
		// Do nothing

	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#setCtlRetryFlag(boolean)
	 */
	@Override
	public void setCtlRetryFlag(boolean auto_retry) {
		// Do nothing

	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#write(int, byte[], int, int)
	 */
	@Override
	public void write(int index, byte[] outBuffer, int outLen, int timeout)
			throws SerialPortTransportException {
		// Writes outLen bytes from offset 0 in one call and logs the length and those bytes; an
		// IOException becomes writeFailed.
		if (serialPort == null || mOutputStream == null) {
			LogHelper.e("Device not opened!");
			throw SerialPortTransportException.deviceNotOpened();
		}
		try {
			mOutputStream.write(outBuffer, 0, outLen);
			LogHelper.i("write len:"+outLen);
			ToolUtils.outputHexString(outBuffer, 0, outLen);
		} catch (IOException e) {
			e.printStackTrace();
			LogHelper.e("write fail, msg=" + e.getMessage() + " !");
			throw SerialPortTransportException.writeFailed(e.getMessage());
		}
	}

}
