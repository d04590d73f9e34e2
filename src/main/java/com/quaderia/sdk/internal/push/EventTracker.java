package com.quaderia.sdk.internal.push;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.event.push.PushRegisteredEvent;
import com.squareup.otto.Subscribe;

/**
 * Tracks the push registration. It hears PushRegisteredEvent and remembers the token the server
 * accepted, so PushRegistrationTask does not send the same token again in this process.
 */
public final class EventTracker
{
    private volatile String registeredToken;

    public EventTracker()
    {
        // Created with XplodeSdk's static fields, so it is on the bus before any registration runs.
        EventBusHolder.getBus().register(this);
    }

    @Subscribe
    public void onPushRegistered(PushRegisteredEvent event)
    {
        registeredToken = event.token;
    }

    boolean isRegistered(String token)
    {
        return token.equals(registeredToken);
    }
}
