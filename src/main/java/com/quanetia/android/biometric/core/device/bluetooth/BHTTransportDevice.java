/*
 * Connects to a Bluetooth device by MAC address over an RFCOMM socket and uses the socket's
 * streams as a byte transport. init reads the MAC and an optional service UUID from parameters.
 * init must return 1 before open(int) can succeed. open switches the adapter on if needed,
 * connects, and hands both streams to the shared ZKSerialHOSTAPIService. write and control send
 * bytes, read polls for incoming bytes until a timeout, and close or destroy release the streams
 * and socket so a later open can connect again.
 */
package com.quanetia.android.biometric.core.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.bluetooth.exception.BHTTransportException;
import com.quanetia.android.biometric.core.device.serialport.ZKSerialHOSTAPIService;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * BHTTransportDevice class.
 * <p>Class for communication with BT HT bluetooth device.</p>
 *
 */
public class BHTTransportDevice extends TransportDevice {

	/* Fields */
	
	public static UUID myuuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * The socket and the two stream fields are non-null only between a successful open and the
	 * next close; read, write and control test the stream fields to decide whether the device is
	 * open.
	 */
	private BluetoothSocket mBluetoothSocket = null;

	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;

	/**
	 * MAC stored by init; open refuses to run while it is null, so init must succeed first.
	 */
	private String mMac = null;
	
	protected Object deviceLock = new Object();


	/**
	 * Receives the socket streams on each successful open and is handed out by
	 * getConnectionService, so it reads and writes over the same connection as this class.
	 */
	ZKSerialHOSTAPIService zkSerialHOSTAPIService = new ZKSerialHOSTAPIService();
	
