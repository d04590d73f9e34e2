/*
 * Delivers one fetched page of recommended apps to the adapter. It clears hasMorePages on the
 * final page, reports the page's first app to the listener, then appends the page and notifies the
 * data set observers.
 */
package com.quaderia.sdk.internal.recommendedapps;

import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;

import java.util.List;

final class RecommendedAppsAddTask implements Runnable {
    final RecommendedAppsAdapter host;
    final RecommendedAppsPromotion promotion;
    final List apps;

    RecommendedAppsAddTask(RecommendedAppsAdapter adapter, RecommendedAppsPromotion recommendedAppsPromotion, List list) {
        this.host = adapter;
        this.promotion = recommendedAppsPromotion;
        this.apps = list;
    }

    // Appends a loaded page of apps; the last page stops further loading.
    @Override
    public final void run() {
        if (this.promotion.currentPage + 1 == this.promotion.pageCount) {
            this.host.hasMorePages = false;
        }
        RecommendedAppsPromotion.RecommendedApp recommendedApp = (RecommendedAppsPromotion.RecommendedApp) this.apps.get(0);
        // The size is read before addAll, so the listener gets the index where the new page
        // starts. The page must not be empty.
        this.host.listener.onAppsLoaded(this.host.promotionView, this.host.promotionView.getBreakpoint(), recommendedApp, this.host.placement, this.host.apps.size());
        this.host.apps.addAll(this.apps);
        this.host.dataSetObservable.notifyChanged();
    }
}
