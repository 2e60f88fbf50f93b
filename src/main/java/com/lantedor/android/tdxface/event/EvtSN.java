package com.lantedor.android.tdxface.event;

/**
 * Carries one string named sn, which is fixed at construction and read through getSn.
 */
public class EvtSN {

    private String sn;

    public EvtSN(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    @Override
    public String toString() {
        return "EvtSN{" +
                "sn='" + sn + '\'' +
                '}';
    }
}
