/*
 * Turns a PromotionLoadCancelledEvent into one call of onPromotionPresentCancelled on a single
 * XplodeListener. Only the event's placement is passed on.
 */
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.events.PromotionEvents;

/**
 * Reports a cancelled promotion load to a single listener as a cancelled presentation for the
 * event's placement.
 */
final class PromotionLoadCancelledNotifier
    implements Runnable
{

    PromotionLoadCancelledNotifier(ListenerBroadcaster listenerbroadcaster, XplodeListener xplodelistener, PromotionEvents.PromotionLoadCancelledEvent promotionloadcancelledevent)
    {
         this.broadcaster = listenerbroadcaster;
         this.listener = xplodelistener;
         promotionEvent = promotionloadcancelledevent;
    }

    @Override
    public final void run()
    {
        listener.onPromotionPresentCancelled(promotionEvent.placement);
    }

    final ListenerBroadcaster broadcaster;
    final XplodeListener listener;
    final PromotionEvents.PromotionLoadCancelledEvent promotionEvent;
}
