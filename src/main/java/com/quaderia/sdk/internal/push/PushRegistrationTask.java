/*
 * Stores the notification icon id in the shared preferences, then asks the push service for a
 * token for the sender id and queues a RegisterPushTask that carries it. All of this happens in
 * one run, on the thread that calls run.
 */
package com.quaderia.sdk.internal.push;

import android.content.Context;

import com.google.android.gcm.PushService;
import com.quaderia.sdk.internal.PreferencesHolder;
import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.task.RegisterPushTask;

/**
 * Registers the app for push messages. Runs on the background pool, because getting a token from
 * the push service blocks. The icon is stored under "GCM.icon" for XplodePushService, and the token
 * goes to the server through RegisterPushTask.
 */
public final class PushRegistrationTask implements Runnable
{
    private final String senderId;
    private final int icon;

    public PushRegistrationTask(EventTracker tracker, String senderId, int icon)
    {
        this.senderId = senderId;
        this.icon = icon;
    }

    @Override
    public void run()
    {
        Context context = XplodeSdk.getContext();
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so run goes on to the token request without waiting.
        PreferencesHolder.getPreferences(context).edit().putInt("GCM.icon", icon).apply();

        String token = PushService.register(context, senderId);
        RequestQueue.getInstance().enqueue(new RegisterPushTask(token));
    }
}
