/*
 * Reads and writes the IP settings of interface eth0 through the "ethernet" system service: isDhcp
 * reports the current mode, while enableDhcp and useStaticAddress2 build a fresh IpConfiguration
 * and pass it to apply. When the service lookup returns null, every setter does nothing and isDhcp
 * reports true.
 */
package com.lantedor.android.tdxface.util;

import android.content.Context;
import android.net.EthernetManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * 以太网设置（系统隐藏接口 EthernetManager，接口 eth0）；设备没有以太网服务时不做任何事
 */
public class EthernetSettings {

    private static final String IFACE = "eth0";

    private final EthernetManager manager;

    public EthernetSettings(Context context) {
        // Looked up by service name string; null where the device has no such service.
        manager = (EthernetManager) context.getSystemService("ethernet");
    }

    public void setEnabled(boolean enabled) {
        if (manager != null) {
            manager.setEthernetEnabled(enabled);
        }
    }

    public boolean isDhcp() {
        IpConfiguration config = manager == null ? null : manager.getConfiguration(IFACE);
        // Anything other than STATIC, including no stored configuration, counts as DHCP.
        return config == null || config.getIpAssignment() != IpConfiguration.IpAssignment.STATIC;
    }

    public void enableDhcp() {
        IpConfiguration config = new IpConfiguration();
        config.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
        config.setProxySettings(IpConfiguration.ProxySettings.NONE);
        apply(config);
    }

    /**
     * 静态地址：ip、网关、DNS 与子网掩码（如 255.255.255.0）
     */
    public void useStaticAddress2(String ip, String gateway, String dns, String mask) throws UnknownHostException {
        StaticIpConfiguration staticConfig = new StaticIpConfiguration.Builder()
                .setIpAddress(new LinkAddress(InetAddress.getByName(ip), EthernetUtils.maskToPrefixLength(mask)))
                .setGateway(InetAddress.getByName(gateway))
                .setDnsServers(Collections.singletonList(InetAddress.getByName(dns)))
                .build();
        IpConfiguration config = new IpConfiguration();
        config.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
        config.setProxySettings(IpConfiguration.ProxySettings.NONE);
        config.setStaticIpConfiguration(staticConfig);
        apply(config);
    }

    private void apply(IpConfiguration config) {
        if (manager != null) {
            manager.setConfiguration(IFACE, config);
        }
    }
}
