/*
 * Runs after a media file has downloaded; PromotionHandler.onMediaContentLoaded posts it. It trims
 * the media cache to a size limit chosen from the device's storage, then records in the SDK
 * preferences that the file's URL was downloaded.
 */
package com.quaderia.sdk.internal.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.quaderia.sdk.internal.PreferencesHolder;
import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.events.promotion.MediaContentLoadedEvent;
import com.quaderia.sdk.internal.utils.StorageUtils;

final class MediaStorageUpdater implements Runnable {
	final MediaContentLoadedEvent event;

	MediaStorageUpdater(PromotionHandler owner, MediaContentLoadedEvent event) {
		this.owner = owner;
		this.event = event;
	}

	@Override
	public final void run() {
		XplodeSdk.getInstance();
		Context context = XplodeSdk.getContext();
		MediaCache.getInstance();
		long maxCacheSize;
		if (StorageUtils.hasExternalStorage(context)) {
			// Keeps 50,000,000 bytes untouched when external storage is present. Otherwise it
			// keeps an eighth of the internal data partition, so 4 GiB gives 512 MiB.
			maxCacheSize = 50000000L;
		} else {
		    // Use internal memory:
			StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			// Below API 18 the int block size and block count are widened into these longs first,
			// so their product cannot overflow int.
			long totalSpace;
			long blockSize;
			long blockCount;
			if (Build.VERSION.SDK_INT >= 18) {
				blockSize = stat.getBlockSizeLong();
				blockCount = stat.getBlockCountLong();
				totalSpace = blockSize * blockCount;
			} else {
				blockSize = stat.getBlockSize();
				blockCount = stat.getBlockCount();
				totalSpace = blockSize * blockCount;
			}

			// define the limit as an eighth of the total internal storage
			maxCacheSize = totalSpace / 8;
		}
		MediaCache.getInstance().trimCache(context, maxCacheSize, 1);
		// The flag key is the URL's hashCode as a decimal string, so a hash of -12345 gives
		// "-12345", and two URLs with equal hashes share one flag.
		final String flagKey = String.valueOf(event.url.hashCode());
		new StringBuilder("Set media downloaded flag with key [").append(flagKey).append("] for breakpoint [")
				.append(event.breakpointName).append("].");

		SharedPreferences.Editor editor = PreferencesHolder.getPreferences(context).edit();
		editor.putBoolean(flagKey, true);
		// commit writes synchronously and blocks this thread until the preferences are stored.
		editor.commit();
	}

	final PromotionHandler owner;
}
