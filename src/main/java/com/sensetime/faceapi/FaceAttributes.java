/*
 * Holds the result of one attribute analysis as two 32-slot int arrays: values for general scores
 * such as age, gender and glasses, and emotionScores for expressions. The package-private setters,
 * called by AttributeDetector after the native call, copy the caller's arrays in. Each getter then
 * reads one fixed slot through a private index field, so only slots 0 to 10 of values and 0 to 9
 * of emotionScores are read. A new instance reads all zeros until the setters run.
 */
package com.sensetime.faceapi;

/**
 * face attribute analysis,including age,gender,emotion etc
 * <p><b>请注意：</b>属性识别功能目前只支持对单人脸的识别，因此若要识别图片中所有人脸的属性，<br> 
 * 需要先使用检测功能进行人脸检测，然后针对检测到的每张人脸单独调用此处的属性识别方法
 * @see  FaceDetector
 * @see  FaceInfo2
 */
public class FaceAttributes {

	/**
	 * 获取人脸属性信息中的年龄值
	 * @return 人脸年龄值
	 */
	public int getAge() {
		return values[ageIndex];
	}

	void setValues(int values[]) {
		// Copies values.length elements, so a source shorter than 32 leaves the tail at zero,
		// while a longer one throws ArrayIndexOutOfBoundsException; the caller's array itself is
		// not kept.
		System.arraycopy(values, 0, this.values, 0, values.length);
	}

	/**
	 * 获取人脸属性信息中的性别得分
	 * @return 性别得分
	 */
	public int getGenderMaleScore() {
		return values[genderMaleIndex];
	}

	void setEmotionScores(int scores[]) {
		System.arraycopy(scores, 0, this.emotionScores, 0, scores.length);
	}

	/**
	 * 获取人脸属性信息中的美颜得分
	 * @return 美颜得分
	 */
	public int getAttractive() {
		return values[attractiveIndex];
	}
	
	/**
	 * 获取人脸属性信息中的戴眼镜得分
	 * @return 戴眼镜得分
	 */
	public int getEyeglassScore() {
		return values[eyeglassIndex];
	}

	/**
	 * 获取人脸属性信息中的戴墨镜得分
	 * @return 戴墨镜得分
	 */
	public int getSunglassScore() {
		return values[sunglassIndex];
	}

	/**
	 * 获取人脸属性信息中的微笑值
	 * @return 微笑得分
	 */
	public int getSmileScore() {
		return values[smileIndex];
	}

	/**
	 * 获取人脸属性信息中的口罩得分
	 * @return 口罩得分
	 */
	public int getMaskScore() {
		return values[maskIndex];
	}

	/**
	 * 获取人脸属性信息中的人种值
	 * @return 人种值
	 */
	public int getRace() {
		return values[raceIndex];
	}

	/**
	 * 获得人脸属性信息中的眼睛睁开得分
	 * @return 眼睛张开得分
	 */
	public int getEyeOpenScore() {
		return values[eyeOpenIndex];
	}

	/**
	 * 获取人脸属性信息中的嘴巴张开得分
	 * @return 嘴巴张开得分
	 */
	public int getMouthOpenScore() {
		return values[mouthOpenIndex];
	}

	/**
	 * 获取人脸属性信息中的胡须得分
	 * @return 胡须得分
	 */
	public int getBeardScore() {
		return values[beardIndex];
	}

	/**
	 * 获得表情信息中的生气得分
	 * @return 生气得分
	 */
	public int getAngryScore() {
		return emotionScores[angryIndex];
	}

	/**
	 * 获得表情信息中的平静得分
	 * @return 平静得分
	 */
	public int getCalmScore() {
		return emotionScores[calmIndex];
	}

	/**
	 * 获得表情信息中的困惑得分
	 * @return 困惑得分
	 */
	public int getConfusedScore() {
		return emotionScores[confusedIndex];
	}

	/**
	 * 获得表情信息中的厌恶得分
	 * @return 厌恶得分
	 */
	public int getDisgustScore() {
		return emotionScores[disgustIndex];
	}

	/**
	 * 获得表情信息中的高兴得分
	 * @return 高兴得分
	 */
	public int getHappyScore() {
		return emotionScores[happyIndex];
	}

	/**
	 * 获得表情信息中的伤心得分
	 * @return 伤心得分
	 */
	public int getSadScore() {
		return emotionScores[sadIndex];
	}

	/**
	 * 获得表情信息中的害怕得分
	 * @return 害怕得分
	 */
	public int getScaredScore() {
		return emotionScores[scaredIndex];
	}

	/**
	 * 获得表情信息中的惊讶得分
	 * @return 惊讶得分
	 */
	public int getSurprisedScore() {
		return emotionScores[surprisedIndex];
	}

	/**
	 * 获得表情信息中的眯眼得分
	 * @return 眯眼得分
	 */
	public int getSquintScore() {
		return emotionScores[squintIndex];
	}

	/**
	 * 获得表情信息中的尖叫得分
	 * @return 尖叫得分
	 */
	public int getScreamScore() {
		return emotionScores[screamIndex];
	}

	@Override
	public String toString() {
		String x = "feature: { age: " + getAge() + "  GenderMaleScore: "
				+ getGenderMaleScore() + "  attractive: " + getAttractive()
				+ "  eyeglass score: " + getEyeglassScore()
				+ "  sunglass score: " + getSunglassScore()
				+ "  smile score: " + getSmileScore() + "  mask score: "
				+ getMaskScore() + "  race: " + getRace() + "  eye open score: "
				+ getEyeOpenScore() + "  mouth open score: "
				+ getMouthOpenScore() + "  beard score: " + getBeardScore()
				+ " }";
		// Labels are matched to emotionScores[i] by array position, not through the index fields,
		// so they line up only while angryIndex to screamIndex stay 0 to 9 in this order.
		String ele[] = { "angry", "calm", "confused", "disgust", "happy", "sad",
				"scared", "suprised", "squint", "scream" };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ele.length; i++) {
			sb.append(ele[i] + " score :" + emotionScores[i] + " ");
		}
		String y = "emotion: { " + sb.toString() + " }";

		return x + "\n" + y;
	}

	/**
	 * Slot positions in values as filled by the native analysis; changing one changes which native
	 * output its getter and toString report.
	 */
	private int ageIndex = 0;
	private int genderMaleIndex = 1;
	private int attractiveIndex = 2;
	private int eyeglassIndex = 3;
	private int sunglassIndex = 4;
	private int smileIndex = 5;
	private int maskIndex = 6;
	private int raceIndex = 7;
	private int eyeOpenIndex = 8;
	private int mouthOpenIndex = 9;
	private int beardIndex = 10;

	/**
	 * Slot positions in emotionScores, numbered independently of the values slots above.
	 */
	private int angryIndex = 0;
	private int calmIndex = 1;
	private int confusedIndex = 2;
	private int disgustIndex = 3;
	private int happyIndex = 4;
	private int sadIndex = 5;
	private int scaredIndex = 6;
	private int surprisedIndex = 7;
	private int squintIndex = 8;
	private int screamIndex = 9;

	/**
	 * Sized 32 to match the arrays AttributeDetector allocates for the native call.
	 */
	private int values[] = new int[32];
	private int emotionScores[] = new int[32];
}
