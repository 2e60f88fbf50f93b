/*
 * Carries the outcome of checking a picture: a result code starting at -1, the number of faces
 * found, per-face details, and the picture thresholds applied.
 */
package com.brivilin.facesdk;

import java.util.List;

public class mipsFaceVerifyInfo {
    public float PIC_FACE_WIDTH_THRESHOLD;
    public float PIC_PITCH_THRESHOLD;
    public int PIC_RESOLUTION_X_THRESHOLD;
    public int PIC_RESOLUTION_Y_THRESHOLD;
    public float PIC_ROLL_THRESHOLD;
    public float PIC_SCORE_THRESHOLD;
    public float PIC_YAW_THRESHOLD;

    public int resultCode = -1;
    public int faceCnt = 0;     //   照片中包含的人脸数量，取值范围：0---N；
    public List<mipsFaceDetailedInfo> infoList;
}