	/**
	 * BHTTransportDevice constructor.
	 *
	 * @param context The context.
	 */
	public BHTTransportDevice(Context context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#close(int)
	 */
	@Override
	public void close(int index) {
		// With no socket there is nothing to release, so a second close returns here.
		if (mBluetoothSocket == null) {
			return;
		}

		// Streams are closed before the socket, and each close failure is only printed, so the
		// remaining resources are still released and every field is still cleared.
		if (mOutputStream != null) {
			try {
				mOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mOutputStream = null;
		
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mInputStream = null;

		if (mBluetoothSocket != null) {
			try {
				mBluetoothSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mBluetoothSocket = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#control(int, byte[], int, int)
	 */
	@Override
	public void control(int index, byte[] outBuffer, int outLen, int timeout)
			throws BHTTransportException {
		// Behaves like write: index and timeout are ignored, and outLen bytes from offset 0 go out
		// in one call.
		if (mOutputStream == null) {
			LogHelper.e("Device not opened!");
			throw BHTTransportException.deviceNotOpened();
		}
		
		try {
			mOutputStream.write(outBuffer, 0, outLen);
			ToolUtils.outputHexString(outBuffer);
		} catch (IOException e) {
			e.printStackTrace();
			LogHelper.e("write fail, msg=" + e.getMessage() + " !");
			throw BHTTransportException.writeFailed(e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#destroy()
	 */
	@Override
	public void destroy() {
		try {
			if (false) {
				throw (BHTTransportException) null;
			}
			// close ignores its index, so 0 serves as well as any value.
			close(0);
		} catch (BHTTransportException e) {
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
		// The same instance is returned on every call; its streams are only set once open has
		// succeeded.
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
		return TransportType.BLUETOOTH;
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#init()
	 */
	@Override
	public int init() {
		String mac = (String) parameters.get("param.key.BHT.mac");

		// A missing or empty MAC makes init return 0 and leaves any earlier MAC in place.
		if (mac == null || mac.length() <= 0) {
			return 0;
		}
		mMac = mac;
		
		String uuidStr = (String) parameters.get("param.key.BHT.uuid");
		if (uuidStr != null && uuidStr.length()>0){
			// myuuid is static, so a UUID given to one instance changes the service UUID that
			// every instance uses on its next open.
			myuuid =UUID.fromString(uuidStr);
		}
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#open(int)
	 */
	@Override
	public void open(int index) throws BHTTransportException {
		// Rejects open before a successful init.
		if (mMac == null) {
			LogHelper.e("Invalid bluetooth params  !");
			throw BHTTransportException.invalidBHTDeviceParams();
		}

		// 得到BluetoothAdapter对象
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Each failure below is thrown with the common open code -4 plus its own code: -9 no
		// adapter, -10 adapter could not be enabled, -11 no remote device, -12 socket creation or
		// connect failed.
		if (mBluetoothAdapter == null) {
			LogHelper.e("null adapter");
			throw BHTTransportException.openBHTDeviceFailed("null adapter", -9);
		}

		if (!mBluetoothAdapter.isEnabled()) {// 如果蓝牙不可用则直接开启蓝牙
			if (!mBluetoothAdapter.enable()) {
				System.out.println("bluetooth is disable");
				throw BHTTransportException.openBHTDeviceFailed("bluetooth was disabled", -10);
			}
		
			// 等待蓝牙服务开启
			try {
				// Fixed one-second wait after enable() before the remote device is looked up; an
				// interruption only shortens the wait and does not fail open.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		BluetoothDevice btDev = mBluetoothAdapter.getRemoteDevice(mMac);

		if (btDev == null) {
			LogHelper.e("getRemoteDevice failed, mac=" + mMac);
			throw BHTTransportException.openBHTDeviceFailed("getRemoteDevice failed, mac=" + mMac, -11);
		}


		try {
			mBluetoothSocket = btDev.createRfcommSocketToServiceRecord(myuuid);
			// connect blocks until the link is up or throws IOException, so open takes as long as
			// the connection attempt.
			mBluetoothSocket.connect();

			mInputStream = mBluetoothSocket.getInputStream();
			mOutputStream = mBluetoothSocket.getOutputStream();

			// Streams reach the service only after connect succeeds, so it never receives streams
			// from a failed attempt.
			zkSerialHOSTAPIService.setStream(mInputStream, mOutputStream);
		} catch (IOException e) {
			e.printStackTrace();
			// On failure close clears all three fields, so every later call sees the device as not
			// opened.
			close(index);
			LogHelper
					.e("createRfcommSocketToServiceRecord or connect exception, msg="
							+ e.getMessage());
			throw BHTTransportException.openBHTDeviceFailed("connectdevice failed", -12);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#open(java.lang.Object)
	 */
	@Override
	public void open(Object device) throws BHTTransportException {
		// Opening by device object is not offered; callers use init and then open(int).
		throw BHTTransportException.openBHTDeviceFailed("not support",-5);
	}

	/*
	 * (non-Javadoc)
	 * @see com.quanetia.android.biometric.core.device.TransportDevice#read(int, byte[], int, int)
	 */
	@Override
	public int read(int index, byte[] inBuffer, int inLen, int timeout)
			throws BHTTransportException {
		if (mInputStream == null) {
			LogHelper.e("Device not opened!");
			throw BHTTransportException.deviceNotOpened();
		}

		long startTime = System.currentTimeMillis();
		int len = 0;

		// Polls available() in a busy loop instead of blocking in read, so timeout (milliseconds)
		// bounds the wait; with a timeout of 0 or less the loop never runs and 0 is returned.
		while (Math.abs(System.currentTimeMillis() - startTime) < timeout) {
			try {
				int tmp_len = mInputStream.available();
				// Caps the read at inLen: if 10 bytes are waiting and inLen is 4, only 4 are read
				// now and the other 6 stay for the next call.
				if (tmp_len > inLen) {
					tmp_len = inLen;
				}
				if (tmp_len > 0) {
					len = mInputStream.read(inBuffer, 0, tmp_len);
					if (len > 0) {
						ToolUtils.outputHexString(inBuffer);
						return len;
					}
				}
			} catch (IOException e) {
				// I/O and bounds errors are logged and polling goes on until the timeout instead
				// of throwing.
				e.printStackTrace();
				LogHelper.e("read fail, msg=" + e.getMessage() + " !");
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				LogHelper.e("read fail, msg=" + e.getMessage() + " !");
			}
		}

		// Reached only on timeout, with len normally still 0.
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
			throws BHTTransportException {
		// index and timeout are unused; the bytes go straight to the socket stream and any
		// IOException becomes writeFailed with code -8.
		if (mOutputStream == null) {
			LogHelper.e("Device not opened!");
			throw BHTTransportException.deviceNotOpened();
		}

		try {
			mOutputStream.write(outBuffer, 0, outLen);
			ToolUtils.outputHexString(outBuffer);
		} catch (IOException e) {
			e.printStackTrace();
			LogHelper.e("write fail, msg=" + e.getMessage() + " !");
			throw BHTTransportException.writeFailed(e.getMessage());
		}
	}

}
