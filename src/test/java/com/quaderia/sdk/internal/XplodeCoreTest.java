/*
 * Drives the SDK through the app's StartActivity against a local AdServer and checks three things:
 * what a status listener hears, which requests reach the server, and how sessions are kept or
 * renewed. Before each test, freshProcess wipes the SDK's static state and a single Heard listener
 * is registered. After each test, tearDown removes the listener, re-enables the SDK and stops any
 * server the test started, so no test leaks state into the next. restartProcess and freshProcess
 * are public and static so other test classes in the package can reset the SDK the same way. Tests
 * start the app, which initializes the SDK, then poll for the listener's answer before asserting.
 */
package com.quaderia.sdk.internal;

import static com.ixvalio.split.camera.StartActivityLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.ixvalio.split.camera.StartActivity;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.utils.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

/** The SDK's start, status listeners and session, through the app's StartActivity and the Xplode facade. */
@RunWith(RobolectricTestRunner.class)
public class XplodeCoreTest {

    /** A status listener as an app writes one: records what it hears. */
    static class Heard implements XplodeListener {
        /**
         * Copy-on-write because the SDK may call the listener from other threads while the test
         * thread reads the list and compares its toString.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        public void onSDKInitialized(boolean success) { calls.add("initialized " + success); }
        /**
         * Returns true so every presentation is allowed; only the void callbacks are recorded.
         */
        public boolean onPromotionPresent(String placement) { return true; }
        public void onPromotionPresentFailed(String placement) { calls.add("failed " + placement); }
        public void onPromotionPresentCancelled(String placement) { calls.add("cancelled " + placement); }
        public void onPromotionClosed(String placement) { calls.add("closed " + placement); }
    }

    /**
     * The SDK as a new process of the app finds it (its files and preferences kept): no instance of an earlier start
     * stays on the bus (it would load every breakpoint again at each session).
     */
    public static void restartProcess() {
        // The null check keeps a call made before any start from handing null to the bus.
        if (XplodeSdk.instance != null)
            EventBusHolder.getBus().unregister(XplodeSdk.instance);
        XplodeSdk.instance = null;
    }

    /** Forgets the SDK state earlier tests left in this JVM, as a fresh install and process would. */
    public static void freshProcess() {
        restartProcess();
        // A new SessionManager drops the session held in memory, and clearing the preferences
        // below drops the stored one, so the next start registers a new session with the server.
        XplodeSdk.sessionManager = new SessionManager();
        XplodeSdk.enabled = true;
        PreferencesHolder.getPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // Resets the server time kept on the DeviceInfo singleton, only when that singleton
        // exists.
        if (DeviceInfo.getInstance() != null)
            DeviceInfo.getInstance().setServerDateTime(null);
    }

    /**
     * JUnit builds a new instance per test, so each test's listener starts with an empty call
     * list.
     */
    final Heard heard = new Heard();
    AdServer server;

    @Before
    public void setUp() {
        freshProcess();
        // Registered after the reset so it hears only this test's initialization.
        Xplode.addStatusListener(heard);
    }

    @After
    public void tearDown() {
        Xplode.removeStatusListener(heard);
        // Restores the enabled flag so the next test starts enabled, whatever this one did.
        XplodeSdk.enabled = true;
        // Null in tests that never start a server.
        if (server != null)
            server.stop();
    }

    /** Starts the app (which initializes the SDK) and waits for the listener's first answer. */
    ActivityController<StartActivity> startApp() throws Exception {
        ActivityController<StartActivity> app = start();
        // The first recorded call is the initialization answer; the 10000 ms bound turns a missing
        // callback into a failure rather than a hang.
        assertTrue(waitFor(() -> !heard.calls.isEmpty(), 10000));
        return app;
    }

    @Test
    public void appStartRegistersSessionAndTellsOnlyCurrentListeners() throws Exception {
        // A listener added and then removed before the start must hear nothing, which checks that
        // removal really detaches it.
        Heard removed = new Heard();
        Xplode.addStatusListener(removed);
        Xplode.removeStatusListener(removed);
        server = startServer();
        startApp();
        assertEquals("[initialized true]", heard.calls.toString());
        assertTrue(removed.calls.isEmpty());
        assertTrue(Xplode.isInitialized());
        // The first body posted to /session carries the session id, and it must match the one the
        // session manager holds.
        JSONObject session = new JSONObject(server.received("/session").get(0).body);
        assertEquals(XplodeSdk.getSessionManager().currentSession().sessionId, session.getString("sessionId"));
        // a new session starts loading the promotions
        assertTrue(waitFor(() -> !server.received("/load_multi_promotion").isEmpty(), 5000));
    }

