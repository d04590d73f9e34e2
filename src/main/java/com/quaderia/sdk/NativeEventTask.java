/*
 * Carries a placement and an event code and, when run, passes both to
 * XplodeNativeListener.promotionNativeEvent.
 */
package com.quaderia.sdk;

/**
 * Delivers one promotion event code to the native layer, on the thread it is posted to.
 */
final class NativeEventTask
    implements Runnable
{

    NativeEventTask(int nativeEventCode, String placement)
    {
        this.nativeEventCode = nativeEventCode;
        this.placement = placement;
    }

    @Override
    public final void run()
    {
        // The placement comes first here, the reverse of the constructor's order.
        XplodeNativeListener.promotionNativeEvent(placement, nativeEventCode);
    }

    final int nativeEventCode;
    final String placement;
}
