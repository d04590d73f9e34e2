/*
 * Runs one flush of the analytics store. It pops every stored event into a local list through
 * onEvent, and splits that list into batches wherever the session id changes. It sends the batches
 * as one UploadPayload to the uploader's queue. Each batch is bracketed by exactly one session
 * start event and one session end event, synthesized when the stored events lack them.
 */
package com.quaderia.sdk.internal.analytics;

import com.quaderia.sdk.internal.analytics.upload.EventUploader;
import com.quaderia.sdk.internal.analytics.upload.UploadPayload;
import com.quaderia.sdk.internal.analytics.upload.UploadRequest;
import com.quaderia.sdk.internal.analytics.events.AnalyticsEvent;
import com.quaderia.sdk.internal.analytics.events.EventBatch;
import com.quaderia.sdk.internal.analytics.events.EventStore;
import com.quaderia.sdk.internal.analytics.events.PendingEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class EventFlusher implements PendingEvent.PendingEventListener, Runnable {

    private EventStore eventStore;
    private EventUploader uploader;
    private String apiKey;
    private String appId;
    private String sdkVersion;
    private String platform;

    private ArrayList pendingEvents = new ArrayList();

    public EventFlusher(EventStore eventStore, EventUploader uploader, String apiKey, String appId, String sdkVersion, String platform) {
        this.eventStore = eventStore;
        this.uploader = uploader;
        this.apiKey = apiKey;
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        this.platform = platform;
    }

    @Override public final void run() {
        try {
            boolean terminate = false;
            while (!terminate) {
                // A null queue is treated as empty, so the loop ends at once and nothing is
                // uploaded.
                PendingEvent pendingEvent = eventStore.queue == null ? null : (PendingEvent) eventStore.queue.peek();

                if (pendingEvent == null) {
                    terminate = true;
                } else {
                    // onEvent removes the head that was just peeked, so each pass advances the
                    // queue by one.
                    onEvent(pendingEvent.event);
                }
            }
        } catch (Exception e) {
            // drop everything still stored
            if (eventStore.queue != null) {
                // Any failure while draining discards every event still stored and ends the flush;
                // events already pulled out are not uploaded.
                while (eventStore.queue.peek() != null) {
                    eventStore.queue.remove();
                }
            }
            return;
        }

        List<AnalyticsEvent> currentEvents = pendingEvents;
        List<AnalyticsEvent> nextEvents = new ArrayList<AnalyticsEvent>();
        List<EventBatch> eventBatches = new ArrayList<EventBatch>();

        String previousSessionId = null;
        for (AnalyticsEvent event: currentEvents) {
            String sessionId = event.sessionId;
            // Session ids are compared case-insensitively. For ids A, A, B the batches are [A, A]
            // and [B]: the group is closed before the first event of a new session is added.
            if (previousSessionId != null && !previousSessionId.equalsIgnoreCase(sessionId)) {
                // The list passed here always has at least one event, because a non-null previous
                // id means an event was added after the last clear.
                eventBatches.add(buildBatch(nextEvents));
            }
            nextEvents.add(event);
            previousSessionId = sessionId;
        }

        // This catches the trailing group, which the loop never closes itself.
        if (nextEvents.size() > 0) {
            eventBatches.add(buildBatch(nextEvents));
        }

        if (eventBatches.size() > 0) {
            UploadPayload uploadPayload = new UploadPayload();
            uploadPayload.apiKey = apiKey;
            uploadPayload.appId = appId;
            uploadPayload.platform = platform;
            uploadPayload.sdkVersion = sdkVersion;
            uploadPayload.batches = eventBatches;

            String uploadPayloadJsonString = uploadPayload.toJson().toString();

            UploadRequest uploadRequest = new UploadRequest(uploadPayload);
            if (uploader.queue != null) {
                uploader.queue.add(uploadRequest);
            }
        }
    }

    @Override public final void onEvent(AnalyticsEvent event) {
        if (event != null) pendingEvents.add(event);
        // The head is removed even when its event is null, so a null entry is skipped rather than
        // read again forever.
        if (eventStore.queue != null) eventStore.queue.remove();
    }

    private static EventBatch buildBatch(List events) {
        List modifiedEvents = new ArrayList();
        EventBatch batch = new EventBatch();
        batch.sessionId = ((AnalyticsEvent)(events.get(0))).sessionId;

        AnalyticsEvent sessionEndEvent = null;
        boolean insertedCurrentSessionStart = false;
        for (Object eventObj: events) {
            AnalyticsEvent event = (AnalyticsEvent) eventObj;
            // Only the first start event of a group is kept and sets startTime; the end event that
            // comes last wins. For start@1, x@2, start@3, end@4, end@5 the result is start@1, x@2,
            // end@5 with times 1 and 5.
            if (event.name.equalsIgnoreCase("__/session/start") && !insertedCurrentSessionStart) {
                batch.startTime = event.timestamp;
                modifiedEvents.add(event);
                insertedCurrentSessionStart = true;
            } else if (event.name.equalsIgnoreCase("__/session/end")) {
                sessionEndEvent = event;
            } else if (!(event.name.equalsIgnoreCase("__/session/start")
                    || event.name.equalsIgnoreCase("__/session/end"))) {
                modifiedEvents.add(event);
            }
        }

        // A synthesized start takes the first event's timestamp but leaves batch.startTime unset;
        // likewise a synthesized end leaves endTime unset.
        if (!insertedCurrentSessionStart) {
            AnalyticsEvent firstEvent = (AnalyticsEvent)(events.get(0));
            AnalyticsEvent newSessionEvent = new AnalyticsEvent(firstEvent.timestamp, "__/session/start", new HashMap());
            modifiedEvents.add(0, newSessionEvent);
        }

        if (sessionEndEvent != null) {
            batch.endTime = sessionEndEvent.timestamp;
            modifiedEvents.add(sessionEndEvent);
        } else {
            AnalyticsEvent lastEvent = (AnalyticsEvent)(events.get(events.size()-1));
            AnalyticsEvent newSessionEvent = new AnalyticsEvent(lastEvent.timestamp, "__/session/end", new HashMap());
            modifiedEvents.add(newSessionEvent);
        }

        batch.events = modifiedEvents;

        // Clearing the caller's list starts the next group empty; the batch keeps modifiedEvents,
        // which is a separate list.
        events.clear();

        return batch;
    }
}
