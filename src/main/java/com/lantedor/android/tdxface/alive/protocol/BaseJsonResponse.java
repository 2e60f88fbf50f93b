/*
 * A serializable bean for a link reply carrying cmd, seqId, a code, a message and a data payload
 * of any type.
 */
package com.lantedor.android.tdxface.alive.protocol;

import java.io.Serializable;

/**
 * 长连接应答：cmd为请求cmd加"_resp"，seqId同请求
 */
public class BaseJsonResponse implements Serializable {
    /**
     * cmd and seqId start as empty strings, so they are non-null unless a setter passes null.
     * code, msg and data start as null.
     */
    private String cmd = "";
    private String seqId = "";
    private String code;
    private String msg;
    private Object data;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
