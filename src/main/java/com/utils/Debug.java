package com.utils;

import android.util.Log;

/**
 * Debug logging for the whole app. Nothing is logged unless isDebug is set; StartActivity sets it
 * from its own flag when it starts.
 */
public class Debug {

	public static boolean isDebug = false;

	public static void showLogWithCustomTag(String tag, String message) {
		if (isDebug) {
			Log.d(tag, message);
		}
	}

	public static void showLogWithCustomTag(String tag, String message, int value) {
		if (isDebug) {
			Log.d(tag, message + " " + value);
		}
	}

	public static void showLogWithCustomTag(String tag, String message, String value) {
		if (isDebug) {
			Log.d(tag, message + " " + value);
		}
	}
}
