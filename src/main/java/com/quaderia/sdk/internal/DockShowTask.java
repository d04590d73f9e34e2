/*
 * The show counterpart of DockHideTask. It asks promotionRegistry to show the dock of the
 * activity's session at the stored offset.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;

import com.quaderia.sdk.internal.ui.session.ActivitySessionManager;

public final class DockShowTask implements Runnable {
    final XplodeSdk sdk;
    final Activity activity;
    final int offset;

    public DockShowTask(final XplodeSdk xplodeSdk, final Activity activity, final int offset) {
        this.sdk = xplodeSdk;
        this.activity = activity;
        this.offset = offset;
    }

    @Override public final void run() {
        // Shows the dock of the session under this activity's key at the given offset; the sdk
        // field is never read.
        XplodeSdk.promotionRegistry.showDockAt(ActivitySessionManager.keyFor(activity), offset, true);
    }
}
