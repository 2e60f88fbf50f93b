package com.brivilin.facesdk;

import com.cv.faceapi.FaceAttributes;

public class mipsFaceInfoDetectedV1 {

    public int FaceTRrackID;
    public int FaceIdxDB;

    public float mfaceSimilarity;
    public FaceAttributes mfaceAttributeResult = null;
    //标志位，此人脸是否正在使用

    public int flgInUse;

    /**
     * Copies only the first 32 elements of the emotion scores and attributes into a fresh FaceAttributes. attributeResult must be
     * non-null, and all four arrays need 32 elements or arraycopy throws.
     */
    public mipsFaceInfoDetectedV1(int originIDX, int vipIDX, FaceAttributes attributeResult, float similarity) {

        FaceTRrackID = originIDX;
        FaceIdxDB = vipIDX;
        mfaceSimilarity = similarity;
        mfaceAttributeResult = new FaceAttributes();

        flgInUse = 1;

        //拷贝属性结果
        System.arraycopy(attributeResult.getEmotionScores(), 0, mfaceAttributeResult.getEmotionScores(), 0, 32);
        System.arraycopy(attributeResult.getAttributes(), 0, mfaceAttributeResult.getAttributes(), 0, 32);
    }

}
