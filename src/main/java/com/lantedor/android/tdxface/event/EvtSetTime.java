package com.lantedor.android.tdxface.event;

/**
 * Keeps the timestamp as an unparsed string, so whoever reads it must parse the format.
 */
public class EvtSetTime {

    private String timestamp;

    public EvtSetTime(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "EvtSetTime{" +
                "timestamp='" + timestamp + '\'' +
                '}';
    }
}
