package com.lantedor.android.tdxface.event;

/**
 * Mutable bean that holds a Wi-Fi network name, a password string and static address settings,
 * with an int mode next to them. Values are stored exactly as given and are never validated.
 */
public class EvtWifiConfig {

    /**
     * Stays 0 until setDhcpMod is called.
     */
    private int dhcpMod;
    private String ssid;
    private String pwd;
    private String ip;
    private String gateway;
    private String mask;
    private String dns;

    // dhcp
    public void setDhcpMod(int dhcpMod) {
        this.dhcpMod = dhcpMod;
    }

    public int getDhcpMod() {
        return dhcpMod;
    }

    // ssid
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPwd() {
        return pwd;
    }

    // ip
    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    // gateway
    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getGateway() {
        return gateway;
    }

    // dns
    public void setDns(String dns) {
        this.dns = dns;
    }
    /**
     * Returns the stored mask, which is null until the field is assigned.
     */
    public String getMask() { return mask; }

    public String getDns() {
        return dns;
    }

    /**
     * Prints all seven fields exactly as stored, pwd among them.
     */
    @Override
    public String toString() {
        return "EvtWifiConfig{" +
                "dhcpMod=" + dhcpMod +
                ", ssid='" + ssid + '\'' +
                ", pwd='" + pwd + '\'' +
                ", ip='" + ip + '\'' +
                ", gateway='" + gateway + '\'' +
                ", mask='" + mask + '\'' +
                ", dns='" + dns + '\'' +
                '}';
    }
}
