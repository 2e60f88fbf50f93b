/*
 * Drives a reader for identity cards and contactless IC cards. It talks to the reader over USB,
 * USB HID or serial transports, or through a native SDTAPIService handle when the libusb flag is
 * set. Each public command takes deviceLock and fills one of two reusable request objects: ID-card
 * frames go in idCardReaderSendData and IC-card frames in icCardReaderSendData. controlDevice or
 * ic_controlDevice then picks a transport routine, which packs the request into mInBuffer, gathers
 * the reply in mOutBuffer and unpacks it into the matching reply object. The caller checks a
 * status byte and turns a failure into an IDCardReaderException whose code is -21000 minus that
 * status. open must run before any command, because it can create the native handle and it caches
 * the SAM ID buffer in a static field.
 */
package com.quanetia.android.biometric.module.idcard;

import android.content.Context;

import com.quanetia.android.biometric.SDTAPIService;
import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;
import com.quanetia.android.biometric.module.idcard.exception.IDCardReaderException;
import com.quanetia.android.biometric.module.idcard.meta.ICCardReaderRetData;
import com.quanetia.android.biometric.module.idcard.meta.ICCardReaderSendData;
import com.quanetia.android.biometric.module.idcard.meta.IDCardInfo;
import com.quanetia.android.biometric.module.idcard.meta.IDCardReaderRetData;
import com.quanetia.android.biometric.module.idcard.meta.IDCardReaderSendData;
import com.quanetia.android.biometric.module.idcard.meta.IDPRPCardInfo;

import java.util.Arrays;
import java.util.Formatter;
import java.util.Map;

public class IDCardReader extends BiometricDevice implements IDCardReaderInterface {
	// SAM ID buffer cached when the device is opened
	private static byte[] gSamidBuffer;
	/**
	 * VID and PID reach SDTAPIService.OpenDevice only when the host API flag is off, and
	 * setUsedHostAPI overwrites both values whenever it turns that flag off.
	 */
	private int VID = 0x0400;
	private int PID = 0xc35a;
	/**
	 * Every command that exchanges a frame synchronizes on this lock. All exchanges share the
	 * three I/O buffers and the four request and reply objects, so two exchanges at once would
	 * overwrite each other's packets.
	 */
	protected Object deviceLock = new Object();
	// version of sdk
	private String version = "NIDReader 2.0.22\t20190703";

	// Card Operation Record
	private IDCardInfo mIDCardInfo = null;
	/**
	 * readCard_Imp sets this when the detected card type is 2, and getLastPRPIDCardInfo returns
	 * it. Each read clears it first, so it holds a result only from the latest successful read.
	 */
	private IDPRPCardInfo mPRPIDCardInfo = null;
	/**
	 * -1 means no rate has been set. On USB transport that value blocks every IC-card command with
	 * error -20011. Once a rate is set, open configures the USB serial link with it and drains
	 * pending input.
	 */
	private int BaudRate = -1;
	/**
	 * When this is true, the ID-card commands call SDTAPIService with mHandle instead of building
	 * framed packets for the transport.
	 */
	private boolean mbLibusb = false;// Use Libusb flag
	private boolean mbUSBHostAPI = true;// Use standard Android USB HOST API flag
	
	/**
	 * Holds the native handle returned by SDTAPIService.OpenDevice, with 0 meaning none. Every
	 * libusb-path command checks it and throws -20001 when it is 0, and close always resets it to
	 * 0.
	 */
	private long 	mHandle = 0;
	
	// connect with SDTAPI
	private byte[] mOutBuffer = new byte[4096];
	/**
	 * mInBuffer holds the outgoing packet, mOutBuffer accumulates the reply, and mTempBuffer
	 * receives each partial read and any drained stale bytes. At 4096 bytes, mOutBuffer caps the
	 * reply size, and a reply declaring more than that ends the read loop as a failure.
	 */
	private byte[] mInBuffer = new byte[4096];
	private byte[] mTempBuffer = new byte[4096];
	
	// ID card protocol
	private IDCardReaderSendData idCardReaderSendData = new IDCardReaderSendData();
	/**
	 * Reused by every ID-card command. freeIDCardData must clear both objects before a new request
	 * is built.
	 */
	private IDCardReaderRetData idCardReaderRetData = new IDCardReaderRetData();
	
	// IC card protocol
	private ICCardReaderSendData icCardReaderSendData = new ICCardReaderSendData();
	/**
	 * IC-card request and reply objects, reused the same way and cleared by freeICCardData before
	 * each command.
	 */
	private ICCardReaderRetData icCardReaderRetData = new ICCardReaderRetData();
	
	/**
	 * When this is null, device errors are only logged, and deviceException does nothing.
	 */
	private IDCardReaderExceptionListener idCardReaderExceptionListener = null;

	/**
	 * Timeout in milliseconds for ID-card exchanges and SAM ID reads. IC-card commands pass a
	 * fixed 2000 instead.
	 */
	private int mUSBTimeOut = 2000;

	/***********************************************************************/

	// Constructor
	public IDCardReader(Context context, TransportType transportType, Map<String, Object> map) {
		super(context, transportType, map);
	}

