/*
 * Parses a grid promotion from its JSON object. The common fields come from Promotion, then four
 * images are read by key, and every object entry of the apps array becomes a GridApp. Validity
 * depends only on apps being non-empty; the images may be missing.
 */
package com.quaderia.sdk.internal.promo.model;

import android.content.res.Configuration;

import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.PromotionTarget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A grid of apps over a background image (one per orientation), with icons for itself and its dock. */
public final class GridPromotion extends Promotion {

    public final PromotionImage icon;
    public final PromotionImage dockIcon;
    final PromotionImage portraitImage;
    final PromotionImage landscapeImage;
    /**
     * Filled only in the constructor; it stays empty when apps is absent or holds no objects.
     */
    public final List<GridApp> apps = new ArrayList<GridApp>();

    /** One app of the grid: its icon and where a click on it leads. */
    public static final class GridApp implements Serializable {
        public final PromotionImage icon;
        public final PromotionTarget target;

        GridApp(JSONObject o) {
            icon = PromotionImage.fromJson(o, "icon");
            target = PromotionTarget.fromJson(o, "target");
        }
    }

    GridPromotion(JSONObject o) {
        super(o);
        icon = PromotionImage.fromJson(o, "icon");
        dockIcon = PromotionImage.fromJson(o, "dockIcon");
        portraitImage = PromotionImage.fromJson(o, "portraitImage");
        landscapeImage = PromotionImage.fromJson(o, "landscapeImage");
        JSONArray array = o.optJSONArray("apps");
        // optJSONArray returns null for a missing key or a value that is not an array, and the
        // null check then ends the loop before its first pass.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject app = array.optJSONObject(i);
            // Entries that are not objects are skipped, so the list can be shorter than the array:
            // for example, [{...}, 5] yields one app.
            if (app != null) {
                apps.add(new GridApp(app));
            }
        }
    }

    /** The background image for an orientation (a Configuration orientation), or null. */
    public PromotionImage getOrientationImage(int orientation) {
        // Every value other than ORIENTATION_LANDSCAPE, including ORIENTATION_UNDEFINED, selects
        // the portrait image.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeImage : portraitImage;
    }

    @Override
    public boolean isValid() {
        // A grid with zero parsed apps is invalid, so a Breakpoint holding it is not enabled.
        return !apps.isEmpty();
    }

    @Override
    public boolean canDock() {
        return true;
    }
}
