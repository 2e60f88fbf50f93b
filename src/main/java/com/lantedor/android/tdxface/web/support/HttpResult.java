package com.lantedor.android.tdxface.web.support;

/**
 * The body of every web API answer: whether it succeeded, the ResultCode's code and message, and
 * the data, if any.
 */
public class HttpResult {

    private boolean success;
    private String code;
    private String message;
    private Object data;

    public HttpResult(boolean success, String code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
