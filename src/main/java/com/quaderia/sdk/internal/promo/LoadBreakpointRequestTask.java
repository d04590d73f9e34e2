package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.PresentPromotionTask;

import java.util.Set;

/**
 * Enqueues a PresentPromotionTask on the global RequestQueue. Name, promotion and cached are read
 * from the breakpoint when run, not when constructed.
 */
final class LoadBreakpointRequestTask implements Runnable {

    private final Breakpoint breakpoint;
    private final long timeoutMillis;
    private final Set<String> keys;
    private final PromotionHandler manager;

    LoadBreakpointRequestTask(PromotionHandler manager, Breakpoint breakpoint,
            long timeoutMillis, Set<String> keys) {
        super();
        this.manager = manager;
        this.breakpoint = breakpoint;
        this.timeoutMillis = timeoutMillis;
        this.keys = keys;
    }

    @Override
    public void run() {
        PresentPromotionTask r = new PresentPromotionTask(breakpoint.name,
                breakpoint.promotion, breakpoint.cached,
                timeoutMillis, keys);
        RequestQueue.getInstance().enqueue(r);
    }

}
