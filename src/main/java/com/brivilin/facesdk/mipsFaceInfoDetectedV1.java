package com.brivilin.facesdk;

import com.cv.faceapi.a_2;

public class mipsFaceInfoDetectedV1 {

    public int FaceTRrackID;
    public int FaceIdxDB;

    public float mfaceSimilarity;
    public a_2 mfaceAttributeResult = null;
    //标志位，此人脸是否正在使用

    public int flgInUse;

    /**
     * Copies only the first 32 elements of y() and a() into a fresh a_2. attributeResult must be
     * non-null, and all four arrays need 32 elements or arraycopy throws.
     */
    public mipsFaceInfoDetectedV1(int originIDX, int vipIDX, a_2 attributeResult, float similarity) {

        FaceTRrackID = originIDX;
        FaceIdxDB = vipIDX;
        mfaceSimilarity = similarity;
        mfaceAttributeResult = new a_2();

        flgInUse = 1;

        //拷贝属性结果
        System.arraycopy(attributeResult.y(), 0, mfaceAttributeResult.y(), 0, 32);
        System.arraycopy(attributeResult.a(), 0, mfaceAttributeResult.a(), 0, 32);
    }

}
