// Stand-in for the SenseTime "mid" face SDK's result codes (not served by any registry): success,
// the common failures, and their text.
package com.sensetime.mid.faceapi.types;

public enum ResultCode {
    OK(0, "ok"), INVALID_ARGUMENT(-1, "invalid argument"), INVALID_HANDLE(-2, "invalid handle"),
    OUT_OF_MEMORY(-3, "out of memory"), FAILED(-4, "failed"), INVALID_LICENSE(-13, "invalid license");

    private final int value;
    private final String reason;

    ResultCode(int value, String reason) {
        this.value = value;
        this.reason = reason;
    }

    public int getValue() {
        return value;
    }

    public static String getReason(int value) {
        for (ResultCode code : values()) {
            if (code.value == value) {
                return code.reason;
            }
        }
        return "unknown error " + value;
    }
}
