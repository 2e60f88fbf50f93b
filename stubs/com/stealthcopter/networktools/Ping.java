/*
 * Stand-in for the AndroidNetworkTools library (not served by Maven Central): pings an address a
 * number of times on a background thread (InetAddress.isReachable, which uses ICMP where allowed
 * and a TCP echo otherwise), and reports each result, then the summary, to the listener on that
 * thread.
 */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.net.InetAddress;

public class Ping {

    public interface PingListener {

        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    private final String address;
    private int timeOutMillis = 1000;
    private int times = 1;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        if (timeOutMillis < 0) {
            throw new IllegalArgumentException("Timeout cannot be negative");
        }
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    public Ping setTimes(int times) {
        if (times < 0) {
            throw new IllegalArgumentException("Times cannot be less than 0");
        }
        this.times = times;
        return this;
    }

    public Ping doPing(final PingListener listener) {
        new Thread(() -> run(listener), "Ping").start();
        return this;
    }

    private void run(PingListener listener) {
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(address);
        } catch (Exception e) {
            listener.onError(e);
            return;
        }
        long lost = 0;
        float total = 0;
        for (int i = 0; i < times; i++) {
            PingResult result = new PingResult(inetAddress);
            long start = System.nanoTime();
            try {
                result.isReachable = inetAddress.isReachable(timeOutMillis);
            } catch (Exception e) {
                result.error = e.getMessage();
            }
            result.timeTaken = (System.nanoTime() - start) / 1e6f;
            if (result.isReachable) {
                total += result.timeTaken;
            } else {
                lost++;
            }
            listener.onResult(result);
        }
        listener.onFinished(new PingStats(inetAddress, times, lost, total));
    }
}
