/*
 * Opens an EventQueue on the given file with the given converter and posts it on the shared bus.
 * Opening reads whatever the file already holds. Subscribers take the queue by comparing its file
 * with their own, so one task type serves both the store and the uploader.
 */
package com.quaderia.sdk.internal.analytics.events;

import android.util.Log;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.analytics.EventQueue;
import com.squareup.tape.FileObjectQueue;

import java.io.File;
import java.io.IOException;

/**
 * Opens the queue file of the event store or of the event uploader, with what earlier runs left
 * in it, and hands it over the event bus to the EventStore or EventUploader with that file.
 */
public final class EventSyncTask implements Runnable {

    private final File file;
    private final FileObjectQueue.Converter serializer;

    public EventSyncTask(File file, FileObjectQueue.Converter serializer) {
        this.file = file;
        this.serializer = serializer;
    }

    @Override public final void run() {
        try {
            // The queue is built before post, so if opening throws, nothing is posted and no
            // subscriber ever gets a queue.
            EventBusHolder.getBus().post(new EventQueue(file, serializer));
        } catch (IOException e) {
            // A closed store leaves AnalyticsManager keeping the events in memory; without the
            // upload queue EventFlusher discards its batches.
            Log.e("Xplode.Analytics", "Cannot open the queue file " + file, e);
        }
    }
}
