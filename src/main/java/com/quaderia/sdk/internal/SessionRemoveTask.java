/*
 * Removes the promotion session for one activity from the shared registry, using the same key that
 * PromoLaunchTask stores it under.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;

import com.quaderia.sdk.internal.ui.session.ActivitySessionManager;

public final class SessionRemoveTask implements Runnable {
    final XplodeSdk sdk;
    final Activity activity;

    public SessionRemoveTask(final XplodeSdk xplodeSdk, final Activity activity) {
        this.sdk = xplodeSdk;
        this.activity = activity;
    }

    @Override public final void run() {
        XplodeSdk.promotionRegistry.removeSession(ActivitySessionManager.keyFor(activity));
    }
}
