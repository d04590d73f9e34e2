/*
 * A serializable wrapper, stored in the EventStore's queue file, that holds one AnalyticsEvent.
 * The nested interface receives events one at a time.
 */
package com.quaderia.sdk.internal.analytics.events;

import java.io.Serializable;

/**
 * An element of the EventStore's queue file: one recorded event waiting to be flushed.
 */
public final class PendingEvent implements Serializable {

    public final AnalyticsEvent event;

    public PendingEvent(AnalyticsEvent event) {
        this.event = event;
    }

    /** Receives the events taken out of the store. */
    public interface PendingEventListener {
        void onEvent(AnalyticsEvent event);
    }
}
