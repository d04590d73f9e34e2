/*
 * Immutable pair of a pending request's key and a breakpoint name, marking which single load ended
 * without a promotion.
 */
package com.quaderia.sdk.internal.events.promotion;

/** The server has no promotion for the breakpoint (HTTP 204 to a single load). */
public final class PromotionNotAvailableEvent {
    public final String requestKey;
    public final String breakpointName;

    public PromotionNotAvailableEvent(String requestKey, String breakpointName) {
        this.requestKey = requestKey;
        this.breakpointName = breakpointName;
    }
}
