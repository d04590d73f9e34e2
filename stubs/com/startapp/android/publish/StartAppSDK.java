// Stand-in for the StartApp ad SDK's StartAppSDK (the real SDK can't be had here). It keeps the
// keys it is given and serves no ads.
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {

	static final String TAG = "StartAppSDK";

	static String developerId;
	static String applicationId;
	static boolean returnAds;

	public static void init(Activity activity, String devId, String appId, boolean returnAdsEnabled) {
		developerId = devId;
		applicationId = appId;
		returnAds = returnAdsEnabled;
		Log.i(TAG, "initialized for app " + appId + " in " + activity.getPackageName() + "; no ads are served");
	}
}
