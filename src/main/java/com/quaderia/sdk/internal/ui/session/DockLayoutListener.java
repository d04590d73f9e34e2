/*
 * Registered on the activity's decor view tree observer, it passes every global layout to the
 * session's bindActivity, which rechecks the fullscreen flag.
 */
package com.quaderia.sdk.internal.ui.session;

import android.app.Activity;
import android.view.ViewTreeObserver;

/**
 * Follows the layout of the activity's window and binds the dock to it after each pass, until
 * the session is removed.
 */
public final class DockLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ActivitySession session;
    final Activity activity;

    public DockLayoutListener(ActivitySession session, Activity activity) {
        this.session = session;
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        if (session.finished) {
            // On the next pass after the session finishes, the listener removes itself from the
            // decor view's observer and skips bindActivity.
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            return;
        }
        session.bindActivity(activity);
    }
}
