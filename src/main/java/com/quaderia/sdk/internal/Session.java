package com.quaderia.sdk.internal;

public final class Session
{

    /**
     * s is the session id. flag is true for a freshly generated id and false when the stored one
     * was resumed. Activity time starts at construction.
     */
    public Session(String s, boolean flag)
    {
        sessionId = s;
        newSession = flag;
        lastActiveTime = System.currentTimeMillis();
    }

    public final void setAdvertisingId(String s, boolean flag)
    {
        advertisingId = s;
        adTrackingLimited = flag;
    }

    String advertisingId;
    boolean adTrackingLimited;
    public String sessionId;
    boolean newSession;
    long lastActiveTime;
}
