package com.lantedor.android.core.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory store: at most maxSize entries (the least recently used goes first), each kept
 * for good or for a number of seconds.
 */
public final class SessionStore {

    private static final Map<String, SessionStore> stores = new HashMap<>();

    private final Map<String, Item> entries;

    private static final class Item {
        final Object value;
        /** SystemClock.elapsedRealtime() after which the entry is gone; 0 for never. */
        final long expireAt;

        Item(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }

    private SessionStore(final int maxSize) {
        entries = new LinkedHashMap<String, Item>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Item> eldest) {
                return size() > maxSize;
            }
        };
    }

    /**
     * The shared default store.
     */
    public static SessionStore getInstance() {
        return getInstance("default", 1000);
    }

    /**
     * A store of its own for the caller.
     */
    public static SessionStore getInstance(int maxSize) {
        return new SessionStore(maxSize);
    }

    /**
     * The store of that name, made with maxSize on first use.
     */
    public static synchronized SessionStore getInstance(String name, int maxSize) {
        SessionStore store = stores.get(name);
        if (store == null) {
            store = new SessionStore(maxSize);
            stores.put(name, store);
        }
        return store;
    }

    public synchronized Object get(String key) {
        Item entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expireAt != 0 && SystemClock.elapsedRealtime() >= entry.expireAt) {
            entries.remove(key);
            return null;
        }
        return entry.value;
    }

    public synchronized void put(String key, Object value) {
        entries.put(key, new Item(value, 0));
    }

    public synchronized void put(String key, Object value, int seconds) {
        entries.put(key, new Item(value, SystemClock.elapsedRealtime() + seconds * 1000L));
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }

    public synchronized void clear() {
        entries.clear();
    }
}
