/*
 * Records analytics through the app's StartActivity and checks what reaches the server's /package
 * route. It covers flushing after a pause, cancelling that flush on resume, retrying refused
 * uploads, clicks recorded before any session, error reports, and queues kept across a simulated
 * restart. setUp kills the in-memory SDK and analytics with killSdk, shortens
 * AnalyticsManager.flushDelayMs to 200 ms and starts a server; a test can set a longer delay.
 * events flattens AnalyticsRoutes.batches and sorts them by timestamp; uploaded and custom read
 * from it, and queued reports queue sizes.
 */
package com.quaderia.sdk.internal.analytics;

import static com.ixvalio.split.camera.StartActivityLauncher.idleFor;
import static com.ixvalio.split.camera.StartActivityLauncher.start;
import static com.ixvalio.split.camera.StartActivityLauncher.startServer;
import static com.ixvalio.split.camera.StartActivityLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvalio.split.camera.StartActivity;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.XplodePushService;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.SessionManager;
import com.quaderia.sdk.internal.XplodeCoreTest;
import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.promotion.PromotionActivity;
import com.squareup.otto.Bus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import adserver.AdServer;
import adserver.AnalyticsRoutes;

/** Analytics from the app's StartActivity against the stand-in server: record, flush after a pause, upload, retry. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private AdServer server;

    @Before
    public void setUp() throws Exception {
        killSdk();
        // Makes a pause flush within 200 ms; the first test raises it to 10000.
        AnalyticsManager.flushDelayMs = 200;
        server = startServer();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    @Test
    public void pausedAppUploadsItsSessionTenSecondsAfterThePause() throws Exception {
        AnalyticsManager.flushDelayMs = 10000;
        ActivityController<StartActivity> app = startApp();
        Xplode.logEvent("photoTaken");
        app.pause();
        idleFor(1000);
        app.resume(); // back within ten seconds: that flush is cancelled
        Xplode.logEvent("bad name"); // not a valid name: dropped
        Xplode.logEvent("storySaved", Collections.singletonMap("slices", 3));
        // Taken just before the second pause. The first pause scheduled a flush 10 s ahead, but
        // the app resumed 1 s in, so that flush would have fired about 9 s after this point. An
        // upload at least 10000 ms later shows it was cancelled.
        long paused = System.currentTimeMillis();
        app.pause();
        // 12000 ms leaves 2 s over the ten-second delay.
        assertTrue(waitFor(() -> !AnalyticsRoutes.batches.isEmpty(), 12000));
        assertTrue(System.currentTimeMillis() - paused >= 10000);
        idleFor(300);
        // One /package request means both events went out in a single flush.
        assertEquals(1, server.received("/package").size());
        assertEquals("[__custom-event/photoTaken, __custom-event/storySaved]", custom());
        assertEquals(3, uploaded("__custom-event/storySaved").optInt("slices"));
        // The batches also carry an event whose properties name StartActivity as the activity.
        assertTrue(AnalyticsRoutes.batches.toString().contains("\"properties\":{\"activity\":\"StartActivity\"}"));
        // After the upload the uploader's queue drains to 0, and the store is already empty.
        assertTrue(waitFor(() -> queued(AnalyticsManager.getInstance().eventUploader) == 0, 2000));
        assertEquals(0, queued(AnalyticsManager.getInstance().eventStore));
    }

    @Test
    public void refusedUploadStaysQueuedAndGoesOutWithTheNextFlush() throws Exception {
        // Every /package answer is 503 until restartServer replaces the server, and the route with
        // it.
        server.route("/package", (s, request) -> AdServer.Answer.empty(503));
        ActivityController<StartActivity> app = startApp();
        Xplode.logEvent("photoTaken");
        app.pause();
        assertTrue(waitFor(() -> server.received("/package").size() == 1, 5000));
        idleFor(300);
        // The refused upload stays as one entry in the uploader's queue.
        assertEquals(1, queued(AnalyticsManager.getInstance().eventUploader));
        restartServer();
        app.resume();
        app.pause();
        assertTrue(waitFor(() -> server.received("/package").size() == 2, 5000)); // the refused upload, then the new one
        assertEquals("[__custom-event/photoTaken]", custom());
        assertTrue(waitFor(() -> queued(AnalyticsManager.getInstance().eventUploader) == 0, 2000));
    }

    @Test
    public void pushClickRecordedBeforeAnySessionStillReachesTheServer() throws Exception {
        // Handled directly before any start, so the click is recorded while no session exists.
        Intent open = new Intent("Xplode.Open").putExtra("Xplode.Open.T", "promo-7");
        Robolectric.buildIntentService(XplodePushService.class, open).create().handleIntent();
        startApp().pause();
        assertTrue(waitFor(() -> uploaded("__/push/click") != null, 5000));
        assertEquals("promo-7", uploaded("__/push/click").getString("promotionTracking"));
    }

    @Test
    public void refusedPresentationReportIsLoggedAsANetworkErrorWithItsStatus() throws Exception {
        XplodeCoreTest.freshProcess(); // no earlier test's preferences: the session start caches the promotions
        server.route("/promo_present", (s, request) -> AdServer.Answer.json(503, "busy"));
        ActivityController<StartActivity> app = startApp();
        assertTrue(waitFor(() -> Xplode.isPromotionCached("_default"), 10000));
        Xplode.showPromotion(app.get());
        assertTrue(waitFor(() -> shadowOf(app.get()).peekNextStartedActivity() != null, 5000));
        // Building the activity from the recorded intent presents the promotion, which reports to
        // /promo_present and gets 503 "busy".
        Robolectric.buildActivity(PromotionActivity.class, shadowOf(app.get()).getNextStartedActivity()).setup();
        assertTrue(waitFor(() -> server.received("/promo_present").size() == 1, 5000));
        idleFor(300);
        app.pause();
        // The error event travels with the flush that the pause triggers.
        assertTrue(waitFor(() -> uploaded("__/error/promotions/present/network") != null, 5000));
        JSONObject error = uploaded("__/error/promotions/present/network");
        assertEquals("503", error.getString("response_code"));
        assertEquals("busy", error.getString("message"));
        // Null here shows the 503 was classed as a network error only.
        assertNull(uploaded("__/error/promotions/present/other"));
    }

    @Test
    public void queuedEventsAndUploadsSurviveARestart() throws Exception {
        server.route("/package", (s, request) -> AdServer.Answer.empty(503));
        ActivityController<StartActivity> app = startApp();
        Xplode.logEvent("photoTaken");
        app.pause(); // flushed and refused: the upload stays in its file
        assertTrue(waitFor(() -> server.received("/package").size() == 1, 5000));
        idleFor(300);
        app.resume();
        Xplode.logEvent("storySaved"); // stays in the event file
        // killSdk closes the queue files; the next start reopens them with what they hold.
        killSdk();
        AnalyticsManager.flushDelayMs = 200;
        restartServer();
        app = startApp(); // the upload left in its file goes out at start
        // The new server's received log starts empty, so the left-over upload counts as 1.
        assertTrue(waitFor(() -> server.received("/package").size() == 1, 5000));
        assertEquals("[__custom-event/photoTaken]", custom());
        app.pause();
        // storySaved, left in the event file, goes out with the restarted app's pause flush.
        assertTrue(waitFor(() -> custom().contains("storySaved"), 5000));
    }

    /** Builds and resumes StartActivity and waits until the SDK has its session, as the app's screens do. */
    private static ActivityController<StartActivity> startApp() throws Exception {
        ActivityController<StartActivity> app = start();
        assertTrue(waitFor(Xplode::isInitialized, 5000));
        return app;
    }

    private void restartServer() throws Exception {
        // The new server has no 503 route and an empty log, so request counts start again at zero.
        server.stop();
        server = startServer();
    }

    /** What a killed process loses: the SDK, its session and its analytics in memory (their files stay). */
    static void killSdk() throws Exception {
        Bus bus = EventBusHolder.getBus();
        AnalyticsManager old = AnalyticsManager.instance;
        if (old != null) {
            // Cancelled before the queues close, so no upload scheduled by the old instance runs
            // against a closed queue.
            old.cancelScheduledUploads();
            for (PersistedFile file : new PersistedFile[] {old.eventStore, old.eventUploader}) {
                // Unregistering keeps the old instance's files from receiving bus events meant for
                // the next instance.
                bus.unregister(file);
                if (file.queue != null)
                    file.queue.close();
            }
        }
        AnalyticsManager.instance = null;
        XplodeCoreTest.restartProcess();
        // Set through reflection because this class is in another package than XplodeSdk.
        Field sessions = XplodeSdk.class.getDeclaredField("sessionManager");
        sessions.setAccessible(true);
        sessions.set(null, new SessionManager());
    }

    private static int queued(PersistedFile file) {
        // -1 marks a queue not yet opened, distinct from an empty queue's 0.
        return file.queue == null ? -1 : file.queue.size();
    }

    /** Every uploaded event, in time order (a start recorded before the store opened is stored late). */
    private static List<JSONObject> events() {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject batch : AnalyticsRoutes.batches)
            for (int i = 0; i < batch.optJSONArray("events").length(); i++)
                events.add(batch.optJSONArray("events").optJSONObject(i));
        // Sorting by timestamp restores order across batches, so an event stored late still comes
        // before the ones recorded after it.
        events.sort(Comparator.comparingLong(e -> e.optLong("timestamp")));
        return events;
    }

    /** The properties of the first uploaded event of that name, or null. */
    private static JSONObject uploaded(String name) {
        // events is rebuilt on each call, so a waitFor polling this sees newly arrived batches.
        for (JSONObject event : events())
            if (event.optString("name").equals(name))
                return event.optJSONObject("properties");
        return null;
    }

    /**
     * The names of the app's own events uploaded. Which batches they travel in depends on whether the session's start
     * was recorded before the SDK had its session, so tests look at the events, not the batches.
     */
    private static String custom() {
        List<String> names = new ArrayList<>();
        // Only app events are kept, compared through toString such as
        // "[__custom-event/photoTaken]".
        for (JSONObject event : events())
            if (event.optString("name").startsWith("__custom-event/"))
                names.add(event.optString("name"));
        return names.toString();
    }
}
