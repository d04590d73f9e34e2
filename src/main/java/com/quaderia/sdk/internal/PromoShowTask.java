/*
 * Runs on the main-thread poster after a tap, and shows the breakpoint found for the tapped
 * session's activity and placement, if there is one.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;

import com.quaderia.sdk.internal.promo.PromotionHandler;
import com.quaderia.sdk.internal.promo.model.Breakpoint;

final class PromoShowTask implements Runnable {

    final TapListener tapListener;

    PromoShowTask(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override public final void run() {
        PromotionHandler promotionHandler = XplodeSdk.promotionHandler;
        Activity activity = tapListener.owner.activity;
        // When no breakpoint matches, even after the fallback, nothing is shown.
        Breakpoint breakpoint = PromotionHandler.findBreakpointWithFallback(activity, tapListener.placement, null);
        if (breakpoint != null) promotionHandler.showBreakpoint(activity, breakpoint, true);
    }
}
