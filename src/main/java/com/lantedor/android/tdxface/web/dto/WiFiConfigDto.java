/*
 * Carries Wi-Fi settings: a DHCP flag, a static ip, gateway and dns, and the network SSID and
 * password, all kept as plain values with no validation in this class.
 */
package com.lantedor.android.tdxface.web.dto;

import java.io.Serializable;

/**
 * Description: WiFi配置参数DTO
 */
public class WiFiConfigDto implements Serializable {

    private Boolean isDHCPMod;

    private String ip;

    private String gateway;

    private String dns;

    private String ssId;

    private String pwd;

    /**
     * The accessors are named getDHCPMod and setDHCPMod rather than after the isDHCPMod field, and
     * the Boolean wrapper lets the flag stay null when it is never set.
     */
    public Boolean getDHCPMod() {
        return isDHCPMod;
    }

    public String getDns() {
        return dns;
    }

    public String getGateway() {
        return gateway;
    }

    public String getIp() {
        return ip;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSsId() {
        return ssId;
    }

    public void setDHCPMod(Boolean DHCPMod) {
        this.isDHCPMod = DHCPMod;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }
}
