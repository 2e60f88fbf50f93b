/*
 * Base for wrappers of one native handle: subclasses set handle and resultCode, close runs release
 * only while handle is nonzero and then zeroes it, and finalize calls close.
 */
package com.sensetime.faceapi;

public abstract class NativeHandle {

	protected abstract void release();

	public void close() {
		if(handle==0)return;
		release();
		handle = 0;
	}

	/**
	 * 用于控制句柄创建、Verify对象构造的时候使用
	 * @param  code 输入错误码
	 * @throws FaceException 如果代码中有错误码，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @see com.sensetime.faceapi.FaceException
	 */	
	protected void checkResult(int code) throws FaceException {
		// Zero means success.
		if (code == 0)
			return;
		throw new FaceException(code);
	}

	protected void checkError() throws FaceException {
		checkResult(resultCode[0]);
	}
	protected int [] resultCode = new int[1];
	protected long handle = 0;
	
	@Override
	protected  void finalize(){
		close();
	}
}
