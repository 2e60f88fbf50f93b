package com.sensetime.faceapi;

/**
 * 人脸跟踪服务类，包含有对图像数据中的人脸进行跟踪的能力，用于视频中人脸的检测和跟踪，并给每个跟踪的的人脸矩形框分配ID以区分每个跟踪到的人脸矩形框。
 */
public class FaceTracker extends NativeHandle {

	/**
	 * 人脸跟踪类的构造函数，此类用于进行摄像头采集的视频图像或者序列图像信息中的人脸跟踪
	 * @param  modelPath 模型文件夹所在路径
	 * @param  conf 配置参数
	 * @throws FaceException 如果控制句柄创建失败，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @see com.sensetime.faceapi.FaceException
	 */
	public FaceTracker(String modelPath, int conf)
			throws FaceException {
		// Throws if the native side reports a nonzero code. The same handle then serves every
		// track() call.
		handle = StFaceLibrary.stFaceCreateTrack(modelPath, conf, resultCode);
		checkError();
	}

	@Override
	protected void release() {
		StFaceLibrary.stFaceDestroyTrack(handle);
	}

	/**
	 * 针对一幅图片进行人脸跟踪的接口，输入图片信息，返回跟踪到的人脸信息。
	 * @param  data			图像数据
	 * @param  pixelFormat	图像像素格式
	 * @param  imageWidth	图像宽度
	 * @param  imageHeight	图像高度
	 * @param  widthStep	图像中一行所占的总字节数。常见的情况当前像素数值结构是占1个字节的则一行所占字节数就是宽度，如果占4个字节，则一行字节数是宽度的4倍，依次类推，但是实际上有的图像为了字节对齐的原因可能会给每行添加padding，因此一行的字节数可能会大于之前计算出的值，而记录多的这部分padding字节的变量即为widthStep。
	 * @param  orientation	相对于正方向顺时针旋转的角度
	 * @return FaceInfo2[],返回的是一个人脸信息数组，其中包含有人脸矩形框，人脸关键点信息等。
	 * @see FaceInfo2
	 * @see FacePoint
	 * @throws FaceException 如果检测失败，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @see com.sensetime.faceapi.FaceException
	 */
	public FaceInfo2[] track(byte data[], int pixelFormat, int imageWidth,
			int imageHeight, int widthStep, int orientation)
			throws FaceException {

		// Frames go to native unchecked. For a 4-byte format without padding, widthStep is
		// width*4, e.g. 1280 for width 320.
		FaceInfo2[] faceInfo2s = StFaceLibrary.stFaceTrackBytes(
				handle, data, pixelFormat, imageWidth, imageHeight, widthStep,
				orientation, resultCode);

		checkError();

		return faceInfo2s;
	}

	/**
	 * 设置跟踪人脸数量的限制，输入一个数字N，之后跟踪过程中超出N的人脸将不进行跟踪。
	 * @param trackCount 要设置的跟踪人脸数量上限
	 * @return int 设置正确之后会返回接口中设置的跟踪的人脸数目
	 * @throws FaceException 如果检测失败，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @see com.sensetime.faceapi.FaceException
	 */

	public int setTrackCountLimit(int trackCount) throws FaceException {

		// The returned count is passed back only after checkError finds code 0.
		int ret = StFaceLibrary.setTrackCountLimit(handle, trackCount,
				resultCode);
		checkError();
		return ret;
	}
}
