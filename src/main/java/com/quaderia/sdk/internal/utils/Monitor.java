package com.quaderia.sdk.internal.utils;

import android.os.SystemClock;

/** Marks the moment a promotion decision (sampling, presentation) starts. */
public final class Monitor {

    /** Milliseconds since boot at which the decision started. */
    public final long startedAt;

    public Monitor() {
        startedAt = SystemClock.elapsedRealtime();
    }
}
