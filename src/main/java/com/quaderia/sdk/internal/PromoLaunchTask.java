/*
 * Sets up a tap-driven promotion session for one activity and placement. It maps an empty
 * placement to "_default", replaces any session stored under the activity's key in the shared
 * registry with a new one, then posts a DockSetupTask to the main-thread poster. The new session
 * holds a TapListener that keeps a reference back to this task. A completed tap later reads this
 * task's activity to show the promotion.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.quaderia.sdk.internal.ui.session.ActivitySession;
import com.quaderia.sdk.internal.ui.session.ActivitySessionManager;
import com.quaderia.sdk.internal.promo.DockSetupTask;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

public final class PromoLaunchTask implements Runnable {

    final XplodeSdk sdk;
    final Activity activity;
    final String placement;
    final boolean persistent;
    final int offset;

    public PromoLaunchTask(XplodeSdk owner, String placement, Activity activity, boolean persistent, int offset) {
        this.sdk = owner;
        this.placement = placement;
        this.activity = activity;
        this.persistent = persistent;
        this.offset = offset;
    }

    @Override public final void run() {
        // TextUtils.isEmpty is true for both null and "", so either one becomes "_default".
        final String actualPlacement = TextUtils.isEmpty(placement) ? "_default" : placement;

        // Drop a session of this activity that belongs to another placement
        ActivitySessionManager registry = XplodeSdk.promotionRegistry;
        ActivitySession existing = (ActivitySession) registry.sessions.get(ActivitySessionManager.keyFor(activity));
        if (existing != null && !existing.breakpointName.equals(placement)) {
            XplodeSdk.promotionRegistry.removeSession(ActivitySessionManager.keyFor(activity));
        }

        // The density-scaled touch slop is the largest movement that TapListener still counts as a
        // tap.
        int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        TapListener tapListener = new TapListener(this, touchSlop, actualPlacement);

        // Start new session
        String key = ActivitySessionManager.keyFor(activity);
        // Removing by key before the put means each activity key holds at most one session, even
        // when the check above kept the old one.
        registry.removeSession(key);
        ActivitySession session = new ActivitySession(activity.getApplicationContext(), persistent, tapListener, actualPlacement, offset);
        registry.sessions.put(key, session);

        // start dock setup
        MainThreadPoster.getInstance().post(new DockSetupTask(XplodeSdk.promotionHandler, actualPlacement, activity));
    }

}
