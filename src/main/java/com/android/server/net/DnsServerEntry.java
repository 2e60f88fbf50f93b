/*
 * Pairs a DNS server address with a mutable expiry and orders entries by descending expiry, so the
 * latest-expiring entry sorts first.
 */
package com.android.server.net;

import java.net.InetAddress;

class DnsServerEntry implements Comparable<DnsServerEntry> {
    public final InetAddress address;
    public long expiry;

    public DnsServerEntry(InetAddress address, long expiry) {
        this.address = address;
        this.expiry = expiry;
    }

    public int compareTo(DnsServerEntry another) {
        return Long.compare(another.expiry, this.expiry);
    }
}
