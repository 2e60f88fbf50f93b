/*
 * Holds header name-value pairs in a fixed array, used for request headers and for headers parsed
 * from responses; the no-argument form has no pairs and reports size 0.
 */
package com.lantedor.android.core.http.request.model;

import java.util.HashMap;
import java.util.Map;

/**
 * store params http header
 *
 */
public final class Headers {

    private NameValuePair[] pairs;

    public Headers() {

    }

    public Headers(NameValuePair[] pairs) {
        this.pairs = pairs;
    }


    public NameValuePair get(int index) {
        if (pairs != null && index < pairs.length) {
            return pairs[index];
        }

        return null;
    }


    /**
     * A repeated name keeps its last value, so two Accept pairs give one entry.
     */
    public Map<String, String> toMap() {
        Map<String, String> stringStringMap = new HashMap<String, String>();
        if (this.size() > 0) {
            for (int i = 0; i < this.size(); i++) {
                stringStringMap.put(pairs[i].name, pairs[i].value);
            }
        }
        return stringStringMap;
    }

    public int size() {
        return pairs == null ? 0 : pairs.length;
    }
}
