/*
 * A queue of PendingEvents in the file analytics-events in the given directory. The store refuses
 * events until EventSyncTask opens that file and posts its EventQueue on the bus. onQueueOpened
 * then keeps the queue only if the file matches.
 */
package com.quaderia.sdk.internal.analytics.events;

import com.quaderia.sdk.internal.analytics.EventQueue;
import com.quaderia.sdk.internal.analytics.PersistedFile;
import com.squareup.otto.Subscribe;
import com.squareup.tape.FileObjectQueue;

import java.io.File;

/**
 * The recorded events, kept in a queue file in the given directory until EventFlusher drains them.
 */
public final class EventStore extends PersistedFile {

    public EventStore(File directory, FileObjectQueue.Converter serializer) {
        super(new File(directory, "analytics-events"), serializer);
    }

    /**
     * Refuses the event while the queue file is not open yet; AnalyticsManager keeps refused events
     * in memory and offers them again later.
     */
    public final boolean offer(AnalyticsEvent event) {
        if (queue == null) return false;
        // Each event is wrapped in a PendingEvent, the element type of this file.
        queue.add(new PendingEvent(event));
        return true;
    }

    /** Takes the queue EventSyncTask opened on this store's file. */
    @Subscribe public final void onQueueOpened(EventQueue opened) {
        // Every EventQueue posted on the bus arrives here, the uploader's too; the file comparison
        // keeps only this store's.
        if (opened.file.equals(file)) queue = opened;
    }
}
