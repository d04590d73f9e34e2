/*
 * Stores a breakpoint, a presented time and a set of tracking ids, and on run enqueues one
 * PresentPromotionTask through the overload that takes those ids. The set is held by reference, so
 * changes made to it before run appear in the task.
 */
package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.PresentPromotionTask;

import java.util.Set;

/**
 * Enqueues a PresentPromotionTask on the global RequestQueue. Name, promotion and cached are read
 * from the breakpoint when run, not when constructed.
 */
final class PresentRequestEnqueuer implements Runnable {

    private final Breakpoint breakpoint;
    private final long presentedTime;
    /**
     * Not copied; the caller must not change the set until run has executed.
     */
    private final Set<String> trackingIds;
    private final PromotionHandler manager;

    PresentRequestEnqueuer(PromotionHandler manager, Breakpoint breakpoint,
            long presentedTime, Set<String> trackingIds) {
        super();
        this.manager = manager;
        this.breakpoint = breakpoint;
        this.presentedTime = presentedTime;
        this.trackingIds = trackingIds;
    }

    @Override
    public void run() {
        RequestQueue.getInstance().enqueue(new PresentPromotionTask(breakpoint.name,
                breakpoint.promotion, breakpoint.cached,
                presentedTime, trackingIds));
    }

}
