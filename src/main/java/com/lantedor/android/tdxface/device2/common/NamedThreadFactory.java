package com.lantedor.android.tdxface.device2.common;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private int threadNumber;
    private String namePrefix;
    public NamedThreadFactory(String name) {
        this.namePrefix = name;
        threadNumber = 1;
    }

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        // The name given here is replaced at once. threadNumber counts up, so each thread is named
        // like "ThreadFactoryBuilder_ThreadPool_1", "ThreadFactoryBuilder_ThreadPool_2", and so on.
        Thread result = new Thread(runnable, namePrefix);
        result.setName("ThreadFactoryBuilder_" + namePrefix + "_" + threadNumber++);
        return result;
    }
}
