/*
 * Parses one page of recommended apps. The layout and paging numbers come from optInt, and every
 * object in apps becomes a RecommendedApp. Validity needs at least one app; columns, rows and page
 * numbers are not checked against the app count or against each other.
 */
package com.quaderia.sdk.internal.promo.model;

import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.PromotionTarget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page (currentPage of pageCount, counted from 0) of recommended apps, laid out in columns
 * and rows.
 */
public final class RecommendedAppsPromotion extends Promotion {

    public final int columns;
    public final int rows;
    public final int currentPage;
    public final int pageCount;
    public final List<RecommendedApp> apps = new ArrayList<RecommendedApp>();

    /** One recommended app: its image and where a click on it leads. */
    public static final class RecommendedApp implements Serializable {
        public final PromotionImage image;
        public final PromotionTarget target;

        RecommendedApp(JSONObject o) {
            image = PromotionImage.fromJson(o, "image");
            target = PromotionTarget.fromJson(o, "target");
        }
    }

    RecommendedAppsPromotion(JSONObject o) {
        super(o);
        // Absent or non-numeric values read as 0; for example, a page without a columns key
        // reports 0 columns.
        columns = o.optInt("columns");
        rows = o.optInt("rows");
        currentPage = o.optInt("currentPage");
        pageCount = o.optInt("pageCount");
        JSONArray array = o.optJSONArray("apps");
        // A missing apps array gives no loop passes, and elements that are not objects are
        // skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject app = array.optJSONObject(i);
            if (app != null) {
                apps.add(new RecommendedApp(app));
            }
        }
    }

    @Override
    public boolean isValid() {
        return !apps.isEmpty();
    }

    @Override
    public boolean canDock() {
        // Dockable, like GridPromotion.
        return true;
    }
}
