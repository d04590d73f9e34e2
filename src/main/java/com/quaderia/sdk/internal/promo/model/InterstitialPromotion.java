/*
 * Parses an interstitial from JSON: the common fields come from Promotion, then icon and target
 * are read by key and the two image lists are built with images(). Both lists are created even
 * when their keys are missing, so they are never null, only possibly empty.
 */
package com.quaderia.sdk.internal.promo.model;

import android.content.res.Configuration;

import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.PromotionTarget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A full-screen image (one list per orientation) with an optional icon, leading to a target. */
public final class InterstitialPromotion extends Promotion {

    public final PromotionImage icon;
    public final PromotionTarget target;
    final List<PromotionImage> portraitImages;
    final List<PromotionImage> landscapeImages;

    InterstitialPromotion(JSONObject o) {
        super(o);
        icon = PromotionImage.fromJson(o, "icon");
        target = PromotionTarget.fromJson(o, "target");
        portraitImages = images(o.optJSONArray("portraitImages"));
        landscapeImages = images(o.optJSONArray("landscapeImages"));
    }

    /** The images of one orientation (a Configuration orientation); empty when there are none. */
    public List<PromotionImage> getImages(int orientation) {
        // A non-landscape value selects portrait, and that list may be empty even when landscape
        // holds images.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeImages : portraitImages;
    }

    @Override
    public boolean isValid() {
        // Needs a target and images in at least one orientation; for example, 0 portrait and 2
        // landscape images is valid.
        return target != null && !(portraitImages.isEmpty() && landscapeImages.isEmpty());
    }

    @Override
    public boolean canDock() {
        return false;
    }

    /**
     * A null array yields an empty list, and elements that are not JSON objects are skipped.
     */
    static List<PromotionImage> images(JSONArray array) {
        List<PromotionImage> list = new ArrayList<PromotionImage>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject image = array.optJSONObject(i);
            if (image != null) {
                // Uses the PromotionImage constructor directly, because each element is already
                // the image object.
                list.add(new PromotionImage(image));
            }
        }
        return list;
    }
}
