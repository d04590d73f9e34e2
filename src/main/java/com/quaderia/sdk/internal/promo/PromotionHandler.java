package com.quaderia.sdk.internal.promo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quaderia.sdk.dependencies.image.ImageSource;
import com.quaderia.sdk.dependencies.image.ImageRequest;
import com.quaderia.sdk.dependencies.image.ImageKind;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.PreferencesHolder;
import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.events.PromotionEvents.ClickEvent;
import com.quaderia.sdk.internal.events.PromotionEvents.PromotionLoadFailedEvent;
import com.quaderia.sdk.internal.events.PromotionEvents.PromotionLoadFinishedEvent;
import com.quaderia.sdk.internal.events.PromotionEvents.PromotionLoadStartEvent;
import com.quaderia.sdk.internal.events.promotion.MediaContentLoadFailedEvent;
import com.quaderia.sdk.internal.events.promotion.MediaContentLoadedEvent;
import com.quaderia.sdk.internal.events.promotion.MediaDownloadRequestEnqueuedEvent;
import com.quaderia.sdk.internal.events.promotion.MultiPromotionsLoadedEvent;
import com.quaderia.sdk.internal.events.promotion.PromotionLoadedEvent;
import com.quaderia.sdk.internal.events.promotion.PromotionNotAvailableEvent;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.LoadMultiPromotionRequest;
import com.quaderia.sdk.internal.task.LoadPromotionTask;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.PromotionVideo;
import com.quaderia.sdk.internal.utils.ImageFetcher;
import com.quaderia.sdk.internal.utils.Monitor;
import com.quaderia.sdk.internal.utils.TouchUtils;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Coordinates loading, caching and presenting of breakpoint promotions and keeps track of the
 * pending requests.
 */
@TargetApi(5)
public final class PromotionHandler
{

	/**
	 * Keys are request keys, media cache keys, video URLs or breakpoint names, and values are the
	 * outstanding requests. The concurrent map lets the loops below iterate while handlers add or
	 * remove entries, without ConcurrentModificationException.
	 */
	protected Map pendingRequests = new ConcurrentHashMap();
	boolean active = true;

	public PromotionHandler()
	{
		EventBusHolder.getBus().register(this);
	}

	/**
	 * Retrieves the cached {@link Breakpoint} by the given name and marks it as cached.
	 *
	 * @param context
	 *            the activity
	 * @param breakpoint
	 *            the breakpoint name
	 *
	 * @return the {@link Breakpoint} instance or {@code null} if not found
	 */
	static Breakpoint findBreakpoint(Activity context, String breakpoint)
	{
		PromotionCache.getInstance();
		Breakpoint b = PromotionCache.loadBreakpoint(context, breakpoint);
		if (b != null)
		{
			// Callers can tell a cache hit from a fresh load by this flag, and the click enqueuers pass
			// it into the click request.
			b.cached = true;
		}
		return b;
	}

	public final void loadPromotion(Activity context, LoadPromotionTask r)
	{
		// The requested event goes out at once on the caller's thread, while the load itself runs
		// later on the poster.
		EventBusHolder.getBus().post(new PromotionLoadStartEvent(r.promotionId));

		// The weak reference keeps a queued task from holding a finished activity alive.
		WeakReference contextRef = new WeakReference(context);
		MainThreadPoster.getInstance().post(new ScheduleRequestTask(this, contextRef, r));
	}

	public final void showBreakpoint(Activity context, Breakpoint breakpoint, boolean forceClickThrough)
	{
		MainThreadPoster.getInstance().post(new ShowPromotionTask(this, breakpoint, forceClickThrough, context));
	}

	/**
	 * Requires breakpoint.settings to be non-null. A sampled-out dock is dropped without trace:
	 * nothing is posted or tracked.
	 */
	final void dockBreakpoint(Breakpoint breakpoint, Activity context)
	{
		float samplingRate = breakpoint.settings.samplingRate;
		new Monitor();
		boolean sampledOut = isSampledOut(samplingRate, false);

		if (!sampledOut)
		{
			WeakReference contextRef = new WeakReference(context);
			MainThreadPoster.getInstance().postOnUiThread(new DockAttachTask(this, contextRef, breakpoint));
		}
	}

