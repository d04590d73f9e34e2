/*
 * Stand-in for the advertising id client of Google Play Services (a device service that is not
 * present here). It looks for the Play Services app on the device: where it is missing, as here,
 * there is no advertising id; where it is installed, its service cannot be reached from this
 * build, which counts as an I/O failure.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

public final class AdvertisingIdClient
{

    private AdvertisingIdClient()
    {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException
    {
        try
        {
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
        }
        // Throws whenever Play Services is installed, where the real client returns an Info with
        // the id; the real client's IllegalStateException on a main-thread call is also missing
        // here.
        throw new IOException("The advertising id service of " + PLAY_SERVICES_PACKAGE + " cannot be bound");
    }

    /** An advertising id and the user's "limit ad tracking" choice. */
    public static final class Info
    {

        private Info(String id, boolean limitAdTrackingEnabled)
        {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId()
        {
            return id;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return limitAdTrackingEnabled;
        }

        private final String id;
        private final boolean limitAdTrackingEnabled;
    }

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final int SERVICE_MISSING = 1;
}
