/*
 * Fans SDK and promotion bus events out to the registered XplodeListener objects, queuing one
 * notifier per listener on MainThreadPoster. The constructor registers the object on the shared
 * bus, so each instance hears every event; XplodeSdk keeps one in a static field. The list lives
 * here, but XplodeSdk adds and removes entries. Both this class and XplodeSdk lock on the list
 * itself for each access.
 */
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.events.SdkEvents;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListenerBroadcaster
{
    /**
     * Raw list of XplodeListener. Nothing stops duplicates, so a listener added twice is notified
     * twice, and removeListener drops every identical copy.
     */
    final List listeners = new ArrayList();

    public ListenerBroadcaster()
    {
        EventBusHolder.getBus().register(this);
    }

    // Event handlers
    @com.squareup.otto.Subscribe
    public final void onSDKInitialized(SdkEvents.InitializedEvent event)
    {
        // The lock covers only the loop that queues notifiers. The listener callbacks themselves
        // run later, when MainThreadPoster runs each notifier.
        synchronized(listeners)
        {
            for(XplodeListener xplodeListener : (List<XplodeListener>) listeners)
                MainThreadPoster.getInstance().post(new SdkInitializedNotifier(this, xplodeListener));
        }
    }

    @com.squareup.otto.Subscribe
    public final void onSDKInitializationFailed(SdkEvents.InitializationFailedEvent event)
    {
        synchronized(listeners)
        {
            for(XplodeListener xplodeListener : (List<XplodeListener>) listeners)
                MainThreadPoster.getInstance().post(new SdkInitializationFailedNotifier(this, xplodeListener));
        }
    }

    @com.squareup.otto.Subscribe
    public final void onPromotionLoadFailed(PromotionEvents.PromotionLoadFailedEvent promotionLoadFailedEvent)
    {
        synchronized(listeners)
        {
            // The failed event is passed along so the notifier can report its breakpoint to the
            // listener.
            for(XplodeListener xplodeListener : (List<XplodeListener>) listeners)
                MainThreadPoster.getInstance().post(new PresentFailedNotifier(this, xplodeListener, promotionLoadFailedEvent));
        }
    }

    @com.squareup.otto.Subscribe
    public final void onPromotionLoadCancelled(PromotionEvents.PromotionLoadCancelledEvent promotionLoadCancelledEvent)
    {
        synchronized(listeners)
        {
            for(XplodeListener xplodeListener : (List<XplodeListener>) listeners)
                MainThreadPoster.getInstance().post(new PromotionLoadCancelledNotifier(this, xplodeListener, promotionLoadCancelledEvent));
        }
    }

    @com.squareup.otto.Subscribe
    public final void onPromotionClosed(PromotionEvents.PromotionClosedEvent promotionClosedEvent)
    {
        synchronized(listeners)
        {
            for(XplodeListener xplodeListener : (List<XplodeListener>) listeners)
                MainThreadPoster.getInstance().post(new PromotionClosedNotifier(this, xplodeListener, promotionClosedEvent));
        }
    }

    // Public methods
    // Returns false as soon as one listener refuses the promotion
    public final boolean isPromotionPresent(String breakpointName)
    {
        // Listeners are asked in insertion order on the calling thread, with the list lock held.
        // Once one refuses, the rest are not asked. An empty list yields true.
        synchronized(listeners) {
            for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
                if(!((XplodeListener)iterator.next()).onPromotionPresent(breakpointName))
                    return false;

        }
        return true;
    }
}
