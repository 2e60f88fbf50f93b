package com.lantedor.android.core.callback;

/**
 * Something that holds resources until it is torn down; its implementers (the presenters) name
 * that step setup(), with no argument, and free what they hold there.
 */
public interface Releasable {

    void setup();
}
