/*
 * Runs three steps in order: it deletes the breakpoint files, removes each media file's flag from
 * the preferences, then has MediaCache clear the media. The flags go first because their keys are
 * known only from the media file names.
 */
package com.quaderia.sdk.internal.utils.threading;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaderia.sdk.internal.PreferencesHolder;
import com.quaderia.sdk.internal.promo.MediaCache;
import com.quaderia.sdk.internal.promo.PromotionCache;
import com.quaderia.sdk.internal.utils.StorageUtils;

import java.io.File;

/**
 * Empties the promotion caches when the server asks for it (cache_flush): the stored breakpoints
 * and the downloaded media, with the media's downloaded flags, so everything is loaded anew.
 */
public final class CacheFlushTask
    implements Runnable
{

    public CacheFlushTask(Context context)
    {
        this.context = context;
    }

    @Override
    public final void run()
    {
        File[] breakpoints = PromotionCache.getBreakpointsDir(context).listFiles();
        // listFiles returns null when the folder cannot be read, and then nothing is deleted.
        if(breakpoints != null)
            for(File breakpoint : breakpoints)
                breakpoint.delete();
        // Media file names are "<time>#<flag key>"; the flags would otherwise report deleted
        // media as downloaded.
        String[] media = StorageUtils.getMediaDir(context).list();
        if(media != null)
        {
            SharedPreferences.Editor editor = PreferencesHolder.getPreferences(context).edit();
            for(String name : media)
                if(name.contains("#"))
                    editor.remove(name.substring(name.indexOf('#') + 1));
            // commit writes synchronously and applies all the removals at once.
            editor.commit();
        }
        MediaCache.getInstance();
        MediaCache.clearCache(context);
    }

    final Context context;
}
