/*
 * Calls onSDKInitialized(true) on one XplodeListener, on whatever thread runs it.
 */
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;

/**
 * Reports a successful initialization to a single listener.
 */
final class SdkInitializedNotifier
    implements Runnable
{

    SdkInitializedNotifier(ListenerBroadcaster listenerbroadcaster, XplodeListener xplodelistener)
    {
         this.broadcaster = listenerbroadcaster;
         this.listener = xplodelistener;
    }

    @Override
    public final void run()
    {
        // The same callback as the failure notifier; the two differ only in this flag.
        listener.onSDKInitialized(true);
    }

    final ListenerBroadcaster broadcaster;
    final XplodeListener listener;
}
