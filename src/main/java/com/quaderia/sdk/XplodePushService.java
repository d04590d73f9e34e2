/*
 * Handles two kinds of intent. A GCM receive intent is turned into a notification whose tap sends
 * an "Xplode.Open" intent back to this same service. That intent opens the custom scheme as a deep
 * link, or else the app's launch activity, and then tracks a push click. Images are fetched
 * synchronously through ImageLoader on the worker thread. The wake lock taken by
 * XplodePushReceiver is released in finally on every path.
 */
package com.quaderia.sdk;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quaderia.sdk.dependencies.image.ImageKind;
import com.quaderia.sdk.dependencies.image.ImageRequest;
import com.quaderia.sdk.dependencies.image.ImageSource;
import com.quaderia.sdk.dependencies.v4.app.NotificationCompat;
import com.quaderia.sdk.internal.PreferencesHolder;
import com.quaderia.sdk.internal.analytics.AnalyticsManager;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.utils.ImageLoader;
import com.quaderia.sdk.internal.utils.push.PushUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds notifications from push messages and handles clicks on them.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class XplodePushService extends IntentService {

    public XplodePushService() {
        super("X");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            String intentAction = intent.getAction();

            if ("com.google.android.c2dm.intent.RECEIVE".equals(intentAction)) {

                Bundle data = intent.getExtras();

                // Messages are dropped unless the extras are non-empty, the push type is "gcm" and
                // the type field is "quaderia".
                if (data.isEmpty() || !"gcm".equals(PushUtils.getPushType(this, intent)) || !"quaderia".equals(data.getString("type")))
                    return;

                String title = data.getString("title");
                String tickerTitle = data.getString("tickerTitle");
                String description = data.getString("description");
                String bigDescription = data.getString("bigDescription");
                String bigImageUrl = data.getString("bigImageUrl");
                String imageUrl = data.getString("imageUrl");
                String customScheme = data.getString("customScheme");
                String promotionTracking = data.getString("promotionTracking");
                boolean hasCount = data.containsKey("count");
                // -1 marks a missing count or one that cannot be parsed. For example, "3" gives 3,
                // while "abc" stays -1.
                int count = -1;
                Bitmap bitmap;
                int icon;

                if (hasCount) {
                    try {
                        count = Integer.parseInt(data.getString("count"));
                    } catch (NumberFormatException  exception) {
                        // count stays -1
                    }
                }

                // Both fields are required. Without either one, no notification is shown.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(tickerTitle)) {
                    Log.e("Xplode.Push", "Malformed push message, missing title and/or ticker title!");
                    return;
                }

                Context context = this;

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                // DEFAULT_ALL asks for the default sound, vibration and lights.
                builder.notification.defaults = Notification.DEFAULT_ALL;
                builder.notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                builder.contentTitle = title;
                builder.notification.tickerText = tickerTitle;
                builder.contentText = description;
                // Auto-cancel removes the notification once it is tapped.
                builder.notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // The loader is initialized only when at least one image will be fetched.
                if (!TextUtils.isEmpty(bigImageUrl) || !TextUtils.isEmpty(imageUrl)) {
                    ImageLoader.init(getApplicationContext());
                }

                // A big image takes precedence over big text. In that case bigDescription is used
                // only as the summary, falling back to description.
                if (!TextUtils.isEmpty(bigImageUrl)) {

                    ImageSource source = new ImageSource.Builder(bigImageUrl).build();
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();

                    if (!TextUtils.isEmpty(bigDescription)) {
                        style.setSummaryText(bigDescription);
                    } else {
                        style.setSummaryText(description);
                    }

                    ImageRequest request = new ImageRequest(source, ImageKind.b);
                    bitmap = ImageLoader.getInstance().loadBitmap(request);

                    // If the download fails, no style is set, and the notification shows without
                    // big text even when bigDescription was given.
                    if (bitmap != null) {
                        style.bigPicture = bitmap;
                        builder.setStyle(style);
                    }

                } else if (!TextUtils.isEmpty(bigDescription)) {

                    // the style attaches itself to the builder
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);

                    style.bigText = bigDescription;
                    style.bigContentTitle = title;
                }

                // Only positive counts are shown. "0", "-2" and unparsable values leave the number
                // unset.
                if (hasCount && count > 0) {
                    builder.number = count;
                }

                // The icon comes from the stored "GCM.icon" preference and is 0 if none was saved.
                icon = PreferencesHolder.getPreferences(context).getInt("GCM.icon", 0);
                builder.notification.icon = icon;

                if (!TextUtils.isEmpty(imageUrl)) {

                    ImageSource source = new ImageSource.Builder(imageUrl).build();
                    // 64 density-independent pixels converted to pixels. At density 2.0 this is a
                    // 128 by 128 request.
                    int largeSize = (int) (64 * getResources().getDisplayMetrics().density);
                    ImageRequest request = new ImageRequest(source, largeSize, largeSize, ImageKind.b);
                    bitmap = ImageLoader.getInstance().loadBitmap(request);

                    if (bitmap != null) {
                        builder.largeIcon = bitmap;
                    }
                }

                // The tap comes back to this service instead of going straight to an activity, so
                // the click can be tracked before anything is opened.
                Intent openApp = new Intent(context, XplodePushService.class);
                openApp.setAction("Xplode.Open");

                if (!TextUtils.isEmpty(customScheme))
                    openApp.putExtra("Xplode.Open.Uri", customScheme);
                if (!TextUtils.isEmpty(promotionTracking))
                    openApp.putExtra("Xplode.Open.T", promotionTracking);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras with the newest ones. Notification id 0 makes each new push replace
                // the previous notification.
                builder.contentIntent = PendingIntent.getService(context, 0, openApp, PendingIntent.FLAG_UPDATE_CURRENT);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, NotificationCompat.getInstance().build(builder));
                return;
            }

            if ("Xplode.Open".equals(intentAction)) {

                String trackingLink;
                Bundle params = intent.getExtras();

                if (params != null && (trackingLink = params.getString("Xplode.Open.Uri")) != null) {

                    Uri uri = Uri.parse(trackingLink);

                    Intent deepIntent = new Intent(Intent.ACTION_VIEW);
                    deepIntent.setData(uri);
                    // A new task is required because the activity is started from a Service
                    // context.
                    deepIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(deepIntent);
                    } catch (ActivityNotFoundException exception) {
                        Log.e("Xplode.Push", "User does not have selected activity installed, skipping....");
                    }

                } else {

                    PackageManager pm = getPackageManager();
                    Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());

                    try {
                        // A missing launch intent goes through the same catch as an activity that
                        // cannot be found.
                        if (launchIntent == null) throw new ActivityNotFoundException();
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    } catch (ActivityNotFoundException exception) {
                        Log.e("Xplode.Push", "Cannot open activity from push, missing MAIN Activity!");
                    }
                }

                // Analytics is initialized here if needed, so the click can be tracked even when
                // nothing else has set it up in this process.
                if (!AnalyticsManager.isInitialized()) {
                    AnalyticsManager.initialize(getApplicationContext());
                }

                String trackingParams = params != null ? params.getString("Xplode.Open.T") : null;

                // Without tracking data the click is still recorded, only with no parameters.
                if (TextUtils.isEmpty(trackingParams)) {
                    Analytics.track("__/push/click", null, true);
                    return;
                }

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("promotionTracking", trackingParams);

                Analytics.track("__/push/click", parameters, true);
            }
        } finally {
            // Runs after every path, including the early returns above, so the receiver's wake
            // lock is always released.
            XplodePushReceiver.completeWakefulIntent(intent);
        }
    }
}
