/*
 * Base of all promotion kinds. The constructor reads the fields every kind shares, and fromJson
 * parses the text, maps "type" through BreakpointType.fromLabel and calls the matching subclass
 * constructor. Subclasses add their own fields and decide isValid and canDock. Both failure paths
 * in fromJson log and return null instead of throwing.
 */
package com.quaderia.sdk.internal.promo.model;

import android.util.Log;

import com.quaderia.sdk.internal.BreakpointType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A promotion as the server sends it under "promotion"; "type" holds the BreakpointType label
 * that selects the subclass.
 */
public abstract class Promotion implements Serializable {

    public final String id;
    public final String tracking;
    /** The placement (breakpoint name) the promotion was made for. */
    public final String placement;
    /** Texts of the promotion's dock bar, and whether the dock sits at the top of the screen. */
    public final String title, subtitle, buttonText;
    public final boolean dockOnTop;

    Promotion(JSONObject o) {
        // With a null fallback an absent key gives null, so id and tracking may be null.
        id = o.optString("id", null);
        tracking = o.optString("tracking", null);
        // Without a fallback an absent placement becomes the empty string, not null.
        placement = o.optString("placement");
        title = o.optString("title", null);
        subtitle = o.optString("subtitle", null);
        buttonText = o.optString("buttonText", null);
        // An absent dockOnTop reads as false.
        dockOnTop = o.optBoolean("dockOnTop");
    }

    /**
     * Parses a promotion. Returns null, like a breakpoint without promotion, when the JSON cannot
     * be read or names an unknown type.
     */
    public static Promotion fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // The label decides the subclass; a label that matches none of the four checks falls
            // through to the log line and ends in null.
            BreakpointType type = BreakpointType.fromLabel(o.optString("type"));
            if (type == BreakpointType.INTERSTITIAL) {
                return new InterstitialPromotion(o);
            }
            if (type == BreakpointType.GRID) {
                return new GridPromotion(o);
            }
            if (type == BreakpointType.RECOMMENDED_APPS) {
                return new RecommendedAppsPromotion(o);
            }
            if (type == BreakpointType.MEDIA) {
                return new MediaPromotion(o);
            }
            Log.e("Xplode.Promotion", "Unknown promotion type: " + o.optString("type"));
        } catch (JSONException e) {
            // Only the JSONObject constructor above can throw here, because the subclass
            // constructors do not declare JSONException; the raw text is written to the log.
            Log.e("Xplode.Promotion", "Invalid promotion: " + json, e);
        }
        return null;
    }

    /** Whether the promotion has what it needs to be shown. */
    public abstract boolean isValid();

    /** Whether the promotion can be shown in a promotion dock. */
    public abstract boolean canDock();

    /** The tracking data reported with presentations and clicks. */
    public final String getTracking() {
        return tracking;
    }

    /** The promotion id reported with errors. */
    public final String getId() {
        return id;
    }
}
