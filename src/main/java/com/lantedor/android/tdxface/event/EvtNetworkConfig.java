package com.lantedor.android.tdxface.event;

/**
 * Mutable bean that holds an int mode and four address strings: ip, gateway, mask and dns. Each
 * one has its own setter and getter, and none of them validates its input.
 */
public class EvtNetworkConfig {

    /**
     * Defaults to 0 until setDhcpMod is called; the int is stored exactly as given.
     */
    private int dhcpMod;
    private String ip;
    /**
     * The strings stay null until their setters run, and toString then prints them as null.
     */
    private String gateway;
    private String mask;
    private String dns;

    public int getDhcpMod() {
        return dhcpMod;
    }

    public void setDhcpMod(int dhcpMod) {
        this.dhcpMod = dhcpMod;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getGateway() {
        return gateway;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getMask() {
        return mask;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getDns() {
        return dns;
    }

    @Override
    public String toString() {
        return "EvtNetworkConfig{" +
                "dhcpMod=" + dhcpMod +
                ", ip='" + ip + '\'' +
                ", gateway='" + gateway + '\'' +
                ", mask='" + mask + '\'' +
                ", dns='" + dns + '\'' +
                '}';
    }
}
