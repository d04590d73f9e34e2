/*
 * Immutable record of one failed media download, holding the context only weakly so that a pending
 * event does not keep it in memory.
 */
package com.quaderia.sdk.internal.events.promotion;

import java.lang.ref.WeakReference;

/** A media download failed at the given attempt; retryable failures are tried again later. */
public final class MediaContentLoadFailedEvent {
    /**
     * Raw WeakReference; get() may return null once the context has been collected.
     */
    public final WeakReference contextRef;
    public final int attempt;
    public final String breakpointName;
    public final String url;
    public final boolean retryable;

    public MediaContentLoadFailedEvent(WeakReference contextRef, int attempt, String breakpointName, String url, boolean retryable) {
        this.contextRef = contextRef;
        this.attempt = attempt;
        this.breakpointName = breakpointName;
        this.url = url;
        this.retryable = retryable;
    }
}
