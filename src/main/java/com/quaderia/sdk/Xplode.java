package com.quaderia.sdk;

import android.app.Activity;
import android.content.Context;

import com.quaderia.sdk.internal.PromoLaunchTask;
import com.quaderia.sdk.internal.DockBounceTask;
import com.quaderia.sdk.internal.SessionRemoveTask;
import com.quaderia.sdk.internal.DockShowTask;
import com.quaderia.sdk.internal.DockHideTask;
import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

import java.util.Map;

/** The Xplode public API class.
 * <p>This class exposes the main functionality methods of the SDK.</p>
 * <p>To start, call {@link #initialize(Context, String, String)} or {@link #initialize(Context, String, String, String)}.</p>
 * <ul>
 * <li>To show a promotion, call {@link #showPromotion(Activity)}.</li>
 * <li>To track SDK events you can use {@link #addStatusListener(XplodeListener)} to add a listener to the SDK.</li>
 * <li>To remove a listener, call {@link #removeStatusListener(XplodeListener)}.</li>
 * <li>To cancel an already started {@link #showPromotion(Activity)}, call {@link #cancelShowPromotion()}.</li>
 * </ul> */
public class Xplode {
	public static final int SDK_VERSION = 33;

    /**
     * Static facade only, so it cannot be instantiated.
     */
    private Xplode(){};

    /** Initializes the SDK. */
    public static void initialize(Context context, String apiKey, String token) {
        XplodeSdk.initialize(context, apiKey, token);
    }

	/** Initializes the SDK with an additional key. */
    public static void initialize(Context context, String apiKey, String token, String ukey) {
        XplodeSdk.initializeWithPlatform(context, apiKey, token, ukey);
    }

    /** Tells if the SDK has been initialized
     * <p>Call this method to ensure that the SDK is ready to use.</p>
     */
    public static boolean isInitialized() {
        return XplodeSdk.isInitialized();
    }

    /** Adds a listener to the Xplode SDK to start listening to events.  */
	public static void addStatusListener (XplodeListener listener) {
		XplodeSdk.addListener(listener);
	}

    /** Remove a listener to the Xplode SDK.  */
	public static void removeStatusListener (XplodeListener listener) {
		XplodeSdk.removeListener(listener);
	}

	/**
     * Sets the orientation used for promotions.
     * Set this before calling {@link #showPromotion(Activity)}
	 */
	public static void setPromotionOrientation(int orientation) {
		// Written straight into the shared instance with no range check. Per the javadoc, set it
		// before showPromotion.
		XplodeSdk.getInstance().promotionOrientation = orientation;
	}

	/** Shows a promotion. */
	public static void showPromotion(final Activity activity) {
		XplodeSdk sdk = XplodeSdk.getInstance();
		// An empty string stands for "no placement".
		sdk.showPromotion(activity, "");
	}

	/** Shows a promotion for the given placement. */
	public static void showPromotion(Activity activity, String name) {
		XplodeSdk sdk = XplodeSdk.getInstance();
		sdk.showPromotion(activity, name);
	}

	/** Deprecated, does nothing. */
	@Deprecated
	public static void cachePromotion(Activity activity) {
	}

	/** Deprecated, does nothing. */
	@Deprecated
	public static void cachePromotion(Activity activity, String name) {
	}

	/** Cancels a started {@link #showPromotion(Activity)}. */
	public static void cancelShowPromotion() {
		XplodeSdk sdk = XplodeSdk.getInstance();
		// There is no handle per call. Cancelling goes through refreshPromotions on the shared
		// instance.
		sdk.refreshPromotions();
	}

    /**
     * Registers the activity with the SDK. Pair it with onPause, which unregisters it.
     */
    public static void onResume(Activity activity) {
		XplodeSdk sdk = XplodeSdk.getInstance();
		sdk.registerActivity(activity);
    }

    public static void onPause(Activity activity) {
		XplodeSdk sdk = XplodeSdk.getInstance();
		sdk.unregisterActivity(activity);
    }

	public static void setupPromotionDock(final Activity activity, String placement, boolean inited) {
		setupPromotionDock(activity, placement, inited, 0);
	}

