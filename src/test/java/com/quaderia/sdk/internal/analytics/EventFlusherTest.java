/*
 * Fills an EventStore's queue with nine events spread over several session ids, runs one
 * EventFlusher pass, and checks two things: the store's queue is emptied, and the first upload
 * request queued on the EventUploader holds the expected batches. Each batch is flattened to text,
 * so one string comparison covers session id, start and end times, event order and timestamps
 * together.
 */
package com.quaderia.sdk.internal.analytics;

import static org.junit.Assert.assertEquals;

import com.quaderia.sdk.internal.analytics.events.AnalyticsEvent;
import com.quaderia.sdk.internal.analytics.events.EventBatch;
import com.quaderia.sdk.internal.analytics.events.EventStore;
import com.quaderia.sdk.internal.analytics.events.PendingEvent;
import com.quaderia.sdk.internal.analytics.upload.EventUploader;
import com.quaderia.sdk.internal.analytics.upload.UploadPayload;
import com.quaderia.sdk.internal.analytics.upload.UploadRequest;
import com.squareup.tape.SerializedConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The batching rules of a flush: one batch per run of a session, one start first and the last end last. */
@RunWith(RobolectricTestRunner.class)
public class EventFlusherTest {

    @Test
    public void batchesConsecutiveEventsOfOneSession() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        EventStore store = new EventStore(dir, new SerializedConverter());
        // Both components get an EventQueue built over their own file and serializer before
        // anything is added; the test then adds to and reads these queue fields directly.
        store.queue = new EventQueue(store.file, store.serializer);
        EventUploader uploader = new EventUploader(dir, new SerializedConverter());
        uploader.queue = new EventQueue(uploader.file, uploader.serializer);
        // Each row is {sessionId, event name}. The row's index plus one becomes the event's
        // timestamp, so the expected string names each event by its position, e.g. x@2 is the
        // second row.
        Object[][] recorded = {{"A", "__/session/start"}, {"A", "x"}, {"a", "__/session/start"}, {"A", "__/session/end"},
                {"A", "__/session/end"}, {"B", "y"}, {null, "z"}, {null, "__/session/end"}, {"A", "w"}};
        for (int i = 0; i < recorded.length; i++) {
            AnalyticsEvent event = new AnalyticsEvent(i + 1, (String) recorded[i][1], null);
            event.sessionId = (String) recorded[i][0];
            store.queue.add(new PendingEvent(event));
        }
        new EventFlusher(store, uploader, "key", "app", "33", "android").run();
        // The single run must consume every queued event, including rows that reappear in no batch
        // (rows 3 and 4).
        assertEquals(0, store.queue.size());
        // Only the head of the uploader's queue is read, so the whole flush is expected to land in
        // one UploadRequest.
        UploadPayload payload = ((UploadRequest) uploader.queue.peek()).payload;
        List<String> batches = new ArrayList<>();
        for (Object o : payload.batches) {
            EventBatch batch = (EventBatch) o;
            StringBuilder text = new StringBuilder(batch.sessionId + " " + batch.startTime + "-" + batch.endTime);
            for (Object e : batch.events)
                text.append(" ").append(((AnalyticsEvent) e).name).append("@").append(((AnalyticsEvent) e).timestamp);
            batches.add(text.toString());
        }
        // Traced from the rows: A's run keeps start@1, x@2 and only the later end@5, and neither
        // row 3 (session "a") nor row 4 shows up. B has no recorded start or end, so both appear
        // at y's timestamp 6 and its times print as 0-0. The null run gets a start at z's
        // timestamp 7, takes A's w@9, and its recorded end@8 is moved last. Times taken from
        // recorded start or end events (1, 5, 8) print as such; the others print as 0.
        assertEquals("[A 1-5 __/session/start@1 x@2 __/session/end@5, B 0-0 __/session/start@6 y@6 __/session/end@6, "
                + "null 0-8 __/session/start@7 z@7 w@9 __/session/end@8]",
                batches.toString());
    }
}