	/**
	 * Cancels every queued request except dock loads (kinds 3 and 4, which PromotionLoadedTask
	 * treats as dock loaded and dock updated) and multi-promotion loads. Cancelled entries stay in
	 * the map until an event handler or removePending removes them.
	 */
	public final void cancelPendingRequests()
	{
		Iterator i = pendingRequests.entrySet().iterator();
		while(i.hasNext())
		{
			Entry e = (Entry) i.next();
			Object r = e.getValue();

			boolean preserve = false;
			if (r instanceof LoadPromotionTask)
			{
				// dock requests survive cancellation
				LoadPromotionTask loadPromotion = (LoadPromotionTask) r;
				preserve = loadPromotion.kind == 4 || loadPromotion.kind == 3;
			}
			else
			{
				preserve = r instanceof LoadMultiPromotionRequest;
			}

			if (!preserve)
			{
				// Every value that is not preserved is cast to NetworkRequest, so only request
				// objects may be stored in pendingRequests.
				RequestQueue.getInstance().cancel((NetworkRequest) r);
			}
		}
	}

	public final void reportPresentation(Breakpoint breakpoint, long presentedTime, Set trackingIds)
	{
		MainThreadPoster.getInstance().post(new PresentRequestEnqueuer(this, breakpoint, presentedTime, trackingIds));
	}

	public final void reportMediaPresentation(Breakpoint breakpoint, long presentedTime, boolean videoPresented)
	{
		MainThreadPoster.getInstance().post(new MediaPresentRequestEnqueuer(this, breakpoint, presentedTime, videoPresented));
	}

	public final void reportClick(Breakpoint breakpoint, long presentedTime, boolean installed, String tracking, int position)
	{
		// The request is built later, on the poster, from the breakpoint's name, promotion and
		// cached flag as they are when it runs.
		EventBusHolder.getBus().post(new ClickEvent(breakpoint.name));
		MainThreadPoster.getInstance().post(new PositionClickRequestEnqueuer(this, breakpoint, presentedTime, installed, tracking, position));
	}

	public final void removePending(String key)
	{
		pendingRequests.remove(key);
	}

	public final void loadMultiPromotions(Context context, Map breakpoints)
	{
		MainThreadPoster.getInstance().post(new MultiPromotionRequester(this, breakpoints, context));
	}

	/**
	 * Looks through the breakpoints directory for the cached breakpoints and provides the names
	 * of those that cannot be loaded, have no settings or are cross-session enabled and targeted
	 * at the given id.
	 *
	 * @param context
	 *            the activity
	 * @param finalAnonymousId
	 *            the id compared with the breakpoint's target id
	 *
	 * @return the collection of breakpoint names
	 */
	static Map collectBreakpointNames(Activity context, String finalAnonymousId)
	{
		PromotionCache.getInstance();

		// Used as a set: the value 1 is only a marker.
		Map breakpointNames = new HashMap();
		File breakpointsDir = PromotionCache.getBreakpointsDir(context);

		// File names in the breakpoints directory are breakpoint names, because
		// PromotionLoadedTask writes each breakpoint under its name.
		for (String breakpointName : breakpointsDir.list())
		{
			boolean isEligible = false;
			Breakpoint breakpoint = PromotionCache.loadBreakpoint(context, breakpointName);
			if (breakpoint == null)
			{
				// A file that cannot be loaded as a breakpoint is still included.
				isEligible = true;
			}
			else
			{
				BreakpointSettings settings = breakpoint.settings;
				// With settings present, a breakpoint is included only if it is cross-session,
				// targeted, and its targetUserId matches the id ignoring case. All other
				// breakpoints with settings are left out.
				if (settings == null)
				{
					// breakpoints without settings are always included
					isEligible = true;
				}
				else if (settings.crossSessionEnabled)
				{
					// breakpoint is cross-session enabled
					if (settings.targeted)
					{
						if (settings.targetUserId.equalsIgnoreCase(finalAnonymousId))
						{
							isEligible = true;
						}
					}
				}
			}

			if (isEligible)
			{
				breakpointNames.put(breakpointName, 1);
			}
		}

		return breakpointNames;
	}

