/*
 * Declares the JNI entry points behind every wrapper class. Most calls report failure by writing a
 * code into errorCode[0] rather than throwing, and the wrappers turn that code into a
 * FaceException. Create calls return a long handle that later calls take as their first argument
 * and that the matching destroy call frees. The static initializer runs before any of these
 * methods can be called.
 */
package com.sensetime.faceapi;

class StFaceLibrary {
	
	public native static int initLicense(String license);
	
	public native static long stFaceCreateTrack(String modelPath, int conf,
			int errorCode[]);

	public native static void stFaceDestroyTrack(long detectorHandle);

	public native static FaceInfo2[] stFaceTrackBytes(long nativeInstance,
			byte[] data, int type, int width, int height, int stride,
			int orientation, int errorCode[]);

	public native static int setTrackCountLimit(long nativeInstance,
			int trackCount, int errorCode[]);
	
	public native static long stFaceCreateDetector(String modelPath, int conf,
			int errorCode[]);

	public native static void stFaceDestroyDetector(long detectorHandle);

	public native static FaceInfo2[] stFaceDetect(long detectorHandle,
			Object inputImage, int Orientation, int errorCode[]);

	public native static FaceInfo2[] stFaceDetectBytes(long detectorHandle,
			byte[] data, int type, int width, int height, int stride, int re,
			int errorCode[]);

	public native static long stFaceCreateAttribute(String modelPath,
			int errorCode[]);
	
	public native static void stFaceDestroyAttribute(long attributeHandle);
	
	public native static void stFaceAttribute(long attributeHandle,
			Object image, FaceInfo2 face, int fea[], int emotion[],
			int errorCode[]);

	public native static void stFaceAttributeBytes(long attributeHandle,
			byte[] data, int type, int width, int height, int stride,
			FaceInfo2 face, int fea[], int emotion[], int errorCode[]);

	public native static long stFaceCreateVerify(String modelPath, int errorCode[]);
	
	public native static void stFaceDestroyVerify(long verifyHandle);
	
	public native static FaceFeature stFaceGetFeature(long verifyHandle,
			Object image, FaceInfo2 face, int errorCode[]);
	
	public native static float stFaceCompareFaceFeature(long verifyHandle,
			FaceFeature feature1, FaceFeature feature2, int errorCode[]);
	
	public native static FaceFeature stFaceGetFeatureBytes(long verifyHandle,
			byte[] data, int type, int width, int height, int stride,
			FaceInfo2 face, int errorCode[]);
	
	/**
	 * Unlike most calls here, the search returns its status code directly and writes the number of
	 * matches to resultCount[0].
	 */
	public native static int stFaceSearchFaceFromList(long verifyHandle,
			FaceFeature mfaceBases[], FaceFeature faceFeature,
			int maxCount, int searchIndex[],
			float searchScore[], int resultCount[]);

	public native static byte[] stFaceSerializeFeature(FaceFeature feature,
			int errorCode[]);
	
	/**
	 * Fills the passed FaceFeature in place and reports no error code.
	 */
	public native static void stFaceDeserializeFeature(byte[] data,
			FaceFeature faceFeature);
	
	public native static void stFaceReleaseFeatures(FaceFeature feature);
	
	static {
		// The core library loads before the JNI binding library, and nativeClassInit runs last. If
		// a library is missing, UnsatisfiedLinkError is thrown during class initialization, so the
		// first call into any wrapper fails.
		System.loadLibrary("stface_api");
		System.loadLibrary("jni_stface_api");
		nativeClassInit();
	}

	private native static void nativeClassInit();
}
