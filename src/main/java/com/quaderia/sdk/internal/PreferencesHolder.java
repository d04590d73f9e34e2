/*
 * Opens the SDK's private shared preferences lazily and hands every caller the same object. The
 * method is synchronized, so concurrent first calls open it only once.
 */
package com.quaderia.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesHolder
{

    public static synchronized SharedPreferences getPreferences(Context context)
    {
        if(preferences == null)
            preferences = context.getSharedPreferences("quaderia.sdk.preferences", 0);
        return preferences;
    }

    private static SharedPreferences preferences = null;

}
