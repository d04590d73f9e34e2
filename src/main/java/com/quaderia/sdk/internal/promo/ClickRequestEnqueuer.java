/*
 * Defers building a click report until run: the Runnable captures the breakpoint object and the
 * click details, and on run it reads the breakpoint's fields at that moment and hands one new
 * PromotionClickRequest to the RequestQueue singleton. Each run enqueues another request, so
 * running it twice reports the click twice.
 */
package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.PromotionClickRequest;

/**
 * Enqueues a PromotionClickRequest built from the breakpoint's name, promotion and cached flag as
 * they are at run time, plus the given presented time, installed flag and tracking.
 */
public final class ClickRequestEnqueuer implements Runnable {

    private final Breakpoint        breakpoint;
    private final long              presentedTime;
    private final boolean           installed;
    private final String            tracking;
    private final PromotionHandler  manager;

    public ClickRequestEnqueuer(PromotionHandler manager, Breakpoint breakpoint,
            long presentedTime, boolean installed, String tracking) {
        super();
        this.manager = manager;
        this.breakpoint = breakpoint;
        this.presentedTime = presentedTime;
        this.installed = installed;
        this.tracking = tracking;
    }

    @Override
    public void run() {

        // cached is the only mutable field of Breakpoint, so its value at run time is what is
        // sent; a null promotion is passed on as is.
        RequestQueue.getInstance().enqueue(new PromotionClickRequest(breakpoint.name,
                breakpoint.promotion,
                breakpoint.cached, presentedTime, installed, tracking));
    }

}
