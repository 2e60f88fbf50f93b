package com.lantedor.android.core.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of TaskExecutor's pools ("normal-1", "cached-1", ...); they are daemon threads
 * so that they never keep the process alive.
 */
public class PoolThreadFactory implements ThreadFactory {

    public static final PoolThreadFactory NORMAL = new PoolThreadFactory("normal");
    public static final PoolThreadFactory CACHED = new PoolThreadFactory("cached");

    private final String prefix;
    private final AtomicInteger count = new AtomicInteger();

    private PoolThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
