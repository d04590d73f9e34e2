/*
 * Exercises the push path on Robolectric: registration through XplodePush, a RECEIVE broadcast
 * turned into a notification, and the tap that records a click and opens StartActivity. Every test
 * drops the SDK instance with XplodeCoreTest.restartProcess, starts a fresh AdServer and stops it
 * afterwards. deliver is the shared step. It broadcasts a message built by push and checks that
 * the receiver took a wake lock. It then runs the XplodePushService the receiver started and waits
 * for the lock's release before reading the posted notification. Recorded clicks are read from the
 * analytics event store's queue through reflection.
 */
package com.quaderia.sdk.internal;

import static com.ixvalio.split.camera.StartActivityLauncher.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.gcm.PushService;
import com.ixvalio.split.camera.R;
import com.ixvalio.split.camera.StartActivity;
import com.ixvalio.split.camera.StartActivityLauncher;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.XplodePush;
import com.quaderia.sdk.XplodePushService;
import com.quaderia.sdk.internal.analytics.AnalyticsManager;
import com.quaderia.sdk.internal.analytics.events.EventStore;
import com.quaderia.sdk.internal.analytics.events.PendingEvent;
import com.squareup.tape.ObjectQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adserver.AdServer;
import adserver.PushRoutes;

/** Push: registration, a pushed message shown as a notification, and the tap on it. */
@RunWith(RobolectricTestRunner.class)
public class XplodePushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        // Only the instance is dropped; stored preferences stay, which is why the picture test
        // writes GCM.icon itself.
        XplodeCoreTest.restartProcess();
        server = StartActivityLauncher.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerStoresTheIconAndRegistersTheTokenWithTheServer() throws Exception {
        StartActivityLauncher.start();
        assertTrue(waitFor(Xplode::isInitialized, 10000));
        XplodePush.register("sender-1", R.drawable.ic_launcher);
        // The token PushService.register returns for the same sender is the one that must appear
        // in the server's token list.
        String token = PushService.register(app, "sender-1");
        assertTrue(waitFor(() -> PushRoutes.tokens(server).contains(token), 10000));
        // Reads GCM.icon with a default of 0, so a missing value fails the comparison.
        assertEquals(R.drawable.ic_launcher, PreferencesHolder.getPreferences(app).getInt("GCM.icon", 0));
    }

    @Test
    public void pushMessagePostsItsNotificationWithTheServedPicture() throws Exception {
        // Written directly because this test never calls register; the notification's small icon
        // must equal it.
        PreferencesHolder.getPreferences(app).edit().putInt("GCM.icon", R.drawable.ic_launcher).commit();
        // The count extra is the string "3" and must come out as number 3; bigImageUrl asks for
        // w=300, which the picture-width check relies on.
        Notification n = deliver(push("Sale", "Big sale").putExtra("description", "Today only").putExtra("count", "3")
                .putExtra("bigImageUrl", server.baseUrl() + "/images/big.png?w=300&h=150")
                .putExtra("imageUrl", server.baseUrl() + "/images/icon.png?w=50&h=50"));
        assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Today only", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Today only", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals("Big sale", n.tickerText.toString());
        assertEquals(3, n.number);
        assertEquals(R.drawable.ic_launcher, n.icon);
        assertNotNull(n.getLargeIcon());
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(300, picture.getWidth());
        assertNotEquals(picture.getPixel(5, 5), picture.getPixel(150, 75)); // the served oval on its ground
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void tapOpensTheAppAndRecordsTheClick() throws Exception {
        StartActivityLauncher.start();
        // The click goes into the analytics store, so the test waits for AnalyticsManager and its
        // open queue before delivering.
        assertTrue(waitFor(() -> AnalyticsManager.isInitialized() && store().queue != null, 10000));
        Notification n = deliver(push("Sale", "Big sale").putExtra("bigDescription", "All week long")
                .putExtra("promotionTracking", "t-42"));
        assertEquals("All week long", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Sending the content intent starts XplodePushService again; Robolectric only records that
        // start, so the next line builds and runs the service.
        n.contentIntent.send();
        Robolectric.buildService(XplodePushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(waitFor(() -> clicks().contains("t-42"), 10000));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void messageWithoutTickerPostsNothingAndReleasesTheWakeLock() throws Exception {
        // A message with a null ticker still goes through deliver's wake-lock checks;
        // getNotification(0) is null because nothing was posted.
        assertNull(deliver(push("Sale", null)));
    }

    /**
     * Action RECEIVE, the app's package as category and type "quaderia" are what the receiver's
     * match depends on.
     */
    private Intent push(String title, String ticker) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("type", "quaderia").putExtra("title", title).putExtra("tickerTitle", ticker);
    }

    /** Broadcasts the message, runs the service the receiver started (the host's part) until it lets the wake lock go. */
    private Notification deliver(Intent push) throws Exception {
        app.sendBroadcast(push);
        // Idling the main looper runs the receiver, so the wake lock and the service start exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Robolectric.buildService(XplodePushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The notification is read only after the service lets the lock go, when its work has
        // finished.
        assertTrue(waitFor(() -> !lock.isHeld(), 10000));
        // Looks up the notification with id 0 and returns null when none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static EventStore store() {
        // Reads the eventStore field by name because this class sits outside the analytics
        // package.
        return field(AnalyticsManager.getInstance(), "eventStore");
    }

    /** The promotion tracking of each recorded push click. */
    private static List<Object> clicks() {
        List<Object> clicks = new ArrayList<>();
        // tape's ObjectQueue reports the entries already queued to a new listener through onAdd,
        // so this collects every queued click; clearing the listener right after keeps later
        // entries from being added.
        store().queue.setListener(new ObjectQueue.Listener<Object>() {
            public void onAdd(ObjectQueue<Object> queue, Object entry) {
                // Entries that are not push clicks are skipped; promotionTracking is read from the
                // event's property map.
                if ("__/push/click".equals(((PendingEvent) entry).event.name))
                    clicks.add(((Map<?, ?>) ((PendingEvent) entry).event.properties).get("promotionTracking"));
            }
            public void onRemove(ObjectQueue<Object> queue) {
            }
        });
        store().queue.setListener(null);
        return clicks;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField searches only the runtime class, not its superclasses; a missing
            // field becomes an AssertionError that fails the test.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
