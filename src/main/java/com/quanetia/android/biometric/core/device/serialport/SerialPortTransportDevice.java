/*
 * Adapts a serial device node to the TransportDevice contract, moving raw bytes over the streams
 * of a SerialPort. init copies the device path and baud rate out of the inherited parameters map,
 * and open(int) builds the port, takes its streams and hands them to the ZKSerialHOSTAPIService
 * that getConnectionService returns, so both objects talk over the same port. Calls must come in
 * the order init, open, then read and write, then close or destroy. Until open succeeds, read and
 * write throw deviceNotOpened. control and open(Object) always throw, and free, setCtlRetryFlag
 * and reset2 do nothing.
 */
package com.quanetia.android.biometric.core.device.serialport;

import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.serialport.exception.SerialPortTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;
import com.quanetia.android.util.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortTransportDevice extends TransportDevice {

	/**
	 * Both streams belong to serialPort; open sets them and passes the same pair to the service
	 * object.
	 */
	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;
	/**
	 * Kept when the baudrate parameter is zero or negative.
	 */
	private int mBaudRate = 115200;
	private String mSerialName = null;

	private SerialPort serialPort = null;
	/**
	 * Remembered by open so that destroy can pass it to close.
	 */
	private int index = 0;
	/**
	 * One instance per device, created up front so getConnectionService can return it before open
	 * gives it streams.
	 */
	private ZKSerialHOSTAPIService zkSerialHOSTAPIService = new ZKSerialHOSTAPIService();

	public SerialPortTransportDevice(Context context) {
		super(context);
	}

	@Override
	public void control(int inPipeElement, byte[] cmd, int reqSize, int timeOut)
			throws SerialPortTransportException {
		LogHelper.e("Method not support!");
		throw SerialPortTransportException.methodNotSupport();
	}

	@Override
	public int init() {
		// The casts expect an Integer under the baudrate key and a String under the serialname
		// key.
		int baudrate = (Integer) parameters.get("param.key.baudrate");
		String devPath = (String) parameters.get("param.key.serialname");
		// Returns 0 and leaves any earlier path in place when the path is missing or empty; 1
		// means the settings were taken.
		if ((devPath == null) || devPath.isEmpty()) { return 0; }

		mSerialName = devPath;

		// For example, baudrate 0 keeps 115200, while 9600 replaces it.
		if (baudrate > 0) {
			mBaudRate = baudrate;
		}
		return 1;
	}

	@Override
	public void destroy() {
		close(index);
	}

	@Override
	public void free(int index) {
	}

	@Override
	public Object getConnectionService() {
		return zkSerialHOSTAPIService;
	}

	@Override
	public String getSerialNumber(int index) {
		return "";
	}

	@Override
	public TransportType getType() {
		return TransportType.SERIALPORT;
	}

	@Override
	public void open(int index) throws SerialPortTransportException {
		// Calling open before a successful init leaves mSerialName null, so it fails here with
		// invalidSerialDeviceParams.
		if ((null == mSerialName) || "".equals(mSerialName) || (mBaudRate <= 0)) {
			LogHelper.e("Invalid serialport params  !");
			throw SerialPortTransportException.invalidSerialDeviceParams();
		}

		this.index = index;

		try {
			serialPort = new SerialPort(new File(mSerialName), mBaudRate);
			mOutputStream = serialPort.getOutputStream();
			mInputStream = serialPort.getInputStream();

			zkSerialHOSTAPIService.setStream(mInputStream, mOutputStream);

		} catch (Exception e) {
			// Clearing the fields on failure keeps read and write reporting the device as not
			// opened.
			serialPort = null;
			mOutputStream = null;
			mInputStream = null;
			LogHelper.e("open fail!, msg= " + e.getMessage());
			throw SerialPortTransportException.openSerialDeviceFailed(e.getMessage());
		}
		// Drain stale input until the port stays quiet for 500 ms
		try {
			// Each chunk that arrives resets st, so a peer that keeps sending holds the loop open.
			// The loop polls available() without sleeping, and any exception ends the drain
			// silently and falls through to the check below.
			long st = System.currentTimeMillis();
			while (Math.abs(System.currentTimeMillis() - st) < 500) {
				int len = mInputStream.available();
				if (len > 0) {
					st = System.currentTimeMillis();
					byte[] tempBuf = new byte[len];
					mInputStream.read(tempBuf);
				}
			}
		} catch (Exception e) {

		}
		if ((serialPort == null) || (mOutputStream == null) || (mInputStream == null)) {
			LogHelper.e("opendevice fail!");
			throw SerialPortTransportException.openSerialDeviceFailed();
		}

	}

	@Override
	public void open(Object obj) throws SerialPortTransportException {
		throw SerialPortTransportException.openSerialDeviceFailed();
	}

	@Override
	public int read(int inPipeElement, byte[] inBuffer, int maxRead, int timeOut)
			throws SerialPortTransportException {
		if ((serialPort == null) || (mInputStream == null)) {
			LogHelper.e("Device not opened!");
			throw SerialPortTransportException.deviceNotOpened();
		}
		long st = System.currentTimeMillis();

		int n = 0;
		try {
			// The read is sized by available(). When it reports 0 or throws, n stays 0, the loop
			// is skipped and 0 comes back at once without waiting for data.
			n = mInputStream.available();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		// For example, 100 bytes available with maxRead 64 reads at most 64.
		if (n > maxRead) {
			n = maxRead;
		}

		int rdSize = 0;
		while (n > 0) {
			// Each pass sleeps 10 ms and then reads. It returns on the first positive count;
			// otherwise it retries until timeOut ms have passed since entry and returns the last
			// value read gave, or 0.
			if (Math.abs(System.currentTimeMillis() - st) < timeOut) {
				ToolUtils.sleep(10);
				try {
					rdSize = mInputStream.read(inBuffer, 0, n);
				} catch (IOException e) {
					e.printStackTrace();
					LogHelper.e("read fail, msg=" + e.getMessage() + " !");
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					LogHelper.e("read fail, msg=" + e.getMessage() + " !");
				}
				if (rdSize > 0) {
					ToolUtils.outputHexString(inBuffer, 0, rdSize);
					return rdSize;
				}
			} else
				break;

		}
		return rdSize;
	}

	@Override
	public void write(int outPipeElement, byte[] cmd, int length, int timeOut)
			throws SerialPortTransportException {
		if ((serialPort == null) || (mOutputStream == null)) {
			LogHelper.e("Device not opened!");
			throw SerialPortTransportException.deviceNotOpened();
		}
		try {
			// An IOException becomes writeFailed carrying its message.
			mOutputStream.write(cmd, 0, length);
			ToolUtils.outputHexString(cmd, 0, length);
		} catch (IOException e) {
			e.printStackTrace();
			LogHelper.e("write fail, msg=" + e.getMessage() + " !");
			throw SerialPortTransportException.writeFailed(e.getMessage());
		}

	}

	@Override
	public void close(int index) {
		// The streams are closed before the port. Nulling serialPort makes a second close do
		// nothing and makes read and write throw deviceNotOpened, even though the stream fields
		// stay set.
		if (serialPort != null) {
			try {
				mInputStream.close();
				mOutputStream.close();
			} catch (IOException e) {
			}
			serialPort.close();
			serialPort = null;
		}

	}

	@Override
	public void setCtlRetryFlag(boolean isCtl) {
	}

	@Override
	public void reset2(int index) {
	}
	
}
