/*
 * A serializable record of one event: its time, its name, a copy of its properties and the id of
 * the session current at construction. toJson writes name, timestamp and properties in that order.
 * sessionId is not in that JSON; EventBatch carries a sessionId of its own.
 */
package com.quaderia.sdk.internal.analytics.events;

import com.quaderia.sdk.internal.Session;
import com.quaderia.sdk.internal.XplodeSdk;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One recorded event. It belongs to the session that is current when it is recorded (null when
 * there is none yet); its properties are copied so that the stored event can be serialized.
 */
public final class AnalyticsEvent implements Serializable {

    public long timestamp;
    public String name;
    public String sessionId;
    public HashMap properties;

    public AnalyticsEvent(long timestamp, String name, Map properties) {
        this.timestamp = timestamp;
        this.name = name;
        // A shallow copy: later changes to the caller's map do not reach the event, but the values
        // are shared and must be Serializable for the event to be stored.
        this.properties = properties == null ? null : new HashMap(properties);
        // Looked up once, at construction, so the event keeps that session even if another one
        // starts before it is stored.
        Session session = XplodeSdk.getSessionManager().currentSession();
        this.sessionId = session == null ? null : session.sessionId;
    }

    public JSONObject toJson() {
        LinkedHashMap json = new LinkedHashMap();
        json.put("name", name);
        json.put("timestamp", timestamp);
        json.put("properties", properties);
        return new JSONObject(json);
    }
}
