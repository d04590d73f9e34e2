/*
 * Presents a promotion for one breakpoint and then schedules reloads. It stops early when
 * isSampledOut drops the call or when the SDK reports another promotion open. Otherwise it posts a
 * StartPromotionActivityTask to the main thread, and that task reads this task's fields. It then
 * collects names to load: the breakpoints matching the multi-load prefix when multiLoad is set,
 * plus the breakpoint's own name when anything was collected or reload applies.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;

import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.sdk.internal.utils.Monitor;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

import java.util.HashMap;
import java.util.Map;

/**
 * Performs sampling, presentation and reload of a promotion.
 */
final class ShowPromotionTask implements Runnable {

    final Breakpoint      breakpoint;
    final PromotionHandler manager;
    final boolean         force;
    final Activity        activity;

    ShowPromotionTask(PromotionHandler manager, Breakpoint breakpoint,
            boolean force, Activity activity) {
        super();
        this.manager = manager;
        this.breakpoint = breakpoint;
        this.force = force;
        this.activity = activity;
    }

    @Override
    public void run() {

        BreakpointSettings settings = breakpoint.settings;
        // breakpoint.settings must be non-null here, because its sampling rate is read first.
        float sampling = settings.samplingRate;

        new Monitor();

        if ( PromotionHandler.isSampledOut(sampling, force) ) {
            return;
        }

        //check if there is already another promotion on screen
        if (XplodeSdk.getInstance().isPromotionOpen) {
            new StringBuilder("Ignoring presentation of promotion ")
                    .append(breakpoint.name)
                    .append(" - another promotion is displayed.");
            return;
        }

        // start the promotion activity on the main thread
        MainThreadPoster.getInstance().post(new StartPromotionActivityTask(this));

        // The reload step below does not depend on the outcome of the posted start task.
        Activity promotionActivity = activity;
        String promotionName = breakpoint.name;
        boolean forceLoad = force;
        
        Map<String, Integer> keysToLoad = new HashMap<String, Integer>();
        
        // check if we need to multi-load promotions based on breakpoint
        // configuration
        if (settings != null && settings.multiLoad) {
            // Replaces the empty map with the names collected for the prefix.
            keysToLoad = PromotionHandler.collectBreakpointNames(
                    promotionActivity, settings.multiLoadPrefix);
        }

        // With multiLoad off and reload false, the map stays empty and nothing loads; with reload
        // true, only this breakpoint's name is loaded.
        if (keysToLoad.size() > 0
                || (settings == null || settings.reload)) {
            // Put last, so it overrides any value the prefix collection gave this name: 4 when
            // forced, otherwise 1.
            keysToLoad.put(promotionName,
                    forceLoad ? 4
                            : 1);
            manager.loadMultiPromotions(promotionActivity, keysToLoad);
        }
    }

}
