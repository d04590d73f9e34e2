package com.quaderia.sdk.internal;

import android.app.Activity;

import com.quaderia.sdk.internal.ui.session.ActivitySessionManager;

public final class SessionUpdateTask implements Runnable {
    final XplodeSdk sdk;
    final Activity activity;
    final int state;

    public SessionUpdateTask(final XplodeSdk xplodeSdk, final Activity activity, final int state) {
        this.sdk = xplodeSdk;
        this.activity = activity;
        this.state = state;
    }

    @Override public final void run() {
        // Updates the session under this activity's key with the given state; the sdk field is
        // never read.
        XplodeSdk.promotionRegistry.updateSession(ActivitySessionManager.keyFor(activity), state);
    }
}
