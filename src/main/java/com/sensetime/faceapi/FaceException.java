/*
 * Carries a native or wrapper error code; getMessage and getLocalizedMessage look up their text in
 * ErrorMessages from that code instead of storing any.
 */
package com.sensetime.faceapi;

/**
 * 人脸检测的异常基类，
 * <p>可以通过{@link #getMessage} 方法获得包含有错误信息的字符串。
 */

public class FaceException extends Exception {

	public FaceException(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	private int code;

	@Override
	public String getLocalizedMessage() {
		return ErrorMessages.getLocalizedErrorMessage(code);
	}

	@Override
	public String getMessage() {
		return ErrorMessages.getErrorMessage(code);
	}
}
