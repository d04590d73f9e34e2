/*
 * Shows and closes the preloaded _default interstitial through the app and checks the exact order
 * of events heard by two kinds of host: a Java listener set on XplodePluginListener, and a native
 * host registered through XplodeNativeListener. showAndClose is the shared driver. It starts the
 * app, waits for the cache, builds the PromotionActivity the SDK asked to start, backs out of it
 * and runs it to destroy. Each test then compares the recorded sequence as one string, leaving out
 * the preload events of other placements.
 */
package com.quaderia.sdk.internal;

import static com.ixvalio.split.camera.StartActivityLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.ixvalio.split.camera.StartActivity;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.XplodeNativeListener;
import com.quaderia.sdk.XplodePluginListener;
import com.quaderia.sdk.promotion.PromotionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nativehost.NativeHost;

/**
 * A plugin host and a native host: each hears the SDK's initialization (the app's own start) and the codes
 * (XplodeNativeListener.NativePromotionEvents ordinals) of the _default interstitial the app shows and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class XplodeHostListenersTest extends PromotionScreens {

    /** Starts the app, shows the preloaded _default through Xplode.showPromotion and closes it with back. */
    static StartActivity showAndClose() throws Exception {
        StartActivity activity = start().get();
        assertTrue(waitFor(() -> Xplode.isPromotionCached("_default"), 10000));
        Xplode.showPromotion(activity, "_default");
        // Robolectric only records the started activity, so the test waits for that intent and
        // builds PromotionActivity from it.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        ActivityController<PromotionActivity> promotion = Robolectric.buildActivity(PromotionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // Back followed by pause, stop and destroy drives the will-close and did-close events in
        // that order.
        promotion.get().onBackPressed();
        promotion.pause().stop().destroy();
        idleFor(100); // delivers what the close posted
        return activity;
    }

    @Test
    public void pluginListenerGetsInitializationAndTheCodesOfAShownAndClosedPromotion() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        // A one-element array lets the anonymous listener read a value the test changes later.
        boolean[] present = {true};
        XplodePluginListener.getInstance().setListener(new XplodePluginListener.EventListener() {
            public void onSdkInitialized(boolean success) { heard.add("initialized " + success); }
            public boolean shouldPresentPromotion(String p) { heard.add("present? " + p); return present[0]; }
            public void onPromotionEvent(int code, String p) {
                if (p.equals("_default")) // the other breakpoints' preloads left out
                    heard.add(p + " " + code);
            }
        });
        StartActivity activity = showAndClose();
        present[0] = false; // the host's false stops the next show
        Xplode.showPromotion(activity, "_default");
        idleFor(500);
        // With the host answering false, no activity is started; that refused attempt is the final
        // "present? _default" in the expected list.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Removing this entry first leaves a list whose order is fixed and can be compared whole.
        assertTrue(heard.remove("initialized true")); // on the main thread, maybe after the preload's code (loading thread)
        // preloaded (5), will open (0), did open (1), will close (2), did close (3)
        assertEquals("[_default 5, present? _default, _default 0, _default 1, _default 2, _default 3, present? _default]",
                heard.toString());
    }

    @Test
    public void nativeHostGetsInitializationAndTheCallsOfAShownAndClosedPromotion() throws Exception {
        NativeHost.load();
        XplodeNativeListener.registerNativeListener();
        // takeCalls drains the recorded calls, so the later call returns only this test's.
        NativeHost.takeCalls(); // drop what earlier tests left
        showAndClose(); // the other breakpoints' preloads left out below
        assertEquals("sdkInitialized true\npromotionNativeEvent _default 5\npromotionPresent _default\n"
                + "promotionNativeEvent _default 0\npromotionNativeEvent _default 1\npromotionNativeEvent _default 2\n"
                + "promotionClosed _default\npromotionNativeEvent _default 3\n",
                NativeHost.takeCalls().replaceAll("promotionNativeEvent (?!_default )\\S+ 5\n", ""));
    }
}
