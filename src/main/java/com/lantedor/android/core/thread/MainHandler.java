package com.lantedor.android.core.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler bound to the looper it is given (the main looper in TaskExecutor).
 */
public class MainHandler extends Handler {

    public MainHandler(Looper looper) {
        super(looper);
    }
}
