/*
 * Base class for the promotion screen tests. Before each test it rebuilds the SDK's process state,
 * clears the registry flags and the shared events list, installs a plugin listener that approves
 * every placement and records each event, and starts the ad server. After each test it restores
 * the process, listener and enabled flag, then stops the server. Its static helpers launch the app
 * and show a cached breakpoint, turn the activity the app started into a running
 * PromotionActivity, read a path's single JSON request, and search a view tree for a type. events
 * is static, so clearing it here is what keeps tests from seeing each other's events.
 */
package com.quaderia.sdk.internal;

import static com.ixvalio.split.camera.StartActivityLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvalio.split.camera.StartActivity;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.XplodeNativeListener.NativePromotionEvents;
import com.quaderia.sdk.XplodePluginListener;
import com.quaderia.sdk.promotion.PromotionActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

/**
 * What the promotion screens' tests share: a fresh SDK per test, the stand-in server, the promotion events as the
 * plugin listener hears them, and opening the PromotionActivity the app starts.
 */
public abstract class PromotionScreens {

    /** What the plugin listener (the public face of the promotion events) hears: "EventName placement". */
    static final List<String> events = new CopyOnWriteArrayList<>();
    AdServer server;

    /** A fresh install and process of the app, with the stand-in server up. */
    @Before
    public void freshProcess() throws Exception {
        XplodeCoreTest.freshProcess();
        XplodeSdk.promotionRegistry.flags.clear();
        events.clear();
        XplodePluginListener.getInstance().setListener(new XplodePluginListener.EventListener() {
            public void onSdkInitialized(boolean success) { }
            // Returns true for every placement, so no presentation is vetoed through the plugin
            // path.
            public boolean shouldPresentPromotion(String placement) { return true; }
            public void onPromotionEvent(int event, String placement) {
                // The int event is used as an ordinal into NativePromotionEvents, so a value
                // outside its range throws here; the entry reads like "PromotionDidShowDock dock".
                events.add(NativePromotionEvents.values()[event] + " " + placement);
            }
        });
        server = startServer();
    }

    @After
    public void stopServer() {
        // enabled is set back to true so that a test which turned the SDK off does not carry that
        // into the next test.
        XplodeCoreTest.restartProcess();
        XplodePluginListener.getInstance().setListener(null);
        XplodeSdk.enabled = true;
        server.stop();
    }

    /** Starts the app, waits until the session load cached the breakpoint, shows it and opens what the app started. */
    static PromotionActivity show(String name) throws Exception {
        StartActivity activity = start().get();
        assertTrue(waitFor(() -> Xplode.isPromotionCached(name), 10000));
        Xplode.showPromotion(activity, name);
        return open(activity);
    }

    /** Builds the PromotionActivity the app asked for, as Android would. */
    static PromotionActivity open(StartActivity activity) throws Exception {
        // peekNextStartedActivity leaves the intent in place while polling; getNextStartedActivity
        // then takes it, so a second open on the same activity waits for a new start.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives create, start and resume, so the returned activity has already built its
        // views.
        return Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
    }

    /** The one request received on path, its JSON body. */
    static JSONObject body(AdServer server, String path) throws Exception {
        // Requires exactly one request on the path: a second report makes the wait fail instead of
        // being ignored.
        assertTrue(waitFor(() -> server.received(path).size() == 1, 10000));
        return new JSONObject(server.received(path).get(0).body);
    }

    /**
     * Pre-order depth-first search: the view itself is checked before its children, and the first
     * match in child order wins. A non-group view that does not match ends the loop at once,
     * because the instanceof test fails.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
