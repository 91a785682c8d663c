/*
 * Runs background work on one shared fixed pool of 100 threads, reached through the eagerly built
 * singleton. addTask runs a Runnable with no result; addTaskCallback wraps a Callable in a
 * FutureTask so the caller can wait for its Boolean.
 */
package com.dalbedor.toutiao.cache;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * 一个类，唯一的实例对象，一个线程池执行异步任务,可以获取异步任务的运行结果，这个类其实就是一个工具类，线程有很多任务，这个类负责处理这个任务
 * ThreadPoolManager
 */
public class ThreadPoolManager {
    private ExecutorService threadPool = Executors.newFixedThreadPool(100);

    private static final String LOG_TAG = "ThreadPoolManager";

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    //单例的饿汉模式，定义私有的全局的实例对象
    private static final ThreadPoolManager instance = new ThreadPoolManager();

    //向线程池提交任务
    public void addTask(Runnable runnable) {
        if (runnable != null) {
            // Errors from submission are logged rather than thrown to the caller.
            try {
                // 直接运行即可
                threadPool.execute(runnable);
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    public FutureTask addTaskCallback(Callable<Boolean> callable) {
        FutureTask futureTask = null;
        if (callable != null) {
            futureTask = new FutureTask<>(callable);
            // The caller gets this same FutureTask, so get() blocks until the callable ends; a
            // null callable returns null.
            threadPool.submit(futureTask);
        }

        return futureTask;
    }
}
