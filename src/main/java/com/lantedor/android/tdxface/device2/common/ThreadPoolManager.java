package com.lantedor.android.tdxface.device2.common;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private BlockingQueue<Runnable> workQueue=new ArrayBlockingQueue<Runnable>(20);
    private ThreadFactory threadFactory=new NamedThreadFactory("ThreadPool");
    /**
     * Core and max are both 20, so the 200 s idle timeout never applies. With 20 running and 20
     * queued, execute throws RejectedExecutionException.
     */
    private ThreadPoolExecutor executor= new ThreadPoolExecutor(20,20,200, TimeUnit.SECONDS,workQueue,threadFactory);

    private ThreadPoolManager(){}

    public static ThreadPoolManager getInstance()
    {
        if(instance==null){
            instance=new ThreadPoolManager();
        }
        return instance;
    }

    /**
     * 向线程池中添加任务方法
     *
     * @param
     *            runnable
     *            Runnable对象
     */
    public void addTask(Runnable runnable)
    {
        if (runnable == null)
        {
            throw new NullPointerException("addTask(Runnable runnable)传入参数为空");
        }
        if (executor!=null)
        {
            // When 20 tasks are already running and the queue is full, the task is dropped without any error.
            if (executor.getActiveCount()<20 || workQueue.remainingCapacity()>0)
            {
                executor.execute(runnable);
            }
        }
    }

    /**
     * 关闭并清空线程池
     */
    public void shutdown()
    {
        // Clearing instance makes the next getInstance build a new pool. A reference kept from
        // before has a null executor and ignores addTask.
        if (executor!=null)
        {
            executor.shutdown();
            executor=null;
            instance=null;
        }
    }

}
