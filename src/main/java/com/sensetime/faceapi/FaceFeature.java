/*
 * Wraps a native face feature referenced by the private handle field. Java serialization writes
 * only the serialize() blob and rebuilds the feature on read through stFaceDeserializeFeature.
 * release frees the native memory at most once, and finalize calls it as a fallback.
 */
package com.sensetime.faceapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 *人脸特征类，包含人脸的各个特征值信息。 
 */
public class FaceFeature implements Serializable {
	private static final long serialVersionUID = -2078585135917614523L;
	private long handle = 0;
	private boolean released = false;
	
	/**
	 * 人脸特征类构造函数
	 */
	public FaceFeature() {

	}

	public FaceFeature(byte[] blob) {
		if (blob == null) {
			return;
		}
		StFaceLibrary.stFaceDeserializeFeature(blob, this);
	}
	
	private void readObject(ObjectInputStream in)
	throws IOException {

		int oneByte = -1;
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		// Reads every remaining byte of the stream as the blob; an empty stream leaves handle at
		// 0.
		while ((oneByte = in.read()) > -1) {
			byteout.write(oneByte);
		}
		byteout.flush();

		if (byteout.size() == 0)
			return;

		StFaceLibrary.stFaceDeserializeFeature(byteout.toByteArray(), this);
	}
	
	private void writeObject(ObjectOutputStream out)
	throws IOException {
		// Only the serialize() blob is written, never the handle. If serialization fails, an
		// IOException is thrown and nothing is written.
		byte[] data = null;
		try {
			data = serialize();
		} catch (FaceException e) {
			throw new IOException(e);
		}
		
		if (data != null) {
			out.write(data);
		}
	}

	/**
	 * 序列化特征方法
	 * @return byte[], 输出是一段字节数据类型的特征序列化数据
	 * @throws FaceException 
	 */
	public byte[] serialize() throws FaceException {
		// Failure comes back through errorCode[0], and any nonzero value becomes a FaceException
		// with that code.
		int errorCode[] = new int[1];
		byte[] blob = StFaceLibrary.stFaceSerializeFeature(this, errorCode);
		if (errorCode[0] != 0)
			throw new FaceException(errorCode[0]);

		return blob;
	}
	
	public void release() {
		if (released) {
			return;
		}
		
		released = true;
		
		// released is set before the native call, so any later call, including the one from
		// finalize, returns early.
		if (handle != 0) {
			StFaceLibrary.stFaceReleaseFeatures(this);
			handle = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		release();
	}
}
