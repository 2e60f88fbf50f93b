package com.lantedor.android.tdxface.event;

/**
 * Holds three strings: tty, ta and tb. Getters exist only for ta and tb, so tty is seen only in
 * toString.
 */
public class EvtTtyInfo {

    private String tty;
    private String ta;
    private String tb;

    public EvtTtyInfo(String tty, String ta, String tb) {
        this.tty = tty;
        this.ta = ta;
        this.tb = tb;
    }

    public String getTa() {
        return ta;
    }

    public String getTb() {
        return tb;
    }

    @Override
    public String toString() {
        // The output has no class-name prefix and no braces, unlike the other event types.
        return "tty='" + tty + '\'' +
                ", ta=" + ta +
                ", tb='" + tb + '\'';
    }
}
