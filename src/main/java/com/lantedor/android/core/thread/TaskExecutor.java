/*
 * Gives static access to one lazily created TaskExecutor, which holds a bounded thread pool for
 * background work and a MainHandler bound to the main looper. execute hands a Runnable to the pool
 * and catches any Throwable, which includes a rejection when the pool and its queue are full.
 * executeDelayed posts a Runnable through MainHandler.postDelayed, so it runs on the main thread
 * after the given delay.
 */
package com.lantedor.android.core.thread;

import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static volatile TaskExecutor instance;
    private Executor poolExecutor;
    private ExecutorService cachedPool;
    private MainHandler mainHandler;

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Example with 4 processors: the pool keeps 4 core threads, adds threads up to 9 only once the
     * 128-slot queue is full, and rejects a task that arrives when all 9 threads are busy and the
     * queue is full.
     */
    private static final int maxPoolSize = cpuCount * 2 + 1;

    /**
     * Static and shared by the one pool; its capacity of 128 limits how many tasks can wait before
     * extra threads are created.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(128);

    private TaskExecutor() {
        mainHandler = new MainHandler(Looper.getMainLooper());
        poolExecutor = new ThreadPoolExecutor(cpuCount, maxPoolSize, 60, TimeUnit.SECONDS, taskQueue,
                PoolThreadFactory.NORMAL);
        cachedPool = new ThreadPoolExecutor(0, maxPoolSize,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                PoolThreadFactory.CACHED);
    }

    private static TaskExecutor getInstance() {
        // Double-checked locking; because instance is volatile, another thread never sees a partly
        // built TaskExecutor.
        if (instance == null) {
            synchronized ((TaskExecutor.class)) {
                if (instance == null)
                    instance = new TaskExecutor();
            }
        }
        return instance;
    }

    /**
     * 使用这个方法直接在线程池中执行
     *
     * @param command runnable任务
     */
    public static void execute(Runnable command) {
        try {
            TaskExecutor taskExecutor = TaskExecutor.getInstance();
            taskExecutor.poolExecutor.execute(command);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 延迟执行任务放到主线程
     *
     * @param command 必须是runnable任务
     * @param delay   任务延迟的时间
     */
    public static void executeDelayed(Runnable command, long delay) {
        TaskExecutor taskExecutor = TaskExecutor.getInstance();
        taskExecutor.mainHandler.postDelayed(command, delay);
    }
}
