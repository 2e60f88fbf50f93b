/*
 * Presents an opened serial port's stream pair through a host API that reports results as int
 * counts instead of exceptions. It holds no streams until setStream is called, which
 * SerialPortTransportDevice does from open. Until then read and write log and return 0. The
 * USB-style queries return fixed values: -1 for both IDs and 1 for the transport type.
 */
package com.quanetia.android.biometric.core.device.serialport;

import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ZKSerialHOSTAPIService {
	private final int TYPE_SERIAL = 1;
	private InputStream mInputStream = null;
	private OutputStream mOutPutStream = null;

	public int control(int inPipeElement, int requestId, int value, int index, byte[] cmd, int reqSize, int timeOut) {
		return 0;
	}

	public int getProductID() {
		return -1;
	}

	public int getTransportType() {
		return TYPE_SERIAL;
	}

	public int getVendorID() {
		return -1;
	}

	/**
	 * Works like the device's read, sizing the read by available() and capping it at maxRead, but
	 * without the 10 ms sleep, and it catches only IOException.
	 */
	public int read(byte[] inBuffer, int maxRead, int timeOut) {
		int n = 0;
		int rdSize = 0;

		if ((mInputStream == null)) {
			LogHelper.e("Device not opened!");
			return 0;
		}
		long st = System.currentTimeMillis();

		try {
			n = mInputStream.available();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (n > maxRead) {
			n = maxRead;
		}

		// Loops only while bytes were reported. It returns the first positive read, or the last
		// read result once timeOut ms have passed.
		while (n > 0) {
			if (Math.abs(System.currentTimeMillis() - st) < timeOut) {
				try {
					rdSize = mInputStream.read(inBuffer, 0, n);
				} catch (IOException e) {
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

	/**
	 * Replaces both streams together; passing nulls makes read and write fall back to logging and
	 * returning 0.
	 */
	public void setStream(InputStream mInputStream, OutputStream mOutPutStream) {
		this.mInputStream = mInputStream;
		this.mOutPutStream = mOutPutStream;
	}

	/**
	 * Returns length once the whole range has been handed to the stream, and 0 on IOException or
	 * when no stream is set.
	 */
	public int write(byte[] cmd, int length, int timeOut) {
		if (mOutPutStream != null) {
			try {
				mOutPutStream.write(cmd, 0, length);
				ToolUtils.outputHexString(cmd, 0, length);
				return length;
			} catch (IOException e) {
				e.printStackTrace();
				LogHelper.e("write fail, msg=" + e.getMessage() + " !");
			}
		} else {
			LogHelper.e("Device not opened!");
		}
		return 0;
	}
}
