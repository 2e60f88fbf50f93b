package com.sensetime.faceapi;

/**
 * 人脸检测服务类，<p>包含有根据输入的图片进行人脸数据检测返回人脸相关信息的能力。</p>
 */
public class FaceDetector extends NativeHandle {

	/**
	 * 人脸检测服务基类的构造函数,构造完服务之后就可以调用detect()开始进行人脸检测了。
	 * @param  modelPath 模型文件夹所在路径
	 * @param  conf 配置参数
	 * @throws FaceException 如果控制句柄创建失败，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @see com.sensetime.faceapi.FaceException
	 */
	public FaceDetector(String modelPath, int conf) throws FaceException {
		// Throws if the native side reports a nonzero code. conf is passed through unchanged.
		handle = StFaceLibrary.stFaceCreateDetector(modelPath, conf, resultCode);
		checkError();
	}

	@Override
	protected void release() {
		StFaceLibrary.stFaceDestroyDetector(handle);
	}

	/**
	 * 人脸检测服务的方法调用，用以进行人脸图片的人脸检测
	 * @param  image 传入的人脸检测图片数据,支持两种数据格式，Android中的Bitmap格式和Java中的BufferedImage格式
	 * @param  orientation 图片中人脸朝向的方向
	 * @return FaceInfo2[],返回的是一个人脸信息数组，其中包含有人脸矩形框，人脸关键点信息等。
	 * @throws FaceException 如果检测失败，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @see com.sensetime.faceapi.FaceException
	 */
	public FaceInfo2[] detect(Object image, int orientation)
			throws FaceException {

		if (image == null) {
			throw new FaceException(-1);
		}
		// Class names are compared as strings, so this file compiles without Android or AWT on the
		// classpath.
		if (image.getClass().getName().equals("android.graphics.Bitmap")) {
			Object bitmapArrgb = ImageUtils.copyAsArgb8888(image);
			FaceInfo2[] faceInfo2s = StFaceLibrary.stFaceDetect(handle,
					bitmapArrgb, orientation, resultCode);

			checkError();

			return faceInfo2s;
		}

		if (image.getClass().getName().equals("java.awt.image.BufferedImage")) {
			byte[] data = ImageUtils.imageToBytes(image);
			if (data == null) {
				throw new FaceException(-1100);
			}
			// Reuses detectBytes with format 4 and a stride of width*4 (four bytes per pixel, no
			// padding). For example, 1920 wide gives 7680.
			return detectBytes(data, 4,
					ImageUtils.getImageWidth(image),
					ImageUtils.getImageHeight(image),
					ImageUtils.getImageWidth(image) * 4, orientation);
		}

		// Any type other than Bitmap or BufferedImage ends with code -1, the same code as a null
		// image.
		throw new FaceException(-1);

	}

	/**
	 * 直接输入原始图像数据进行人脸检测
	 * @param  imageData 			输入的图像数据
	 * @param  pixelFormat 			图像像素的数据格式
	 * @param  imageWidth			图像的宽（源图像宽，非ROI宽）
	 * @param  imageHeight			图像的高（源图像高，非ROI高）
	 * @param  widthStep			图像中一行所占的总字节数。常见的情况当前像素数值结构是占1个字节的则一行所占字节数就是宽度，如果占4个字节，则一行字节数是宽度的4倍，依次类推，但是实际上有的图像为了字节对齐的原因可能会给每行添加padding，因此一行的字节数可能会大于之前计算出的值，而记录多的这部分padding字节的变量即为widthStep。
	 * @param  orientation 图片中人脸朝向的方向
	 * @return FaceInfo2[],返回的是一个人脸信息数组，其中包含有人脸矩形框，人脸关键点信息等。
	 * @throws FaceException 如果检测失败，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @see com.sensetime.faceapi.FaceException
	 */
	public FaceInfo2[] detectBytes(byte[] imageData, int pixelFormat,
			int imageWidth, int imageHeight, int widthStep, int orientation)
			throws FaceException {
		// The array comes back from native unchanged once checkError passes; nothing here filters
		// it.
		FaceInfo2[] faceInfo2s = StFaceLibrary.stFaceDetectBytes(handle,
				imageData, pixelFormat, imageWidth, imageHeight, widthStep,
				orientation, resultCode);

		checkError();

		return faceInfo2s;
	}

}
