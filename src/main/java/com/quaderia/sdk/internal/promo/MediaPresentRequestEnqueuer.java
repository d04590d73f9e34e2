/*
 * Defers a presentation report for a video promotion. On run it enqueues a PresentPromotionTask
 * with the presented time and the videoPresented flag, reading the breakpoint's fields only at
 * that point. Each run enqueues a separate task.
 */
package com.quaderia.sdk.internal.promo;

import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.PresentPromotionTask;

/**
 * Enqueues a media PresentPromotionTask; breakpoint.promotion must be a MediaPromotion or null, or
 * the cast throws when run. The breakpoint's fields are read only at run time.
 */
final class MediaPresentRequestEnqueuer implements Runnable {

    private final Breakpoint breakpoint;
    private final long presentedTime;
    /**
     * Selects the media overload of PresentPromotionTask; PresentRequestEnqueuer uses the overload
     * that takes tracking ids instead.
     */
    private final boolean videoPresented;
    private final PromotionHandler manager;

    MediaPresentRequestEnqueuer(PromotionHandler manager, Breakpoint breakpoint,
            long presentedTime, boolean videoPresented) {
        super();
        this.manager = manager;
        this.breakpoint = breakpoint;
        this.presentedTime = presentedTime;
        this.videoPresented = videoPresented;
    }

    @Override
    public void run() {

        RequestQueue.getInstance().enqueue(new PresentPromotionTask(breakpoint.name,
                (MediaPromotion) breakpoint.promotion,
                breakpoint.cached, presentedTime, videoPresented));
    }

}