    @Test
    public void appStartWithoutServerTellsListenersFalseAndTheNextStartInitializesOnce() throws Exception {
        // Swaps in a handler that captures crashes; the finally block restores the original so
        // later tests keep it.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try {
            // No server is running yet, so initialization fails and the listener hears false.
            startApp();
            assertEquals("[initialized false]", heard.calls.toString());
            assertFalse(Xplode.isInitialized());

            // the app's next launch initializes the SDK again, now with its server
            server = startServer();
            start();
            // More than one call means the second start's answer has arrived.
            assertTrue(waitFor(() -> heard.calls.size() > 1, 10000));
            assertTrue(waitFor(() -> !server.received("/load_multi_promotion").isEmpty(), 5000));
            // The idle gives a duplicate initialization or a second promotion load time to appear,
            // so the exact-count assertions below can catch it.
            idleFor(500);
            assertEquals("[initialized false, initialized true]", heard.calls.toString());
            assertEquals(1, server.received("/load_multi_promotion").size());

            // the crash handler installed before the SDK's still gets the crashes
            RuntimeException crash = new RuntimeException("crash");
            // Calls whichever default handler is installed now, which may be the SDK's; the
            // assertion requires the crash to reach the handler set above.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void anInitializationMissingAPermissionTellsFalseAndTheAppsStartInitializesOnce() throws Exception {
        server = startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Denying INTERNET makes the direct initialize call below answer false.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        Xplode.initialize(app, "handle", "secret");
        assertTrue(waitFor(() -> !heard.calls.isEmpty(), 10000));
        start(); // grants the manifest's permissions
        assertTrue(waitFor(() -> heard.calls.size() > 1, 10000));
        // Idling before the equality check lets any extra initialization answer show up and fail
        // it.
        idleFor(500);
        assertEquals("[initialized false, initialized true]", heard.calls.toString());
    }

    @Test
    public void noPreloadOnLaunchLoadsNoPromotions() throws Exception {
        // Set before the app starts so the session start that follows sees it.
        Xplode.preloadPromotionsOnLaunch(false);
        server = startServer();
        startApp();
        assertEquals("[initialized true]", heard.calls.toString());
        // A full second of idling gives a late promotion load time to show up in the received
        // requests.
        idleFor(1000);
        assertTrue(server.received("/load_multi_promotion").isEmpty());
    }

    @Test
    public void pausingTheAppCancelsARecommendedAppsPageLoadAndTellsTheListener() throws Exception {
        server = startServer();
        CountDownLatch paused = new CountDownLatch(1);
        // The route holds its answer on the latch for up to 10 s, keeping the page request open
        // until the app has paused.
        server.route("/load_promotion", (s, request) -> {
            paused.await(10, TimeUnit.SECONDS);
            return AdServer.Answer.json(200, "{}");
        });
        ActivityController<StartActivity> app = startApp();
        // Showing needs the recommended promotion cached first.
        assertTrue(waitFor(() -> Xplode.isPromotionCached("recommended"), 10000));
        Xplode.showPromotion(app.get(), "recommended");
        PromotionScreens.open(app.get()); // its pager asks the server for the next page
        assertTrue(waitFor(() -> !server.received("/load_promotion").isEmpty(), 10000));
        app.pause(); // StartActivity.onPause: Xplode.onPause, Xplode.cancelShowPromotion
        // Released only after the pause, so the cancel happens while the page request is still in
        // flight.
        paused.countDown();
        assertTrue(waitFor(() -> heard.calls.contains("cancelled recommended"), 5000));
    }

    @Test
    public void sessionIsKeptWhileActiveWithinTenSeconds() throws Exception {
        server = startServer();
        startApp();
        SessionManager manager = XplodeSdk.getSessionManager();
        Session first = manager.currentSession();
        assertSame(first, manager.getSession());
        assertEquals(1, server.received("/session").size());

        // idle for more than 10 s: a new session, registered with the server
        first.lastActiveTime -= 10001;
        PreferencesHolder.getPreferences(XplodeSdk.getContext()).edit().putLong("lsts", first.lastActiveTime).commit();
        Session second = manager.getSession();
        assertNotEquals(first.sessionId, second.sessionId);
        assertEquals(2, server.received("/session").size());

        // a process restarted within 10 s resumes the stored session without asking the server
        XplodeSdk.sessionManager = new SessionManager();
        assertEquals(second.sessionId, XplodeSdk.getSessionManager().getSession().sessionId);
        assertEquals(2, server.received("/session").size());
    }
}
