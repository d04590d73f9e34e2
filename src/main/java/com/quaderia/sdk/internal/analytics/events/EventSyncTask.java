package com.quaderia.sdk.internal.analytics.events;

import android.util.Log;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.analytics.EventQueue;
import com.squareup.tape.FileObjectQueue;

import java.io.File;
import java.io.IOException;

/**
 * Opens the event store's queue file, with the events left in it by earlier runs, and hands it to
 * the EventStore over the event bus.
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
            EventBusHolder.getBus().post(new EventQueue(file, serializer));
        } catch (IOException e) {
            // The store stays closed and AnalyticsManager keeps the events in memory.
            Log.e("Xplode.Analytics", "Cannot open the event store " + file, e);
        }
    }
}
