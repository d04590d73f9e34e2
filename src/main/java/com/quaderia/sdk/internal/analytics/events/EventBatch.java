/*
 * A serializable group of AnalyticsEvents under one session id, with start and end times. toJson
 * nests each event's own JSON in an events array.
 */
package com.quaderia.sdk.internal.analytics.events;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The events of one session, from its start to its end, as EventFlusher builds them.
 */
public final class EventBatch implements Serializable {

    public String sessionId;
    public long startTime;
    public long endTime;
    public List events;

    public JSONObject toJson() {
        JSONArray eventArray = new JSONArray();
        // A raw List: each element is cast to AnalyticsEvent, so any other type throws
        // ClassCastException, and a null list throws NullPointerException.
        for (Object event : events) {
            eventArray.put(((AnalyticsEvent) event).toJson());
        }
        LinkedHashMap json = new LinkedHashMap();
        json.put("sessionId", sessionId);
        json.put("startTime", startTime);
        json.put("endTime", endTime);
        json.put("events", eventArray);
        return new JSONObject(json);
    }
}
