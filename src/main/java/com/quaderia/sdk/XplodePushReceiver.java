/*
 * Takes GCM receive broadcasts and retargets the same intent at XplodePushService.
 * startWakefulService keeps a wake lock held until the service calls completeWakefulIntent.
 * Broadcasts with another action or with no extras are ignored.
 */
package com.quaderia.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quaderia.sdk.dependencies.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and hands them to {@link XplodePushService}.
 */
public class XplodePushReceiver extends WakefulBroadcastReceiver {

    private static final String LOG_TAG = "Xplode.Push";

    @Override
    public void onReceive(Context context, Intent message) {
        new StringBuilder("Received message: ").append(message);

        if ("com.google.android.c2dm.intent.RECEIVE".equals(message.getAction()) && message.getExtras() != null) {
            // Setting the component makes the unchanged intent, with its action and extras, start
            // this app's XplodePushService.
            message.setComponent(new ComponentName(context.getPackageName(), XplodePushService.class.getName()));

            startWakefulService(context, message);
            setResultCode(Activity.RESULT_OK);
        }
    }
}
