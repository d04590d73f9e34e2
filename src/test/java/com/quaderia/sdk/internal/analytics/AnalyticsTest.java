package com.quaderia.sdk.internal.analytics;

import static com.ixvalio.split.camera.StartActivityLauncher.idleFor;
import static com.ixvalio.split.camera.StartActivityLauncher.start;
import static com.ixvalio.split.camera.StartActivityLauncher.startServer;
import static com.ixvalio.split.camera.StartActivityLauncher.waitFor;
import static org.junit.Assert.assertEquals;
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
import com.squareup.otto.Bus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        long paused = System.currentTimeMillis();
        app.pause();
        assertTrue(waitFor(() -> !AnalyticsRoutes.batches.isEmpty(), 12000));
        assertTrue(System.currentTimeMillis() - paused >= 10000);
        idleFor(300);
        assertEquals(1, server.received("/package").size());
        JSONObject batch = AnalyticsRoutes.batches.get(0);
        assertEquals(XplodeSdk.getSessionManager().currentSession().sessionId, batch.getString("sessionId"));
        assertEquals("[__/session/start, __custom-event/photoTaken, __custom-event/storySaved, __/session/end]", names(batch));
        assertTrue(batch.toString().contains("\"properties\":{\"slices\":3}"));
        assertTrue(batch.toString().contains("\"properties\":{\"activity\":\"StartActivity\"}"));
        // the session's real start and end (a missing one would be stood in for, with time 0)
        assertTrue(batch.getLong("startTime") > 0 && batch.getLong("endTime") > batch.getLong("startTime"));
        assertTrue(waitFor(() -> queued(AnalyticsManager.getInstance().eventUploader) == 0, 2000));
        assertEquals(0, queued(AnalyticsManager.getInstance().eventStore));
    }

    @Test
    public void refusedUploadStaysQueuedAndGoesOutWithTheNextFlush() throws Exception {
        server.route("/package", (s, request) -> AdServer.Answer.empty(503));
        ActivityController<StartActivity> app = startApp();
        Xplode.logEvent("photoTaken");
        app.pause();
        assertTrue(waitFor(() -> server.received("/package").size() == 1, 5000));
        idleFor(300);
        assertEquals(1, queued(AnalyticsManager.getInstance().eventUploader));
        restartServer();
        app.resume();
        app.pause();
        assertTrue(waitFor(() -> AnalyticsRoutes.batches.size() == 2, 5000));
        assertEquals("[__/session/start, __custom-event/photoTaken, __/session/end]", names(AnalyticsRoutes.batches.get(0)));
        assertEquals("[__/session/start, __/session/end]", names(AnalyticsRoutes.batches.get(1)));
        assertTrue(waitFor(() -> queued(AnalyticsManager.getInstance().eventUploader) == 0, 2000));
    }

    @Test
    public void pushClickBeforeAnySessionGoesOutWithTheNextUpload() throws Exception {
        Intent open = new Intent("Xplode.Open").putExtra("Xplode.Open.T", "promo-7");
        Robolectric.buildIntentService(XplodePushService.class, open).create().handleIntent();
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), launched.getComponent().getClassName());
        startApp().pause();
        assertTrue(waitFor(() -> AnalyticsRoutes.batches.size() > 0, 5000));
        idleFor(300);
        assertEquals(1, AnalyticsRoutes.batches.size()); // the click joins the session the app starts
        JSONObject batch = AnalyticsRoutes.batches.get(0);
        assertEquals(XplodeSdk.getSessionManager().currentSession().sessionId, batch.getString("sessionId"));
        assertEquals("[__/push/click, __/session/start, __/session/end]", names(batch));
        assertTrue(batch.toString().contains("\"properties\":{\"promotionTracking\":\"promo-7\"}"));
        assertTrue(batch.getLong("startTime") > 0 && batch.getLong("endTime") > 0);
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
        killSdk();
        AnalyticsManager.flushDelayMs = 200;
        restartServer();
        app = startApp(); // the upload left in its file goes out at start
        assertTrue(waitFor(() -> AnalyticsRoutes.batches.size() == 1, 5000));
        assertEquals("[__/session/start, __custom-event/photoTaken, __/session/end]", names(AnalyticsRoutes.batches.get(0)));
        app.pause();
        assertTrue(waitFor(() -> AnalyticsRoutes.batches.toString().contains("storySaved"), 5000));
    }

    /** Builds and resumes StartActivity and waits until the SDK has its session, as the app's screens do. */
    private static ActivityController<StartActivity> startApp() throws Exception {
        ActivityController<StartActivity> app = start();
        assertTrue(waitFor(Xplode::isInitialized, 5000));
        return app;
    }

    private void restartServer() throws Exception {
        server.stop();
        server = startServer();
    }

    /** What a killed process loses: the SDK, its session and its analytics in memory (their files stay). */
    static void killSdk() throws Exception {
        Bus bus = EventBusHolder.getBus();
        AnalyticsManager old = AnalyticsManager.instance;
        if (old != null) {
            old.cancelScheduledUploads();
            for (PersistedFile file : new PersistedFile[] {old.eventStore, old.eventUploader}) {
                bus.unregister(file);
                if (file.queue != null)
                    file.queue.close();
            }
        }
        AnalyticsManager.instance = null;
        XplodeCoreTest.restartProcess();
        Field sessions = XplodeSdk.class.getDeclaredField("sessionManager");
        sessions.setAccessible(true);
        sessions.set(null, new SessionManager());
    }

    private static int queued(PersistedFile file) {
        return file.queue == null ? -1 : file.queue.size();
    }

    /** The names of a batch's events in time order (a start recorded before the store opened is stored late). */
    private static String names(JSONObject batch) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (int i = 0; i < batch.getJSONArray("events").length(); i++)
            events.add(batch.getJSONArray("events").getJSONObject(i));
        events.sort(Comparator.comparingLong(e -> e.optLong("timestamp")));
        List<String> names = new ArrayList<>();
        for (JSONObject event : events)
            names.add(event.getString("name"));
        return names.toString();
    }
}
