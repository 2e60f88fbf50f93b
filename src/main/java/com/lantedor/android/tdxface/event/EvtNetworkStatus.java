package com.lantedor.android.tdxface.event;

/**
 * Carries a single int status code that is fixed at construction; nothing here interprets its
 * value.
 */
public class EvtNetworkStatus {

    private int status;

    public EvtNetworkStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "EvtNetworkStatus{" +
                "status=" + status +
                '}';
    }
}
