package com.lantedor.android.core.util;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's own addresses (see also core.network.NetworkUtils2 for connectivity).
 */
public final class NetworkUtils2 {

    private NetworkUtils2() {
    }

    /**
     * The first address of an interface that is up, not loopback: IPv4 or IPv6. "" when none.
     */
    public static String getIpAddress(boolean useIPv4) {
        InetAddress address = find(useIPv4);
        if (address == null) {
            return "";
        }
        String text = address.getHostAddress();
        int scope = text.indexOf('%');
        return scope < 0 ? text : text.substring(0, scope);
    }

    /**
     * The address the device's own servers listen on: every local address (0.0.0.0), so that
     * the LAN and the device itself (127.0.0.1) both reach them.
     */
    public static InetAddress getLocalInetAddress() {
        try {
            return InetAddress.getByAddress(new byte[4]);
        } catch (Exception e) {
            return null;
        }
    }

    private static InetAddress find(boolean ipv4) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    if (ipv4 ? address instanceof Inet4Address : address instanceof Inet6Address) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
