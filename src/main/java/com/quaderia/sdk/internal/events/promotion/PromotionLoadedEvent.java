/*
 * Carries one loaded breakpoint as raw JSON text rather than parsed objects, together with weak
 * references to the context and activity; receivers parse the two strings themselves.
 */
package com.quaderia.sdk.internal.events.promotion;

import java.lang.ref.WeakReference;

/**
 * One breakpoint loaded from the server (single or multi load). kind tells what to do with it: 0
 * show, 1 cache only, 2 recommended-apps page, 3 dock loaded, 4 dock updated. requestKey is the key
 * of the pending request that loaded it.
 */
public final class PromotionLoadedEvent {
    public final int kind;
    public final WeakReference contextRef;
    /**
     * Weak, so a queued event does not keep a finished activity alive; get() may return null.
     */
    public final WeakReference activityRef;
    public final String requestKey;
    public final String breakpointName;
    /**
     * Text for BreakpointSettings(String); text that cannot be parsed leaves a sampling rate of 0
     * and an expiration time of 0 there.
     */
    public final String settingsJson;
    /**
     * Text for Promotion.fromJson, which returns null for bad JSON or an unknown type.
     */
    public final String promotionJson;

    public PromotionLoadedEvent(int kind, WeakReference contextRef, WeakReference activityRef, String requestKey,
            String breakpointName, String settingsJson, String promotionJson) {
        this.kind = kind;
        this.contextRef = contextRef;
        this.activityRef = activityRef;
        this.requestKey = requestKey;
        this.breakpointName = breakpointName;
        this.settingsJson = settingsJson;
        this.promotionJson = promotionJson;
    }
}
