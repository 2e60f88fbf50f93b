/*
 * Wraps OkHttp's FormBody.Builder so name-value pairs can be chained with add and turned into an
 * encoded form request body by build.
 */
package com.lantedor.android.tdxface.http.form;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * 表单请求体（application/x-www-form-urlencoded，UTF-8）
 */
public class FormBuilder {

    private final FormBody.Builder builder = new FormBody.Builder();

    public FormBuilder add(String name, String value) {
        builder.add(name, value);
        return this;
    }

    public RequestBody build() {
        return builder.build();
    }
}
