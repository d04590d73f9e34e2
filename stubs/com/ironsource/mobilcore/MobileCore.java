// Stand-in for the MobileCore ad SDK's MobileCore (the real SDK can't be had here). There are no
// ads: the offer wall is never ready and showing it shows nothing.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore {

	private static final String TAG = "MobileCore";

	public enum LOG_TYPE {
		DEBUG
	}

	public enum AD_UNITS {
		ALL_UNITS
	}

	public static void init(Activity activity, String devHash, LOG_TYPE type, AD_UNITS... units) {
		if (type == LOG_TYPE.DEBUG) {
			Log.d(TAG, "initialized for " + activity.getPackageName() + " with " + units.length
					+ " ad unit(s); no ads are served");
		}
	}

	/**
	 * Never called back: no offer wall becomes ready here.
	 */
	public static void setOfferwallReadyListener(OnReadyListener listener) {
	}

	public static boolean isOfferwallReady() {
		return false;
	}

	/**
	 * There is no offer wall to show, so the wall counts as closed at once: onClosed (may be
	 * null) runs straight away.
	 */
	public static void showOfferWall(Activity activity, Runnable onClosed) {
		Log.d(TAG, "no offer wall for " + activity.getClass().getSimpleName());
		if (onClosed != null) {
			onClosed.run();
		}
	}
}