	/**
	 * The null check runs on the caller's thread, so a bad argument fails at once. The setup
	 * itself is posted and happens after this returns. Yvalue is passed through unchanged, and the
	 * three-argument overload uses 0.
	 */
	public static void setupPromotionDock(final Activity activity, String placement, boolean inited, int Yvalue) {
		XplodeSdk     xplodeSdk      = XplodeSdk.getInstance();

		if (activity == null)
			throw new IllegalArgumentException("Activity argument must not be null!");

        MainThreadPoster.getInstance().post(new PromoLaunchTask(xplodeSdk, placement, activity, inited, Yvalue));
	}

    /**
     * Same pattern as setupPromotionDock: check for null now, then post the task for later.
     */
    public static void removePromotionDock(final Activity activity) {
		XplodeSdk xplodeSdk = XplodeSdk.getInstance();

		if (activity == null)
			throw new IllegalArgumentException("Activity argument must not be null!");
		
        MainThreadPoster.getInstance().post(new SessionRemoveTask(xplodeSdk, activity));
    }

	/**
	 * Same pattern: check for null now, then post a DockBounceTask.
	 */
	public static void bouncePromotionDock(final Activity activity) {
		XplodeSdk     xplodeSdk	   = XplodeSdk.getInstance();

		if (activity == null)
			throw new IllegalArgumentException("Activity argument must not be null!");

        MainThreadPoster.getInstance().post(new DockBounceTask(xplodeSdk, activity));
	}

	/**
	 * Same pattern: check for null now, then post a DockShowTask with Yvalue.
	 */
	public static void showPromotionDock(final Activity activity, int Yvalue) {
		XplodeSdk     xplodeSdk      = XplodeSdk.getInstance();

		if (activity == null)
			throw new IllegalArgumentException("Activity argument must not be null!");

        MainThreadPoster.getInstance().post(new DockShowTask(xplodeSdk, activity, Yvalue));
	}

	/**
	 * Same pattern: check for null now, then post a DockHideTask with Yvalue.
	 */
	public static void hidePromotionDock(final Activity activity, int Yvalue) {
		XplodeSdk     xplodeSdk      = XplodeSdk.getInstance();
		
		if (activity == null)
			throw new IllegalArgumentException("Activity argument must not be null!");

        MainThreadPoster.getInstance().post(new DockHideTask(xplodeSdk, activity, Yvalue));
	}

    /**
     * Checks if the promotion was previously cached.
     * @return True if the promotion was previously cached
     */
    public static boolean isPromotionCached(String placement) {
        // Delegates to the breakpoint cache check for this placement.
        return XplodeSdk.getInstance().isBreakpointCached(placement);
    }

	/** Tells if the SDK has a promotion open.
	 * @return True if the promotion is already open, false otherwise
	 */
	public static boolean isPromotionOpen() {
		XplodeSdk sdk = XplodeSdk.getInstance();
		// Reads the shared flag directly from the instance.
		return sdk.isPromotionOpen;
	}
	
	public static boolean isPromotionDockVisible(Activity activity) {
		XplodeSdk sdk = XplodeSdk.getInstance();
		return sdk.isPromotionShowing(activity);
	}
	
	public static boolean hasPromotionDock(Activity activity) {
		XplodeSdk sdk = XplodeSdk.getInstance();
		// Reports whether the activity is registered, which onResume adds and onPause removes.
		return sdk.isActivityRegistered(activity);
	}

    /** Logs a custom event with the SDK */
    public static void logEvent(String eventName) {
        XplodeSdk sdk = XplodeSdk.getInstance();
        // The one-argument form sends null properties.
        sdk.trackEvent(eventName, null);
    }

    /** Logs a custom event with the SDK */
    public static void logEvent(String eventName, Map properties) {
        XplodeSdk sdk = XplodeSdk.getInstance();
        sdk.trackEvent(eventName, properties);
    }

	/**
	 * Enables (true) or disables (false) preloading of promotions on launch.
	 */
    public static void preloadPromotionsOnLaunch(boolean enable) {
        // Sets a process-wide switch through XplodeSdk.setEnabled.
        XplodeSdk.setEnabled(enable);
    }
}
