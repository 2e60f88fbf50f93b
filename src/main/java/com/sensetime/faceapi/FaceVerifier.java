package com.sensetime.faceapi;

/**
 * 人脸比对服务类，包含有根据两个人脸特征判断是否为同一个人的能力。
 */
public class FaceVerifier extends NativeHandle {

	/**
	 * 人脸比对服务类的构造函数，构造完成之后就可以进行人脸的比对了
	 * @param  modelPath 模型文件夹所在路径
	 * @throws FaceException 如果控制句柄创建失败，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @see com.sensetime.faceapi.FaceException
	 */

	public FaceVerifier(String modelPath) throws FaceException {
		// Throws if the native side reports a nonzero code. FaceSearcher borrows this handle, so
		// close this verifier only after its searchers are done.
		handle = StFaceLibrary.stFaceCreateVerify(modelPath, resultCode);
		checkError();
	}

	@Override
	protected void release() {
		StFaceLibrary.stFaceDestroyVerify(handle);
	}

	/**
	 * 人脸比对方法，提取两个人脸的人脸特征信息比较，若得到的分数越高，则表明两个人脸越接近于同一个人。
	 * @param feature1 第一个人脸的特征数据
	 * @param feature2 第二个人脸的特征数据
	 * @return float,返回的是两个人脸进行人脸对照的相似度数值，越低说明两张人脸图片对照得分越低
	 * @throws FaceException 如果检测失败，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @see com.sensetime.faceapi.FaceException
	 */
	public float compareFeatures(FaceFeature feature1, FaceFeature feature2)
			throws FaceException {
		float score = StFaceLibrary.stFaceCompareFaceFeature(handle, feature1,
				feature2, resultCode);

		// Same as checkError(): both read resultCode[0].
		checkResult(resultCode[0]);

		return score;
	}

	/**
	 * 进行特征提取的接口方法，调用此方法之后会提取输入的人脸图像特征，返回人脸特征数据。
	 * @param image 传入的人脸图片数据,支持两种数据格式，Android中的Bitmap格式和Java中的BufferedImage格式
	 * @param info 需要进行特征提取的人脸矩形框信息，从人脸检测中获得
	 * @throws FaceException 如果检测失败，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @return FaceFeature,人脸数据比对过程中要使用的人脸特征数据
	 * @see com.sensetime.faceapi.FaceException
	 */
	public FaceFeature extractFeature(Object image, FaceInfo2 info)
			throws FaceException {

		// Unlike AttributeDetector.analyze, this also refuses a null face, with -1.
		if (image == null || info == null) {
			throw new FaceException(-1);
		}
		
		if (image.getClass().getName().equals("android.graphics.Bitmap")) {
			Object bitmapArrgb = ImageUtils.copyAsArgb8888(image);
			// The returned FaceFeature holds native memory. Call release() on it when done;
			// otherwise only its finalizer frees it.
			FaceFeature feature = StFaceLibrary.stFaceGetFeature(handle,
					bitmapArrgb, info, resultCode);

			checkError();

			return feature;
		}

		if(image.getClass().getName().equals("java.awt.image.BufferedImage")){
			byte[] data = ImageUtils.imageToBytes(image);
			if (data == null) {
				throw new FaceException(-1100);
			}
			// Delegates with format 4 and a stride of width*4 (four bytes per pixel, no padding).
			// For example, 480 wide gives 1920.
			return extractFeatureBytes(data, 4,
					ImageUtils.getImageWidth(image),
					ImageUtils.getImageHeight(image),
					ImageUtils.getImageWidth(image) * 4, info);
		}

		throw new FaceException(-1);

	}

	/**
	 * 直接输入原始数据进行特征提取的接口方法，调用此方法之后会提取输入的人脸图像特征，返回人脸特征数据。
	 * @param imageData 			输入的图像数据
	 * @param pixelFormat 			图像像素的数据格式
	 * @param imageWidth			图像的宽（源图像宽，非ROI宽）
	 * @param imageHeight			图像的高（源图像高，非ROI高）
	 * @param widthStep				图像中一行所占的总字节数。常见的情况当前像素数值结构是占1个字节的则一行所占字节数就是宽度，如果占4个字节，则一行字节数是宽度的4倍，依次类推，但是实际上有的图像为了字节对齐的原因可能会给每行添加padding，因此一行的字节数可能会大于之前计算出的值，而记录多的这部分padding字节的变量即为widthStep。
	 * @param  info		 			需要进行特征提取的人脸矩形框信息，从人脸检测中获得
	 * @throws FaceException 如果检测失败，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @return FaceFeature,人脸数据比对过程中要使用的人脸特征数据
	 * @see com.sensetime.faceapi.FaceException
	 */
	public FaceFeature extractFeatureBytes(byte[] imageData, int pixelFormat,
			int imageWidth, int imageHeight, int widthStep, FaceInfo2 info)
			throws FaceException {
		// There are no Java-side checks here; the arguments and info go straight to native code.
		FaceFeature feature = StFaceLibrary.stFaceGetFeatureBytes(handle,
				imageData, pixelFormat, imageWidth, imageHeight, widthStep,
				info, resultCode);

		checkError();

		return feature;
	}

}
