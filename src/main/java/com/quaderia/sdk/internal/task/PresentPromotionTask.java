/*
 * Reports that a promotion was shown by building a JSON payload, recording it as an analytics
 * event and POSTing it to the presentation endpoint. The tracking list depends on the promotion
 * type: interstitial and media promotions supply their target's tracking id, grid and
 * recommended-apps promotions supply trackingIds, and any other type throws
 * IllegalArgumentException. Only a JSON build error is turned into RequestException. Network
 * errors and replies other than 204 are sent to analytics and the method still returns null, so
 * the framework sees no failure.
 */
package com.quaderia.sdk.internal.task;

import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.RequestException;
import com.quaderia.sdk.internal.utils.HttpUtils;
import com.quaderia.sdk.internal.utils.ServerConfig;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PresentPromotionTask extends NetworkRequest
{
    private final Promotion promotion;
    private final long presentedTime;
    /**
     * Read only for grid and recommended-apps promotions; when null their trackingList is sent as
     * an empty array.
     */
    private Set<String> trackingIds = null;
    private final String presentUrl;
    private final String breakpoint;
    private final boolean cached;
    /**
     * Written only by the media constructor and sent only for MediaPromotion; it is false for
     * tasks from the other constructor.
     */
    private boolean videoPresented;
    private static final HashSet<Long> taskKeys;

    static {
        taskKeys = new HashSet<Long>();
        PresentPromotionTask.taskKeys.add(-1L);
    }

    @Override
    public final Object performRequest() throws RequestException {
        return this.sendPresentation();
    }

    public PresentPromotionTask(final String breakpoint, final Promotion promotion, final boolean cached, final long presentedTime, final Set<String> trackingIds) {
        super(-2L, PresentPromotionTask.taskKeys);
        this.promotion = promotion;
        this.presentedTime = presentedTime;
        // The url is fixed here, so a later change to baseUrl does not affect a task already
        // built.
        this.presentUrl = ServerConfig.getInstance().baseUrl + "/promo_present";
        this.trackingIds = trackingIds;
        this.cached = cached;
        this.breakpoint = breakpoint;
    }

    public PresentPromotionTask(final String breakpoint, final MediaPromotion promotion, final boolean cached, final long presentedTime, final boolean videoPresented) {
        // Media promotions take their tracking id from the target, so no trackingIds set is
        // needed.
        this(breakpoint, (Promotion)promotion, cached, presentedTime, (Set<String>)null);
        this.videoPresented = videoPresented;
    }

    private Void sendPresentation() throws RequestException {
        final JSONObject json = new JSONObject();
        try {
            json.put("promotionTracking", this.promotion.getTracking());
            if (this.cached) {
                // The "cache" key is left out entirely when cached is false.
                json.put("cache", "dyn");
            }
            json.put("breakpoint", this.breakpoint);
            json.put("presentedTime", this.presentedTime);
            if (this.promotion instanceof MediaPromotion) {
                json.put("videoPresented", this.videoPresented);
            }
            final JSONArray array = new JSONArray();
            if (this.promotion instanceof InterstitialPromotion) {
                array.put(((InterstitialPromotion)this.promotion).target.trackingId);
            }
            else if (this.promotion instanceof MediaPromotion) {
                array.put(((MediaPromotion)this.promotion).target.trackingId);
            }
            else {
                if (!(this.promotion instanceof GridPromotion) && !(this.promotion instanceof RecommendedAppsPromotion)) {
                    // Not caught in this method, so it leaves performRequest as an
                    // IllegalArgumentException rather than a RequestException.
                    throw new IllegalArgumentException("Not implemented yet.");
                }
                if (this.trackingIds != null) {
                    for (final String trackingId : this.trackingIds) {
                        array.put(trackingId);
                    }
                }
            }
            json.put("trackingList", array);
        }
        catch (JSONException e) {
            Analytics.logError("__/error/promotions/present/other", this.promotion.getId(), e);
            new StringBuilder("Failed to create output JSON: ").append(e.getMessage());
            throw new RequestException(-1);
        }
        final Map eventData = new HashMap();
        eventData.put("data", json.toString());
        // Tracked before the POST, so the presentation is recorded in analytics even when the
        // network call fails.
        Analytics.track("__/promotions/present", eventData, true);
        HttpURLConnection presentConnection = null;
        BufferedOutputStream writer = null;
        try {
            presentConnection = HttpUtils.openConnection(new URL(this.presentUrl), this.timestamp);
            presentConnection.setDoOutput(true);
            presentConnection.setDoInput(true);
            presentConnection.setRequestMethod("POST");
            presentConnection.addRequestProperty("Content-Type", "application/json");
            HttpUtils.addBodyHeaders(presentConnection, json.toString());
            presentConnection.connect();
            writer = new BufferedOutputStream(presentConnection.getOutputStream());
            writer.write(json.toString().getBytes("UTF-8"));
            // Closed before the response code is read so the whole body is sent; the finally block
            // closes it again.
            writer.close();
            final int responseCode = presentConnection.getResponseCode();
            // Any status except 204, 200 included, is logged as a network error, but the method
            // still returns normally.
            if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
                final String responseBody = HttpUtils.readResponse(presentConnection).body;
                Analytics.logNetworkError("__/error/promotions/present/network", this.promotion.getId(), String.valueOf(responseCode), responseBody);
            }
            new StringBuilder("Signaled presentation of promotion with key ").append(this.breakpoint);
        }
        catch (IOException e) {
            Analytics.logError("__/error/promotions/present/other", this.promotion.getId(), e);
            new StringBuilder("Failed to signal presentation of promotion with key ").append(this.breakpoint);
            e.toString();
        }
        finally {
            // Close and disconnect errors are ignored so the cleanup cannot replace the method's
            // normal return.
            try {
                if (writer != null) {
                    writer.close();
                }
                if (presentConnection != null) {
                    presentConnection.disconnect();
                }
            }
            catch (IOException ignored) {}
        }
        return null;
    }

    @Override
    public final int getPriority() {
        return 500;
    }
}
