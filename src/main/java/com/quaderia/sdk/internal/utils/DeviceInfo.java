/*
 * Holds one process-wide instance, made by the first initialize and updated in place by later
 * calls. HttpUtils copies its api key and app id into every request's headers, and the server
 * date-time is written and read through its setter and getter.
 */
package com.quaderia.sdk.internal.utils;

import android.content.Context;

/**
 * What the SDK knows about the app it runs in (the keys it was initialized with, the app's
 * version, the plugin platform) and the date-time the server reported for the current session.
 */
public final class DeviceInfo
{

    /**
     * A later call replaces the keys and keeps the server date-time already known.
     */
    public static synchronized void initialize(Context context, String apiKey, String appId, int versionCode, String platform)
    {
        // Reusing the existing object keeps serverDateTime and every reference callers already
        // hold.
        if(instance == null)
            instance = new DeviceInfo();
        instance.apiKey = apiKey;
        instance.appId = appId;
        instance.versionCode = versionCode;
        instance.platform = platform;
    }

    /** Null until initialize has run. */
    public static synchronized DeviceInfo getInstance()
    {
        return instance;
    }

    public final String getApiKey()
    {
        return apiKey;
    }

    /** The server's date-time from the last session request, or null before one succeeded. */
    public final String getServerDateTime()
    {
        return serverDateTime;
    }

    public final void setServerDateTime(String serverDateTime)
    {
        this.serverDateTime = serverDateTime;
    }

    private DeviceInfo()
    {
    }

    /**
     * The fields are volatile because initialize writes them under the class lock while the
     * getters read them without it.
     */
    private volatile String apiKey;
    public volatile String appId;
    /** The app's versionCode, or -1 when the package could not be read. */
    public volatile int versionCode;
    /** "native", "unity", "corona" or "air". */
    public volatile String platform;
    private volatile String serverDateTime;
    private static DeviceInfo instance;
}
