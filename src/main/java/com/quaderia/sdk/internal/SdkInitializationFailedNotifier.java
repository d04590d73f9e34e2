/*
 * Calls onSDKInitialized(false) on one XplodeListener. It carries no event data, so the listener
 * learns only that initialization failed.
 */
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;

/**
 * Reports a failed initialization to a single listener.
 */
final class SdkInitializationFailedNotifier
    implements Runnable
{

    SdkInitializationFailedNotifier(ListenerBroadcaster listenerbroadcaster, XplodeListener xplodelistener)
    {
         this.broadcaster = listenerbroadcaster;
         this.listener = xplodelistener;
    }

    @Override
    public final void run()
    {
        listener.onSDKInitialized(false);
    }

    final ListenerBroadcaster broadcaster;
    final XplodeListener listener;
}
