/*
 * Switches the IP assignment of the currently connected Wi-Fi network between DHCP and a static
 * address. Both public methods follow the same path: find the saved WifiConfiguration whose
 * networkId matches the current connection, change its IP settings through reflection, push it
 * with updateNetwork and saveConfiguration, reassociate, then add and re-enable the same
 * configuration. Each returns false when Wi-Fi is off, when no saved configuration matches, or
 * when any reflective or network step throws.
 */
package com.lantedor.android.tdxface.util;

import android.content.Context;
import android.net.LinkAddress;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.util.List;

public class WifiConfigHelper {

    /**
     * Used only to reach the application context's WifiManager on each call.
     */
    private Context context;

    public WifiConfigHelper(Context context) {
        this.context = context;
    }

    public boolean enableDhcp() {
        boolean result = false;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager == null || !wifiManager.isWifiEnabled()){
            return false; //wifi不可用，不作处理
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getConfiguredNetworks can return null; then no match is found and the method returns
        // false.
        final List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        WifiConfiguration config = null;
        if (configs != null) {
            for (final WifiConfiguration c : configs) {
                if (c.networkId == wifiInfo.getNetworkId()) {
                    config = c;
                    break;
                }
            }
        }

        if(config == null) return false;

        try {

            // The runtime class of the current assignment value serves both as the setter's
            // parameter type and as the enum in which the DHCP constant is looked up by name.
            Class<?> clazzIpAssignment = config.getClass().getMethod("getIpAssignment").invoke(config).getClass();
            Object staticIpConfiguration = config.getClass().getMethod("getStaticIpConfiguration").invoke(config);

            config.getClass().getMethod("setIpAssignment", clazzIpAssignment).invoke(config, Enum.valueOf((Class<Enum>) clazzIpAssignment, "DHCP"));

            if (staticIpConfiguration != null) {
                staticIpConfiguration.getClass().getMethod("clear").invoke(staticIpConfiguration);
            }

            // updateNetwork returns -1 on failure. Only a successful update leads to
            // saveConfiguration, and only a successful save leads to reassociate.
            result = wifiManager.updateNetwork(config) != -1;
            if (result)
                result = wifiManager.saveConfiguration();

            if (result) {
                wifiManager.reassociate();
            }

            // The value returned to the caller comes from enableNetwork alone, which overwrites
            // the result of the update and save steps. Passing true asks the system to connect to
            // this network and disable the others.
            int netId = wifiManager.addNetwork(config);
            wifiManager.disableNetwork(netId);
            result = wifiManager.enableNetwork(netId, true);

        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    public boolean setStaticIp(String ipAddress,String GateWay,String dnsAddr, String mask){
        boolean result = false;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager == null || !wifiManager.isWifiEnabled()){
            return false; //wifi不可用，不作处理
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        final List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        WifiConfiguration config = null;
        if (configs != null) {
            for (final WifiConfiguration c : configs) {
                if (c.networkId == wifiInfo.getNetworkId()) {
                    config = c;
                    break;
                }
            }
        }

        if(config == null) return false;

        // The mask is converted to a prefix length before the try block; the LinkAddress built
        // below needs it.
        int prefix = EthernetUtils.maskToPrefixLength(mask);
        try {

            Class<?> clazzIpAssignment = config.getClass().getMethod("getIpAssignment").invoke(config).getClass();
            Object staticIpConfiguration = config.getClass().getMethod("getStaticIpConfiguration").invoke(config);

            config.getClass().getMethod("setIpAssignment", clazzIpAssignment).invoke(config, Enum.valueOf((Class<Enum>) clazzIpAssignment, "STATIC"));

            // When the config holds no static settings yet, a fresh StaticIpConfiguration is
            // created reflectively and attached later with setStaticIpConfiguration.
            if(staticIpConfiguration == null){
                staticIpConfiguration = Class.forName("android.net.StaticIpConfiguration").newInstance();
            }

            Constructor<LinkAddress> constructor = LinkAddress.class.getConstructor(InetAddress.class, Integer.TYPE);
            // InetAddress.getByName parses a literal address directly and resolves any other
            // string as a host name. A lookup failure throws UnknownHostException, which the catch
            // turns into false.
            LinkAddress linkAddress = constructor.newInstance(InetAddress.getByName(ipAddress), prefix);

            staticIpConfiguration.getClass().getField("ipAddress").set(staticIpConfiguration, linkAddress);
            staticIpConfiguration.getClass().getField("gateway").set(staticIpConfiguration, InetAddress.getByName(GateWay));
            List<InetAddress> dnsServers = (List) staticIpConfiguration.getClass().getField("dnsServers").get(staticIpConfiguration);
            // The existing DNS list is emptied first, so the configuration ends with exactly the
            // one server given.
            dnsServers.clear();
            dnsServers.add(InetAddress.getByName(dnsAddr));

            config.getClass().getMethod("setStaticIpConfiguration", staticIpConfiguration.getClass()).invoke(config, staticIpConfiguration);

            //装载配置
            result = wifiManager.updateNetwork(config) != -1;
            if (result)
                result = wifiManager.saveConfiguration();

            if (result) {
                wifiManager.reassociate();
            }

            int netId = wifiManager.addNetwork(config);
            wifiManager.disableNetwork(netId);
            result = wifiManager.enableNetwork(netId, true);

        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }
}
