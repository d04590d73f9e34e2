/*
 * Starts store and sharing intents for this app. rate and moreapps build a store-app URI and a web
 * URI for the same page and pass both to openStore, which tries the store app first. share sends a
 * text message naming the app, with its store link, through the system chooser.
 */
package com.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Store and sharing actions: rate this app, more apps of its publisher, recommend the app.
 * The Play Store app is asked first; without it the same page opens on the web.
 */
public class AUtils {

	public static void rate(Activity activity) {
		String packageName = activity.getPackageName();
		openStore(activity, "market://details?id=" + packageName,
				"https://play.google.com/store/apps/details?id=" + packageName);
	}

	public static void moreapps(Activity activity, String publisherName) {
		// Uri.encode escapes the publisher name, so a name such as "A B" becomes "A%20B" and
		// cannot break the query.
		String query = "pub:" + Uri.encode(publisherName);
		openStore(activity, "market://search?q=" + query, "https://play.google.com/store/search?q=" + query);
	}

	public static void share(Activity activity) {
		String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		// The link uses this app's own package name, so it points to whichever app is running this
		// code.
		intent.putExtra(Intent.EXTRA_TEXT, "Make split stories with " + appName + ": "
				+ "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		// createChooser lets the user pick the app to share with every time instead of a
		// remembered default.
		activity.startActivity(Intent.createChooser(intent, "Share app using"));
	}

	private static void openStore(Activity activity, String marketUri, String webUri) {
		try {
			// The store app handles "market:" URIs; when nothing does, ActivityNotFoundException
			// sends the user to the same page on the web.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
		}
	}
}
