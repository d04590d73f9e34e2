/*
 * Holds public references to the recommended-apps views, including the dock result and the pager.
 * It has no behaviour, and callers set and read the fields directly.
 */
package com.quaderia.sdk.internal.recommendedapps;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderia.sdk.internal.ui.PromotionDockBuilder;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;

public final class RecommendedAppsViews {
    public ViewGroup viewGroup;
    public FrameLayout frameLayout;
    public RelativeLayout relativeLayout;
    public PromotionDockBuilder.Result dockViewHolder;
    public TextView textView;
    public RecommendedAppsViewPager viewPager;
}
