package com.quaderia.sdk.internal.utils;

import android.content.Context;

/**
 * Bridge data for a native host (an engine that embeds the SDK and talks to it through JNI, see
 * XplodeNativeListener): the host reads the application context from here.
 */
public final class NativeUtils
{

    private NativeUtils()
    {
    }

    public static synchronized void initialize(Context context)
    {
        applicationContext = context.getApplicationContext();
    }

    /** Null until initialize has run. */
    public static volatile Context applicationContext;
}
