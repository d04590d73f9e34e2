// Stand-in for the StartApp ad SDK's StartAppSDK (the real SDK can't be had here). It serves no
// ads.
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {

	static final String TAG = "StartAppSDK";

	/**
	 * Ignores devId and returnAdsEnabled, which the SDK uses.
	 */
	public static void init(Activity activity, String devId, String appId, boolean returnAdsEnabled) {
		Log.i(TAG, "initialized for app " + appId + " in " + activity.getPackageName() + "; no ads are served");
	}
}
