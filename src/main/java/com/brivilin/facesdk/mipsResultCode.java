/*
 * Integer status codes returned by the SDK: 0 means success and negative values identify the
 * failure.
 */
package com.brivilin.facesdk;

public class mipsResultCode {
    public final static int DEL_ERR_USERID_NOT_EXIST = -1;  // 没在faceVipDB找到vipID
    public final static int DEL_ERR_DB_FAILED = -2;  //删除失败
    public final static int DEL_ERR_MEMORY_FAILED = -3;  //数据后移失败
    public final static int BITMAP_GET_BGR_ERR = -4;
    public final static int PIC_RESOLUTION_OUT_OF_RANGE_ERR = -5;
    public final static int FACE_DETECTOR_ABNORMAL_ERR = -6;
    public final static int HAVE_NO_FACE_ERR = -7;
    public final static int DETECTED_FACE_ERR = -8;
    public final static int DB_UTIL_FAILED_ERR = -9;
    public final static int USER_CNT_OUT_OF_RANGE_ERR = -10;
    public final static int FACE_WIDTH_OUT_OF_THRESHOLD_ERR = -11;
    public final static int FACE_SCORE_OUT_OF_THRESHOLD_ERR = -12;
    public final static int FACE_ROLL_OUT_OF_THRESHOLD_ERR = -13;
    public final static int FACE_YAW_OUT_OF_THRESHOLD_ERR = -14;
    public final static int FACE_PITCH_OUT_OF_THRESHOLD_ERR = -15;

    /**
     * This group reuses -1 to -3 from the deletion group, so -1 can mean a missing user, a null
     * bitmap or a null feature depending on which call returned it.
     */
    public final static int BITMAP_NULL_ERR = -1;
    public final static int FEATURE_NULL_ERR = -1;
    public final static int FACE_FEATURE_EXTRACTOR_ABNORMAL_ERR = -2;
    public final static int VIP_ID_INVALID_ERR = -3;
    public final static int ADD_FACE_SUCCESS = 0;

    /**
     * Picture verification success shares 0 with ADD_FACE_SUCCESS.
     */
    public final static int VER_PIC_VERIFY_OK = 0;
}
