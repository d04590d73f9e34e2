/*
 * Immutable summary of one multi load that ties its requestKey to the breakpoint names it
 * returned; the list is held by reference, not copied.
 */
package com.quaderia.sdk.internal.events.promotion;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

/** Posted after the PromotionLoadedEvents of one multi load, with the names it returned. */
public final class MultiPromotionsLoadedEvent {
    public final String requestKey;
    public final List<String> breakpointNames;
    /**
     * Typed weak reference to the context; get() may return null once the context is collected.
     */
    public final WeakReference<Context> contextRef;

    public MultiPromotionsLoadedEvent(String requestKey, List<String> breakpointNames, WeakReference<Context> contextRef) {
        this.requestKey = requestKey;
        this.breakpointNames = breakpointNames;
        this.contextRef = contextRef;
    }
}
