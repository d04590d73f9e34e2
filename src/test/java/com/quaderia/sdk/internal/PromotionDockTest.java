/*
 * Tests the promotion dock, a bar the SDK attaches to StartActivity's content view, through the
 * public Xplode calls, and compares it with what the SDK's registry holds. The docked helper gives
 * every later test the same starting point: app launched, "dock" breakpoint cached, dock set up 40
 * px above the bottom. dock finds the DockView by walking the content view tree, while bar reads
 * the root that the registry keeps for the activity's session, so the tests can compare what is on
 * screen with what the SDK tracks. The server requests and the events list from PromotionScreens
 * record the side effects that the tests assert on.
 */
package com.quaderia.sdk.internal;

import static com.ixvalio.split.camera.StartActivityLauncher.*;
import static org.junit.Assert.*;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalio.split.camera.StartActivity;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.internal.ui.session.ActivitySessionManager;
import com.quaderia.sdk.internal.views.DockView;
import com.quaderia.sdk.promotion.PromotionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

/** The promotion dock on the app's StartActivity, through the Xplode facade. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromotionDockTest extends PromotionScreens {

    /** Starts the app, sets up the dock of the cached "dock" breakpoint 40 px up from the bottom and returns the activity. */
    static StartActivity docked() throws Exception {
        StartActivity activity = start().get();
        // Setup docks only a breakpoint that is already cached (the first test shows this), so the
        // session load must finish caching "dock" before the call.
        assertTrue(waitFor(() -> Xplode.isPromotionCached("dock"), 10000));
        Xplode.setupPromotionDock(activity, "dock", false, 40);
        assertTrue(waitFor(() -> dock(activity) != null, 10000));
        // The last argument of setupPromotionDock is checked as an upward offset: 40 must give a
        // translationY of exactly -40, with zero tolerance.
        assertEquals(-40f, bar(activity).getTranslationY(), 0f);
        return activity;
    }

    /**
     * Searches depth-first from android.R.id.content, so it returns null until the dock view has
     * been attached there; the waiting loops poll on that null.
     */
    static DockView dock(StartActivity activity) {
        return find(activity.findViewById(android.R.id.content), DockView.class);
    }

    /**
     * Goes through the registry's session for this activity, so the translation and visibility
     * read here are the ones the SDK itself set on its dock root.
     */
    static View bar(StartActivity activity) {
        return XplodeSdk.getPromotionRegistry().getSession(activity).dockView.root;
    }

    @Test
    public void setupDocksACachedPlacementAndOneNotCachedYetOnTheNextSetup() throws Exception {
        // With the launch preload off, the first setup finds "dock" uncached and has to fetch it.
        Xplode.preloadPromotionsOnLaunch(false);
        StartActivity activity = start().get();
        Xplode.setupPromotionDock(activity, "dock", false);
        // not cached: it is fetched, and docked only by the next setup
        assertTrue(waitFor(() -> Xplode.isPromotionCached("dock"), 10000));
        // Gives any late docking 300 ms to happen, so the null check below shows that the first
        // setup left the activity without a dock.
        idleFor(300);
        assertNull(dock(activity));
        Xplode.setupPromotionDock(activity, "dock", false);
        assertTrue(waitFor(() -> dock(activity) != null, 10000));

        assertTrue(Xplode.hasPromotionDock(activity));
        assertTrue(Xplode.isPromotionDockVisible(activity));
        DockView dock = dock(activity);
        assertEquals("Split camera friends", find(dock, TextView.class).getText().toString());
        assertTrue(waitFor(() -> find(dock, ImageView.class).getDrawable() != null, 10000));
        View bar = bar(activity);
        // Without an offset, the bar's bottom edge must meet the decor view's bottom: a decor view
        // 1920 px tall requires bar.getBottom() to be 1920.
        assertEquals(activity.getWindow().getDecorView().getHeight(), bar.getBottom());
        draw(activity.getWindow().getDecorView(), "dock");
    }

    @Test
    public void tapOnTheDockOpensThePromotionWithTheDocksPresentationTimeThenRefreshesTheDock() throws Exception {
        StartActivity activity = docked();
        // Reads the presentation time that the registry stored under the activity's session key
        // joined directly to the placement name; the later present report must carry this same
        // value.
        long presented = (Long) XplodeSdk.getPromotionRegistry().presentedTimes.get(ActivitySessionManager.keyFor(activity) + "dock");
        View bar = bar(activity);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // The touch lands 20 and 30 px inside the bar's window position; the up event 80 ms later
        // and 2 px to the right keeps the gesture a small, quick tap on the bar.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 30, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, at[0] + 22, at[1] + 30, 0));

        PromotionActivity promotion = open(activity);
        // The intent built from the dock must carry has_p set and p_top cleared; the defaults
        // given are the opposite values, so a missing extra fails both checks.
        assertTrue(promotion.getIntent().getBooleanExtra("has_p", false));
        assertFalse(promotion.getIntent().getBooleanExtra("p_top", true));
        // The present report must reuse the time recorded when the dock was presented, not a time
        // taken when the activity opened.
        assertEquals(presented, body(server, "/promo_present").getLong("presentedTime"));
        // the dock's breakpoint asks for a reload after it is shown: the dock is refreshed with it
        assertTrue(waitFor(() -> events.contains("PromotionDidShowDock dock"), 10000));
        // The refresh counts only as a multi-load whose body names the dock placement in quotes.
        assertTrue(server.received("/load_multi_promotion").stream().anyMatch(request -> request.body.contains("\"dock\"")));
    }

    @Test
    public void hideShowBounceAndRemoveTheDock() throws Exception {
        StartActivity activity = docked();
        View bar = bar(activity);
        // Hide and show both use a duration of 0; 200 ms of idling still lets the posted steps run
        // before the state is read.
        Xplode.hidePromotionDock(activity, 0);
        idleFor(200);
        assertFalse(Xplode.isPromotionDockVisible(activity));
        assertEquals(View.GONE, bar.getVisibility());
        Xplode.showPromotionDock(activity, 0);
        idleFor(200);
        assertTrue(Xplode.isPromotionDockVisible(activity));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // After showing again, the translation is 0 rather than the -40 that docked checked, so
        // showing resets the offset.
        assertEquals(0f, bar.getTranslationY(), 0f);
        // Only the last four events are compared, because setup already added its own dock events
        // to the shared list.
        assertEquals(List.of("PromotionWillHideDock dock", "PromotionDidHideDock dock", "PromotionWillShowDock dock",
                "PromotionDidShowDock dock"), events.subList(events.size() - 4, events.size()));

        // the display's frames come one at a time, 16 ms apart
        ShadowChoreographer.setPaused(true);
        Xplode.bouncePromotionDock(activity);
        // translationY goes negative as the bar rises, so the minimum over all frames is the
        // highest point reached; 40 frames of 16 ms give the bounce 640 ms to run and settle.
        float highest = 0;
        for (int frame = 0; frame < 40; frame++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            highest = Math.min(highest, bar.getTranslationY());
        }
        // Frame delivery is restored before the asserts, so it is running again even when one of
        // them fails.
        ShadowChoreographer.setPaused(false);
        // The bar must rise more than 10 px at its peak and end back at 0.
        assertTrue(highest < -10);
        assertEquals(0f, bar.getTranslationY(), 0f);

        // Kept before removal, because dock() searches the content view and would return null
        // afterwards; the detached view's null parent shows it left the tree.
        DockView dock = dock(activity);
        Xplode.removePromotionDock(activity);
        idleFor(200);
        assertFalse(Xplode.hasPromotionDock(activity));
        assertNull(dock.getParent());
    }
}
