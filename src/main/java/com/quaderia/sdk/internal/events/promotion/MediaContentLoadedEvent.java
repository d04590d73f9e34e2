/*
 * Immutable record of a finished media download, pairing the source url with the local destination
 * for one breakpoint.
 */
package com.quaderia.sdk.internal.events.promotion;

import java.lang.ref.WeakReference;

/** A media file was downloaded from url to destination for the breakpoint. */
public final class MediaContentLoadedEvent {
    /**
     * Untyped weak reference; get() may return null once the context is gone.
     */
    public final WeakReference contextRef;
    public final String breakpointName;
    public final String destination;
    public final String url;

    public MediaContentLoadedEvent(WeakReference contextRef, String breakpointName, String destination, String url) {
        this.contextRef = contextRef;
        this.breakpointName = breakpointName;
        this.destination = destination;
        this.url = url;
    }
}