	/**
	 * Prepares icon and content images according to the given promotion.
	 *
	 * @param context
	 *            the application context
	 * @param breakpointName
	 *            the breakpoint name
	 * @param promotion
	 *            the loaded promotion
	 *
	 * @return {@code true} if a video download was enqueued
	 */
	final boolean prepareImages(Context context, String breakpointName, Promotion promotion)
	{
		PromotionCache.getInstance();

		List requests = new ArrayList();
		if (promotion instanceof InterstitialPromotion)
		{
			InterstitialPromotion interPromo = (InterstitialPromotion) promotion;
			// create icon image request
			int iconSize = TouchUtils.dpToPx(60, context.getResources().getDisplayMetrics().density);
			PromotionImage icon = interPromo.icon;
			if (icon != null)
			{
				// The icon is requested as a 60 dp square; at density 2.0 that is 120 × 120 px.
				requests.add(new ImageRequest(PromotionCache.createImageSource(icon), iconSize,
						iconSize, ImageKind.a));
			}
			// fetch content image request
			int[] screenSize = TouchUtils.getScreenSize(context);
			// Only the first image of each list is fetched, and an empty list adds no request.
			List contentImages = interPromo.getImages(Configuration.ORIENTATION_PORTRAIT);
			if (contentImages.size() > 0)
			{
				PromotionImage pi = (PromotionImage) contentImages.get(0);
				// Scalable images carry their own size and scale mode into the request. Other
				// images are requested by URL only.
				ImageSource source = pi.resizable
						? new ImageSource.Builder(pi.url, pi.width, pi.height).scaleType(pi.resizeMode).build()
						: new ImageSource.Builder(pi.url).build();
				requests.add(new ImageRequest(source, screenSize[0], screenSize[1],
						ImageKind.b));
			}
			// fetch landscape image for the breakpoint as well
			List landscapeContentImages = interPromo.getImages(Configuration.ORIENTATION_LANDSCAPE);
			if (landscapeContentImages.size() > 0)
			{
				PromotionImage landscapePromotionImage = (PromotionImage) landscapeContentImages.get(0);
				// Width and height are swapped for the landscape image, so a 1080 × 1920 screen
				// requests 1920 × 1080.
				requests.add(new ImageRequest(
						PromotionCache.createImageSource(landscapePromotionImage), screenSize[1], screenSize[0],
						ImageKind.b));
			}
		}
		else if (promotion instanceof GridPromotion)
		{
			PromotionCache.addGridImages(context, (GridPromotion) promotion, requests);
		}
		else if (promotion instanceof RecommendedAppsPromotion)
		{
			PromotionCache.addRecommendedAppImages(context, (RecommendedAppsPromotion) promotion, requests);
		}

		// launches image fetchers
		ImageFetcher.getInstance().fetch(requests);

		// Video is handled apart from images and only on a fast network, so this may return false
		// even for a media promotion.
		return enqueueVideoIfNeeded(context, breakpointName, promotion);
	}

	/**
	 * Returns {@code true} if the sampling rate excludes this occurrence.
	 *
	 * @param samplingRate
	 *            the share of occurrences that pass, {@code 1.0} for all
	 * @param ignoreSampling
	 *            {@code true} to let every occurrence pass
	 */
	static boolean isSampledOut(float samplingRate, boolean ignoreSampling)
	{
		// A rate of exactly 1.0 never samples out. With 0.25, Math.random() in [0, 1) exceeds it
		// about 75 % of the time, and rates above 1 never sample out.
		return samplingRate != 1.0f && !ignoreSampling && Math.random() > samplingRate;
	}

	/**
	 * Loads the promotion by the given breakpoint name and tries to fallback on the default
	 * breakpoint in case either of validation filters did not pass
	 *
	 * @param context
	 *            the activity
	 * @param breakpointName
	 *            the breakpoint name
	 * @param promotionNop
	 *            collects the names of breakpoints that could not be used, may be {@code null}
	 *
	 * @return a loaded promotion
	 */
	public static Breakpoint findBreakpointWithFallback(Activity context, String breakpointName, Map promotionNop)
	{
		Breakpoint breakpoint = findBreakpoint(context, breakpointName);
		// Fallback order is the named breakpoint, then "_default", then "_default_grid". The named
		// one is recorded when it is missing or invalid, but "_default" is recorded only when
		// missing, not when invalid.
		if (breakpoint == null || breakpoint.promotion == null || !breakpoint.promotion.isValid())
		{
			// fallback on default
			if (promotionNop != null)
			{
				promotionNop.put(breakpointName, 1);
			}
			breakpoint = findBreakpoint(context, "_default");
			if (breakpoint == null || breakpoint.promotion == null || !breakpoint.promotion.isValid())
			{
				if (breakpoint == null && promotionNop != null)
				{
					promotionNop.put("_default", 1);
				}
				// fallback on default grid promotion
				breakpoint = findBreakpoint(context, "_default_grid");
			}
			// "_default_grid" is returned without a validity check, and null means no candidate
			// was found.
			if (breakpoint == null && promotionNop != null)
			{
				promotionNop.put("_default_grid", 1);
			}
		}
		return breakpoint;
	}

