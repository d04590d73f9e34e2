/*
 * Fetches one promotion over a session-bound connection and reports every outcome as an event-bus
 * post, returning the raw body to the request framework. performRequest hands off to
 * fetchPromotion. That method maps HTTP 204 to a not-available event and any status of 300 or more
 * to analytics plus a failed event. A cancelled task drops its pending entry and posts a cancelled
 * event; any other reply yields a loaded event carrying two JSON sections. Each caught failure
 * becomes a RequestException that is thrown only after the connection is disconnected, and getKey
 * tags every event so listeners can match it to this task.
 */
package com.quaderia.sdk.internal.task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.Session;
import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.exceptions.SdkException;
import com.quaderia.sdk.internal.events.PromotionEvents.PromotionLoadCancelledEvent;
import com.quaderia.sdk.internal.events.PromotionEvents.PromotionLoadFailedEvent;
import com.quaderia.sdk.internal.events.promotion.PromotionLoadedEvent;
import com.quaderia.sdk.internal.events.promotion.PromotionNotAvailableEvent;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.RequestException;
import com.quaderia.sdk.internal.utils.HttpUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoadPromotionTask extends NetworkRequest
{
    /**
     * Weak so a queued task does not keep the Activity alive; the loaded event receives the
     * reference itself, so its listener must handle a cleared referent.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Taken from the activity at construction, so the activity passed in must be non-null.
     */
    private WeakReference<Context> contextRef;
    private int index;
    public String promotionId = null;
    public int kind;
    private String url;
    /**
     * Shared by all instances of this class and handed to the superclass with -2; it holds -1 from
     * class load.
     */
    private static final HashSet<Long> taskKeys;

    static {
        taskKeys = new HashSet<>();
        taskKeys.add(-1L);
    }

    @Override
    public final Object performRequest() throws RequestException {
        return fetchPromotion();
    }

    @TargetApi(9)
    public LoadPromotionTask(final String url, final Activity activity, final String promoId, final int kind) {
        super(-2L, LoadPromotionTask.taskKeys);
        this.activityRef = new WeakReference<>(activity);
        this.contextRef = new WeakReference<>(activity.getApplicationContext());
        this.promotionId = promoId;
        this.kind = kind;
        this.url = url;
    }

    /**
     * Always uses kind 2, the only kind for which getKey appends the index; index is assigned
     * after delegation, so tasks from the other constructor keep index 0.
     */
    public LoadPromotionTask(final String url, final int index, final Activity activity, final String promotionId) {
        this(url, activity, promotionId, 2);
        this.index = index;
    }

    private String fetchPromotion() throws RequestException {
        HttpURLConnection urlConnection = null;
        String body = null;
        RequestException error = null;
        try {
            XplodeSdk.getInstance();
            final Session session = XplodeSdk.getSessionManager().currentSession();
            // timestamp is inherited from NetworkRequest and passed with the current session when
            // the connection is opened.
            urlConnection = HttpUtils.openSessionConnection(new URL(url), timestamp, session);
            HttpUtils.prepareConnection(urlConnection);
            final int responseCode = urlConnection.getResponseCode();
            // 204 is tested before cancellation, so a no-content reply is reported as not
            // available even for a cancelled task, and body stays null.
            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                EventBusHolder.getBus().post(new PromotionNotAvailableEvent(this.getKey(), this.promotionId));
            }
            else if (responseCode >= 300) {
                final String responseBody = HttpUtils.readResponse(urlConnection).body;
                Analytics.logNetworkError("__/error/promotions/load/network", this.promotionId, String.valueOf(responseCode), responseBody);
                EventBusHolder.getBus().post(new PromotionLoadFailedEvent(this.getKey(), this.promotionId, responseCode, responseBody));
                // Caught by the RequestException clause below and rethrown as is, so this path
                // posts its failed event only once, here.
                throw new RequestException(3);
            }
            else if (this.isCancelled()) {
                XplodeSdk.getInstance();
                XplodeSdk.getPromotionHandler().removePending(this.getKey());
                EventBusHolder.getBus().post(new PromotionLoadCancelledEvent(this.promotionId));
            }
            else {
                body = HttpUtils.readResponse(urlConnection).body;
                final JSONObject ret = new JSONObject(body);
                // getString throws JSONException when "breakpointSettings" is absent, which ends
                // in a failed event with code 3; "promotion" is optional and becomes null.
                final String setupSection = ret.getString("breakpointSettings");
                final String promotionSection = ret.has("promotion") ? ret.getString("promotion") : null;
                EventBusHolder.getBus().post(new PromotionLoadedEvent(this.kind, this.contextRef, this.activityRef, this.getKey(), this.promotionId, setupSection, promotionSection));
            }
        }
        catch (SdkException e) {
            error = new RequestException(3);
            Analytics.logError("__/error/promotions/load/other", this.promotionId, e);
            new StringBuilder("Received invalid promotion: ").append(e.getMessage());
            EventBusHolder.getBus().post(new PromotionLoadFailedEvent(this.getKey(), this.promotionId, 3, ""));
        }
        catch (IllegalArgumentException e) {
            error = new RequestException(3);
            Analytics.logError("__/error/promotions/load/other", this.promotionId, e);
            EventBusHolder.getBus().post(new PromotionLoadFailedEvent(this.getKey(), this.promotionId, 3, ""));
        }
        catch (MalformedURLException e) {
            error = new RequestException(-1);
            EventBusHolder.getBus().post(new PromotionLoadFailedEvent(this.getKey(), this.promotionId, -1, ""));
        }
        catch (RequestException e) {
            // Keeps the status-based exception from above without logging or posting again.
            error = e;
        }
        catch (IOException e) {
            error = new RequestException(-2);
            Analytics.logError("__/error/promotions/load/other", this.promotionId, e);
            EventBusHolder.getBus().post(new PromotionLoadFailedEvent(this.getKey(), this.promotionId, -2, ""));
        }
        catch (JSONException e) {
            Log.e("Xplode.LoadPromotion", "Malformed JSON", e);
            error = new RequestException(3);
            EventBusHolder.getBus().post(new PromotionLoadFailedEvent(this.getKey(), this.promotionId, 3, ""));
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Thrown after finally has run, so the caller sees the error with the connection already
        // released.
        if (error != null) {
            throw error;
        }
        return body;
    }

    @Override
    public final int getPriority() {
        return 500;
    }

    /**
     * Used as the identity in every posted event and in removePending, so it must be stable for
     * the task's lifetime.
     */
    public final String getKey() {
        // Example: promotionId "p1" with kind 2 and index 3 gives "loadpromotion_p1_3". Any other
        // kind gives "loadpromotion_p1". A null id gives "loadpromotion_null".
        return "loadpromotion_" + this.promotionId + ((this.kind == 2) ? "_" + this.index : "");
    }

    @Override
    public final boolean equals(final Object o) {
        // The weak activity and context references take no part in equality, so tasks for
        // different activities with the same id, kind, index and url are equal.
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final LoadPromotionTask that = (LoadPromotionTask)o;
        if (this.index != that.index) {
            return false;
        }
        if (this.kind != that.kind) {
            return false;
        }
        if (this.promotionId != null) {
            if (!this.promotionId.equals(that.promotionId)) {
                return false;
            }
        }
        else if (that.promotionId != null) {
            return false;
        }
        if (this.url != null) {
            if (!this.url.equals(that.url)) {
                return false;
            }
        }
        else if (that.url != null) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same four fields as equals, so equal tasks hash equally; for kind 2, id null,
        // url null and index 3 it gives ((2*31+0)*31+0)*31+3 = 59585.
        int result = this.kind;
        result = 31 * result + ((this.promotionId != null) ? this.promotionId.hashCode() : 0);
        result = 31 * result + ((this.url != null) ? this.url.hashCode() : 0);
        result = 31 * result + this.index;
        return result;
    }
}
