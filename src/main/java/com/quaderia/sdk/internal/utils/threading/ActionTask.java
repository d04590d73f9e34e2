/*
 * A Runnable that sends one broadcast with its stored action each time it runs; the context and
 * action are fixed at construction.
 */
package com.quaderia.sdk.internal.utils.threading;

import android.content.Context;
import android.content.Intent;

/**
 * Announces a named action (XplodeSdk.postTask) as a broadcast limited to the app's own package,
 * so the app's receivers for that action get it.
 */
public final class ActionTask
    implements Runnable
{

    public ActionTask(Context context, String action)
    {
        this.context = context;
        this.action = action;
    }

    @Override
    public final void run()
    {
        Intent intent = new Intent(action);
        // setPackage limits delivery to this app, so receivers in other apps never get the intent.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    final Context context;
    final String action;
}
