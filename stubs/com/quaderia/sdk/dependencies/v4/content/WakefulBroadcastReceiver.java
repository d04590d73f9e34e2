// Stands in for the support library's WakefulBroadcastReceiver (android.support.v4.content, a
// revision later than the r7 jar on Maven Central): a receiver that starts a service while holding
// a partial wake lock, which the service releases when its work is done.
package com.quaderia.sdk.dependencies.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver
{
    /** The intent extra that names the wake lock held for it. */
    private static final String EXTRA_WAKE_LOCK_ID = "com.quaderia.sdk.wakelock.id";

    private static final Map<Integer, PowerManager.WakeLock> wakeLocks = new HashMap<Integer, PowerManager.WakeLock>();
    private static int nextId = 1;

    /** Starts the service named by the intent and holds a partial wake lock until completeWakefulIntent. */
    public static ComponentName startWakefulService(Context context, Intent intent)
    {
        synchronized (wakeLocks) {
            int id = nextId++;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName service = context.startService(intent);
            if (service == null)
                return null;

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Xplode:wakeful/" + service.flattenToShortString());
            // The lock has no timeout, so it stays held until completeWakefulIntent, unlike the
            // support library, which acquires it for at most 60 seconds.
            wakeLock.acquire();
            wakeLocks.put(id, wakeLock);
            return service;
        }
    }

    /** Releases the wake lock started with the intent; false if it holds none. */
    public static boolean completeWakefulIntent(Intent intent)
    {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0)
            return false;
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.remove(id);
            if (wakeLock == null)
                return false;
            wakeLock.release();
            return true;
        }
    }
}
