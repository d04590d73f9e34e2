/*
 * Decides whether a named breakpoint can be shown from what PromotionHandler already holds or has
 * to be fetched. It asks the handler for the breakpoint: one with settings is shown at once, and
 * one without settings is tracked as "no_promotion" and requested. When the name is not found, the
 * "_default" breakpoint is shown in its place if present. The requested name is then fetched in
 * any case, together with "_default" when that is missing too. Every lookup, show and load goes
 * through the handler given at construction.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;
import android.util.Log;

import com.quaderia.sdk.internal.promo.model.Breakpoint;

import java.util.HashMap;
import java.util.Map;

public final class CacheOrShowTask implements Runnable {
    private final String        breakpointName;
    private final PromotionHandler  manager;
    private final Activity      activity;

    public CacheOrShowTask(PromotionHandler manager, Activity activity,
                           String breakpointName) {
        super();
        this.manager = manager;
        this.activity = activity;
        this.breakpointName = breakpointName;
    }

    @Override
    public void run() {

        // Is the requested breakpoint available ?
        Breakpoint breakpoint = manager.findBreakpoint(activity, breakpointName);
        // Names to load, each mapped to 1; it is filled only on the paths that fetch and then
        // handed to loadMultiPromotions in a single call.
        Map<String, Integer> keysToFetch = new HashMap<String, Integer>();

        if (breakpoint != null) {

            // Non-null settings are what count as showable here; the breakpoint's promotion field
            // is not checked on this path.
            if (breakpoint.settings != null) {
                Log.i("Xplode.PromotionHandler",
                        "Showing promotion [" + breakpoint.name + "] from cache...");

                manager.showBreakpoint(activity, breakpoint, false);

            } else {

                // no suitable promotion is cached at this time, fetch a new
                // promo
                manager.trackNoPromotion(breakpoint, "no_promotion");
                // Only the requested name is loaded here, since the breakpoint exists and merely
                // lacks settings.
                keysToFetch.put(breakpointName, 1);
                Log.i("Xplode.PromotionHandler",
                        "Caching promotion [" + breakpointName + "] ...");
                manager.loadMultiPromotions(activity, keysToFetch);
            }

        } else {

            // Wasn't there a default promotion available ?
            Breakpoint defaultBreakpoint = manager.findBreakpoint(activity,
                    "_default");

            // show the defaults instead
            if (defaultBreakpoint != null) {
                Log.i("Xplode.PromotionHandler",
                        "Showing promotion ["
                                + defaultBreakpoint.name + "] from cache...");

                manager.showBreakpoint(activity, defaultBreakpoint, false);
            } else {
                // no suitable promotion is cached at this time
                manager.trackNoPromotion(defaultBreakpoint,
                        "no_promotion");
                Log.i("Xplode.PromotionHandler",
                        "No suitable promotion available for showing. ");
                // Adds "_default" so the fallback is fetched in the same call as the requested
                // breakpoint, which is added just below.
                keysToFetch.put("_default",
                        1);
            }

            // fetch the point we need either way, regardless of defaults
            keysToFetch.put(breakpointName, 1);

            if (keysToFetch.size() > 0) {
                Log.i("Xplode.PromotionHandler",
                        "Caching promotion [" + breakpointName + "] ...");

                manager.loadMultiPromotions(activity, keysToFetch);
            }
        }
    }
}
