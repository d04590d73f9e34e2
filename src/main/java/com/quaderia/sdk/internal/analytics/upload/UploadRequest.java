/*
 * A serializable wrapper holding one UploadPayload. EventUploader peeks at these and sends the
 * payload inside.
 */
package com.quaderia.sdk.internal.analytics.upload;

import java.io.Serializable;

/**
 * An element of the EventUploader's queue file: one payload waiting to be accepted by the server.
 */
public final class UploadRequest implements Serializable {

    public final UploadPayload payload;

    public UploadRequest(UploadPayload payload) {
        this.payload = payload;
    }
}
