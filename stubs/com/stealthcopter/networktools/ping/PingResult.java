/*
 * Stand-in for the AndroidNetworkTools library (not served by Maven Central): one ping's result.
 */
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

public class PingResult {

    public final InetAddress address;
    public boolean isReachable;
    public float timeTaken;
    public String error;

    public PingResult(InetAddress address) {
        this.address = address;
    }

    public boolean isReachable() {
        return isReachable;
    }
}
