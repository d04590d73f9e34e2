/*
 * A Runnable that PromotionLoadedTask posts on the UI thread when a dock promotion is updated
 * (kind 4). It has the promotion registry show the dock again for the activity's current session,
 * using the newly loaded breakpoint.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;

import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.ui.session.ActivitySessionManager;
import com.quaderia.sdk.internal.promo.model.Breakpoint;

final class DockRefresher implements Runnable {
	final Breakpoint breakpoint;
	final Activity activity;
	final PromotionHandler owner;

	DockRefresher(PromotionHandler owner, Activity activity, Breakpoint breakpoint) {
		this.owner = owner;
		this.activity = activity;
		this.breakpoint = breakpoint;
	}

	@Override
	public final void run() {
		XplodeSdk.getInstance();
		ActivitySessionManager registry = XplodeSdk.getPromotionRegistry();
		registry.showDock(activity, registry.getSession(activity), breakpoint, true);
	}
}
