/*
 * Base for native-backed models: holds the native handle, a reusable image buffer and a
 * result-code out-parameter, and turns non-OK codes into RuntimeException.
 */
package com.sensetime.mid.faceapi;

import com.sensetime.mid.faceapi.types.ResultCode;

/**
 * @brief 提供与native进行交互的抽象类
 */
public abstract class NativeModel {

    protected long handle;

    protected byte[] buffer;

    /**
     * A single slot that native calls write their status into, reused across calls on this
     * instance.
     */
    protected int[] resultCode = new int[1];

    protected void checkResultCode(int resultCode) {
        if (resultCode != ResultCode.OK.getValue()) {
            throw new RuntimeException("Calling native method failed! ResultCode : " +
                    resultCode + " Reason : " + ResultCode.getReason(resultCode));
        }
    }

    protected boolean isHandleValid() {
        return handle != 0;
    }

    protected void checkLastResult() {
        checkResultCode(resultCode[0]);
    }

}
