package com.brivilin.facesdk;

import com.sensetime.mid.faceapi.types.AttributeResult;

public class mipsFaceInfoDetectedV2 {

    public int FaceTRrackID;
    public int FaceIdxDB;

    public float mfaceSimilarity;
    public AttributeResult mfaceAttributeResult = null;
    //标志位，此人脸是否正在使用

    public int flgInUse;

    /**
     * Copies only the first 32 elements of the emotion scores and attribute values into a fresh AttributeResult. attributeResult must be
     * non-null, and all four arrays need 32 elements or arraycopy throws.
     */
    public mipsFaceInfoDetectedV2(int originIDX, int vipIDX, AttributeResult attributeResult, float similarity) {

        FaceTRrackID = originIDX;
        FaceIdxDB = vipIDX;
        mfaceSimilarity = similarity;
        mfaceAttributeResult = new AttributeResult();

        flgInUse = 1;

        //拷贝属性结果
        System.arraycopy(attributeResult.getEmotionScores(), 0, mfaceAttributeResult.getEmotionScores(), 0, 32);
        System.arraycopy(attributeResult.getAttributeValues(), 0, mfaceAttributeResult.getAttributeValues(), 0, 32);
    }

}
