/*
 * Stand-in for the AndroidNetworkTools library (not served by Maven Central): the summary of a
 * run of pings; the address is reachable when any ping was answered.
 */
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

public class PingStats {

    private final InetAddress address;
    private final long noPings;
    private final long packetsLost;
    private final float averageTimeTaken;

    public PingStats(InetAddress address, long noPings, long packetsLost, float totalTimeTaken) {
        this.address = address;
        this.noPings = noPings;
        this.packetsLost = packetsLost;
        this.averageTimeTaken = noPings > packetsLost ? totalTimeTaken / (noPings - packetsLost) : 0;
    }

    public boolean isReachable() {
        return noPings - packetsLost > 0;
    }

    @Override
    public String toString() {
        return "PingStats{address=" + address + ", noPings=" + noPings + ", packetsLost=" + packetsLost
                + ", averageTimeTaken=" + averageTimeTaken + "}";
    }
}
