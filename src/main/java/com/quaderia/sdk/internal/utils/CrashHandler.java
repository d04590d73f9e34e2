/*
 * Keeps the SDK out of the app's crash path: the handler object itself never changes, while the
 * handler it forwards to can be set at any time, and each crash reads that field once.
 */
package com.quaderia.sdk.internal.utils;

import android.util.Log;

/**
 * The uncaught-exception handler the SDK installs. It hands every crash on to the handler that
 * was installed before it (saved by XplodeSdk in previousHandler), so the app's crash behaviour
 * stays as it was; with no earlier handler it logs the crash itself.
 */
public final class CrashHandler
{

    public volatile Thread.UncaughtExceptionHandler previousHandler;

    public final Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable)
        {
            // Reading the volatile field once means the null check and the call use the same
            // handler, even if another thread replaces it in between.
            Thread.UncaughtExceptionHandler previous = previousHandler;
            if(previous != null)
                previous.uncaughtException(thread, throwable);
            else
                Log.e("CrashHandler", "Uncaught exception in thread " + thread.getName(), throwable);
        }
    };
}
