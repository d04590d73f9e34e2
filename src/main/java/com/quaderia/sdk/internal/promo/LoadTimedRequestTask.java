package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.PromotionClickRequest;

/**
 * Enqueues a PromotionClickRequest built from the breakpoint's name, promotion and cached flag as
 * they are at run time, plus the given timeout, flag and name.
 */
public final class LoadTimedRequestTask implements Runnable {

    private final Breakpoint        breakpoint;
    private final long              timeoutMillis;
    private final boolean           flag;
    private final String            name;
    private final PromotionHandler  manager;

    public LoadTimedRequestTask(PromotionHandler manager, Breakpoint breakpoint,
            long timeoutMillis, boolean flag, String name) {
        super();
        this.manager = manager;
        this.breakpoint = breakpoint;
        this.timeoutMillis = timeoutMillis;
        this.flag = flag;
        this.name = name;
    }

    @Override
    public void run() {

        PromotionClickRequest r = new PromotionClickRequest(breakpoint.name,
                breakpoint.promotion,
                breakpoint.cached, timeoutMillis, flag, name);
        
        RequestQueue.getInstance().enqueue(r);
    }

}
