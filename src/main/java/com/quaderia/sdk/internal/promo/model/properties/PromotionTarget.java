/*
 * Parses a click-target object of a promotion's JSON into three immutable strings. Callers outside
 * the package go through fromJson, because the constructor is package-private.
 */
package com.quaderia.sdk.internal.promo.model.properties;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Where a click on a promotion (or on one of its apps) leads: the page that is opened, the
 * package of the promoted app (to tell whether it is installed) and the id reported for it.
 */
public final class PromotionTarget implements Serializable {

    public final String trackingId;
    public final String url;
    public final String packageName;

    PromotionTarget(JSONObject o) {
        // Each field is null when its key is absent, never an empty string, so callers must test
        // for null.
        trackingId = o.optString("trackingId", null);
        url = o.optString("url", null);
        packageName = o.optString("packageName", null);
    }

    /** Returns the target under the given key, or null when the key is absent. */
    public static PromotionTarget fromJson(JSONObject parent, String key) {
        JSONObject o = parent.optJSONObject(key);
        return o == null ? null : new PromotionTarget(o);
    }
}
