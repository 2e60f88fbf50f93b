// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// the SDK's error, with the engine's result code.
package com.sensetime.ad.sdk;

public class StFaceException extends Exception {
    private final int code;

    public StFaceException(int code) {
        super("SenseTime error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
