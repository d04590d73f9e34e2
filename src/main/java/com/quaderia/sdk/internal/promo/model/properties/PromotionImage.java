/*
 * Turns one image object of a promotion's JSON into immutable fields, which lets it be serialized
 * with the promotion that holds it. fromJson handles an optional key, and the public constructor
 * parses an object the caller already has.
 */
package com.quaderia.sdk.internal.promo.model.properties;

import android.widget.ImageView;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An image of a promotion. Resizable images carry their declared size, the way they scale into
 * the space they get and whether they may be enlarged into the image request.
 */
public final class PromotionImage implements Serializable {

    public final String url;
    public final int width;
    public final int height;
    public final boolean resizable;
    public final ImageView.ScaleType resizeMode;
    /** Whether the image may be scaled up beyond its declared size. */
    public final boolean resizeOption;

    public PromotionImage(JSONObject o) {
        url = o.optString("url", null);
        // Absent sizes read as 0 and absent flags as false, which are the optInt and optBoolean
        // defaults.
        width = o.optInt("width");
        height = o.optInt("height");
        resizable = o.optBoolean("resizable");
        // Only the exact value "fill" gives CENTER_CROP; any other value, or none, gives
        // FIT_CENTER.
        resizeMode = "fill".equals(o.optString("resizeMode")) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
        resizeOption = o.optBoolean("resizeOption");
    }

    /** Returns the image under the given key, or null when the key is absent. */
    public static PromotionImage fromJson(JSONObject parent, String key) {
        JSONObject o = parent.optJSONObject(key);
        return o == null ? null : new PromotionImage(o);
    }
}
