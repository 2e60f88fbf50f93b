package com.lantedor.android.tdxface.event;

/**
 * Wraps a person count as a long that is fixed at construction and shown by toString.
 */
public class EvtPersonNum {

    private long personNum;

    public EvtPersonNum(long personNum) {
        this.personNum = personNum;
    }

    @Override
    public String toString() {
        return "EvtPersonNum{" +
                "personNum=" + personNum +
                '}';
    }
}
