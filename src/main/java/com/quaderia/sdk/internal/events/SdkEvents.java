/*
 * Groups four bus events of the SDK's life cycle under a holder that is never instantiated: a
 * session that became available or not, and initialization that succeeded or failed. The success
 * events carry the Session. The failure events carry no data, so subscribers learn only that the
 * outcome happened.
 */
package com.quaderia.sdk.internal.events;

import com.quaderia.sdk.internal.Session;

/** Bus events of the SDK's own life cycle: session outcome and initialization outcome. */
public final class SdkEvents
{

    private SdkEvents()
    {
    }

    /** The session was registered (or resumed); InitializationTask posts it. */
    public static final class SessionAvailableEvent
    {
        public SessionAvailableEvent(Session session)
        {
            this.session = session;
        }

        /**
         * Final, so every subscriber sees the same session the event was built with.
         */
        public final Session session;
    }

    /** No session could be had: a configuration check failed or the server gave no date. */
    public static final class SessionUnavailableEvent
    {
    }

    /** Initialization succeeded; ListenerBroadcaster tells every status listener. */
    public static final class InitializedEvent
    {
        public InitializedEvent(Session session)
        {
            this.session = session;
        }

        public final Session session;
    }

    /** Initialization failed; ListenerBroadcaster tells every status listener. */
    public static final class InitializationFailedEvent
    {
    }
}
