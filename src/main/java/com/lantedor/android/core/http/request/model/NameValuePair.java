package com.lantedor.android.core.http.request.model;

/**
 * One name and its value, of a header or a form parameter.
 */
public class NameValuePair {

    final String name;
    final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
