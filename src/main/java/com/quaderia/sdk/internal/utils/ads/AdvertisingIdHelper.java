/*
 * Wraps the Play Services advertising id lookup so that its two checked exceptions never reach
 * callers. Each call does a fresh, blocking lookup, so isAdvertisingIdAvailable repeats the whole
 * lookup rather than reusing an earlier answer.
 */
package com.quaderia.sdk.internal.utils.ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

/**
 * Reads the advertising id through Google Play Services. Instead of null it answers one of two
 * sentinels: ADVERTISING_ID_NOT_AVAILABLE (no Play Services, or no id) and
 * ADVERTISING_ID_IO_ERROR (the service could not be reached).
 */
public final class AdvertisingIdHelper
{

    private AdvertisingIdHelper()
    {
    }

    public static String getAdvertisingId(Context context)
    {
        try
        {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return id == null ? NOT_AVAILABLE : id;
        }
        catch(IOException e)
        {
            return IO_ERROR;
        }
        catch(GooglePlayServicesNotAvailableException e)
        {
            return NOT_AVAILABLE;
        }
    }

    /** The user's "limit ad tracking" choice; false when no advertising id can be read. */
    public static boolean isLimitAdTrackingEnabled(Context context)
    {
        try
        {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
        }
        catch(IOException e)
        {
            // An unreachable service and missing Play Services both answer false, the same as when
            // tracking is allowed.
            return false;
        }
        catch(GooglePlayServicesNotAvailableException e)
        {
            return false;
        }
    }

    public static boolean isAdvertisingIdAvailable(Context context)
    {
        String id = getAdvertisingId(context);
        // Any real id counts, so the answer is true exactly when neither sentinel came back.
        return !IO_ERROR.equals(id) && !NOT_AVAILABLE.equals(id);
    }

    private static final String IO_ERROR = "ADVERTISING_ID_IO_ERROR";
    private static final String NOT_AVAILABLE = "ADVERTISING_ID_NOT_AVAILABLE";
}
