/*
 * Static helpers that each build an explicit Intent for a target activity class and start it from
 * the given activity, optionally with one extra, a request code or a flag.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;

public class StartIntentActivity {

	public static void moveTo(Activity fromActivity, Class<?> startActivity) {
		Intent intent = new Intent(fromActivity, startActivity);
		fromActivity.startActivity(intent);
	}

	public static void moveWithIntentValue(Activity fromActivity, Class<?> startActivity, int intentValue) {
		Intent intent = new Intent(fromActivity, startActivity);
		// intentValue is the request code handed back to the caller's onActivityResult.
		fromActivity.startActivityForResult(intent, intentValue);
	}

	public static void moveWithIntValue(Activity fromActivity, Class<?> startActivity, String id, int value) {
		Intent intent = new Intent(fromActivity, startActivity);
		intent.putExtra(id, value);
		fromActivity.startActivity(intent);
	}

	public static void moveWithStringValue(Activity fromActivity, Class<?> startActivity, String id, String value) {
		Intent intent = new Intent(fromActivity, startActivity);
		intent.putExtra(id, value);
		fromActivity.startActivity(intent);
	}

	public static void moveToHome(Activity fromActivity, Class<?> startActivity) {
		Intent home = new Intent(fromActivity, startActivity);
		// If the target is already in the task, the activities above it are finished instead of a
		// new copy being added.
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		fromActivity.startActivity(home);
	}

}
