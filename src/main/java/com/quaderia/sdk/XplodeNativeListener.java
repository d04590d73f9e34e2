/*
 * Forwards SDK status callbacks and event-bus promotion events to native methods. The first
 * registerNativeListener call creates the single instance, and its constructor subscribes it both
 * as an XplodeListener and to the Otto bus. Status callbacks call the native methods directly on
 * whatever thread delivers them. Bus events are turned into an integer code, the ordinal of
 * NativePromotionEvents, and posted to the main thread as a NativeEventTask.
 */
package com.quaderia.sdk;

import com.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

/**
 * Listens to SDK events and forwards them to the native layer.
 */
public class XplodeNativeListener implements XplodeListener {

    /* Singleton instance. */
    private static XplodeNativeListener instance = null;

    /**
     * Creates an instance of the native listener, if necessary, and registers it.
     */
    public static synchronized void registerNativeListener() {
        // Later calls find the instance already set and do nothing, so the listener is subscribed
        // only once.
        if (instance == null) {
            instance = new XplodeNativeListener();
        }
    }

    private XplodeNativeListener() {
        // Both registrations are needed: status callbacks arrive through the XplodeListener list,
        // while lifecycle events arrive only through the bus subscriptions.
        Xplode.addStatusListener(this);
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onSDKInitialized(boolean success) {
        XplodeNativeListener.sdkInitialized(success);
    }

    @Override
    public boolean onPromotionPresent(String event) {
        // The native result is returned unchanged, so the native side decides whether the
        // promotion is shown.
        return XplodeNativeListener.promotionPresent(event);
    }

    @Override
    public void onPromotionPresentFailed(String event) {
        // A failure is reported twice: first by a direct native call, then by a posted event
        // carrying the PromotionFailLoading code.
        XplodeNativeListener.promotionFailed(event);
        XplodeNativeListener.dispatchPromotionNativeEvent(event, NativePromotionEvents.PromotionFailLoading.ordinal());
    }

    @Override
    public void onPromotionPresentCancelled(String event) {
        XplodeNativeListener.promotionCancelled(event);
        // A cancellation is reported with the same PromotionFailLoading code as a failure, so on
        // the event path the native side cannot tell the two apart.
        XplodeNativeListener.dispatchPromotionNativeEvent(event, NativePromotionEvents.PromotionFailLoading.ordinal());
    }


    @Override
    public void onPromotionClosed(String event) {
        // Only the direct native call happens here. The posted PromotionDidClose code comes from
        // the bus overload below, which takes a PromotionClosedEvent.
        XplodeNativeListener.promotionClosed(event);
    }

    @Subscribe
    public void onPromotionOpenStart(PromotionEvents.PromotionShownEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionWillOpen.ordinal());
    }

    @Subscribe
    public void onPromotionOpenFinished(PromotionEvents.PromotionDidOpenEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionDidOpen.ordinal());
    }

    @Subscribe
    public void onPromotionCloseStart(PromotionEvents.PromotionCloseEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionWillClose.ordinal());
    }

    @Subscribe
    public void onPromotionClosed(PromotionEvents.PromotionClosedEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionDidClose.ordinal());
    }

    @Subscribe
    public void onPromotionLoadStart(PromotionEvents.PromotionLoadStartEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionWillLoad.ordinal());
    }

    @Subscribe
    public void onPromotionLoadFinished(PromotionEvents.PromotionLoadFinishedEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionDidLoad.ordinal());
    }

    @Subscribe
    public void onDockShowStart(PromotionEvents.DockShowStartEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionWillShowDock.ordinal());
    }

    @Subscribe
    public void onDockShowFinished(PromotionEvents.DockShowFinishedEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionDidShowDock.ordinal());
    }

    @Subscribe
    public void onDockHideStart(PromotionEvents.DockHideStartEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionWillHideDock.ordinal());
    }

    @Subscribe
    public void onDockHideFinished(PromotionEvents.DockHideFinishedEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionDidHideDock.ordinal());
    }

    @Subscribe
    public void onVideoStart(PromotionEvents.VideoStartEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionPlaybackDidStart.ordinal());
    }

    @Subscribe
    public void onVideoFinished(PromotionEvents.VideoFinishedEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionPlaybackDidFinish.ordinal());
    }

    @Subscribe
    public void onVideoAborted(PromotionEvents.VideoAbortedEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionPlaybackDidAbort.ordinal());
    }

    @Subscribe
    public void onClick(PromotionEvents.ClickEvent event) {
        XplodeNativeListener.dispatchPromotionNativeEvent(event.placement, NativePromotionEvents.PromotionDidClick.ordinal());
    }

    private static void dispatchPromotionNativeEvent(final String event, final int nativeId) {
        // Posting makes the native event call run on the main thread, whichever thread published
        // the bus event.
        MainThreadPoster.getInstance().post(new NativeEventTask(nativeId, event));
    }

    /**
     * Each constant's ordinal is the number sent across, so reordering or inserting constants
     * changes the codes. PromotionWillOpen is 0, PromotionFailLoading is 6 and PromotionDidClick
     * is 14. XplodePluginListener sends the same ordinals.
     */
    public enum NativePromotionEvents {
        PromotionWillOpen,
        PromotionDidOpen,
        PromotionWillClose,
        PromotionDidClose,
        PromotionWillLoad,
        PromotionDidLoad,
        PromotionFailLoading,
        PromotionWillShowDock,
        PromotionDidShowDock,
        PromotionWillHideDock,
        PromotionDidHideDock,
        PromotionPlaybackDidStart,
        PromotionPlaybackDidFinish,
        PromotionPlaybackDidAbort,
        PromotionDidClick
    }

    /*
     * Calls into the native layer.
     */
    private static native void sdkInitialized(boolean success);
    private static native boolean promotionPresent(String event);
    static native void promotionNativeEvent(String event, int nativeEvent);
    private static native void promotionFailed(String event);
    private static native void promotionCancelled(String event);
    private static native void promotionClosed(String event);
}
