package com.quaderia.sdk.internal;

public final class Session
{

    /**
     * newSession is true for a freshly generated id and false when the stored one was resumed.
     * Activity time starts at construction.
     */
    public Session(String sessionId, boolean newSession)
    {
        this.sessionId = sessionId;
        this.newSession = newSession;
        lastActiveTime = System.currentTimeMillis();
    }

    public final void setAdvertisingId(String advertisingId, boolean adTrackingLimited)
    {
        this.advertisingId = advertisingId;
        this.adTrackingLimited = adTrackingLimited;
    }

    String advertisingId;
    boolean adTrackingLimited;
    public String sessionId;
    boolean newSession;
    long lastActiveTime;
}
