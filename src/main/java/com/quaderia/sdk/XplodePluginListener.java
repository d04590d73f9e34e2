/*
 * Relays SDK status callbacks and event-bus promotion events to one EventListener set by the host.
 * getInstance creates the single instance on first use, and its constructor subscribes it to the
 * Otto bus and as an XplodeListener. Each event becomes an onPromotionEvent call with the ordinal
 * of the matching XplodeNativeListener.NativePromotionEvents constant and the placement. If no
 * EventListener is set, events are dropped.
 */
package com.quaderia.sdk;

import com.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.events.PromotionEvents;

/**
 * Listens to SDK events and forwards them to the registered {@link EventListener}.
 */
public class XplodePluginListener implements XplodeListener {

    /* Singleton instance. */
    private static XplodePluginListener instance = null;
    /**
     * Can be replaced or cleared at any time. Every callback reads it afresh and checks it for
     * null.
     */
    private EventListener listener;

    public interface EventListener {
        public void onSdkInitialized(boolean success);
        public boolean shouldPresentPromotion(String event);
        /**
         * nativeEvent is an ordinal of XplodeNativeListener.NativePromotionEvents; for example, 1
         * means PromotionDidOpen.
         */
        public void onPromotionEvent(int nativeEvent, String event);
    }
    public static synchronized XplodePluginListener getInstance() {
        // The first call creates the instance and registers it. Later calls return that same
        // instance, so registration happens once.
        if (instance == null) {
            instance = new XplodePluginListener();
        }
        return instance;
    }

    private XplodePluginListener() {
        EventBusHolder.getBus().register(this);
        Xplode.addStatusListener(this);
    }

    /**
     * Passing null stops forwarding: events are then dropped, and promotions are allowed by
     * default.
     */
    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public EventListener getListener() {
        return this.listener;
    }

    @Override
    public void onSDKInitialized(boolean success) {
        if (this.listener != null)
            this.listener.onSdkInitialized(success);
    }

    @Override
    public boolean onPromotionPresent(String event) {
        // With no listener this returns true, so the promotion goes ahead. Otherwise the
        // listener's answer decides.
        return this.listener == null || this.listener.shouldPresentPromotion(event);
    }

    @Override
    public void onPromotionPresentFailed(String event) {
        // Both failure and cancellation are delivered as PromotionFailLoading, code 6.
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionFailLoading.ordinal(), event);
    }

    @Override
    public void onPromotionPresentCancelled(String event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionFailLoading.ordinal(), event);
    }


    @Override
    public void onPromotionClosed(String event) { }

    /**
     * Otto calls this for each PromotionShownEvent posted on the bus, and it is reported as
     * PromotionWillOpen, code 0.
     */
    @Subscribe
    public void onPromotionOpenStart(PromotionEvents.PromotionShownEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillOpen.ordinal(), event.placement);
    }

    @Subscribe
    public void onPromotionOpenFinished(PromotionEvents.PromotionDidOpenEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidOpen.ordinal(), event.placement);
    }

    @Subscribe
    public void onPromotionCloseStart(PromotionEvents.PromotionCloseEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillClose.ordinal(), event.placement);
    }

    @Subscribe
    public void onPromotionClosed(PromotionEvents.PromotionClosedEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidClose.ordinal(), event.placement);
    }

    @Subscribe
    public void onPromotionLoadStart(PromotionEvents.PromotionLoadStartEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillLoad.ordinal(), event.placement);
    }

    @Subscribe
    public void onPromotionLoadFinished(PromotionEvents.PromotionLoadFinishedEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidLoad.ordinal(), event.placement);
    }

    @Subscribe
    public void onDockShowStart(PromotionEvents.DockShowStartEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillShowDock.ordinal(), event.placement);
    }

    @Subscribe
    public void onDockShowFinished(PromotionEvents.DockShowFinishedEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidShowDock.ordinal(), event.placement);
    }

    @Subscribe
    public void onDockHideStart(PromotionEvents.DockHideStartEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillHideDock.ordinal(), event.placement);
    }

    @Subscribe
    public void onDockHideFinished(PromotionEvents.DockHideFinishedEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidHideDock.ordinal(), event.placement);
    }

    @Subscribe
    public void onVideoStart(PromotionEvents.VideoStartEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionPlaybackDidStart.ordinal(), event.placement);
    }

    @Subscribe
    public void onVideoFinished(PromotionEvents.VideoFinishedEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionPlaybackDidFinish.ordinal(), event.placement);
    }

    @Subscribe
    public void onVideoAborted(PromotionEvents.VideoAbortedEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionPlaybackDidAbort.ordinal(), event.placement);
    }

    @Subscribe
    public void onClick(PromotionEvents.ClickEvent event) {
        if (this.listener != null)
            this.listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidClick.ordinal(), event.placement);
    }
}
