package com.quaderia.sdk.internal.push;

/**
 * The push registration's tracker: XplodeSdk creates it with its static fields and XplodePush hands
 * it to each PushRegistrationTask.
 */
public final class EventTracker
{
}
