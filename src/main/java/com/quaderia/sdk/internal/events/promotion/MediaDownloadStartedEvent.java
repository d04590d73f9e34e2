package com.quaderia.sdk.internal.events.promotion;

/** Posted by MediaDownloadTask when it opens the connection for a download. */
public final class MediaDownloadStartedEvent {
}
