/*
 * Wraps a native attribute-analysis handle. The constructor creates it from a model folder,
 * analyze or analyzeBytes run it on one face of an image, and release destroys it when
 * NativeHandle.close runs. Each analysis passes two fresh 32-slot int arrays and the shared
 * resultCode array to native code. It then calls checkError, so a nonzero code becomes a
 * FaceException, and copies both arrays into a new FaceAttributes. The FaceInfo2 passed in picks
 * the single face to analyse, normally one returned by FaceDetector.
 */
package com.sensetime.faceapi;

/**
 * 人脸属性识别服务基类， 包含了人脸属性的识别服务接口。
 * <p><b>请注意：</b>属性识别功能目前只支持对单人脸的识别，因此若要识别图片中所有人脸的属性，需要先使用检测功能进行人脸检测，然后针对检测到的每张人脸单独调用此处的属性识别方法
 * @see  com.sensetime.faceapi.FaceDetector
 * @see  com.sensetime.faceapi.FaceInfo2
 */

public class AttributeDetector extends NativeHandle {

	/**
	 * 属性识别服务构造函数,构造相应服务之后可调用analyze方法获取人脸属性信息
	 * @param  modelPath 模型文件夹所在路径
	 * @throws FaceException 如果控制句柄创建失败，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @see com.sensetime.faceapi.FaceException
	 */
	public AttributeDetector(String modelPath) throws FaceException {
		// The native call writes its status into resultCode[0], and checkError must follow it so
		// that a failed creation throws instead of leaving an unusable handle.
		handle = StFaceLibrary.stFaceCreateAttribute(modelPath, resultCode);
		checkError();
	}

	/**
	 * 利用人脸信息图片检测人脸各个属性信息，包含有年龄、性别得分、美颜、戴眼镜、戴墨镜、笑容、表情等
	 * <p><b>请注意：</b>属性识别功能目前只支持对单人脸的识别，因此若要识别图片中所有人脸的属性，需要先使用检测功能进行人脸检测，然后针对检测到的每张人脸单独调用此处的属性识别方法
	 * @param  image 传入的人脸检测图片数据,支持两种数据格式，Android中的Bitmap格式和Java中的BufferedImage格式
	 * @param  input 人脸信息
	 * @return FaceAttributes,人脸属性信息数据
	 * @throws FaceException 如果检测失败，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @see com.sensetime.faceapi.FaceException
	 */
	public FaceAttributes analyze(Object image, FaceInfo2 input)
			throws FaceException {
		if (image == null) {
			throw new FaceException(-1);
		}

		int values[] = new int[32];
		int emotionScores[] = new int[32];

		// The image type is chosen by comparing class names, so neither Android nor AWT classes
		// need to be present at compile time; a Bitmap is first copied to ARGB_8888 and passed as
		// an object.
		if (image.getClass().getName().equals("android.graphics.Bitmap")) {
			Object bitmapArrgb = ImageUtils.copyAsArgb8888(image);
			StFaceLibrary.stFaceAttribute(handle, bitmapArrgb, input, values,
					emotionScores, resultCode);
		} else if (image.getClass().getName()
				.equals("java.awt.image.BufferedImage")) {
			byte[] data = ImageUtils.imageToBytes(image);

			if (data == null) {
				throw new FaceException(-1100);
			}
			
			// The BufferedImage is flattened to bytes and passed with pixel format code 4 and a
			// stride of width times 4, so an image 640 pixels wide gives 2560 bytes per row.
			StFaceLibrary.stFaceAttributeBytes(handle, data,
					4, ImageUtils.getImageWidth(image),
					ImageUtils.getImageHeight(image),
					ImageUtils.getImageWidth(image) * 4, input, values,
					emotionScores, resultCode);
		} else {
			throw new FaceException(-1);
		}

		checkError();

		FaceAttributes attInfo = new FaceAttributes();
		attInfo.setValues(values);
		attInfo.setEmotionScores(emotionScores);

		return attInfo;
	}

	/**
	 * 利用人脸信息图片检测人脸各个属性信息，包含有年龄、性别得分、美颜、戴眼镜、戴墨镜、笑容、表情等
	 * <p><b>请注意：</b>属性识别功能目前只支持对单人脸的识别，因此若要识别图片中所有人脸的属性，需要先使用检测功能进行人脸检测，然后针对检测到的每张人脸单独调用此处的属性识别方法
	 * @param  imageData 			输入的图像数据
	 * @param  pixelFormat 			图像像素的数据格式
	 * @param  imageWidth			图像的宽（源图像宽，非ROI宽）
	 * @param  imageHeight			图像的高（源图像高，非ROI高）
	 * @param  widthStep			图像中一行所占的总字节数。常见的情况当前像素数值结构是占1个字节的则一行所占字节数就是宽度，如果占4个字节，则一行字节数是宽度的4倍，依次类推，但是实际上有的图像为了字节对齐的原因可能会给每行添加padding，因此一行的字节数可能会大于之前计算出的值，而记录多的这部分padding字节的变量即为widthStep。
	 * @param  input 				人脸信息
	 * @return FaceAttributes,人脸属性信息数据
	 * @throws FaceException 如果检测失败，就会抛出此异常；FaceException.getCode()方法可以获得详细的错误码。
	 * @see com.sensetime.faceapi.FaceException
	 */
	public FaceAttributes analyzeBytes(byte[] imageData, int pixelFormat,
			int imageWidth, int imageHeight, int widthStep, FaceInfo2 input)
			throws FaceException {
		FaceAttributes attInfo = new FaceAttributes();
		int values[] = new int[32];
		int emotionScores[] = new int[32];

		StFaceLibrary.stFaceAttributeBytes(handle, imageData, pixelFormat,
				imageWidth, imageHeight, widthStep, input, values,
				emotionScores, resultCode);

		checkError();

		attInfo.setValues(values);
		attInfo.setEmotionScores(emotionScores);

		return attInfo;
	}

	@Override
	protected void release() {
		StFaceLibrary.stFaceDestroyAttribute(handle);
	}
}
