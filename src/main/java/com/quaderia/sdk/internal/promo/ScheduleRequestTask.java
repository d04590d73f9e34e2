package com.quaderia.sdk.internal.promo;

import android.app.Activity;

import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.LoadPromotionTask;

import java.lang.ref.WeakReference;

/**
 * Adds a request for loading a promo to the global queue.
 */
final class ScheduleRequestTask implements Runnable {

    private final LoadPromotionTask  request;
    private final PromotionHandler   manager;
    private final WeakReference<Activity> activityRef;

    ScheduleRequestTask(PromotionHandler manager,
            WeakReference<Activity> activityRef, LoadPromotionTask request ) {
        super();
        this.manager = manager;
        this.activityRef = activityRef;
        this.request = request;
    }

    @Override
    public void run() {

        // Holding the handler's lock makes the pending check and the put one step, so two tasks
        // for the same key cannot both enqueue it.
        synchronized (manager) {
            // (partial) Validate if the context is still valid.
            Activity currentCtx = activityRef.get();
            // The request is dropped when the activity has already been collected.
            if ( currentCtx == null )
                return;

            // At most one request per key is queued while its entry stays in pendingRequests; a
            // repeat only updates the kind of the queued one.
            LoadPromotionTask  repeat = (LoadPromotionTask) manager.pendingRequests.get( request.getKey() );
            if ( repeat != null ) {
                /*
                 * if the request is already pending, take over the load
                 * reason of the new request and don't re-add it.
                 */

                repeat.kind = request.kind;

                new StringBuilder("Request already scheduled. Load reason for request ")
                        .append(request.getKey()).append(" changed from ").append(repeat.kind)
                        .append(" to ").append(request.kind);
                return;
            }

            // Recorded before enqueueing, still under the lock, so the key counts as pending from
            // here on and a quick answer finds the entry it removes.
            manager.pendingRequests.put( request.getKey(), request);

            RequestQueue.getInstance().enqueue(request);
        }

    }
}
