package com.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Window size for layout and bitmap arithmetic. setContext reads it once from the activity's
 * display; the getters are plain static reads, so background tasks can call them too.
 */
public class LayoutUtils {

	/**
	 * The screen size the design values handed to getPropWidth/getPropHeight refer to.
	 */
	private static final float DESIGN_WIDTH = 320f;
	private static final float DESIGN_HEIGHT = 480f;

	private static int windowWidth;
	private static int windowHeight;

	public static void setContext(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		windowWidth = metrics.widthPixels;
		windowHeight = metrics.heightPixels;
	}

	public static int getWindowWidth() {
		return windowWidth;
	}

	public static int getWindowHeight() {
		return windowHeight;
	}

	/**
	 * A width given for the 320x480 design screen, scaled to this window.
	 */
	public static float getPropWidth(int designWidth) {
		return designWidth * windowWidth / DESIGN_WIDTH;
	}

	/**
	 * A height given for the 320x480 design screen, scaled to this window.
	 */
	public static float getPropHeight(int designHeight) {
		return designHeight * windowHeight / DESIGN_HEIGHT;
	}
}
