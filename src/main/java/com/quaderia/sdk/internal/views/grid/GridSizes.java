/*
 * Converts the fixed grid icon side from dp to pixels using the display density of the given
 * context.
 */
package com.quaderia.sdk.internal.views.grid;

import android.content.Context;

import com.quaderia.sdk.internal.utils.TouchUtils;

/**
 * Sizes of the grid promotion's cells. Its icons are prefetched at this size (PromotionCache) and
 * drawn at it, so the image cache serves the drawn icons.
 */
public final class GridSizes {

    /** Side of a grid icon in dp. */
    private static final int ICON_SIZE_DP = 60;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private GridSizes() {
    }

    /** Side of a grid icon in pixels: 60 dp, 120 px at density 2.0. */
    public static int getIconSize(Context context) {
        return TouchUtils.dpToPx(ICON_SIZE_DP, context.getResources().getDisplayMetrics().density);
    }
}