	/**
	 * Checks if any of active enqueued multi breakpoint requests contained the given breakpoint in
	 * list
	 *
	 * @param breakpointName
	 *            the breakpoint name
	 * @param pendingRequests
	 *            a list of already enqueued requests
	 *
	 * @return {@code true} if the request currently contains the given breakpoint
	 */
	@SuppressWarnings("rawtypes")
	static boolean containsBreakpoint(String breakpointName, Map pendingRequests)
	{
		Iterator i = pendingRequests.entrySet().iterator();
		boolean contains = false;
		while(i.hasNext())
		{
			Entry e = (Entry) i.next();
			// Only multi-promotion requests are inspected. Single loads, media downloads and multi
			// requests without a breakpoint map never match.
			if (!(e.getValue() instanceof LoadMultiPromotionRequest))
			{
				continue;
			}

			LoadMultiPromotionRequest r = (LoadMultiPromotionRequest) e.getValue();
			if (r.breakpoints != null)
			{
				contains = r.breakpoints.containsKey(breakpointName);
				if (contains)
				{
					break;
				}
			}
		}

		return contains;
	}

	/**
	 * Enqueues video for downloading if current promotion contains video and a fast network
	 * connection is up
	 *
	 * @param context
	 *            the application context
	 * @param breakpointName
	 *            the breakpoint name
	 * @param promotion
	 *            the promotion instance
	 *
	 * @return {@code true} if a video download was enqueued
	 */
	final boolean enqueueVideoIfNeeded(Context context, String breakpointName, Promotion promotion)
	{
		boolean enqueued = false;
		XplodeSdk.getAppUtils();
		NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		boolean fastNetwork = false;
		if (activeNetwork != null && activeNetwork.isConnected())
		{
			int type = activeNetwork.getType();
			int subtype = activeNetwork.getSubtype();
			// Subtypes named only in later platform versions are checked behind SDK_INT guards.
			if (type == ConnectivityManager.TYPE_WIFI)
			{
				// WiFi
				fastNetwork = true;
			}
			else if (type == ConnectivityManager.TYPE_MOBILE)
			{
				// mobile network, only 3G and better subtypes count as fast
				switch (subtype)
				{
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
						fastNetwork = true;
						break;
					default:
						fastNetwork = false;
						break;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (subtype == TelephonyManager.NETWORK_TYPE_EHRPD || subtype == TelephonyManager.NETWORK_TYPE_LTE))
				{
					fastNetwork = true;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && subtype == TelephonyManager.NETWORK_TYPE_EVDO_B)
				{
					fastNetwork = true;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && subtype == TelephonyManager.NETWORK_TYPE_HSPAP)
				{
					fastNetwork = true;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && subtype == TelephonyManager.NETWORK_TYPE_IDEN)
				{
					fastNetwork = false;
				}
			}
		}
		if (promotion != null && promotion instanceof MediaPromotion && fastNetwork)
		{
			// collect all promotion video resources to enqueue it for fetching
			PromotionVideo video = ((MediaPromotion) promotion).video;
			// Nothing is enqueued when a download is already pending under the video URL or the
			// file is already on disk.
			if (video != null && !pendingRequests.containsKey(video.url))
			{
				// check if video has been downloaded already
				MediaCache.getInstance();
				if (!MediaCache.isMediaDownloaded(context, video.url))
				{
					WeakReference contextRef = new WeakReference(context);
					// New downloads start at attempt 0; see onMediaContentLoadFailed for retries.
					MainThreadPoster.getInstance().post(new MediaDownloadEnqueuer(contextRef, 0, breakpointName, video.url));
					enqueued = true;
				}
			}
		}
		return enqueued;
	}

	@com.squareup.otto.Subscribe
	public final void onPromotionLoaded(PromotionLoadedEvent event)
	{
		if (pendingRequests.containsKey(event.requestKey))
		{
			pendingRequests.remove(event.requestKey);
		}

		EventBusHolder.getBus().post(new PromotionLoadFinishedEvent(event.breakpointName));
		MainThreadPoster.getInstance().post(new PromotionLoadedTask(this, event));
	}

