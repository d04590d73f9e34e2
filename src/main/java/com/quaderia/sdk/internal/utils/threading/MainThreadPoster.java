/*
 * Hands work either to the Android main looper or to background threads, with one shared instance
 * built when the class loads. The three main-looper methods share one Handler. execute uses a pool
 * that grows on demand, and schedule uses a fixed two-thread scheduler. Both pools take their
 * threads from one factory, so worker names are numbered across both pools and no worker keeps the
 * process alive.
 */
package com.quaderia.sdk.internal.utils.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands work to the threads of the SDK: post, postOnUiThread and postDelayed run on the main
 * looper; execute and schedule run on background threads. Blocking work (network requests,
 * initialization waiting on the session request) belongs on the background side.
 */
public final class MainThreadPoster
{

    /**
     * The instance is created eagerly in the static field below, so every caller on any thread
     * gets the same handler and pools.
     */
    public static MainThreadPoster getInstance()
    {
        return instance;
    }

    /** Runs the task on the main looper, after whatever is already queued there. */
    public final void post(Runnable runnable)
    {
        mainHandler.post(runnable);
    }

    /** Runs the task at once when called on the main thread, else queues it on the main looper. */
    public final void postOnUiThread(Runnable runnable)
    {
        // On the main thread the task runs synchronously, ahead of anything already queued, unlike
        // post.
        if(Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            mainHandler.post(runnable);
    }

    /** Runs the task on the main looper once delayMs milliseconds have passed. */
    public final void postDelayed(Runnable runnable, long delayMs)
    {
        mainHandler.postDelayed(runnable, delayMs);
    }

    /**
     * Runs the task on a background thread. The pool keeps two threads and adds more while all
     * are busy, so a task that blocks on another one (initialization waiting on the session
     * request) never starves it.
     */
    public final void execute(Runnable runnable)
    {
        backgroundPool.execute(runnable);
    }

    /** Runs the task on a background thread once delayMs milliseconds have passed. */
    public final ScheduledFuture schedule(Runnable runnable, long delayMs)
    {
        return scheduledPool.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    private MainThreadPoster()
    {
        mainHandler = new Handler(Looper.getMainLooper());
        // One factory and one counter serve both pools, so names run "SDK Worker 1", "SDK Worker
        // 2" and so on without repeats across them.
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable)
            {
                Thread thread = new Thread(runnable, "SDK Worker " + count.getAndIncrement());
                // Like the network queue's worker, these threads do not keep the process alive.
                thread.setDaemon(true);
                return thread;
            }
        };
        // A SynchronousQueue holds no tasks: each call either hands off to an idle thread or
        // starts a new one. With three tasks busy and none idle, a fourth call creates a fourth
        // thread, and threads beyond two end after 60 idle seconds.
        backgroundPool = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory);
        // A ScheduledThreadPoolExecutor never grows past its core size, so due tasks wait while
        // both threads are busy.
        scheduledPool = new ScheduledThreadPoolExecutor(2, threadFactory);
    }

    private final Handler mainHandler;
    private final ThreadPoolExecutor backgroundPool;
    private final ScheduledThreadPoolExecutor scheduledPool;
    private static final MainThreadPoster instance = new MainThreadPoster();
}
