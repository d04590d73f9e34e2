package com.quaderia.sdk.internal.push;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.event.push.PushRegisteredEvent;
import com.squareup.otto.Subscribe;

/**
 * Tracks the push registration: it hears PushRegisteredEvent and keeps the token the server
 * accepted last.
 */
public final class EventTracker
{
    volatile String registeredToken;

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
}
