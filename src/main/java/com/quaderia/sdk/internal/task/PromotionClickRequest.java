/*
 * Reports a click on a promotion: postClick builds a JSON record, passes it to Analytics.track,
 * then POSTs the same JSON to the promo_click endpoint, where only a 204 reply counts as success.
 * The six-argument constructor sets the shared fields, and the two seven-argument ones add a list
 * position or whether video was presented. Which of those is sent depends on the promotion's
 * runtime type, not on the constructor used. Failures become RequestException codes -1 for JSON
 * building, -2 for I/O and 3 for any other status, which execute turns into a RequestFailed event.
 */
package com.quaderia.sdk.internal.task;

import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.RequestException;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.utils.HttpUtils;
import com.quaderia.sdk.internal.utils.ServerConfig;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionClickRequest extends NetworkRequest {

    private static final HashSet DEPENDENCY_NONE;

    static {
        DEPENDENCY_NONE = new HashSet();
        // -1 is only marked complete by RequestQueue.completeSessionDependency, so no click is sent before that call.
        DEPENDENCY_NONE.add(-1L);
    }

    private final Promotion promotion;
    private final String clickUrl;
    private final long presentedTime;
    private final boolean installed;
    private final String breakpoint;
    private final boolean cached;
    /**
     * Left non-final because the seven-argument constructors set them after delegating.
     */
    private boolean videoPresented;
    private String tracking;
    private int position;


    public PromotionClickRequest(final String breakpoint, final Promotion promotion, final boolean cached, final long presentedTime, final boolean installed, final String tracking, final int position) {
        this(breakpoint, promotion, cached, presentedTime, installed, tracking);

        this.position = position;
    }

    public PromotionClickRequest(final String breakpoint, final MediaPromotion promotion, final boolean cached, final long presentedTime, final boolean installed, final String tracking, final boolean videoPresented) {
        this(breakpoint, promotion, cached, presentedTime, installed, tracking);

        this.videoPresented = videoPresented;
    }

    public PromotionClickRequest(final String breakpoint, final Promotion promotion, final boolean cached, final long presentedTime, final boolean installed, final String tracking) {
        super(-2L, DEPENDENCY_NONE);

        this.promotion = promotion;

        ServerConfig config = ServerConfig.getInstance();
        this.clickUrl = config.promotionUrl + "/promo_click";

        this.presentedTime = presentedTime;
        this.installed = installed;
        this.breakpoint = breakpoint;
        this.cached = cached;
        // videoPresented starts false and position stays 0; these are the values sent when the
        // matching constructor was not used.
        this.videoPresented = false;
        this.tracking = tracking;
    }


    @Override
    public Object performRequest() throws RequestException {
        return postClick();
    }


    private Void postClick() throws RequestException {
        JSONObject json = new JSONObject();
        try {
            json.put("promotionTracking", promotion.getTracking());

            // The cache field appears only for cached promotions; otherwise the key is absent.
            if (this.cached)
                json.put("cache", "dyn");

            json.put("installed", this.installed);
            json.put("breakpoint", this.breakpoint);
            json.put("tracking", this.tracking);
            json.put("presentedTime", this.presentedTime);

            // Grid and recommended-apps promotions send position, and media promotions send
            // videoPresented; any other type sends neither.
            if (promotion instanceof GridPromotion || promotion instanceof RecommendedAppsPromotion) {
                json.put("position", this.position);
            } else if (promotion instanceof MediaPromotion) {
                json.put("videoPresented", videoPresented);
            }
        } catch (JSONException e) {
            new StringBuilder().append("Failed to create output JSON: ").append(e.getMessage());
            Analytics.logError("__/error/promotions/click/other", promotion.getId(), e);
            throw new RequestException(-1);
        }

        // Tracking happens before the connection opens, so the analytics record exists even when
        // the POST fails.
        Map m = new HashMap<String, String>();
        m.put("data", json.toString());
        Analytics.track("__/promotions/click", m, true);

        // Now prepare the connection...
        HttpURLConnection connection = null;
        BufferedOutputStream outputStream = null;
        try {
            // Create a connection, be sure to change the method to POST, and post the output body if we have one...
            connection = HttpUtils.openConnection(new URL(clickUrl), timestamp);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/json");
            // The JSON is serialized again for the body headers and for the write; both calls read
            // the same unchanged object.
            HttpUtils.addBodyHeaders(connection, json.toString());
            connection.connect();

            // Dump out the body and wait until the request is fully sent out...
            outputStream = new BufferedOutputStream(connection.getOutputStream());
            outputStream.write(json.toString().getBytes("UTF-8"));
            // Closing flushes the body so that getResponseCode reads the server's reply to the
            // full request.
            outputStream.close();

            // Check the response code.
            int response = connection.getResponseCode();

            // Any status other than 204, including 200, is logged with the reply body and reported
            // as failure code 3.
            if (response != HttpURLConnection.HTTP_NO_CONTENT) {
                Analytics.logNetworkError("__/error/promotions/click/network", promotion.getId(), String.valueOf(response), HttpUtils.readResponse(connection).body);

                throw new RequestException(3);
            } else {
                new StringBuilder().append("Signaled click of promotion with breakpoint ").append(breakpoint);
            }
        } catch (IOException e) {
            // I/O failures are logged with the promotion ID and reported as code -2.
            Analytics.logError("__/error/promotions/click/other", promotion.getId(), e);

            new StringBuilder().append("Failed to signal presentation of promotion with key ").append(breakpoint);
            throw new RequestException(-2);
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                if (connection != null)
                    connection.disconnect();
            } catch (IOException e) {
                // Ignore...
            }
        }
        // The result is Void, so execute returns null on success and failure alike, and the
        // outcome travels only in the posted event.
        return null;
    }

    @Override
    public int getPriority() {
        // Same priority as the multi-promotion load, and ahead of package uploads at 1500.
        return 500;
    }

}
