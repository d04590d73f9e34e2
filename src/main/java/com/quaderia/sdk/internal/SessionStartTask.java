package com.quaderia.sdk.internal;

import android.app.Activity;

import com.quaderia.sdk.internal.ui.session.ActivitySessionManager;

public final class SessionStartTask implements Runnable {
    final XplodeSdk sdk;
    final Activity activity;
    final int state;

    public SessionStartTask(final XplodeSdk xplodeSdk, final Activity activity, final int state) {
        this.sdk = xplodeSdk;
        this.activity = activity;
        this.state = state;
    }

    @Override public final void run() {
        // Starts the session under this activity's key with the given state; the sdk field is
        // never read.
        XplodeSdk.promotionRegistry.startSession(ActivitySessionManager.keyFor(activity), state, true);
    }
}
