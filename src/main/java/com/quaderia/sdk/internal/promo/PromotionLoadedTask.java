/*
 * Handles one finished promotion load, posted by PromotionHandler.onPromotionLoaded after it drops
 * the request's pending entry. It writes the breakpoint's name, settings and promotion as a gzip
 * file in the breakpoints directory. It then parses both JSON strings and, depending on the
 * event's kind, preloads images and shows, docks or refreshes the promotion through
 * PromotionHandler. Nothing is presented without a live activity.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quaderia.sdk.internal.events.promotion.PromotionLoadedEvent;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.sdk.internal.promo.model.properties.PromotionVideo;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class PromotionLoadedTask implements Runnable {
	final PromotionLoadedEvent event;
	final PromotionHandler owner;

	PromotionLoadedTask(PromotionHandler owner, PromotionLoadedEvent event) {
		this.owner = owner;
		this.event = event;
	}

	@Override
	public final void run() {
		Context context = event.contextRef == null ? null : (Context) event.contextRef.get();

		// Both caching and presenting need the context, so a collected context ends the task
		// before the cache file is touched.
		if (context == null) {
			return;
		}

		PromotionCache.getInstance();
		String settingsJson = event.settingsJson;
		String promotionJson = event.promotionJson;
		String breakpointName = event.breakpointName;

		// results of kind 2 are neither cached nor presented
		if (event.kind != 2) {
			Log.isLoggable("Xplode.PromotionCache", Log.DEBUG);
			try {
				// Settings and promotion are stored as JSON strings rather than nested objects,
				// for example {"name":"home","settings":"{...}"}. Empty or null strings are left
				// out, so a file holding only the name can be written.
				JSONObject object = new JSONObject();
				object.put("name", breakpointName);
				if (!TextUtils.isEmpty(settingsJson)) {
					object.put("settings", settingsJson);
				}
				if (!TextUtils.isEmpty(promotionJson)) {
					object.put("promotion", promotionJson);
				}
				// The file is named after the breakpoint, so a new load replaces the earlier file,
				// which FileOutputStream truncates on open.
				File file = new File(PromotionCache.getBreakpointsDir(context), breakpointName);
				String content = object.toString();
				FileOutputStream fileStream = new FileOutputStream(file);
				GZIPOutputStream stream = null;
				try {
					stream = new GZIPOutputStream(fileStream);
					stream.write(content.getBytes("UTF-8"));
				} finally {
					// The gzip header is written when the wrapper is made; if that fails, only the
					// file stream is open.
					if (stream != null) {
						// Closing the gzip stream finishes the compressed data and also closes the
						// file stream.
						stream.close();
					} else {
						fileStream.close();
					}
				}
			} catch (JSONException e) {
				// A failed write is only logged; parsing and presenting below still go ahead.
				Log.e("Xplode.PromotionCache", "Failed to cache breakpoint " + breakpointName, e);
			} catch (IOException e) {
				Log.e("Xplode.PromotionCache", "Failed to cache breakpoint " + breakpointName, e);
			}
		}

		// Without both JSON strings nothing is parsed, so nothing is preloaded or shown.
		if (!TextUtils.isEmpty(settingsJson) && !TextUtils.isEmpty(promotionJson)) {
			BreakpointSettings settings = new BreakpointSettings(
					settingsJson);
			Promotion promotion = Promotion.fromJson(promotionJson);
			if (event.kind != 2 && (settings.preloadContent)) {
				// The return value, which tells whether a video download was enqueued, is not used
				// here.
				owner.prepareImages(context, breakpointName, promotion);
			}

			if (event.kind == 0
					|| event.kind == 3
					|| event.kind == 4) {
				// Kinds 0, 3 and 4 present only while the requesting activity is still alive.
				Activity currentActivity = event.activityRef == null ? null : (Activity) event.activityRef.get();

				if (currentActivity != null) {
					Breakpoint breakpoint = new Breakpoint(event.breakpointName, settings,
							promotion);

					// if is a video promotion and there isn't downloaded yet,
					// skip notification
					if (promotion instanceof MediaPromotion) {
						PromotionVideo video = ((MediaPromotion) promotion).video;
						// A media promotion with no video is presented like any other promotion.
						String videoKey = video != null ? video.url
								: null;

						if (videoKey != null) {
							MediaCache.getInstance();
							if (!MediaCache.isMediaDownloaded(context, videoKey)) {
								Log.i("Xplode.PromotionHandler", "Video promotion ["
										+ breakpoint.name
										+ "] does not have video downloaded yet, skipping present...");
								return;
							}
						}
					}

					// Kind 0 posts a ShowPromotionTask. Kind 3 goes through dockBreakpoint, which
					// may drop it by the sampling rate. Kind 4 posts DockRefresher on the UI
					// thread with no sampling check.
					switch (event.kind) {
					case 0:
						Log.i("Xplode.PromotionHandler", "Showing promotion [" + breakpoint.name + "].");
						owner.showBreakpoint(currentActivity, breakpoint, false);
						break;
					case 3:
						Log.i("Xplode.PromotionHandler", "Dock promotion [" + breakpoint.name + "] loaded.");
						owner.dockBreakpoint(breakpoint, currentActivity);
						break;
					case 4:
						Log.i("Xplode.PromotionHandler", "Dock promotion [" + breakpoint.name + "] updated.");
						MainThreadPoster.getInstance().postOnUiThread(new DockRefresher(owner, currentActivity, breakpoint));
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
