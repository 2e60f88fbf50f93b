/*
 * Pairs a feature vector with the result code of the call that produced it.
 */
package com.brivilin.mipsfacesdk;

public class mipsFeatureResult {
    public float[] mFeature;
    public int mResultCode;

    public float[] getFeature(){
        return  mFeature;
    }
    public int getResultCode(){return mResultCode;}
}
