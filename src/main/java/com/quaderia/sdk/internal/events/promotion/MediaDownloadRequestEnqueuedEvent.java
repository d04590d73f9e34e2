/*
 * Wraps the MediaDownloadTask object itself, not a copy of its fields, so subscribers see the same
 * task the queue will run.
 */
package com.quaderia.sdk.internal.events.promotion;

import com.quaderia.sdk.internal.task.MediaDownloadTask;

/** A media download was handed to the request queue; it stays pending under its url. */
public final class MediaDownloadRequestEnqueuedEvent {
    public final MediaDownloadTask request;

    public MediaDownloadRequestEnqueuedEvent(MediaDownloadTask request) {
        this.request = request;
    }
}
