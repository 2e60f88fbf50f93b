/*
 * Immutable result that carries a success flag and a message. Both are set once in the
 * constructor, read through getters and printed by toString.
 */
package com.lantedor.android.tdxface.event;

public class EvtAddFeatureToLib {

    private boolean success;
    private String message;

    public EvtAddFeatureToLib(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean getSuccess() { return success; }
    public String getMessage() { return message; }

    @Override
    public String toString() {
        return "EvtAddFeatureToLib{" +
                "success=" + success +
                ", message='" + message + '\'' +
                '}';
    }
}
