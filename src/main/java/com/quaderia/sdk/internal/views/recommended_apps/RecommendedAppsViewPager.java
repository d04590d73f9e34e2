/*
 * Sets up a pager with an 8 dp gap between pages and keeps two pages on each side of the current
 * one built.
 */
package com.quaderia.sdk.internal.views.recommended_apps;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.quaderia.sdk.internal.utils.TouchUtils;

/**
 * Pager of the recommended-apps promotion (pages from a RecommendedAppsAdapter). The pages are
 * kept apart by a small margin and the neighbours of the current page stay built, so paging on
 * shows loaded images at once.
 */
public final class RecommendedAppsViewPager extends ViewPager {

    public RecommendedAppsViewPager(Context context) {
        super(context);
        // 8 dp of page margin is 16 px at density 2.0.
        setPageMargin(TouchUtils.dpToPx(8, context.getResources().getDisplayMetrics().density));
        // With a limit of 2, up to five pages exist at once: the current one and two on each side.
        setOffscreenPageLimit(2);
    }
}
