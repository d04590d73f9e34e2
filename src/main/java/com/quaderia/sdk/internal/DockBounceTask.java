/*
 * When run, bounces the dock of the activity's promotion session. The session is looked up in
 * XplodeSdk.promotionRegistry under the activity's key. A BounceEndListener bound to the same
 * session is told when the animation ends.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;

import com.quaderia.sdk.dependencies.animation.Animation;
import com.quaderia.sdk.internal.ui.session.ActivitySession;
import com.quaderia.sdk.internal.ui.session.BounceEndListener;
import com.quaderia.sdk.internal.ui.session.ActivitySessionManager;

public final class DockBounceTask implements Runnable {
    final XplodeSdk sdk;
    final Activity activity;

    public DockBounceTask(final XplodeSdk xplodeSdk, final Activity activity) {
        this.sdk = xplodeSdk;
        this.activity = activity;
    }

    @Override public final void run() {
        ActivitySession session = XplodeSdk.promotionRegistry.getSession(ActivitySessionManager.keyFor(activity));
        // Only a session that exists, has started and has not finished is bounced; any other case
        // returns without doing anything.
        if (session == null || !session.started || session.finished) return;

        // A session whose dock has not been built yet has nothing to bounce.
        if (session.dockView != null) {
            Animation bounce = session.createBounce(session.dockView.root, false);
            // Attached before start, so the listener is in place for the whole run of the
            // animation.
            bounce.addListener(new BounceEndListener(session));
            bounce.start();
        }
    }
}
