package com.quaderia.sdk.internal.events.analytics;

/**
 * Posted when an upload was refused (any status but 204) or could not be sent.
 */
public final class PackageUploadFailed {
}