	@com.squareup.otto.Subscribe
	public final void onMultiPromotionsLoaded(MultiPromotionsLoadedEvent event)
	{
		if (pendingRequests.containsKey(event.requestKey))
		{
			pendingRequests.remove(event.requestKey);
		}

		Context context = event.contextRef.get();
		// cache_breakpoints defaults to true and is set to false after the first multi-promotion
		// load whose context is still alive. It is never set back here.
		if (context != null && PreferencesHolder.getPreferences(context).getBoolean("cache_breakpoints", true))
		{
			SharedPreferences.Editor e = PreferencesHolder.getPreferences(context).edit();
			e.putBoolean("cache_breakpoints", false);
			e.apply();
		}
	}

	@com.squareup.otto.Subscribe
	public final void onMediaDownloadRequestEnqueued(MediaDownloadRequestEnqueuedEvent event)
	{
		String cacheKey = event.request.url;
		new StringBuilder("Enqueued new media download request with key [").append(cacheKey).append("].");
		// The entry is stored under the video URL, the key the completion handlers and
		// enqueueVideoIfNeeded look it up by.
		pendingRequests.put(cacheKey, event.request);
	}

	@com.squareup.otto.Subscribe
	public final void onMediaContentLoaded(MediaContentLoadedEvent event)
	{
		pendingRequests.remove(event.url);

		new StringBuilder("Media content for breakpoint ").append(event.breakpointName).append(" from ").append(event.url)
				.append(" successfully loaded to ").append(event.destination).append(".");

		MainThreadPoster.getInstance().post(new MediaStorageUpdater(this, event));
	}

	@com.squareup.otto.Subscribe
	public final void onMediaContentLoadFailed(MediaContentLoadFailedEvent event)
	{
		pendingRequests.remove(event.url);
		if (event.retryable)
		{
			// Non-retryable failures and attempts of 12 or more are dropped, and the pending entry
			// is already gone by then.
			if (event.attempt < 12)
			{
				int counter = event.attempt + 2;
				// Delay in ms is (2^counter − 1) / 2 × 100 in floating point. Attempt 0 gives
				// counter 2 and 150 ms, attempt 4 gives counter 6 and 3150 ms, and attempt 11
				// gives counter 13 and 409,550 ms.
				long delay = (long) ((Math.pow(2, counter) - 1.0) / 2 * 100);
				MediaDownloadEnqueuer enqueueTask = new MediaDownloadEnqueuer(event.contextRef, counter, event.breakpointName,
						event.url);
				MainThreadPoster.getInstance().postDelayed(enqueueTask, delay);

				new StringBuilder("Trying to load media content [").append(event.url).append("] with delay ").append(delay)
						.append("...");
			}
		}
	}

	@com.squareup.otto.Subscribe
	public final void onPromotionLoadFailed(PromotionLoadFailedEvent event)
	{
		pendingRequests.remove(event.requestKey);

		Log.i("Xplode.PromotionHandler", "Promotion [" + event.requestKey + "] could not be loaded, network down.");
		new StringBuilder("Promotion load failed with status ").append(event.status).append(" clearing outstanding request...");
		new StringBuilder("Message: ").append(event.message);
	}

	/**
	 * Handles the event dispatched when the promotion is not currently available on server.
	 */
	@com.squareup.otto.Subscribe
	public final void onPromotionNotAvailable(PromotionNotAvailableEvent event)
	{
		// ScheduleRequestTask keeps the entry under the request key.
		pendingRequests.remove(event.requestKey);

		Log.i("Xplode.PromotionHandler", "No promotion for [" + event.breakpointName + "] available on server.");
		new StringBuilder().append(event.breakpointName).append(" not available, clearing outstanding request...");
	}

	/**
	 * Tracks no-op promotion event to analytics backend
	 *
	 * @param breakpoint
	 *            the breakpoint that was not loaded
	 * @param loadKind
	 *            the reason reported with the event
	 */
	static void trackNoPromotion(Breakpoint breakpoint, String loadKind)
	{
		// A null breakpoint or null settings is accepted, and tracking or breakpoint_name is then
		// left out. "reason" is always sent, even when loadKind is null.
		String tracking = null;
		String breakpointName = null;

		if (breakpoint != null && breakpoint.settings != null)
		{
			tracking = breakpoint.settings.tracking;
		}
		if (breakpoint != null)
		{
			breakpointName = breakpoint.name;
		}

		Map data = new HashMap();
		data.put("reason", loadKind);
		if (tracking != null)
		{
			data.put("tracking", tracking);
		}
		if (breakpointName != null)
		{
			data.put("breakpoint_name", breakpointName);
		}

		Analytics.track("__/promotions/nop", data, true);
	}

}
