// Stand-in for the ad-key library com.turbo.ad.lib (the real one can't be had here). It hands out
// the app's ad keys, which the app declares in ad_keys.properties at the root of its Java resources
// (src/main/resources). That file is read from the class path, because some keys are asked for
// before any Context is at hand (getStartAppDevId is the first call StartActivity makes).
package com.turbo.ad.lib;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AdLibrary {

	private static final String KEYS_FILE = "/ad_keys.properties";

	private static Properties keys;

	public static String getXplodeAppHandle(Context context) {
		return key("xplode.app.handle");
	}

	public static String getXplodeAppSecret(Context context) {
		return key("xplode.app.secret");
	}

	public static String getMobileCoreHashCode() {
		return key("mobilecore.dev.hash");
	}

	public static String getStartAppDevId() {
		return key("startapp.dev.id");
	}

	public static String getStartAppId(Context context) {
		return key("startapp.app.id");
	}

	/**
	 * The publisher name the app's store listing is under (used for "more apps").
	 */
	public static String getPubName() {
		return key("play.publisher.name");
	}

	private static synchronized String key(String name) {
		if (keys == null) {
			Properties loaded = new Properties();
			InputStream in = AdLibrary.class.getResourceAsStream(KEYS_FILE);
			if (in == null) {
				throw new IllegalStateException("the app declares no " + KEYS_FILE);
			}
			try {
				try {
					loaded.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("can't read " + KEYS_FILE, e);
			}
			keys = loaded;
		}
		return keys.getProperty(name);
	}
}
