/*
 * A FileObjectQueue that remembers the file it was opened on. Bus subscribers compare this file
 * with their own to tell whether a posted queue is theirs.
 */
package com.quaderia.sdk.internal.analytics;

import com.squareup.tape.FileObjectQueue;

import java.io.File;
import java.io.IOException;

/**
 * The queue a PersistedFile holds: a tape file queue on that file. EventSyncTask opens it off the
 * main thread and posts it on the event bus, where the EventStore or EventUploader with the same
 * file takes it.
 */
public final class EventQueue extends FileObjectQueue {

    public final File file;

    public EventQueue(File file, FileObjectQueue.Converter converter) throws IOException {
        super(file, converter);
        // Set after super, which opens the file; if that throws IOException, no instance exists.
        this.file = file;
    }
}
