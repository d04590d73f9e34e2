/*
 * Runnable that ListenerBroadcaster queues for each listener when a promotion fails to load. It
 * tells that listener the failed breakpoint through onPromotionPresentFailed. The broadcaster
 * reference is stored, but run never reads it.
 */
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.events.PromotionEvents;

final class PresentFailedNotifier
    implements Runnable
{

    PresentFailedNotifier(ListenerBroadcaster listenerbroadcaster, XplodeListener xplodelistener, PromotionEvents.PromotionLoadFailedEvent promotionloadfailedevent)
    {
         this.broadcaster = listenerbroadcaster;
         this.listener = xplodelistener;
         promotionEvent = promotionloadfailedevent;
    }

    @Override
    public final void run()
    {
        listener.onPromotionPresentFailed(promotionEvent.breakpoint);
    }

    final ListenerBroadcaster broadcaster;
    final XplodeListener listener;
    final PromotionEvents.PromotionLoadFailedEvent promotionEvent;
}
