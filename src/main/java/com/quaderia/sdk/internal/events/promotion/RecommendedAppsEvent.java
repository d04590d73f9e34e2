/*
 * Holds the response JSONObject by reference; it is not copied, so all readers share one mutable
 * object.
 */
package com.quaderia.sdk.internal.events.promotion;

import org.json.JSONObject;

/** The server's answer to the recommended-apps badge request. */
public final class RecommendedAppsEvent {
    public final JSONObject response;

    public RecommendedAppsEvent(JSONObject response) {
        this.response = response;
    }
}
