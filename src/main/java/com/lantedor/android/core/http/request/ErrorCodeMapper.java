/*
 * Maps a transport throwable to a numeric failure code for onFailure, falling back to 16 for
 * anything unrecognized, including null.
 */
package com.lantedor.android.core.http.request;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorCodeMapper {

    public static int toErrorCode(Throwable e) {
        int code = 16;
        if (e instanceof UnknownHostException) {
            code = 15;
        } else if (e instanceof ConnectException) {
            code = 13;
        } else if (e instanceof SocketException) {
            code = 12;
        } else if (e instanceof SocketTimeoutException) {
            code = 14;
        }
        return code;
    }
}
