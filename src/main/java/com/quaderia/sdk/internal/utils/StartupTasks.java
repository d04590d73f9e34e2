/*
 * Runs on every initialization and calls the two directory getters only for their side effect,
 * discarding the returned File objects.
 */
package com.quaderia.sdk.internal.utils;

import android.content.Context;

import com.quaderia.sdk.internal.promo.PromotionCache;

/**
 * Work done on every initialization before the session is opened: the folders the session's
 * promotion loads write into (breakpoint settings and media) are made ready.
 */
public final class StartupTasks
{

    private StartupTasks()
    {
    }

    public static void run(Context context)
    {
        // Both lookups create their folder when it is missing.
        PromotionCache.getBreakpointsDir(context);
        // Where the media folder lands depends on whether external storage is mounted at this
        // moment.
        StorageUtils.getMediaDir(context);
    }
}
