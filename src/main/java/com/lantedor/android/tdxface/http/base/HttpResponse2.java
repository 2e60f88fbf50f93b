/*
 * Models a JSON reply envelope: the top-level fields code, msg, ts and status become an
 * HttpHeader, and the "data" field is kept as a raw string for a later, type-specific parse. Both
 * classes are plain holders; the string constructors parse eagerly and throw JSONException on
 * malformed text or a missing header field.
 */
package com.lantedor.android.tdxface.http.base;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse2 implements IHttpNode {
    private HttpHeader header;
    private String response;

    public HttpResponse2() {
    }

    /**
     * Parses the text twice, once here for "data" and once inside HttpHeader for the header
     * fields. optString yields an empty string when "data" is absent, and a nested object or array
     * comes back as its JSON text.
     */
    public HttpResponse2(String json) throws JSONException {

        JSONObject jo = new JSONObject(json);
        header = new HttpHeader(json);
        response = jo.optString("data");
    }

    public HttpHeader getHeader() {
        return header;
    }

    public String getResponse() {
        return response;
    }

    public void setHeader(HttpHeader header) {
        this.header = header;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault()
                , "{header=%1$s, response=%2$s}"
                , header, response);
    }

    /**
     * Header fields are read from the top level of the same JSON object, not from a nested node.
     */
    public static class HttpHeader implements IHttpNode {
        private String code;
        private String msg;
        private long ts;
        private boolean status;

        public HttpHeader() {
        }

        /**
         * Every field is mandatory: getString, getLong and getBoolean throw JSONException if a key
         * is missing or cannot be converted.
         */
        public HttpHeader(String json) throws JSONException {

            JSONObject jo = new JSONObject(json);

            code = jo.getString("code");
            msg = jo.getString("msg");
            ts = jo.getLong("ts");
            status = jo.getBoolean("status");
        }

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public long getTs() {
            return ts;
        }

        public boolean isStatus() {
            return status;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }
    }
}
