package com.lantedor.android.tdxface.event;

/**
 * Carries an IP address as a plain string; the constructor does not check it.
 */
public class EvtIp {

    private String ip;

    public EvtIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        return "EvtIp{" +
                "ip='" + ip + '\'' +
                '}';
    }
}
