/*
 * Holds upload requests in the file analytics-uploads and sends at most one at a time. sending
 * marks the payload in flight. sendNext peeks at the head and enqueues a PackageRequest only while
 * sending is null. onPackageUploaded removes the head only for a reply about that same payload,
 * while onPackageUploadFailed clears sending and removes nothing. The handlers are synchronized on
 * the uploader, so a reply and a newly queued request cannot interleave their changes.
 */
package com.quaderia.sdk.internal.analytics.upload;

import com.quaderia.sdk.internal.analytics.EventQueue;
import com.quaderia.sdk.internal.analytics.PersistedFile;
import com.quaderia.sdk.internal.events.analytics.PackageUploadFailed;
import com.quaderia.sdk.internal.events.analytics.PackageUploaded;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.PackageRequest;
import com.squareup.otto.Subscribe;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;

import java.io.File;

/**
 * The upload requests, kept in a queue file in the given directory. The head of the queue goes to
 * the server as a PackageRequest, one at a time: an accepted one leaves the queue and the next one
 * goes; a refused one stays at the head and goes again when the next request is queued.
 */
public final class EventUploader extends PersistedFile implements ObjectQueue.Listener {

    /** The payload of the PackageRequest in flight, null when none is. */
    private UploadPayload sending;

    public EventUploader(File directory, FileObjectQueue.Converter serializer) {
        super(new File(directory, "analytics-uploads"), serializer);
    }

    /** Takes the queue EventSyncTask opened on this uploader's file. */
    @Subscribe public final synchronized void onQueueOpened(EventQueue opened) {
        if (!opened.file.equals(file)) return;
        // From here on each request EventFlusher queues reaches onAdd.
        opened.setListener(this);
        queue = opened;
        // Sends what an earlier run left in the file.
        sendNext();
    }

    @Override public final synchronized void onAdd(ObjectQueue queue, Object request) {
        // A new request at the tail is sent only when none is in flight; otherwise it waits for
        // the current one's reply.
        sendNext();
    }

    @Override public final void onRemove(ObjectQueue queue) {
        // Only onPackageUploaded removes, and it sends the next request itself.
    }

    @Subscribe public final synchronized void onPackageUploaded(PackageUploaded event) {
        // Compared by identity: a reply about any other payload is ignored and leaves the queue as
        // it is.
        if (event.payload != sending) return;
        sending = null;
        // Removes the head, which is the request whose payload was sent.
        queue.remove();
        sendNext();
    }

    @Subscribe public final synchronized void onPackageUploadFailed(PackageUploadFailed event) {
        // The request stays at the head of the queue for the next attempt.
        sending = null;
    }

    private void sendNext() {
        // Before the queue is open there is nothing to peek at, so nothing is sent.
        UploadRequest next = queue == null ? null : (UploadRequest) queue.peek();
        if (sending == null && next != null) {
            // Set before enqueue, so the same head is not sent again while its reply is awaited.
            sending = next.payload;
            RequestQueue.getInstance().enqueue(new PackageRequest(sending));
        }
    }
}
