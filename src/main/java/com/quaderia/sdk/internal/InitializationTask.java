/*
 * Runs the SDK's start-up checks and, if they pass, sets up the device, server configuration,
 * analytics, startup and native helpers, then asks SessionManager for a session. XplodeSdk's
 * constructor hands this task to MainThreadPoster. Its outcome reaches XplodeSdk only through the
 * bus, as SessionAvailableEvent or SessionUnavailableEvent, and XplodeSdk's subscribers turn that
 * into InitializedEvent or InitializationFailedEvent. The checks must come before the helpers,
 * because a failed check returns before any helper is set up.
 */
package com.quaderia.sdk.internal;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.quaderia.sdk.SDKNotInitializedException;
import com.quaderia.sdk.internal.analytics.AnalyticsManager;
import com.quaderia.sdk.internal.events.SdkEvents;
import com.quaderia.sdk.internal.utils.DeviceInfo;
import com.quaderia.sdk.internal.utils.NativeUtils;
import com.quaderia.sdk.internal.utils.ServerConfig;
import com.quaderia.sdk.internal.utils.StartupTasks;
import com.quaderia.sdk.internal.utils.SystemChecks;

final class InitializationTask
    implements Runnable
{

    /**
     * Stores the arguments only. By the time it gets here, rPlatform has been reduced by
     * initializeWithPlatform to native, unity, corona or air, and pubAppID is kept as secretKey.
     */
    InitializationTask(XplodeSdk sdk, Context ctx, String appHandle, String pubAppID, String rPlatform)
    {
        this.sdk = sdk;
        context = ctx;
        platform = rPlatform;
        secretKey = pubAppID;
        applicationHandle = appHandle;
    }

    @Override
    public final void run()
    {
        // Check prerequisites
        int versionCode = -1;
        // If the package lookup fails, versionCode stays -1 and that value is passed on to
        // DeviceInfo.initialize.
        try {
            versionCode = XplodeSdk.getContext().getPackageManager().getPackageInfo(XplodeSdk.getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A failed check logs its message, posts SessionUnavailableEvent and, unless a later
        // initialize call has replaced it already, takes this instance off the bus and clears
        // XplodeSdk.instance. isInitialized then stays false, and a later initialize call builds a
        // new instance.
        try
        {
            Context context = this.context;
            // Verify that Google Play Services are integrated in the build
            if(!SystemChecks.hasGooglePlayServices())
                throw new SDKNotInitializedException("Application does not have Google Play Services 4.0.30 or newer integrated. You MUST integrate Google Play Services 4.0.30 or newer for Xplode SDK to work correctly!");

            // Verify that we have internet permission
            if(context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED)
                throw new SDKNotInitializedException("Application does not have android.permission.INTERNET permission. You must add <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml!");

            // Verify that we have network status permission
            if(context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED)
                throw new SDKNotInitializedException("Application does not have android.permission.ACCESS_NETWORK_STATE permission. You must add <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" /> to your AndroidManifest.xml!");

            // Verify that promotion activity is declared
            try
            {
                boolean promotionActivityFound = false;
                // GET_ACTIVITIES fills packageInfo.activities. The name must match the fully
                // qualified class name exactly.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                ActivityInfo activities[] = packageInfo.activities;
                int length = activities.length;
                int i = 0;
                // Linear scan that stops at the first matching entry. An empty array leaves
                // promotionActivityFound false and so fails the check.
                do
                {
                    if(i >= length)
                        break;
                    ActivityInfo activityInfo = activities[i];
                    if(activityInfo.name.equals("com.quaderia.sdk.promotion.PromotionActivity"))
                    {
                        promotionActivityFound = true;
                        break;
                    }
                    i++;
                } while(true);

                if(!promotionActivityFound)
                    throw new SDKNotInitializedException("Application does not have Xplode promotion activity defined! You must add <activity android:name=\"com.quaderia.sdk.promotion.PromotionActivity\" android:theme=\"@android:style/Theme.Translucent.NoTitleBar\"/> to your AndroidManifest.xml!");
            }
            catch(PackageManager.NameNotFoundException e) { }

        } catch (SDKNotInitializedException ex) {
            Log.e("Xplode", "============ XPLODE CONFIGURATION ERROR  ============");
            Log.e("Xplode", ex.getMessage());
            Log.e("Xplode", "=====================================================");
            // This is posted while sdk is still registered. Its sessionUnavailable subscriber can
            // therefore still turn the event into InitializationFailedEvent before the unregister
            // below removes it from the bus.
            EventBusHolder.getBus().post(new SdkEvents.SessionUnavailableEvent());
            // Takes the same lock as initializeWithPlatform, so the identity check and the
            // clearing cannot interleave with a concurrent initialize call.
            synchronized(XplodeSdk.lock)
            {
                if(XplodeSdk.instance == sdk)
                {
                    EventBusHolder.getBus().unregister(sdk);
                    XplodeSdk.instance = null;
                }
            }
            return;
        }
        // DeviceInfo is set up before the session request below, which reads its server date and
        // time. The application handle, secret, version code and platform all go to DeviceInfo.
        DeviceInfo.initialize(XplodeSdk.getContext(), applicationHandle, secretKey, versionCode, platform);
        ServerConfig.initialize(XplodeSdk.getContext());
        // AnalyticsManager receives the application context of the context passed in. NativeUtils
        // receives that context itself. The other helpers use XplodeSdk's stored application
        // context.
        AnalyticsManager.initialize(context.getApplicationContext());
        StartupTasks.run(XplodeSdk.getContext());
        NativeUtils.initialize(context);
        // A null session means registration failed. XplodeSdk turns that into
        // InitializationFailedEvent unless it has already initialized.
        Session session = XplodeSdk.getSessionManager().getSession();
        // getSession may block this thread on a network round trip. When the session is new, the
        // advertising id changed or no server time is known, it enqueues a SessionRequest and
        // waits for the result.
        if(session == null)
            EventBusHolder.getBus().post(new SdkEvents.SessionUnavailableEvent());
        else
            EventBusHolder.getBus().post(new SdkEvents.SessionAvailableEvent(session));
    }

    /**
     * The instance that queued this task. The failure path compares it with XplodeSdk.instance so
     * that it never clears a newer instance.
     */
    final XplodeSdk sdk;
    final Context context;
    final String applicationHandle;
    final String platform;
    final String secretKey;
}
