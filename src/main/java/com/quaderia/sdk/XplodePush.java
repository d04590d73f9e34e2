/*
 * Registers the app for push messages by running a PushRegistrationTask through MainThreadPoster's
 * execute. The task receives the SDK's event tracker, the url and an icon resource id. The String
 * overload first turns a drawable name into that id using the SDK context, which must already be
 * set.
 */
package com.quaderia.sdk;

import android.content.res.Resources;

import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.push.EventTracker;
import com.quaderia.sdk.internal.push.PushRegistrationTask;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

/**
 * Registers the app for push notifications.
 */
public class XplodePush {

    public static void register(String url, int icon) {
        XplodeSdk xplodeSdk = XplodeSdk.getInstance();
        EventTracker tracker = XplodeSdk.getEventTracker();
        MainThreadPoster.getInstance().execute(new PushRegistrationTask(tracker, url, icon));
    }

    static void register(String url, String iconName) {
        XplodeSdk xplodeSdk = XplodeSdk.getInstance();
        Resources resources = XplodeSdk.getContext().getResources();
        XplodeSdk.getInstance();
        // getIdentifier returns 0 when no drawable with that name exists in the app's package, and
        // 0 is then passed on as the icon.
        int icon = resources.getIdentifier(
                iconName, "drawable", XplodeSdk.getContext().getPackageName());
        register(url, icon);
    }
}
