/*
 * Reads one server address from the app's manifest and publishes it through an instance that each
 * initialize replaces; getInstance is null until then. All four public final fields hold that same
 * string.
 */
package com.quaderia.sdk.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Addresses of the SDK's server. The app declares the server in its manifest as the
 * application meta-data com.quaderia.sdk.SERVER_URL; the promotion, click and package endpoints
 * all live on that one server.
 */
public final class ServerConfig
{

    /** Reads the server address from the app's manifest. A trailing slash is dropped. */
    public static synchronized void initialize(Context context)
    {
        String url = null;
        try
        {
            // GET_META_DATA is required, or applicationInfo.metaData stays null.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // getString returns null for a missing key and for a value that is not a string.
            if(metaData != null)
                url = metaData.getString(SERVER_URL_KEY);
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }
        // Without the meta-data every address stays null, and each request fails on its URL.
        while(url != null && url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        // Built after the loop has removed every trailing slash ("base//" becomes "base"); the new
        // object replaces any earlier one.
        instance = new ServerConfig(url);
    }

    public static synchronized ServerConfig getInstance()
    {
        return instance;
    }

    private ServerConfig(String url)
    {
        baseUrl = url;
        serverUrl = url;
        promotionUrl = url;
        packageUrl = url;
    }

    /** Session, multi-promotion, presentation, badge and push registration requests. */
    public final String baseUrl;
    /** Single promotion loads. */
    public final String serverUrl;
    /** Promotion clicks. */
    public final String promotionUrl;
    /** Analytics package uploads. */
    public final String packageUrl;

    private static final String SERVER_URL_KEY = "com.quaderia.sdk.SERVER_URL";
    private static ServerConfig instance;
}