	/**
	 * Runs the listener's OnException on a new thread, so the callback does not run on the
	 * caller's thread while that thread still holds deviceLock in the middle of an exchange.
	 */
	private void deviceException() {
		if (null != idCardReaderExceptionListener) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LogHelper.e("device exception!!!");
					idCardReaderExceptionListener.OnException();
				}
			}).start();
		}
	}

	//change byte arrays into long, bytes are in little-endian order.
	private long byteArrayToUint(byte[] inArray, int offset, int size){
		// Sizes other than 2, 4 and 8 give 0. The bytes are little-endian: bytes 0x34 then 0x12
		// with size 2 give 0x1234, which is 4660.
		if (size != 2 && size != 4 && size != 8) return 0;
		long tmpLowLen = (long) (inArray[offset + 0] & 0xff) | (inArray[offset + 1] & 0xff) << 8 & 0xff00;
		if (size < 4)
			return tmpLowLen;
		// For size 4, bytes 2 and 3 are shifted into bits 16 to 31 and ORed with the low 16 bits
		// computed above.
		return (inArray[offset + 2] & 0xff) << 16 & 0xff0000 | tmpLowLen
				| (inArray[offset + 3] & 0xff) << 24 & 0xff000000;
	}

	// dispatches by transport type
	private void controlDevice(int saveCtxId, IDCardReaderSendData sendData,
			IDCardReaderRetData retData, int timeOut) throws IDCardReaderException {
		boolean isOK = false;

		// The USB routine throws on any failure itself, so getting past it counts as success. The
		// HID and serial routines report through their boolean instead.
		if (transportDevice.getType() == TransportType.USB) {
			controlDevice_usb(saveCtxId, sendData, retData, timeOut);
			isOK = true;
		} else if (transportDevice.getType() == TransportType.USBHID) {
			isOK = controlDevice_HID(saveCtxId, sendData, retData, timeOut);
		} else {
			isOK = controlDevice_serial(saveCtxId, sendData, retData, timeOut);
		}
		// A false result from the HID or serial routine becomes error -20004, whatever the
		// underlying cause.
		if (!isOK) {
			throw IDCardReaderException
					.controlIDCardDeviceFailed(-20004);
		}
	}

	// HID
	private boolean controlDevice_HID(int saveCtxId,
			IDCardReaderSendData retSendData, IDCardReaderRetData retData, int timeOut) {
		// The HID packet length is read before packetHID fills mInBuffer. If packetHID returns
		// false, the method aborts before anything is sent, and the listener is not notified.
		int packetLen = retSendData.getHIDPacketLen();
		boolean result = false;
		if (!retSendData.packetHID(mInBuffer)) {
			return false;
		}

		// Drains leftover input with a short read first, so stale bytes from an earlier exchange
		// are not taken as the start of this reply.
		resetPort(saveCtxId);

		if (sendBuffer(saveCtxId, mInBuffer, packetLen, 500)) {
			// Six bytes are enough to hold the header, from which preGetHIDDataLen learns the full
			// reply length.
			int packetReadLen = 6;
			int readed = 0;
			int readcount = 0;
			long timestart = 0;
			byte[] tempBuffer = mTempBuffer;
			int tempBufferLen = tempBuffer.length;
			boolean removeHead = false;

			timestart = System.currentTimeMillis();
			// Polls in 10 ms steps with reads of up to 200 ms. It stops once the whole reply has
			// arrived or when timeOut milliseconds have passed since the send.
			while (Math.abs(System.currentTimeMillis() - timestart) < timeOut) {

				ToolUtils.sleep(10);
				// Each read is capped by the space left in mOutBuffer, so the copy below cannot
				// run past the end of it.
				readcount = readBuffer(saveCtxId, tempBuffer,
						Math.min(tempBufferLen, mOutBuffer.length - readed), 200);

				if (readcount > 0) {
					System.arraycopy(tempBuffer, 0, mOutBuffer, readed, readcount);
					readed += readcount;
				}

				// Once the header is in, packetReadLen switches from the header size to the full
				// reply length, and this happens only once. A declared length above 4096 cannot
				// fit, so the loop ends and the short reply fails below.
				if (!removeHead && readed >= packetReadLen) {
					packetReadLen = retData.preGetHIDDataLen(mOutBuffer);
					removeHead = true;
					if (packetReadLen > mOutBuffer.length) {
						break;
					}
				}
				// After the header is known, later reads ask only for the bytes still missing.
				// Example: if the header declares 30 bytes and 20 have arrived, the next read
				// requests 10.
				if (readcount > 0 && removeHead) {
					tempBufferLen = packetReadLen - readed;
				}

				if (readed >= packetReadLen) {
					break;
				}
			}

			// A reply shorter than the declared length, or one that fails unPacketHID, leaves
			// result false and starts the exception listener.
			if (readed >= packetReadLen) {
				if (retData.unPacketHID(mOutBuffer)) {
					result = true;
				}
			}

			if (!result) {
				deviceException();
			}
		} else {
			deviceException();
		}
		return result;
	}

	/**
	 * Follows the same flow as controlDevice_HID but uses the plain packet and unPacket framing.
	 * The reply is sized by preGetDataLen once an 11-byte header has arrived.
	 */
	private boolean controlDevice_serial(int saveCtxId,
			IDCardReaderSendData retSendData, IDCardReaderRetData retData, int timeOut) {
		int packetLen = retSendData.getPacketLen();
		boolean result = false;
		if (!retSendData.packet(mInBuffer)) {
			return false;
		}

		resetPort(saveCtxId);

		if (sendBuffer(saveCtxId, mInBuffer, packetLen, 500)) {
			int packetReadLen = 11;
			int readed = 0;
			int readcount = 0;
			long timestart = 0;
			byte[] tempBuffer = mTempBuffer;
			int tempBufferLen = tempBuffer.length;
			boolean removeHead = false;

			timestart = System.currentTimeMillis();
			while (Math.abs(System.currentTimeMillis() - timestart) < timeOut) {
				// On USBMCU transport the loop polls without the 10 ms pause between reads.
				if(TransportType.USBMCU != transportDevice.getType())
					ToolUtils.sleep(10);

				readcount = readBuffer(saveCtxId, tempBuffer,
						Math.min(tempBufferLen, mOutBuffer.length - readed), 200);

				if (readcount > 0) {
					System.arraycopy(tempBuffer, 0, mOutBuffer, readed, readcount);
					readed += readcount;
				}

				if (!removeHead && readed >= packetReadLen) {
					packetReadLen = retData.preGetDataLen(mOutBuffer);
					removeHead = true;
					if (packetReadLen > mOutBuffer.length) {
						break;
					}
				}

				if (readcount > 0 && removeHead) {
					tempBufferLen = packetReadLen - readed;
				}

				if (readed >= packetReadLen) {
					break;
				}
			}

			if (readed >= packetReadLen) {
				result = retData.unPacket(mOutBuffer);
			}

			if (!result) {
				deviceException();
			}
		} else {
			deviceException();
		}
		return result;
	}

	/**
	 * Does one write and one large read instead of polling. It checks the checksum itself and
	 * throws coded exceptions instead of returning false.
	 */
	private void controlDevice_usb(int saveCtxId, IDCardReaderSendData retSendData,
			IDCardReaderRetData retData, int timeOut) throws IDCardReaderException {
		int packetLen = 0;

		// reset
		Arrays.fill(mTempBuffer, (byte) 0);
		// Zeroing mOutBuffer keeps bytes from an earlier reply out of this one. The 5 ms read that
		// follows drains stale input, and its errors are ignored.
		Arrays.fill(mOutBuffer, (byte) 0);
		try {
			transportDevice.read(saveCtxId, mTempBuffer, mTempBuffer.length, 5);
		} catch (BiometricTransportException e) {
		}

		try {
			packetLen = retSendData.getPacketLen();
			// If packet rejects the request data, the error is logged and reported as -20004
			// before any write.
			if (retSendData.packet(mInBuffer)) {
				transportDevice.write(saveCtxId, mInBuffer, packetLen, timeOut);
			} else {
				LogHelper.e("controlDevice faile! Reason: invalid data");
				throw IDCardReaderException
						.controlIDCardDeviceFailed(-20004);
			}

			// start to read
			int offset = transportDevice.read(saveCtxId, mOutBuffer,
					mOutBuffer.length, timeOut);

			// read timeout
			if (offset == 0) {
				// Receiving zero bytes within timeOut counts as a timeout. It fires the listener
				// and throws -20012.
				deviceException();
				LogHelper.e("controlDevice faile! Reason: read timeout");
				throw IDCardReaderException
						.controlIDCardDeviceFailed(-20012);
			}

			// A reply that cannot be unpacked gives -20004.
			if (!retData.unPacket(mOutBuffer)) {
				LogHelper.e("controlDevice faile! Reason: unpacket fail");
				throw IDCardReaderException
						.controlIDCardDeviceFailed(-20004);
			}

			// A reply whose computed checksum differs from the checksum it carries gives -20005.
			if (retData.calcCheckSum() != retData.getChecksum()) {
				LogHelper.e("controlDevice faile! Reason: wrong checksum");
				throw IDCardReaderException
						.controlIDCardDeviceFailed(-20005);
			}

		} catch (BiometricTransportException e) {
			// Transport errors from the write or the read fire the listener and keep their own
			// error code in the rethrown exception.
			deviceException();
			LogHelper.e("controlDevice " + saveCtxId + "" + e.getMessage()
					+ "Internal error code: " + e.getErrorCode());
			throw IDCardReaderException.controlIDCardDeviceFailed(e
					.getErrorCode());
		}
	}

	/**
	 * IC-card counterpart of controlDevice_serial. It uses a 6-byte header sized by PreGetLen, and
	 * it does not notify the exception listener on failure.
	 */
	private boolean ic_controlDevice_serial(int saveCtxId,
			ICCardReaderSendData retSendData, ICCardReaderRetData retData, int timeOut) {
		int packetLen = retSendData.getPacketLen();
		boolean result = false;
		if (!retSendData.Packet(mInBuffer)) {
			return false;
		}

		resetPort(saveCtxId);

		if (sendBuffer(saveCtxId, mInBuffer, packetLen, 500)) {
			int packetReadLen = 6;
			int readed = 0;
			int readcount = 0;
			long timestart = 0;
			byte[] tempBuffer = mTempBuffer;
			int tempBufferLen = tempBuffer.length;
			boolean removeHead = false;

			timestart = System.currentTimeMillis();
			while (Math.abs(System.currentTimeMillis() - timestart) < timeOut) {
				if(TransportType.USBMCU != transportDevice.getType())
					ToolUtils.sleep(10);

				readcount = readBuffer(saveCtxId, tempBuffer,
						Math.min(tempBufferLen, mOutBuffer.length - readed), 200);

				if (readcount > 0) {
					System.arraycopy(tempBuffer, 0, mOutBuffer, readed, readcount);
					readed += readcount;
				}

				if (!removeHead && readed >= packetReadLen) {
					packetReadLen = retData.PreGetLen(mOutBuffer);
					removeHead = true;
					if (packetReadLen > mOutBuffer.length) {
						break;
					}
				}

				if (readcount > 0 && removeHead) {
					tempBufferLen = packetReadLen - readed;
				}

				if (readed >= packetReadLen) {
					break;
				}
			}

			if (readed >= packetReadLen) {
				result = retData.UnPacket(mOutBuffer);
			}
		}
		return result;
	}

	/**
	 * IC-card counterpart of controlDevice_usb, with the same error codes, but no failure here
	 * starts the exception listener.
	 */
	private void ic_controlDevice_usb(int saveCtxId,
			ICCardReaderSendData retSendData, ICCardReaderRetData retData, int timeOut) throws IDCardReaderException {
		int packetLen = 0;

		Arrays.fill(mTempBuffer, (byte) 0);
		Arrays.fill(mOutBuffer, (byte) 0);
		try {
			transportDevice.read(saveCtxId, mTempBuffer, mTempBuffer.length, 5);
		} catch (BiometricTransportException e) {
			e.printStackTrace();
		}

		try {
			packetLen = retSendData.getPacketLen();
			if (retSendData.Packet(mInBuffer)) {
				transportDevice.write(saveCtxId, mInBuffer, packetLen, timeOut);
			} else {
				LogHelper.e("controlDevice faile! Reason: invalid data");
				throw IDCardReaderException
						.controlIDCardDeviceFailed(-20004);
			}

			// start to read
			int offset = transportDevice.read(saveCtxId, mOutBuffer, mOutBuffer.length, timeOut);

			// read timeout
			if (offset == 0) {
				LogHelper.e("controlDevice faile! Reason: read timeout");
				throw IDCardReaderException
						.controlIDCardDeviceFailed(-20012);
			}

			if (!retData.UnPacket(mOutBuffer)) {
				LogHelper.e("controlDevice faile! Reason: unpacket fail");
				throw IDCardReaderException
						.controlIDCardDeviceFailed(-20004);
			}

			if (retData.calcCheckSum() != retData.getChecksum()) {
				LogHelper.e("controlDevice faile! Reason: wrong checksum");
				throw IDCardReaderException
						.controlIDCardDeviceFailed(-20005);
			}

		} catch (BiometricTransportException e) {
			LogHelper.e("controlDevice " + saveCtxId + "" + e.getMessage()
					+ "Internal error code: " + e.getErrorCode());
			throw IDCardReaderException.controlIDCardDeviceFailed(e
					.getErrorCode());
		}
	}

	/***********************************************************************/
	private void freeIDCardData() {
		// Both objects are cleared before setCmd, so data from the previous command is neither
		// sent again nor read back as this reply.
		idCardReaderSendData.free();
		idCardReaderRetData.free();
	}

	private void freeICCardData() {
		icCardReaderSendData.free();
		icCardReaderRetData.free();
	}

	/**
	 * Returns the static buffer cached by the latest open of any instance. It is null if that read
	 * failed or returned no data.
	 */
	public static byte[] getCheckSamid() {
		return gSamidBuffer;
	}

	private void ic_controlDevice(int saveCtxId,
			ICCardReaderSendData retSendData, ICCardReaderRetData retData, int timeOut) throws IDCardReaderException {
		boolean isOK = false;

		// Callers reject USB while BaudRate is -1, so on USB this branch runs only after
		// SetBaudRate.
		if (transportDevice.getType() == TransportType.USB) {
			ic_controlDevice_usb(saveCtxId, retSendData, retData, timeOut);
			isOK = true;
		} else {
			isOK = ic_controlDevice_serial(saveCtxId, retSendData, retData,
					timeOut);
		}
		if (!isOK) {
			throw IDCardReaderException
					.controlIDCardDeviceFailed(-20004);
		}
	}

	private byte[] impl_GetSAMIDBuffer(int saveCtxId) throws IDCardReaderException {
		byte[] result = null;

		// The native path fills a fixed 16-byte buffer and accepts only return code 144. The low
		// byte of 144 equals the -112 status that the framed path checks. Any other code gives
		// null rather than an exception.
		if (mbLibusb) {
			byte[] out = new byte[16];
			int[] length = new int[1];
			length[0] = 16;
			int re = SDTAPIService.GetSAMIDBuffer(mHandle, out, length);
			if (144 == re) {
				return out;
			}
			return null;
		}

		freeIDCardData();

		// Control reader
		idCardReaderSendData.setCmd((byte) 0x12);
		idCardReaderSendData.setPara((byte) 0xff);
		controlDevice(saveCtxId, idCardReaderSendData, idCardReaderRetData, mUSBTimeOut);

		byte status = idCardReaderRetData.getSw3();
		// -112 is the only accepted status. Any other status becomes -21000 minus its value; for
		// example, status 5 gives -21005.
		if (status != -112) {
			throw IDCardReaderException
					.getstatusIDCardDeviceFailed(-21000 - status);
		}
		// A reply with no data returns null.
		int dataLen = idCardReaderRetData.getDataLen();
		if (dataLen > 0) {
			result = new byte[dataLen];
			idCardReaderRetData.getData(result);
		}

		return result;

	}

	/**
	 * Reads the info from an ID card
	 *
	 * @return card type, 0 if none was read
	 */
	private int readCard_Imp(int saveCtx, int modeOfDevice, IDCardInfo idCardInfo) {
		// Clearing both results first means that after a failed read, getLastIDCardInfo and
		// getLastPRPIDCardInfo return null.
		mIDCardInfo = null;
		mPRPIDCardInfo = null;
		int cardType = 0;
		try {
			if (mbLibusb) {
				int status = 0;
				byte SW3 = 0;
				if (0 == mHandle) {
					throw IDCardReaderException
							.readCardIDCardDeviceFailed(-20001);
				}
				int[] bufferLength = new int[1];
				bufferLength[0] = 4096;
				// Mode 0 calls ReadBaseMsgBuffer and mode 1 calls ReadBaseFPMsgBuffer, and any
				// other mode is error -20011. bufferLength goes in as the buffer size and comes
				// back as the number of bytes filled.
				switch (modeOfDevice) {
					case 0: {
						status = SDTAPIService
								.ReadBaseMsgBuffer(mHandle, mOutBuffer,
										bufferLength);
						break;
					}
					case 1: {
						status = SDTAPIService.ReadBaseFPMsgBuffer(mHandle,
								mOutBuffer, bufferLength);
						break;
					}
					default: {
						throw IDCardReaderException
								.readCardIDCardDeviceFailed(-20011);
					}
				}
				// Only the low byte of the native return is compared with -112. Return codes 2 and
				// 3 also fire the listener before the error is thrown.
				SW3 = (byte)status;
				if (SW3 != -112) {
					if ((status == 2) || (status == 3))
						deviceException();
					throw IDCardReaderException
							.readCardIDCardDeviceFailed(-21000 - status);
				}

				switch (modeOfDevice) {
					case 0: {
						// CheckType decides which parser runs. Type 2 fills a new IDPRPCardInfo,
						// and types 1 and 3 fill the caller's IDCardInfo or a new one when the
						// caller passed null. Any other type returns 0 with neither result set.
						cardType = IDPRPCardInfo.CheckType(mOutBuffer,
								bufferLength[0]);
						if (cardType == 2){
							mPRPIDCardInfo = new IDPRPCardInfo();
							mPRPIDCardInfo.unPacket(mOutBuffer, bufferLength[0]);
						}
						else if ((cardType == 1) || (cardType == 3)) {
							mIDCardInfo = (idCardInfo == null ? new IDCardInfo()
									: idCardInfo);
							mIDCardInfo.setCardType(cardType);
							mIDCardInfo.unPacket(mOutBuffer, bufferLength[0]);
						} else
							return 0;
						break;
					}
					case 1: {
						// Mode 1 reads the same buffer with CheckTypeEx and the unPacketExt
						// parsers.
						cardType = IDPRPCardInfo.CheckTypeEx(mOutBuffer,
								bufferLength[0]);
						if (cardType == 2) {
							mPRPIDCardInfo = new IDPRPCardInfo();
							mPRPIDCardInfo.unPacketExt(mOutBuffer,
									bufferLength[0]);
						} else if ((cardType == 1) || (cardType == 3)) {
							mIDCardInfo = (idCardInfo == null ? new IDCardInfo()
									: idCardInfo);
							mIDCardInfo.setCardType(cardType);
							mIDCardInfo.unPacketExt(mOutBuffer,
									bufferLength[0]);
						} else
							return 0;
						break;
					}
				}
			}
			// USB COM
			else {
				int dataLen = -1;
				byte[] dataBuffer;
				byte status = 0;

				// New control reader
				freeIDCardData();
				// The framed path sends command 0x30, with parameter 0x01 for mode 0 or 0x10 for
				// mode 1. It then applies the same card-type dispatch as the native branch.
				idCardReaderSendData.setCmd((byte) 0x30);

				switch (modeOfDevice) {
					case 0:
						idCardReaderSendData.setPara((byte) 0x01);
						break;
					case 1:
						idCardReaderSendData.setPara((byte) 0x10);
						break;
					default:
						throw IDCardReaderException
								.readCardIDCardDeviceFailed(-20011);
				}

				controlDevice(saveCtx, idCardReaderSendData, idCardReaderRetData, mUSBTimeOut);

				status = idCardReaderRetData.getSw3();
				if (status == -112) {
					dataLen = idCardReaderRetData.getDataLen();
					// The reply data is copied into an array sized to getDataLen, so the type
					// check and the parsers receive just the returned bytes.
					dataBuffer = new byte[dataLen];
					idCardReaderRetData.getData(dataBuffer);

					switch (modeOfDevice) {
						case 0: {
							cardType = IDPRPCardInfo.CheckType(dataBuffer,
									dataLen);
							if (cardType == 2) {
								mPRPIDCardInfo = new IDPRPCardInfo();
								mPRPIDCardInfo.unPacket(dataBuffer, dataLen);
							} else if ((cardType == 1) || (cardType == 3)) {
								mIDCardInfo = (idCardInfo == null ? new IDCardInfo()
										: idCardInfo);
								mIDCardInfo.setCardType(cardType);
								mIDCardInfo.unPacket(dataBuffer, dataLen);
							} else
								return 0;

							break;
						}
						case 1: {
							cardType = IDPRPCardInfo.CheckTypeEx(dataBuffer,
									dataLen);
							if (cardType == 2) {
								mPRPIDCardInfo = new IDPRPCardInfo();
								mPRPIDCardInfo.unPacketExt(dataBuffer, dataLen);
							} else if ((cardType == 1) || (cardType == 3)) {
								mIDCardInfo = (idCardInfo == null ? new IDCardInfo()
										: idCardInfo);
								mIDCardInfo.setCardType(cardType);
								mIDCardInfo.unPacketExt(dataBuffer, dataLen);
							} else {
								return 0;
							}
							break;
						}
					}
				} else {
					throw IDCardReaderException
							.readCardIDCardDeviceFailed(-21000
									- status);
				}
			}
			return cardType;
		} catch (IDCardReaderException e) {
			// Errors are logged and swallowed rather than thrown. Callers get cardType, which is
			// still 0 when the failure came before the type was detected.
			LogHelper.e("readCard " + saveCtx + "" + e.getMessage()
					+ "Error code: " + e.getErrorCode() + "Internal error code: " + e.getInternalErrorCode());
		}
		return cardType; // invalid card
	}

	private void resetPort(int saveCtxId) {
		try {
			// Discards whatever input is pending, waiting up to 10 ms. Transport errors here are
			// ignored.
			transportDevice.read(saveCtxId, mTempBuffer, mTempBuffer.length, 10);
		} catch (BiometricTransportException e) {
			// Empty catch block
		}
	}

	private int readBuffer(int saveCtxId, byte[] buffer, int length, int timeOut) {
		int readcount = 0;
		try {
			// Transport errors count as 0 bytes read, so the polling loops keep trying until their
			// own timeout.
			readcount = transportDevice.read(saveCtxId, buffer, length, timeOut);
		} catch (BiometricTransportException e) {
			readcount = 0;
			e.printStackTrace();
		}
		return readcount;
	}

	private boolean sendBuffer(int saveCtxId, byte[] sendBuffer, int length, int timeOut) {
		try {
			// Returns false on a transport error, which makes the calling routine fire the
			// exception listener.
			transportDevice.write(saveCtxId, sendBuffer, length, timeOut);

		} catch (BiometricTransportException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**********************************************************************/
	/**
	 * Reads the bank card number.
	 *
	 * @return the card number, or an empty string if the reply length is invalid
	 */
	public String GetBankCardNum(int saveCtxId) throws IDCardReaderException {
		synchronized (deviceLock) {
			// On USB transport with no baud rate set, IC-card commands are refused with -20011
			// before anything is sent. The same check opens the other IC-card commands.
			if ((transportDevice.getType() == TransportType.USB)
					&& (-1 == BaudRate)) {
				LogHelper.e("Check transportDevice type " + saveCtxId + "");
				throw IDCardReaderException
						.TransportDeviceNotSupport(-20011);
			}
			freeICCardData();
			// Command 0x27 carries no data.
			icCardReaderSendData.setCmd((byte) 0x27);
			icCardReaderSendData.setData(new byte[] {});
			ic_controlDevice(saveCtxId, icCardReaderSendData,
					icCardReaderRetData, 2000);
			// On a non-zero status, the first reply byte is logged and the error code is -21000
			// minus the status.
			if (0 != icCardReaderRetData.getStatus()) {
				byte[] Errcode = new byte[1];
				System.arraycopy(icCardReaderRetData.getData(), 0, Errcode, 0,
						1);
				LogHelper.e("GetBankCardNum Error return code: "
						+ (int) Errcode[0]);
				throw IDCardReaderException
						.GetBankCardNumFail(-21000
								- icCardReaderRetData.getStatus());
			}
			byte[] cardData = icCardReaderRetData.getData();
			icCardReaderRetData.getDataLen();
			// first byte holds the number of hex digits of the card number
			byte cardNumLen = cardData[0];
			String cardNum;
			// Each data byte after the first gives two hex digits, so cardNumLen must be between 1
			// and twice that count. Example: 9 data bytes leave 8, which is 16 digits; cardNumLen
			// 16 returns all of them, while 17 returns an empty string.
			if (cardNumLen > 0 && cardNumLen <= (cardData.length - 1) * 2) {
				String orgCardNum = ToolUtils.bytesToHexString(cardData, 1,
						cardData.length - 1);
				LogHelper.i("Org cardNum length = " + orgCardNum.length());
				cardNum = orgCardNum.substring(0, cardNumLen);
				LogHelper.i("" + (int) cardNumLen + ",cardNum read");
			} else {
				LogHelper.e("cardNumLen = " + (int) cardNumLen
						+ ",but dataLen = " + (cardData.length - 1));
				cardNum = "";
			}
			return cardNum;
		}
	}

	public boolean GetDNCode(int saveCtxId, byte[] dnCode)
			throws IDCardReaderException {
		boolean result = false;
		// A null buffer returns false before the device is touched.
		if (dnCode == null)
			return false;

		synchronized (deviceLock) {
			if ((transportDevice.getType() == TransportType.USB)
					&& (-1 == BaudRate)) {
				LogHelper.e("Check transportDevice type " + saveCtxId + "");
				throw IDCardReaderException
						.TransportDeviceNotSupport(-20011);
			}
			try {
				freeICCardData();
				icCardReaderSendData.setCmd((byte) 0x29);
				icCardReaderSendData.setData(new byte[] {});
				ic_controlDevice(saveCtxId, icCardReaderSendData,
						icCardReaderRetData, 2000);
				if (0 == icCardReaderRetData.getStatus()) {
					int dnCodeBuffLen = icCardReaderRetData.getDataLen();
					// The last reply byte is excluded from the copy. For example, dataLen 9 copies
					// 8 bytes, and dnCode must hold at least that many or -20017 is thrown.
					if (dnCode.length >= (dnCodeBuffLen - 1)) {
						System.arraycopy(icCardReaderRetData.getData(), 0,
								dnCode, 0, dnCodeBuffLen - 1);
						result = true;
					} else {
						LogHelper
								.e("GetDNCode "
										+ saveCtxId
										+ " failed!Reason: dncode space is empty or not enough!");
						throw IDCardReaderException
								.GetDNCodeFail(-20017);
					}
				} else {
					throw IDCardReaderException
							.MF_GET_PhysicalCardNumICCardDeviceFailed(-21000
									- icCardReaderRetData.getStatus());
				}
			} catch (IDCardReaderException e) {
				// Every failure inside the try, including the size and status errors thrown just
				// above, is rethrown as GetDNCodeFail carrying the inner error code.
				LogHelper.e("GetDNCode " + saveCtxId + "" + e.getMessage()
						+ "Error code: " + e.getErrorCode()
						+ "Internal error code: " + e.getInternalErrorCode());
				throw IDCardReaderException.GetDNCodeFail(e.getErrorCode());
			}
		}
		return result;
	}

	/**
	 * Reads the reader's version number into dataVersion. <br>
	 *
	 * @return true if the version was read
	 */
	@Override
	public boolean Get_VersionNum(int saveCtxId, byte[] dataVersion) throws IDCardReaderException {
		boolean result = false;

		synchronized (deviceLock) {
			if (transportDevice.getType() == TransportType.USB && -1 == BaudRate) {
				LogHelper.e("Check transportDevice type " + saveCtxId + "");
				throw IDCardReaderException
						.TransportDeviceNotSupport(-20011);
			}

			try {
				freeICCardData();

				// Command 0x86 is sent without calling setData.
				icCardReaderSendData.setCmd((byte) 0x86);

				ic_controlDevice(saveCtxId, icCardReaderSendData, icCardReaderRetData, 2000);
				if (0 == icCardReaderRetData.getStatus()) {
					int dnCodeBuffLen = icCardReaderRetData.getDataLen();
					// Uses the same rule as GetDNCode: dataLen minus one bytes are copied, and a
					// smaller dataVersion gives -20017.
					if (dataVersion.length >= (dnCodeBuffLen - 1)) {

						System.arraycopy(icCardReaderRetData.getData(), 0,
								dataVersion, 0, dnCodeBuffLen - 1);

						result = true;
					} else {
						LogHelper
								.e("Get_VersionNum "
										+ saveCtxId
										+ " failed!Reason: dataVersion space is empty or not enough!");
						throw IDCardReaderException
								.Get_VersionNumICCardDeviceFailed(-20017);
					}
				} else {
					throw IDCardReaderException
							.Get_VersionNumICCardDeviceFailed(-21000
									- icCardReaderRetData.getStatus());
				}
			} catch (IDCardReaderException e) {
				LogHelper.e("Get_VersionNum " + saveCtxId + "" + e.getMessage()
						+ "Error code: " + e.getErrorCode()
						+ "Internal error code: " + e.getInternalErrorCode());
				throw IDCardReaderException.Get_VersionNumICCardDeviceFailed(e
						.getErrorCode());
			}
		}
		return result;
	}

	/**
	 * ISO14443A_SetHalt
	 *
	 * @param saveCtxId
	 * @param dateType
	 *            'N' or 'A'
	 * @return true if the halt succeeded
	 * @throws IDCardReaderException
	 */
	public boolean ISO14443A_SetHalt(int saveCtxId, byte dateType)
			throws IDCardReaderException {
		boolean result = false;
		byte[] datatype = new byte[1];

		synchronized (deviceLock) {
			if (transportDevice.getType() == TransportType.USB && -1 == BaudRate) {
				LogHelper.e("Check transportDevice type " + saveCtxId + "");
				throw IDCardReaderException
						.TransportDeviceNotSupport(-20011);
			}
			try {
				freeICCardData();
				icCardReaderSendData.setCmd((byte) 0x06);

				// Only 'N' and 'A' reach the device. Any other value returns false without sending
				// anything.
				if ((dateType == 'N') || (dateType == 'A')) {
					datatype[0] = dateType;
					icCardReaderSendData.setData(datatype);
					ic_controlDevice(saveCtxId, icCardReaderSendData,
							icCardReaderRetData, 2000);
					if (0 == icCardReaderRetData.getStatus()) {
						result = true;
					} else {
						// On failure, the first reply byte is logged before the status is turned
						// into an error code.
						byte[] Errcode = new byte[1];
						int DnCodeBuffLen = icCardReaderRetData.getDataLen();
						System.arraycopy(icCardReaderRetData.getData(), 0,
								Errcode, 0, 1);
						LogHelper.e("SerHalt Erroor return code: "
								+ (int) Errcode[0]);
						throw IDCardReaderException
								.MF_SET_HaltFailed(-21000
										- icCardReaderRetData.getStatus());

					}
				} else {
					LogHelper.e("Error  dateType ! Only select N or A");
					result = false;
				}
			} catch (IDCardReaderException e) {
				LogHelper.e("SetHalt failed " + saveCtxId + "" + e.getMessage()
						+ "Error code: " + e.getErrorCode()
						+ "Internal error code: " + e.getInternalErrorCode());
				throw IDCardReaderException.MF_SET_HaltFailed(e.getErrorCode());
			}
		}

		return result;
	}

	public boolean ISO15693_Inventory(int saveCtxId, byte Flag, byte AFI,
			byte MASK_LEN, byte[] MaskValue, byte[] IDDATA)
			throws IDCardReaderException {
		boolean result = false;
		byte mask[] = null;
		synchronized (deviceLock) {
			if (transportDevice.getType() == TransportType.USB && -1 == BaudRate) {
				LogHelper.e("Check transportDevice type " + saveCtxId + "");
				throw IDCardReaderException
						.TransportDeviceNotSupport(-20011);
			}
			// IDDATA must hold 8 bytes. When MASK_LEN is positive, MaskValue must be exactly
			// MASK_LEN bytes long. Otherwise the method throws -9999 without sending.
			if (IDDATA == null || IDDATA.length < 8 || MASK_LEN > 0
					&& (MaskValue == null || MaskValue.length != MASK_LEN)) {
				throw IDCardReaderException
						.ISO15693_INVENTORY_Failed(-9999);
			}
			freeICCardData();
			icCardReaderSendData.setCmd((byte) 0x10);
			// The request data is Flag, AFI, MASK_LEN, then the mask bytes; for example, MASK_LEN
			// 2 gives a 5-byte array.
			mask = new byte[MASK_LEN + 3];
			mask[0] = Flag;
			mask[1] = AFI;
			mask[2] = MASK_LEN;
			if (MASK_LEN > 0) {
				System.arraycopy(MaskValue, 0, mask, 3, MASK_LEN);
			}
			icCardReaderSendData.setData(mask);
			ic_controlDevice(saveCtxId, icCardReaderSendData,
					icCardReaderRetData, 2000);

			if (0 == icCardReaderRetData.getStatus()) {
				byte[] BlockData = icCardReaderRetData.getData();
				// Only the first 8 reply bytes go to IDDATA, and a shorter reply returns false
				// without an exception. This method has no catch, so its exceptions reach the
				// caller without being rewrapped.
				if (BlockData.length >= 8) {
					System.arraycopy(BlockData, 0, IDDATA, 0, 8);
					result = true;
				}

			} else {

				byte[] Errcode = new byte[1];
				int DnCodeBuffLen = icCardReaderRetData.getDataLen();
				System.arraycopy(icCardReaderRetData.getData(), 0, Errcode, 0,
						1);
				LogHelper.e("ISO15693_Inventory Erroor return code: "
						+ (int) Errcode[0]);
				throw IDCardReaderException
						.ISO15693_INVENTORY_Failed(-21000
								- icCardReaderRetData.getStatus());
			}

			return result;
		}
	}

	/**
	 * Reads the physical card number. <br>
	 *
	 * @return true if the number was read
	 */
	public boolean MF_GET_NIDCardNum(int saveCtxId, byte AUTH_Mode,
			byte BLOCK_Num, byte[] physicalCardNum) throws IDCardReaderException {
		boolean result = false;
		byte[] Command = new byte[2];
		synchronized (deviceLock) {

			if (transportDevice.getType() == TransportType.USB && -1 == BaudRate) {
				LogHelper.e("Check transportDevice type " + saveCtxId + "");
				throw IDCardReaderException
						.TransportDeviceNotSupport(-20011);
			}

			try {
				freeICCardData();

				// Command 0x26 carries AUTH_Mode and BLOCK_Num, and the reply minus its last byte
				// goes into physicalCardNum.
				icCardReaderSendData.setCmd((byte) 0x26);
				Command[0] = AUTH_Mode;
				Command[1] = BLOCK_Num;
				icCardReaderSendData.setData(Command);
				ic_controlDevice(saveCtxId, icCardReaderSendData,
						icCardReaderRetData, 2000);
				if (0 == icCardReaderRetData.getStatus()) {
					int dnCodeBuffLen = icCardReaderRetData.getDataLen();
					if (physicalCardNum.length >= (dnCodeBuffLen - 1)) {
						System.arraycopy(icCardReaderRetData.getData(), 0,
								physicalCardNum, 0, dnCodeBuffLen - 1);
						result = true;
					} else {
						LogHelper
								.e("MF_GET_PhysicalCardNum "
										+ saveCtxId
										+ " failed!Reason: physicalCardNum space is empty or not enough!");
						throw IDCardReaderException
								.MF_GET_PhysicalCardNumICCardDeviceFailed(-20017);
					}
				} else {
					throw IDCardReaderException
							.MF_GET_PhysicalCardNumICCardDeviceFailed(-21000
									- icCardReaderRetData.getStatus());
				}
			} catch (IDCardReaderException e) {
				LogHelper.e("MF_GET_PhysicalCardNum " + saveCtxId + ""
						+ e.getMessage() + "Error code: " + e.getErrorCode()
						+ "Internal error code: " + e.getInternalErrorCode());
				throw IDCardReaderException
						.MF_GET_PhysicalCardNumICCardDeviceFailed(e
								.getErrorCode());
			}

			return result;
		}
	}

	/**
	 * Reads the card serial number. <br>
	 *
	 * @return true if the serial number was read
	 */
	// MF_GET_SNR
	@Override
	public boolean MF_GET_SNR(int saveCtxId, byte AUTH_Mode, byte BLOCK_Num,
			byte[] cardNum) throws IDCardReaderException {
		boolean result = false;
		byte[] Command = new byte[2];
		synchronized (deviceLock) {

			if (transportDevice.getType() == TransportType.USB && -1 == BaudRate) {
				LogHelper.e("Check transportDevice type " + saveCtxId + "");
				throw IDCardReaderException
						.TransportDeviceNotSupport(-20011);
			}

			try {
				freeICCardData();

				icCardReaderSendData.setCmd((byte) 0x25);
				Command[0] = AUTH_Mode;
				Command[1] = BLOCK_Num;
				icCardReaderSendData.setData(Command);
				ic_controlDevice(saveCtxId, icCardReaderSendData,
						icCardReaderRetData, 2000);
				if (0 == icCardReaderRetData.getStatus()) {
					int dnCodeBuffLen = icCardReaderRetData.getDataLen();
					// Skips the first reply byte and drops the last. For example, dataLen 6 copies
					// reply bytes 1 to 4 into cardNum.
					if (cardNum.length >= (dnCodeBuffLen - 2)) {
						System.arraycopy(icCardReaderRetData.getData(), 1,
								cardNum, 0, dnCodeBuffLen - 2);

						result = true;
					} else {
						LogHelper.e("" + saveCtxId
								+ " failed!Reason: cardNum space is empty or not enough!");
						throw IDCardReaderException.MF_GET_SNRICCardDeviceFailed(-20017);
					}
				} else {
					throw IDCardReaderException
							.MF_GET_SNRICCardDeviceFailed(-21000
									- icCardReaderRetData.getStatus());
				}
			} catch (IDCardReaderException e) {
				LogHelper.e("" + saveCtxId + "" + e.getMessage()
						+ "Error code: " + e.getErrorCode()
						+ "Internal error code: " + e.getInternalErrorCode());
				throw IDCardReaderException.MF_GET_SNRICCardDeviceFailed(e
						.getErrorCode());
			}

			return result;
		}
	}

	// MF_Read
	@Override
	public boolean MF_Read(int saveCtxId, byte POR_DATA, byte BLOCK_Num,
			byte AUTH_MODE, byte[] KEY_A, byte[] IDcardNum, byte[] BLOCK_DATA)
			throws IDCardReaderException {

		synchronized (deviceLock) {
			try {

				if ((transportDevice.getType() == TransportType.USB)
						&& (-1 == BaudRate)) {
					LogHelper.e("Check transportDevice type " + saveCtxId + "");
					throw IDCardReaderException
							.TransportDeviceNotSupport(-20011);
				}
				freeICCardData();
				icCardReaderSendData.setCmd((byte) 0x20);
				// The request is 9 bytes: POR_DATA, block number, auth mode, then the 6 key bytes.
				// A key of any other length gives -20018.
				byte[] datemf = new byte[9];
				datemf[0] = POR_DATA;
				datemf[1] = BLOCK_Num;
				datemf[2] = (byte) AUTH_MODE;

				if (KEY_A.length != 6) {
					LogHelper.e("MF_Read " + saveCtxId + "");
					throw IDCardReaderException
							.MFReadICCardDeviceFailed(-20018);
				}
				System.arraycopy(KEY_A, 0, datemf, 3, 6);
				icCardReaderSendData.setData(datemf);

				ic_controlDevice(saveCtxId, icCardReaderSendData,
						icCardReaderRetData, 2000);
				if (0 == icCardReaderRetData.getStatus()) {
					int card = icCardReaderRetData.getDataLen();
					// Of the reply minus its last byte, the first 4 bytes go to IDcardNum and the
					// rest to BLOCK_DATA. Example: dataLen 21 leaves 20 bytes, split into 4
					// card-number bytes and 16 block bytes.
					byte[] dat = new byte[card - 1];
					System.arraycopy(icCardReaderRetData.getData(), 0, dat, 0,
							card - 1);
					card = card - 1 - 4;
					System.arraycopy(dat, 0, IDcardNum, 0, 4);
					if (BLOCK_DATA.length >= card) {

						System.arraycopy(dat, 4, BLOCK_DATA, 0, card);

					} else {
						LogHelper.e("MF_Read " + saveCtxId
								+ " failed!Reason: dataCard space is empty or enough!");
						throw IDCardReaderException
								.MFReadICCardDeviceFailed(-20017);
					}

				} else {
					// A status error is built as a select-card exception, and the catch below
					// rewraps it as an MF read failure keeping the same code.
					throw IDCardReaderException
							.selectCardIDCardDeviceFailed(-21000
									- icCardReaderRetData.getStatus());
				}
			} catch (IDCardReaderException e) {
				LogHelper.e("MF_Read " + saveCtxId + "" + e.getMessage()
						+ "Error code: " + e.getErrorCode()
						+ "Internal error code: " + e.getInternalErrorCode());
				throw IDCardReaderException.MFReadICCardDeviceFailed(e
						.getErrorCode());
			}
		}
		// Every path that does not throw returns true.
		return true;
	}

	// MF_write
	@Override
	public boolean MF_Write(int saveCtxId, byte POR_DATA, byte BLOCK_Num,
			byte AUTH_MODE, byte[] KEY_A, byte[] BLOCK_DATA, byte[] DateLen)
			throws IDCardReaderException {
		boolean result = false;
		synchronized (deviceLock) {
			if (transportDevice.getType() == TransportType.USB && -1 == BaudRate) {
				LogHelper.e("Check transportDevice type " + saveCtxId + "");
				throw IDCardReaderException
						.TransportDeviceNotSupport(-20011);
			}

			try {
				freeICCardData();
				icCardReaderSendData.setCmd((byte) 0x21);
				// The request is the same 9-byte header as MF_Read followed by all of BLOCK_DATA.
				byte[] datemf = new byte[9 + BLOCK_DATA.length];
				datemf[0] = (byte) POR_DATA;
				datemf[1] = (byte) BLOCK_Num;
				datemf[2] = (byte) AUTH_MODE;

				if (KEY_A.length != 6) {
					LogHelper.e("MF_Read " + saveCtxId + "");
					throw IDCardReaderException
							.MFWriteICCardDeviceFailed(-20018);
				}

				System.arraycopy(KEY_A, 0, datemf, 3, 6);
				System.arraycopy(BLOCK_DATA, 0, datemf, 9, BLOCK_DATA.length);
				icCardReaderSendData.setData(datemf);
				ic_controlDevice(saveCtxId, icCardReaderSendData,
						icCardReaderRetData, 2000);
				if (0 == icCardReaderRetData.getStatus()) {
					int dataLen = icCardReaderRetData.getDataLen();
					// The reply data minus its last byte is copied into DateLen, which must be
					// large enough to hold it.
					System.arraycopy(icCardReaderRetData.getData(), 0, DateLen,
							0, dataLen - 1);
					result = true;
				} else {
					throw IDCardReaderException
							.MFWriteICCardDeviceFailed(-21000
									- icCardReaderRetData.getStatus());
				}
			} catch (IDCardReaderException e) {
				LogHelper.e("MF_Write " + saveCtxId + "" + e.getMessage()
						+ "Error code: " + e.getErrorCode()
						+ "Internal error code: " + e.getInternalErrorCode());
				throw IDCardReaderException.MFWriteICCardDeviceFailed(e
						.getErrorCode());
			}
			return result;
		}
	}

	/**
	 * Set Baudrate for USB to Serial Modem
	 *
	 * @param baudrate
	 *            ignored unless positive
	 */
	public void SetBaudRate(int baudrate) {
		// Non-positive values are ignored, so once a rate is set, this method cannot put it back
		// to -1.
		if (baudrate > 0) {
			this.BaudRate = baudrate;
		}
	}

	/**
	 * close device. <br>
	 * close device connected via USB_Host/ USB_MCU / SerialPort
	 */
	@Override
	public void close(int saveCtxId) throws IDCardReaderException {
		synchronized (deviceLock) {
			try {
				// The native handle is closed only in libusb mode, but mHandle is zeroed in every
				// case, so later native-path calls throw -20001.
				if (mbLibusb && (0 != mHandle)) {
					SDTAPIService.CloseDevice(mHandle);
				}
				mHandle = 0;

				// The transport is closed and freed only when the Android host API was used to
				// open it.
				if (mbUSBHostAPI) {
					transportDevice.close(saveCtxId);
					transportDevice.free(saveCtxId);
				}
			} catch (BiometricTransportException e) {
				LogHelper.e("Close idcardreader " + saveCtxId + ""
						+ e.getMessage() + "Internal error code: "
						+ e.getErrorCode());
				throw IDCardReaderException.closeIDCardReaderFailed(e
						.getErrorCode());
			}
		}
	}

	/**
	 * Destroy device
	 */
	@Override
	public void destroy() {
		synchronized (deviceLock) {
			// After this, the buffers and frame objects are null, so destroy has to be the last
			// call made on the instance.
			transportDevice.destroy();
			mOutBuffer = null;
			mInBuffer = null;
			mTempBuffer = null;
			idCardReaderSendData = null;
			idCardReaderRetData = null;
			icCardReaderSendData = null;
			icCardReaderRetData = null;
			mIDCardInfo = null;
			mPRPIDCardInfo = null;
		}
	}

	/**
	 * Reads a card and returns its card type.
	 *
	 * @param modeOfDevice
	 */
	public int readCardEx(int saveCtxId, int modeOfDevice) throws IDCardReaderException {
		synchronized (deviceLock) {
			// Unlike readCard, this method reports card types 2 and 3 as well. A failed read gives
			// 0.
			return readCard_Imp(saveCtxId, modeOfDevice, null);
		}
	}

	public IDCardInfo getLastIDCardInfo() {
		// Holds the IDCardInfo from the last read of type 1 or 3. It is null after a failed read
		// or one of type 2.
		return mIDCardInfo;
	}

	public IDPRPCardInfo getLastPRPIDCardInfo()
	{
		return mPRPIDCardInfo;
	}

	/**
	 * Passthrough RX
	 *
	 * @param buffer
	 *            Stores data received
	 * @param count
	 *            Length of buffer
	 * @return number of bytes read, 0 on failure
	 */
	public int passThroughRead(int saveCtxId, byte[] buffer, int count) {
		int readcount = 0;
		try {
			// Reads raw bytes with a 2000 ms timeout, without deviceLock or framing. A transport
			// error gives 0.
			readcount = transportDevice.read(saveCtxId, buffer, count, 2000);
		} catch (BiometricTransportException e) {

		}
		return readcount;
	}

	/**
	 * Passthrough TX
	 *
	 * @param buffer
	 *            Stores data sent
	 * @param count
	 *            Length of buffer
	 * @return count on success, 0 on failure
	 */
	public int passThroughWrite(int saveCtxId, byte[] buffer, int count) {
		try {
			// Writes raw bytes with a 2000 ms timeout and no framing, returning count on success
			// and 0 on a transport error.
			transportDevice.write(saveCtxId, buffer, count, 2000);

		} catch (BiometricTransportException e) {

			return 0;
		}
		return count;
	}

	public boolean readCardManageNum(int saveCtxId, byte[] ICNO, byte[] StudentID)
			throws IDCardReaderException {
		boolean result = false;
		synchronized (deviceLock) {
			// Null or undersized buffers return false without contacting the device.
			if (ICNO == null || StudentID == null || ICNO.length < 8
					|| StudentID.length < 16)
				return false;
			if (mbLibusb) {
				if (mHandle == 0) {
					throw IDCardReaderException
							.ReadCardManageFaile(-20001);
				}
				// The 24-byte reply is split into the first 8 bytes for ICNO and the next 16 for
				// StudentID.
				byte[] CardBaseInfo = new byte[24];
				int rest = SDTAPIService.ReadCardManage(mHandle, CardBaseInfo);
				byte status = (byte) rest;
				if (status != -112) {
					if ((rest == 2) || (rest == 3)) {
						deviceException();
					}
					// Native-path errors are thrown directly as select-card errors, while
					// framed-path errors below are rewrapped as ReadCardManageFaile.
					throw IDCardReaderException
							.selectCardIDCardDeviceFailed(-21000 - rest);
				} else {
					System.arraycopy(CardBaseInfo, 0, ICNO, 0, 8);
					System.arraycopy(CardBaseInfo, 8, StudentID, 0, 16);
					result = true;
				}
			} else {
				try {
					freeIDCardData();
					idCardReaderSendData.setCmd((byte) 0x30);
					idCardReaderSendData.setPara((byte) 0x05);
					controlDevice(saveCtxId, idCardReaderSendData,
							idCardReaderRetData, mUSBTimeOut);
					byte status = idCardReaderRetData.getSw3();
					if (status == -112) {
						byte[] CardBaseInfo = new byte[24];
						idCardReaderRetData.getData(CardBaseInfo);
						System.arraycopy(CardBaseInfo, 0, ICNO, 0, 8);
						System.arraycopy(CardBaseInfo, 8, StudentID, 0, 16);
						result = true;
					} else {
						throw IDCardReaderException
								.selectCardIDCardDeviceFailed(-21000
										- status);
					}

				} catch (IDCardReaderException e) {
					LogHelper.e("" + saveCtxId + "" + e.getMessage()
							+ "Error code: " + e.getErrorCode()
							+ "Internal error code: " + e.getInternalErrorCode());
					throw IDCardReaderException.ReadCardManageFaile(e
							.getErrorCode());
				}
			}
			return result;
		}
	}

	/**
	 * The function to reset ID card reader.
	 *
	 * @return Returns true if success, otherwise it returns false.
	 * @throws IDCardReaderException
	 */
	@Override
	public boolean reset(int saveCtxId) throws IDCardReaderException {
		synchronized (deviceLock) {
			if (mbLibusb) {
				int rest = 0;
				if (0 == mHandle) {
					throw IDCardReaderException
							.resetIDCardDeviceFailed(-20001);
				}
				rest = SDTAPIService.Reset(mHandle);
				byte status = (byte) rest;
				if (status != -112) {
					throw IDCardReaderException
							.resetIDCardDeviceFailed(-21000 - status);
				}
			} else {

				try {
					freeIDCardData();
					// The framed reset is command 0x10 with parameter 0xff, accepted only on
					// status -112.
					idCardReaderSendData.setCmd((byte) 0x10);
					idCardReaderSendData.setPara((byte) 0xff);
					controlDevice(saveCtxId, idCardReaderSendData,
							idCardReaderRetData, mUSBTimeOut);
					byte status = idCardReaderRetData.getSw3();
					if (status != -112) {
						throw IDCardReaderException
								.resetIDCardDeviceFailed(-21000 - status);
					}
				} catch (IDCardReaderException e) {
					LogHelper.e("" + saveCtxId + "" + e.getMessage()
							+ "Error code: " + e.getErrorCode()
							+ "Internal error code: " + e.getInternalErrorCode());
					throw IDCardReaderException.resetIDCardDeviceFailed(e
							.getErrorCode());
				}
			}
			return true;
		}
	}

	/**
	 * Reads a card; true if an ID card was read.
	 *
	 * @param modeOfDevice
	 */
	@Override
	public boolean readCard(int saveCtxId, int modeOfDevice, IDCardInfo idCardInfo) {
		int result = 0;
		synchronized (deviceLock) {
			result = readCard_Imp(saveCtxId, modeOfDevice, idCardInfo);
			// Only card type 1 gives true. Types 2 and 3 still fill the last-card fields but
			// return false.
			if (1 == result) {
				getLastIDCardInfo();
				return true;
			}
			return false;
		}
	}

	/**
	 * The function to find card.<br>
	 * <p/>
	 *
	 * @return Returns true if success, otherwise it returns false.
	 * @throws IDCardReaderException
	 */
	@Override
	public boolean findCard(int saveCtxId) throws IDCardReaderException {
		synchronized (deviceLock) {
			if (mbLibusb) {
				int rest = 0;
				if (0 == mHandle) {
					throw IDCardReaderException
							.findCardIDCardDeviceFailed(-20001);
				}
				byte[] CardON = new byte[32];
				rest = SDTAPIService.FindIDCard(mHandle, CardON);
				byte status = (byte) rest;
				// Finding a card accepts status -97, where the other ID-card commands check for
				// -112.
				if (status == -97) {
					return true;
				} else {
					if ((rest == 2) || (rest == 3)) {
						deviceException();
					}
					throw IDCardReaderException
							.findCardIDCardDeviceFailed(-21000 - rest);
				}
			} else {
				try {
					freeIDCardData();
					idCardReaderSendData.setCmd((byte) 0x20);
					// Command 0x20 with parameter 0x01 searches for a card, while selectCard sends
					// the same command with parameter 0x02.
					idCardReaderSendData.setPara((byte) 0x01);
					controlDevice(saveCtxId, idCardReaderSendData,
							idCardReaderRetData, mUSBTimeOut);

					byte status = idCardReaderRetData.getSw3();
					if (status == -97) {
						return true;
					}
					throw IDCardReaderException
							.findCardIDCardDeviceFailed(-21000 - status);
				} catch (IDCardReaderException e) {
					LogHelper.e("" + saveCtxId + "" + e.getMessage()
							+ "Error code: " + e.getErrorCode()
							+ "Internal error code: " + e.getInternalErrorCode());
					throw IDCardReaderException.findCardIDCardDeviceFailed(e
							.getErrorCode());
				}
			}
		}
	}

	@Override
	public String getSAMID(int saveCtxId) throws IDCardReaderException {
		synchronized (deviceLock) {
			String SAMID = "";
			if (mbLibusb) {
				int rest = 0;
				if (0 == mHandle) {
					throw IDCardReaderException
							.getstatusIDCardDeviceFailed(-20001);
				}
				byte[] SamIdStr = new byte[256];// buffer size set to 256 by
												// default
				int[] length = new int[1];
				length[0] = 256;
				rest = SDTAPIService.GetSAMIDStr(mHandle, SamIdStr, length);
				byte status = (byte) rest;
				if (status == -112) {
					// Builds the string from the length[0] bytes the native call reports, using
					// the platform default charset.
					SAMID = new String(SamIdStr, 0, length[0]);
				} else {
					if ((rest == 2) || (rest == 3)) {
						deviceException();
					}
					throw IDCardReaderException
							.getstatusIDCardDeviceFailed(-21000 - rest);
				}
			} else {
				try {
					freeIDCardData();
					idCardReaderSendData.setCmd((byte) 0x12);
					idCardReaderSendData.setPara((byte) 0xff);
					controlDevice(saveCtxId, idCardReaderSendData,
							idCardReaderRetData, mUSBTimeOut);

					byte status = idCardReaderRetData.getSw3();

					if (status == -112) {
						byte[] CardBaseInfo = new byte[idCardReaderRetData.getDataLen()];
						idCardReaderRetData.getData(CardBaseInfo);

						Formatter ft = new Formatter();

						// Bytes 4 to 15 hold three little-endian 32-bit fields. For example, bytes
						// 4 to 7 of 01 02 00 00 give 0x0201, which is 513. The two 16-bit values
						// come from byteArrayToUint on bytes 0 and 2.
						int FVR_Logicinfo = (CardBaseInfo[4] & 0xff) + ((CardBaseInfo[5]& 0xff) << 8 & 0xff00)
								+((CardBaseInfo[6]& 0xff) << 16 & 0xff0000)
								+((CardBaseInfo[7]& 0xff) << 24 & 0xff000000);
						long FVR_PhyIDinfo = (CardBaseInfo[8]& 0xff) + ((CardBaseInfo[9]& 0xff) << 8 & 0xff00)
								+((CardBaseInfo[10]& 0xff) << 16 & 0xff0000)
								+((long)(CardBaseInfo[11]& 0xff) << 24 & 0xff000000);
						long FVR_UserId = (CardBaseInfo[12]& 0xff) + ((CardBaseInfo[13]& 0xff) << 8 & 0xff00)
								+((CardBaseInfo[14]& 0xff) << 16 & 0xff0000)
								+((long)(CardBaseInfo[15]& 0xff) << 24 & 0xff000000);

						ft.format("", byteArrayToUint(CardBaseInfo, 0 ,2), byteArrayToUint(CardBaseInfo, 2 ,2),
								FVR_Logicinfo,FVR_PhyIDinfo,FVR_UserId);
						SAMID = ft.toString();
					} else {
						throw IDCardReaderException
								.getstatusIDCardDeviceFailed(-21000
										- status);
					}

				} catch (IDCardReaderException e) {
					LogHelper.e("" + saveCtxId + "" + e.getMessage()
							+ "Error code: " + e.getErrorCode()
							+ "Internal error code: " + e.getInternalErrorCode());
					throw IDCardReaderException.getstatusIDCardDeviceFailed(e
							.getErrorCode());
				}
			}
			return SAMID;
		}
	}

	/**
	 * Get SAMID Buffer
	 *
	 * @return SAMID Buffer if OK else return null
	 */
	public byte[] getSAMIDBuffer(int saveCtxId) throws IDCardReaderException {

		synchronized (deviceLock) {

			return impl_GetSAMIDBuffer(saveCtxId);

		}
	}

	public String getCheckSamidStr() {
		String SAMID = "";
		// Returns an empty string when nothing is cached.
		if (gSamidBuffer != null) {

			Formatter ft = new Formatter();

			// little-endian fields of the SAM ID buffer
			int FVR_Logicinfo = (gSamidBuffer[4] & 0xff) + ((gSamidBuffer[5]& 0xff) << 8 & 0xff00)
									+((gSamidBuffer[6]& 0xff) << 16 & 0xff0000)
									+((gSamidBuffer[7]& 0xff) << 24 & 0xff000000);
			int FVR_PhyIDinfo = (gSamidBuffer[8]& 0xff) + ((gSamidBuffer[9]& 0xff) << 8 & 0xff00)
								+((gSamidBuffer[10]& 0xff) << 16 & 0xff0000)
								+((gSamidBuffer[11]& 0xff) << 24 & 0xff000000);
			int FVR_UserId = gSamidBuffer[12] + (gSamidBuffer[13]<<8)
									+(gSamidBuffer[14] << 16)
									+(gSamidBuffer[15] << 24);

			ft.format("", gSamidBuffer[1], gSamidBuffer[0] , gSamidBuffer[3], gSamidBuffer[2],FVR_Logicinfo,FVR_PhyIDinfo);

			SAMID = ft.toString();
		}
		return SAMID;
	}

	/**
	 * get device state<br>
	 *
	 * @throws IDCardReaderException
	 */
	@Override
	public boolean getStatus(int saveCtxId) throws IDCardReaderException {
		synchronized (deviceLock) {
			if (mbLibusb) {
				int rest = 0;
				if (0 == mHandle) {
					throw IDCardReaderException
							.getstatusIDCardDeviceFailed(-20001);
				}
				rest = SDTAPIService.Status(mHandle);
				byte status = (byte) rest;
				if (status != -112) {
					if ((rest == 2) || (rest == 3)) {
						deviceException();
					}
					throw IDCardReaderException
							.getstatusIDCardDeviceFailed(-21000 - status);
				}
			} else {
				try {
					freeIDCardData();
					// The status query is command 0x11 with parameter 0xff, and any status other
					// than -112 is reported as an error.
					idCardReaderSendData.setCmd((byte) 0x11);
					idCardReaderSendData.setPara((byte) 0xff);
					controlDevice(saveCtxId, idCardReaderSendData,
							idCardReaderRetData, mUSBTimeOut);

					byte status = idCardReaderRetData.getSw3();
					if (status != -112) {
						throw IDCardReaderException
								.getstatusIDCardDeviceFailed(-21000
										- status);
					}
				} catch (IDCardReaderException e) {
					LogHelper.e("" + saveCtxId + "" + e.getMessage()
							+ "Error code: " + e.getErrorCode()
							+ "Internal error code: " + e.getInternalErrorCode());
					throw IDCardReaderException.getstatusIDCardDeviceFailed(e
							.getErrorCode());
				}
			}
			return true;
		}
	}

	public int getUSBTimeOut() {
		return mUSBTimeOut;
	}

	/**
	 * device open
	 */
	@Override
	public void open(int saveCtxId) throws IDCardReaderException {
		synchronized (deviceLock) {
			try {
				if (mbUSBHostAPI) {
					transportDevice.init();
					// The transport must be initialised and opened before its connection details
					// or baud rate can be used.
					transportDevice.open(saveCtxId);
					if ( mbLibusb
							&& transportDevice.getType() == TransportType.USB) {
						int[] fd = new int[1], vid = new int[1], pid = new int[1], bus = new int[1], addr = new int[1];
						transportDevice.getUsbConnectionConfig(saveCtxId, fd, vid, pid,bus, addr);
						// libusb on top of the host API reuses the file descriptor and bus data of
						// the connection Android has already opened.
						mHandle = SDTAPIService.OpenDevice(fd[0], vid[0], pid[0],bus[0], addr[0]);
						if (0 == mHandle)
						{
							LogHelper.e("Open idcardreader failed, because libusb open failed");
							throw IDCardReaderException.openIDCardReaderFailed(-30001);
						}
					}
					else if(BaudRate != -1){
						// In serial-over-USB mode, open applies the baud rate and then drains up
						// to 4096 bytes for one second, so the first command does not read
						// leftover input.
						transportDevice.SetConfigUsb(0, BaudRate);
						byte[] tempBuffer = new byte[8192];
						transportDevice.read(saveCtxId, tempBuffer, 4096, 1000);
					}
				}
				else{
					// Without the host API, the native library opens the device by VID and PID
					// itself.
					mHandle = SDTAPIService.OpenDevice(VID, PID, -1, 0, 0);
					if (0 == mHandle)
					{
						LogHelper.e("Open idcardreader failed, because libusb open failed");
						throw IDCardReaderException.openIDCardReaderFailed(-30001);
					}
				}
				// cache the SAM ID buffer
				try {
					// Failure to read the SAM ID is ignored, so open can succeed with gSamidBuffer
					// null. The field is static, so each open overwrites the value for every
					// instance.
					gSamidBuffer = impl_GetSAMIDBuffer(saveCtxId);
				} catch (IDCardReaderException e) {
				}

			} catch (BiometricTransportException e) {
				LogHelper.e("Open idcardreader " + saveCtxId + ""
						+ e.getMessage() + "Internal error code: "
						+ e.getErrorCode());
				throw IDCardReaderException.openIDCardReaderFailed(e
						.getErrorCode());
			}
		}
	}

	/**
	 * The function to reset usb through libusb.
	 *
	 * @return the reset result, -1 if libusb isn't used, -2 if the device isn't open.
	 */
	public int resetusb(int saveCtxId) {
		// Returns -1 outside libusb mode and -2 when no native handle is open.
		int result = -1;
		if (mbLibusb) {
			if (0 != mHandle) {
				result = SDTAPIService.resetUSB(mHandle);
			} else {
				result = -2;
			}
		}
		return result;
	}

	/**
	 * A function that selects card.
	 *
	 * @return Returns true if success, otherwise it returns false.
	 * @throws IDCardReaderException
	 */
	@Override
	public boolean selectCard(int saveCtxId) throws IDCardReaderException {
		synchronized (deviceLock) {
			if (mbLibusb) {
				int rest = 0;
				if (mHandle == 0) {
					throw IDCardReaderException
							.selectCardIDCardDeviceFailed(-20001);
				}
				byte[] cardSN = new byte[32];
				rest = SDTAPIService.SelectIDCard(mHandle, cardSN);
				byte status = (byte) rest;
				if (status != -112) {
					if ((rest == 2) || (rest == 3)) {
						deviceException();
					}
					throw IDCardReaderException
							.selectCardIDCardDeviceFailed(-21000 - rest);
				}
			} else {
				try {
					freeIDCardData();
					idCardReaderSendData.setCmd((byte) 0x20);
					// Command 0x20 with parameter 0x02 selects the card found by findCard.
					idCardReaderSendData.setPara((byte) 0x02);
					controlDevice(saveCtxId, idCardReaderSendData,
							idCardReaderRetData, mUSBTimeOut);

					byte status = idCardReaderRetData.getSw3();
					if (status != -112) {
						throw IDCardReaderException
								.selectCardIDCardDeviceFailed(-21000
										- status);
					}
				} catch (IDCardReaderException e) {
					LogHelper.e("" + saveCtxId + "" + e.getMessage()
							+ "Error code: " + e.getErrorCode()
							+ "Internal error code: " + e.getInternalErrorCode());
					throw IDCardReaderException.selectCardIDCardDeviceFailed(e
							.getErrorCode());
				}
			}
			return true;
		}
	}

	/**
	 * Set callBack to get notification when a device exception happens.
	 *
	 * @param idCardReaderExceptionListener
	 */
	public void setIdCardReaderExceptionListener(IDCardReaderExceptionListener idCardReaderExceptionListener) {
		// The listener is called on a new thread each time an exchange fails.
		this.idCardReaderExceptionListener = idCardReaderExceptionListener;
	}

	public void setLibusbFlag(boolean mbLibusb) {
		// open reads this flag when deciding whether to create a native handle, so it must be set
		// before open.
		this.mbLibusb = mbLibusb;
	}

	/**
	 * @param useAndroidHostAPI
	 *            use android standared USB HOST API
	 */
	public void setUsedHostAPI(boolean useAndroidHostAPI, int vid, int pid) {
		mbUSBHostAPI = useAndroidHostAPI;
		// Turning the host API off forces libusb mode and stores the ids that open passes to
		// SDTAPIService.OpenDevice.
		if (!mbUSBHostAPI) {
			VID = vid;
			PID = pid;
			mbLibusb = true;
		}
	}

	public void setUSBTimeOut(int mTimeOut) {
		// Affects ID-card exchanges and the SAM ID read, but not IC-card commands.
		mUSBTimeOut = mTimeOut;
	}
}
