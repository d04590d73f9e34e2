/*
 * Sets up a promotion dock for a named breakpoint on the given activity. An inactive handler
 * bypasses the cache and gets a LoadPromotionTask for the load_promotion URL, with the breakpoint
 * name and a type=!interstitial parameter. Otherwise the breakpoint is looked up with fallback,
 * and the lookup may add names to keysToFetch. A breakpoint with a promotion is docked, any other
 * result is tracked as "no_promotion", and any collected names are loaded afterwards.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;
import android.util.Log;

import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.task.LoadPromotionTask;
import com.quaderia.sdk.internal.ui.session.ActivitySessionManager;
import com.quaderia.sdk.internal.utils.ServerConfig;

import java.util.HashMap;
import java.util.Map;

public final class DockSetupTask implements Runnable {
    private final String        breakpointName;
    private final PromotionHandler  manager;
    private final Activity      activity;

    public DockSetupTask(PromotionHandler manager, String breakpointName,
                         Activity activity) {
        super();
        this.manager = manager;
        this.breakpointName = breakpointName;
        this.activity = activity;
    }

    @Override
    public void run() {

        // Filled only by findBreakpointWithFallback; when it stays empty, the final load is
        // skipped.
        Map<String, Integer> keysToFetch = new HashMap<String, Integer>();

        if (!manager.active) {
            final LoadPromotionTask req = new LoadPromotionTask(ServerConfig.getInstance()
                    .serverUrl + "/load_promotion?breakpoint=" + breakpointName + "&type=!interstitial",
                    activity, breakpointName, 3);
            // The early return skips the cache lookup and the flag checks altogether.
            manager.loadPromotion(activity, req);
            return;
        }

        Breakpoint breakpoint = manager.findBreakpointWithFallback(activity,
                breakpointName, keysToFetch);

        // Flags are keyed by keyFor(activity) followed by the breakpoint name, so a key "A" and a
        // name "top" give "Atop"; a false value marks a dock that was hidden.
        Map flags = XplodeSdk.getInstance().getPromotionRegistry().flags;
        String activityKey = ActivitySessionManager.keyFor(activity);

        // a dock that was hidden before is only attached again
        if (breakpoint != null && breakpoint.promotion != null && flags.containsKey(activityKey + breakpointName)
                && !(Boolean) flags.get(activityKey + breakpointName)) {
            // A dock hidden earlier is docked again, and the return skips both the log and the
            // load of keysToFetch.
            manager.dockBreakpoint(breakpoint, activity);
            return;
        }

        if (breakpoint != null && breakpoint.promotion != null) {
            Log.i("Xplode.PromotionHandler", "Dock promotion [" + breakpointName
                    + "] setup from cache.");
            manager.dockBreakpoint(breakpoint, activity);
        } else {
            // Reached when breakpoint is null or has no promotion; a null breakpoint is passed on
            // as it is.
            manager.trackNoPromotion(breakpoint, "no_promotion");
            Log.i("Xplode.PromotionHandler",
                    "No suitable promotion available for dock");
        }

        if (keysToFetch.size() > 0) {
            Log.i("Xplode.PromotionHandler",
                    "Loading dock promotion [" + breakpointName + "] ...");
            manager
                    .loadMultiPromotions(activity, keysToFetch);
        }
    }
}
