/*
 * An immutable bus event that carries the accepted push token and nothing else.
 */
package com.quaderia.sdk.internal.event.push;

/**
 * Posted by RegisterPushTask once the server has accepted a push token.
 */
public final class PushRegisteredEvent
{
    public final String token;

    public PushRegisteredEvent(String token)
    {
        this.token = token;
    }
}
