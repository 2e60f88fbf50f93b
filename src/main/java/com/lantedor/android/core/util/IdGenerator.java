/*
 * Builds ids by taking a random UUID and dropping its four hyphens.
 */
package com.lantedor.android.core.util;

import java.util.UUID;

/**
 * Unique ids: 32 lower-case hex digits.
 */
public final class IdGenerator {

    private IdGenerator() {
    }

    public static String nextId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
