package com.quaderia.sdk.internal;

import static com.ixvalio.split.camera.StartActivityLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaderia.sdk.XplodeNativeListener;
import com.quaderia.sdk.XplodePluginListener;
import com.quaderia.sdk.internal.events.PromotionEvents.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import adserver.AdServer;
import nativehost.NativeHost;

/**
 * A plugin host and a native host: each hears the SDK's initialization (the app's own start) and the promotion
 * events, as the codes of XplodeNativeListener.NativePromotionEvents.
 */
@RunWith(RobolectricTestRunner.class)
public class XplodeHostListenersTest {

    AdServer server;

    @Before
    public void setUp() throws Exception {
        XplodeCoreTest.freshProcess();
        server = startServer();
    }

    @After
    public void tearDown() {
        XplodePluginListener.getInstance().setListener(null);
        if (server != null)
            server.stop();
    }

    /**
     * Posts, one by one, what a promotion's life posts on the SDK's bus (open, close, load, failure, cancel, dock,
     * video, click: codes 0-14, 6 twice) and answers what the host heard after each, sorted and joined.
     */
    static List<String> promotionEvents(String p, Supplier<List<String>> take) {
        List<String> heard = new ArrayList<>();
        for (Object event : new Object[] {new PromotionShownEvent(p), new PromotionDidOpenEvent(p),
                new PromotionCloseEvent(p), new PromotionClosedEvent(p), new PromotionLoadStartEvent(p),
                new PromotionLoadFinishedEvent(p), new PromotionLoadFailedEvent("k", p, 404, ""),
                new PromotionLoadCancelledEvent(p), new DockShowStartEvent(p), new DockShowFinishedEvent(p),
                new DockHideStartEvent(p), new DockHideFinishedEvent(p), new VideoStartEvent(p),
                new VideoFinishedEvent(p), new VideoAbortedEvent(p), new ClickEvent(p)}) {
            EventBusHolder.getBus().post(event);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> lines = new ArrayList<>(take.get());
            Collections.sort(lines);
            heard.add(String.join(", ", lines));
        }
        return heard;
    }

    static final int[] CODES = {0, 1, 2, 3, 4, 5, 6, 6, 7, 8, 9, 10, 11, 12, 13, 14};

    /** Takes what the list holds, leaving it empty. */
    static List<String> take(List<String> list) {
        List<String> taken = new ArrayList<>(list);
        list.removeAll(taken);
        return taken;
    }

    @Test
    public void pluginListenerGetsInitializationAndPromotionCodes() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        XplodePluginListener.getInstance().setListener(new XplodePluginListener.EventListener() {
            public void onSdkInitialized(boolean success) { heard.add("initialized " + success); }
            public boolean shouldPresentPromotion(String p) { heard.add("present? " + p); return false; }
            public void onPromotionEvent(int code, String p) { heard.add(p + " " + code); }
        });
        start();
        assertTrue(waitFor(() -> heard.contains("initialized true"), 10000));
        take(heard);
        List<String> expected = new ArrayList<>();
        for (int code : CODES)
            expected.add("main " + code);
        assertEquals(expected, promotionEvents("main", () -> take(heard)));
        // the host's false stops the promotion
        assertFalse(XplodeSdk.getListenerBroadcaster().isPromotionPresent("main"));
        assertEquals("[present? main]", heard.toString());
    }

    @Test
    public void nativeHostGetsInitializationAndPromotionCalls() throws Exception {
        NativeHost.load();
        XplodeNativeListener.registerNativeListener();
        NativeHost.takeCalls(); // drop what earlier tests left
        StringBuilder heard = new StringBuilder();
        start();
        assertTrue(waitFor(() -> heard.append(NativeHost.takeCalls()).indexOf("sdkInitialized true\n") >= 0, 10000));
        List<String> expected = new ArrayList<>();
        for (int code : CODES)
            expected.add("promotionNativeEvent main " + code);
        expected.set(3, "promotionClosed main, " + expected.get(3));
        expected.set(6, "promotionFailed main, " + expected.get(6));
        expected.set(7, "promotionCancelled main, " + expected.get(7));
        assertEquals(expected, promotionEvents("main", () -> Arrays.asList(NativeHost.takeCalls().split("\n"))));
        assertTrue(XplodeSdk.getListenerBroadcaster().isPromotionPresent("main"));
        assertEquals("promotionPresent main\n", NativeHost.takeCalls());
    }
}
