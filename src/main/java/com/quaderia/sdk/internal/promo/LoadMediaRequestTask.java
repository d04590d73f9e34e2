package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.PresentPromotionTask;

/**
 * Enqueues a media PresentPromotionTask; breakpoint.promotion must be a MediaPromotion or null, or
 * the cast throws when run. The breakpoint's fields are read only at run time.
 */
final class LoadMediaRequestTask implements Runnable {

    private final Breakpoint breakpoint;
    private final long timeoutMillis;
    private final boolean flag;
    private final PromotionHandler manager;

    LoadMediaRequestTask(PromotionHandler manager, Breakpoint breakpoint,
            long timeoutMillis, boolean flag) {
        super();
        this.manager = manager;
        this.breakpoint = breakpoint;
        this.timeoutMillis = timeoutMillis;
        this.flag = flag;
    }

    @Override
    public void run() {

        PresentPromotionTask r = new PresentPromotionTask(breakpoint.name,
                (MediaPromotion) breakpoint.promotion,
                breakpoint.cached, timeoutMillis, flag);

        RequestQueue.getInstance().enqueue(r);
    }

}
