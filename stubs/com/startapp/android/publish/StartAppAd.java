// Stand-in for the StartApp ad SDK's StartAppAd (the real SDK can't be had here). No splash,
// slider or back/resume ad is ever shown: each call only notes that nothing was shown.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {

	/**
	 * Built in a field initializer, before the activity is created, so the context is only kept.
	 */
	private final Context context;

	public StartAppAd(Context context) {
		this.context = context;
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
		Log.i(StartAppSDK.TAG, "no splash ad for " + activity.getClass().getSimpleName());
	}

	public static void showSlider(Activity activity) {
		Log.i(StartAppSDK.TAG, "no slider ad for " + activity.getClass().getSimpleName());
	}

	public void onBackPressed() {
		Log.i(StartAppSDK.TAG, "no exit ad for " + context.getClass().getSimpleName());
	}

	public void onResume() {
		Log.i(StartAppSDK.TAG, "no ad to resume for " + context.getClass().getSimpleName());
	}
}
