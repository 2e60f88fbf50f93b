/*
 * Runs searches on a given FaceVerifier's native handle and creates no native object itself;
 * release closes that verifier only when ownsVerifier is true.
 */
package com.sensetime.faceapi;

/**
 * 人脸搜索类，在人脸特征列表中查找与给定人脸特征相近的人脸。
 */
public class FaceSearcher extends NativeHandle {
	private FaceVerifier verifier = null;
	private boolean ownsVerifier = false;

	public FaceSearcher(FaceVerifier verifier) throws FaceException {
		if (verifier == null) {
			throw new FaceException(-1);
		}

		this.verifier = verifier;
		super.handle = this.verifier.handle;
	}

	@Override
	protected void release() {
		if (ownsVerifier && verifier != null) {
			verifier.close();
			verifier = null;
		}
	}

	public int search(FaceFeature features[], FaceFeature feature,
			int faceLength, int[] faceId, float[] similarity)
			throws FaceException {
		int[] resultCount = new int[1];
		// The status is returned here, not written through an array, so it is stored in
		// resultCode[0] for checkError.
		resultCode[0] = StFaceLibrary.stFaceSearchFaceFromList(this.verifier.handle,
				features, feature, faceLength, faceId, similarity, resultCount);
		checkError();

		return resultCount[0];
	}
}
