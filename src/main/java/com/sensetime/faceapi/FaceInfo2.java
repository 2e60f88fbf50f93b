/*
 * Holds one face as returned by detection or tracking: its rectangle, key points, confidence
 * score, head pose angles, eye distance and tracking id. The same object is handed back to
 * attribute analysis and feature extraction to say which face to use. Fields are private and
 * exposed through getters only.
 */
package com.sensetime.faceapi;

import java.util.Arrays;

/**
 * 人脸信息类，包含有人脸数据信息，包含有人脸框、人脸关键点等信息。
 *
 */

public class FaceInfo2 {

    /**
     * Leaves rect and points null and every number zero.
     */
    public FaceInfo2() {
    }
    
    /**
	 * 人脸信息类的完整参数构造函数，包含有人脸数据的各个数值信息
	 * @param  rect 			人脸矩形框信息
	 * @param  points 			人脸各个关键点信息
	 * @param  score 			人脸置信度
	 * @param  yaw 				头部朝向信息yaw
	 * @param  pitch 			头部朝向信息pitch
	 * @param  roll 			头部朝向信息roll
	 * @param  eyeDistance 		瞳孔之间的距离
	 * @param  id 				跟踪时人脸矩形框的ID
	 *
	 */
    public FaceInfo2(FaceRect rect, FacePoint[] points, float score, float yaw, float pitch, float roll, float eyeDistance, int id) {
    	// rect and points are stored by reference, so later changes to the caller's objects show
    	// through getRect and getPoints.
    	this.rect = rect;
    	this.points = points;
    	this.score = score;
    	this.yaw = yaw;
    	this.pitch = pitch;
    	this.roll = roll;
    	this.eyeDistance = eyeDistance;
    	this.id = id;
    }

    /**
     * 获取人脸矩形框
     * @return FaceRect,人脸矩形框数据
     */
    public FaceRect getRect() {
		return rect;
	}

    /**
     * 获取人脸关键点信息
     * @return FacePoint[], 人脸的预定义关键点坐标数组
     * @see com.sensetime.faceapi.FacePoint
     */
	public FacePoint[] getPoints() {
		return points;
	}

	public float getScore() {
		return score;
	}
	
	public float getPitch() {
		return pitch;
	}

	public float getYaw() {
		return yaw;
	}

	public float getRoll() {
		return roll;
	}

	public float getEyeDistance() {
		return eyeDistance;
	}

	public int getId() {
		return id;
	}

	@Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CvRect :");
        builder.append(rect);
        builder.append(", CvPointF :");
        // Arrays.toString prints null for an unset points array, and a null rect prints as null,
        // so toString also works on an empty instance.
        builder.append(Arrays.toString(points));
        builder.append(",Score :").append(score);
        builder.append(",mYaw :").append(yaw);
        builder.append(",mPitch :").append(pitch);
        builder.append(",mRoll :").append(roll);
        builder.append(",mEyeDist :").append(eyeDistance);
        builder.append(",mId :").append(id);
        return builder.toString();
    }

	private int id;
    private FaceRect rect;
    private FacePoint[] points;
    private float score;
    private float yaw;
    private float pitch;
    private float roll;
    private float eyeDistance;
}
