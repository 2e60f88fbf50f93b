/*
 * Passes the given string to CvFaceLibrary.initLiscenceStr and returns its status code unchanged.
 */
package com.sensetime.license;

import com.cv.faceapi.CvFaceLibrary;

public class LicenseLoader {
	public static int initLicense(String strInputSDCardPath)
	{
		int nRet=-1;
		
		nRet=CvFaceLibrary.initLiscenceStr(strInputSDCardPath); 

		return nRet;
	}
}
