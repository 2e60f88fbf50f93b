/*
 * Passes the license string to native code and returns its status.
 */
package com.sensetime.faceapi;

public class FaceLicense {
	public static int initLicense(String license){
		return StFaceLibrary.initLicense(license);
	}
}
