/*
 * Event object holding the UploadPayload of an upload the server accepted; the payload reference
 * is stored as given.
 */
package com.quaderia.sdk.internal.events.analytics;

import com.quaderia.sdk.internal.analytics.upload.UploadPayload;

/**
 * Posted when the server accepted an upload (204).
 */
public final class PackageUploaded {

    public final UploadPayload payload;

    public PackageUploaded(UploadPayload payload) {
        this.payload = payload;
    }
}
