package com.lantedor.android.tdxface.event;

/**
 * Wraps a feature count as a long that is fixed at construction and shown by toString.
 */
public class EvtFeatureNum {

    private long featureNum;

    public EvtFeatureNum(long featureNum) {
        this.featureNum = featureNum;
    }

    @Override
    public String toString() {
        return "EvtFeatureNum{" +
                "featureNum=" + featureNum +
                '}';
    }
}
