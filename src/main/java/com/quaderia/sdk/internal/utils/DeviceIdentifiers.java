/*
 * One eagerly created singleton caches the device identifiers; the volatile fields let a value
 * stored by the thread doing a lookup be seen by every other thread.
 */
package com.quaderia.sdk.internal.utils;

/**
 * Device identifiers, each looked up once per process by SessionManager and kept here.
 */
public final class DeviceIdentifiers
{

    public static DeviceIdentifiers getInstance()
    {
        return instance;
    }

    private DeviceIdentifiers()
    {
    }

    /** Wi-Fi MAC address; "" once a lookup failed, null before the first lookup. */
    public volatile String macAddress;
    /** Hash of android_id and the build serial; null before the first lookup. */
    public volatile String uniqueDeviceId;
    /** Whether the device is rooted; null before the first check. */
    public volatile Boolean rooted;

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final DeviceIdentifiers instance = new DeviceIdentifiers();
}
