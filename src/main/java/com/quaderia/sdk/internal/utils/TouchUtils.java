/*
 * Static helpers with no shared state: pixel conversion and screen measures come from the
 * context's Resources, view ids from the platform generator, and the tap test from two touch
 * points.
 */
package com.quaderia.sdk.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen measures and touch helpers for the promotion views: dp to pixels, the screen size, the
 * system bars and the tap test of the dock.
 */
public final class TouchUtils
{

    private TouchUtils()
    {
    }

    /** Converts dp to whole pixels at the given density, rounded: 60 dp at 2.0 gives 120. */
    public static int dpToPx(int dp, float density)
    {
        // Adding 0.5 before truncating rounds to the nearest value for positive inputs: 3 dp at
        // 1.33 gives 3.99 + 0.5 = 4.49, cast to 4.
        return (int) (dp * density + 0.5f);
    }

    /** Returns {width, height} of the screen in pixels, in its current orientation. */
    public static int[] getScreenSize(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] { metrics.widthPixels, metrics.heightPixels };
    }

    /** Tells whether the device draws an on-screen navigation bar (soft keys). */
    public static boolean hasNavigationBar(Context context)
    {
        Resources resources = context.getResources();
        // Looks up the framework's own bool resource by name; an id of 0 means the platform has
        // none, and the answer is false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /** Height of the status bar in pixels, 0 when the platform declares none. */
    public static int getStatusBarHeight(Activity activity)
    {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** A view id that no other generated id and no id of the app's resources uses. */
    public static int generateViewId()
    {
        // View.generateViewId needs API level 17 or later.
        return View.generateViewId();
    }

    /**
     * A down/up pair is a tap when the finger moved no farther than the touch slop between the
     * two.
     */
    public static boolean isTap(float downX, float upX, float downY, float upY, int touchSlop)
    {
        float dx = upX - downX;
        float dy = upY - downY;
        // Comparing squared distances avoids a square root: a move of 3 and 4 pixels gives 25,
        // against a slop of 5 squared, also 25, so it still counts as a tap.
        return dx * dx + dy * dy <= (float) touchSlop * touchSlop;
    }
}
