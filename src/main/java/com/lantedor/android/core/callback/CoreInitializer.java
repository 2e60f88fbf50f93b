package com.lantedor.android.core.callback;

import android.content.Context;

/**
 * Something that is set up with a context before use.
 */
public interface CoreInitializer {

    void setup(Context context);
}
