/*
 * Stand-in for part of Google Play Services (a device service that is not present here): the
 * exception its clients throw when the Play Services app is missing from the device.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception
{

    public GooglePlayServicesNotAvailableException(int errorCode)
    {
        super("Google Play Services not available (error " + errorCode + ")");
        this.errorCode = errorCode;
    }

    public final int errorCode;
}
