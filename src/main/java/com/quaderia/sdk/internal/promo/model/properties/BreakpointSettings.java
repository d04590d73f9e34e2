/*
 * Parses breakpoint settings from JSON text in the constructor, with a fallback for each absent
 * key. Only text that is not a JSON object at all leaves every field at its Java default. The two
 * fallbacks behave very differently: an object without samplingRate or expirationTime is always
 * shown and never expires, while unparsable text is never shown and has already expired.
 */
package com.quaderia.sdk.internal.promo.model.properties;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of a breakpoint as the server sends them under "breakpointSettings". Settings that
 * cannot be parsed keep the field defaults: a sampling rate of 0 (never shown) and an expiration
 * time of 0 (already expired, so the cache drops them and they are fetched again).
 */
public final class BreakpointSettings implements Serializable {

    /** Share of presentations that go ahead, 1.0 for all. */
    public float samplingRate;
    /** Epoch milliseconds after which the cached breakpoint is dropped. */
    public long expirationTime;
    /** Prefetch the promotion's images and video when the breakpoint is loaded. */
    public boolean preloadContent;
    /** Load further breakpoints after this one is shown, selected by multiLoadPrefix. */
    public boolean multiLoad;
    public String multiLoadPrefix;
    /** Load this breakpoint again after it is shown. */
    public boolean reload;
    public boolean crossSessionEnabled;
    public boolean targeted;
    public String targetUserId;
    /** Reported with the "no promotion" analytics event. */
    public String tracking;

    public BreakpointSettings(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // For example, 0.25 becomes 0.25f and an absent key gives 1.0f; values are not
            // clamped, so a number outside 0 to 1 passes through unchanged.
            samplingRate = (float) o.optDouble("samplingRate", 1.0);
            // Without an expiration time the breakpoint does not expire.
            expirationTime = o.optLong("expirationTime", Long.MAX_VALUE);
            preloadContent = o.optBoolean("preloadContent");
            multiLoad = o.optBoolean("multiLoad");
            // An absent prefix stays null even when multiLoad is true.
            multiLoadPrefix = o.optString("multiLoadPrefix", null);
            reload = o.optBoolean("reload");
            crossSessionEnabled = o.optBoolean("crossSessionEnabled");
            targeted = o.optBoolean("targeted");
            targetUserId = o.optString("targetUserId", null);
            // This tracking belongs to the settings and is separate from Promotion.tracking.
            tracking = o.optString("tracking", null);
        } catch (JSONException e) {
            // The error is logged with the raw text and swallowed; callers can tell a failed parse
            // only from the resulting field values.
            Log.e("Xplode.BreakpointSettings", "Invalid breakpoint settings: " + json, e);
        }
    }
}
