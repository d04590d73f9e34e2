// Stand-in for the push service (Google Cloud Messaging), a server that is not here. It only hands
// out registration tokens: one per app and sender, kept in the app's own preferences so that
// registering again returns the same token, as the service would. Push messages themselves are
// delivered to the app's receiver as ordinary com.google.android.c2dm.intent.RECEIVE broadcasts.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushService
{
    private PushService()
    {
    }

    /** Returns the registration token of this app for the given sender, creating it on first use. */
    public static synchronized String register(Context context, String senderId)
    {
        SharedPreferences tokens = context.getSharedPreferences("push.service.tokens", Context.MODE_PRIVATE);
        String key = "token." + senderId;
        String token = tokens.getString(key, null);
        if (token == null) {
            token = context.getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
            tokens.edit().putString(key, token).commit();
        }
        return token;
    }
}
