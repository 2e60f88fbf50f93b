/*
 * Holds string request parameters in a concurrent map, turning int values into strings and null
 * values into empty strings, and exposes them as the live map or as a list of pairs for form
 * bodies and logging.
 */
package com.lantedor.android.core.http.request;

import com.lantedor.android.core.http.request.model.NameValuePair;

import java.io.Serializable;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Represents request parameters.
 */
public class Params implements Serializable {


    /**
     * keys = param key,  value = param value
     * null keys are skipped, null values are stored as ""
     */
    private final ConcurrentHashMap<String, String> entries = new ConcurrentHashMap<String, String>();

    /**
     * Orders entries by key, ascending.
     */
    private Comparator entryComparator = new EntryComparator();

    public Params() {
        this(null);
    }

    /**
     * Copies each entry through put; a null map gives an empty Params.
     */
    public Params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public int size() {
        return entries.size();
    }

    /**
     * For example, put("page", 2) stores "2"; a repeated key replaces the earlier value.
     */
    public void put(String key, int value) {
        if (key != null) {
            entries.put(key, String.valueOf(value));
        }
    }

    public void put(String key, String value) {
        // ConcurrentHashMap rejects null keys and values, so both are handled here instead of
        // throwing.
        if (key != null) {
            entries.put(key, value == null ? "" : value);
        }
    }

    /**
     * Returns the backing map itself, so changes made through it alter these params.
     */
    public Map<String, String> getMap() {
        return entries;
    }

    /**
     * Builds a new list on each call, in the map's iteration order, which is neither insertion nor
     * key order.
     */
    public List<NameValuePair> toPairs() {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            params.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
        return params;
    }

    private class EntryComparator implements Comparator, Serializable {
        public int compareEntries(Map.Entry<String, String> lhs, Map.Entry<String, String> rhs) {
            return lhs.getKey().compareTo(rhs.getKey());
        }

        @Override
        public int compare(Object first, Object second) {
            return this.compareEntries((Map.Entry<String, String>) first, (Map.Entry<String, String>) second);
        }

        @Override
        public boolean equals(Object obj) {
            return false;
        }
    }
}
