/*
 * Non-instantiable holder whose static initialize is called with a Context under the class lock.
 */
package com.quaderia.sdk.internal.utils;

import android.content.Context;

/**
 * Bridge for a native host (an engine that embeds the SDK and talks to it through JNI, see
 * XplodeNativeListener), set up when the SDK initializes.
 */
public final class NativeUtils
{

    private NativeUtils()
    {
    }

    public static synchronized void initialize(Context context)
    {
    }
}
