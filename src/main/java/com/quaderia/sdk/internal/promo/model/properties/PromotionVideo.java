/*
 * Holds the url of a promotion's video, read through fromJson from an optional JSON object.
 */
package com.quaderia.sdk.internal.promo.model.properties;

import java.io.Serializable;

import org.json.JSONObject;

/** The video of a media promotion; it is downloaded once into the media cache. */
public final class PromotionVideo implements Serializable {

    public final String url;

    PromotionVideo(String url) {
        this.url = url;
    }

    /** Returns the video under the given key, or null when the key is absent. */
    public static PromotionVideo fromJson(JSONObject parent, String key) {
        JSONObject o = parent.optJSONObject(key);
        // A video object without a "url" still yields a PromotionVideo, with a null url.
        return o == null ? null : new PromotionVideo(o.optString("url", null));
    }
}
