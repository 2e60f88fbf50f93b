/*
 * Plain holder that pairs a face token string with a raw feature byte array and an image path.
 * toString prints every byte of the feature through Arrays.toString, so its output grows with the
 * length of the array.
 */
package com.lantedor.android.tdxface.db;

import java.util.Arrays;

public class FaceFeature {
    private String faceToken;
    /**
     * The constructor, the setter and the getter all pass the same array reference, so a caller's
     * later changes to the array show up here.
     */
    private byte[] feature;
    private String imagePath;
    public FaceFeature(){

    }
    public FaceFeature(String faceToken,byte[] feature,String imagePath){
        this.faceToken=faceToken;
        this.feature=feature;
        this.imagePath=imagePath;
    }

    public String getFaceToken(){
        return faceToken;
    }
    public void setFaceToken(String faceToken){
        this.faceToken=faceToken;
    }
    public void setFeature(byte[] feature){
        this.feature=feature;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public byte[] getFeature(){
        return feature;
    }
    public String getImagePath(){
        return imagePath;
    }

    @Override
    public String toString() {
        return "FaceFeature{" +
                "faceToken='" + faceToken + '\'' +
                ", feature=" + Arrays.toString(feature) +
                ", imagePath='" + imagePath + '\'' +
                '}';
    }
}
