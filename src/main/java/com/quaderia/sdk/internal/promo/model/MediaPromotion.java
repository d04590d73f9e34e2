/*
 * Parses a media promotion's video and target on top of the common Promotion fields. It is valid
 * only when neither is null, and it never goes into a dock.
 */
package com.quaderia.sdk.internal.promo.model;

import com.quaderia.sdk.internal.promo.model.properties.PromotionTarget;
import com.quaderia.sdk.internal.promo.model.properties.PromotionVideo;

import org.json.JSONObject;

/** A video, played from the media cache once downloaded, leading to a target. */
public final class MediaPromotion extends Promotion {

    public final PromotionVideo video;
    public final PromotionTarget target;

    MediaPromotion(JSONObject o) {
        super(o);
        video = PromotionVideo.fromJson(o, "video");
        target = PromotionTarget.fromJson(o, "target");
    }

    @Override
    public boolean isValid() {
        return video != null && target != null;
    }

    @Override
    public boolean canDock() {
        return false;
    }
}
