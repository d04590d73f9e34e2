/*
 * Calls one XplodeListener's onPromotionClosed with the placement taken from a
 * PromotionClosedEvent, on whatever thread runs it.
 */
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.events.PromotionEvents;

/**
 * Reports a closed promotion to a single listener.
 */
final class PromotionClosedNotifier
    implements Runnable
{

    PromotionClosedNotifier(ListenerBroadcaster listenerbroadcaster, XplodeListener xplodelistener, PromotionEvents.PromotionClosedEvent promotionclosedevent)
    {
         this.broadcaster = listenerbroadcaster;
         this.listener = xplodelistener;
         promotionEvent = promotionclosedevent;
    }

    @Override
    public final void run()
    {
        // The placement is read when the task runs, but it is a final field, so it matches the
        // value the event was built with.
        listener.onPromotionClosed(promotionEvent.placement);
    }

    final ListenerBroadcaster broadcaster;
    final XplodeListener listener;
    final PromotionEvents.PromotionClosedEvent promotionEvent;
}
