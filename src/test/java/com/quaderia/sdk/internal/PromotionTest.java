/*
 * Tests interstitial promotions on StartActivity without the shared base class. Each test gets a
 * fresh process, an app listener that logs every callback into heard and answers the present vote
 * from the present field, and a running ad server. Tests start the app with or without waiting for
 * the "_default" preload, trigger a promotion by pressing back on the create-story screen, and
 * build the PromotionActivity from the intent the app issued, waiting for its images to load.
 * Assertions then read the server's recorded requests, the heard log, and the SDK's open and
 * cached state.
 */
package com.quaderia.sdk.internal;

import static com.ixvalio.split.camera.StartActivityLauncher.idleFor;
import static com.ixvalio.split.camera.StartActivityLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvalio.split.camera.StartActivity;
import com.ixvalio.split.camera.StartActivityLauncher;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.promotion.PromotionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;
import adserver.PromotionRoutes;

/** The SDK's interstitial promotions, from StartActivity's start and back key against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromotionTest {

    private AdServer server;
    private ActivityController<StartActivity> app;
    /** What the app's listener heard, as "callback:placement". */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Read by onPromotionPresent on every vote; a test sets it to false to veto the next
     * presentation and back to true afterwards.
     */
    private boolean present = true;

    private final XplodeListener listener = new XplodeListener() {
        public void onSDKInitialized(boolean success) {
        }

        // The only callback whose answer decides anything. The vote is logged before it is
        // returned, so a vetoed presentation still appears in heard.
        public boolean onPromotionPresent(String placement) {
            heard.add("present:" + placement);
            return present;
        }

        public void onPromotionPresentFailed(String placement) {
            heard.add("failed:" + placement);
        }

        public void onPromotionPresentCancelled(String placement) {
            heard.add("cancelled:" + placement);
        }

        public void onPromotionClosed(String placement) {
            heard.add("closed:" + placement);
        }
    };

    @Before
    public void setUp() throws Exception {
        XplodeCoreTest.freshProcess();
        // Removes the listeners registered by earlier tests, so only this test's listener records
        // into the new heard list; the clear holds the list's monitor.
        synchronized (XplodeSdk.listenerBroadcaster.listeners) {
            XplodeSdk.listenerBroadcaster.listeners.clear();
        }
        Xplode.addStatusListener(listener);
        server = StartActivityLauncher.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app as the host does; waits for the preload when asked. */
    private StartActivity start(boolean preload) throws Exception {
        app = StartActivityLauncher.start();
        // When preload is false, short-circuiting skips the wait and the assert passes; when it is
        // true, the assert fails if "_default" is not cached within 10 s.
        assertTrue(!preload || waitFor(() -> Xplode.isPromotionCached("_default"), 10000));
        return app.get();
    }

    /** Back on the create-story screen, which shows a promotion: the activity this starts, or null. */
    private Intent backOnCreateStory(StartActivity activity) throws Exception {
        // Switches to the create-story fragment and idles 100 ms before pressing back, so the back
        // press reaches that screen.
        activity.setCreateStoryFragment();
        idleFor(100);
        activity.onBackPressed();
        // The wait's result is ignored: if nothing starts within 2 s, getNextStartedActivity
        // returns null, and callers assert on that null when no promotion should open.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 2000);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Builds the PromotionActivity the intent names and waits for its images. */
    private PromotionActivity open(Intent intent) throws Exception {
        assertEquals(PromotionActivity.class.getName(), intent.getComponent().getClassName());
        PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
        // Both drawables load asynchronously, so the activity is returned only once children 0 and
        // 1 each hold an image.
        assertTrue(waitFor(() -> image(promotion, 0) != null && image(promotion, 1) != null, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays out with the images
        return promotion;
    }

    /** The promotion's views: its image, its icon, the close control. */
    private static ViewGroup content(PromotionActivity promotion) {
        // The casts assume the promotion's root is a ViewGroup whose first children are
        // ImageViews; any other layout throws ClassCastException here or in image().
        return (ViewGroup) ((ViewGroup) promotion.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Drawable image(PromotionActivity promotion, int i) {
        return ((ImageView) content(promotion).getChildAt(i)).getDrawable();
    }

    /** Whether the server was asked for exactly this one breakpoint. */
    private boolean requested(String name) {
        // Compares the whole body, so a load that names this breakpoint alongside others does not
        // count: requested("expired") matches only {"breakpoints":["expired"]}.
        return server.received("/load_multi_promotion").stream().anyMatch(r -> r.body.equals("{\"breakpoints\":[\"" + name + "\"]}"));
    }

    @Test
    public void startPreloadsBreakpointsAndRefetchesExpiredOnesAtNextStart() throws Exception {
        start(true);
        // The first multi-load is the launch preload, and it must go out as a GET.
        assertEquals("GET", server.received("/load_multi_promotion").get(0).method);
        for (String name : new String[] {"_default", "sampled_out", "expired"})
            assertTrue(name, Xplode.isPromotionCached(name));
        // A name the server never returned stays uncached.
        assertFalse(Xplode.isPromotionCached("absent"));

        // start(false) does not wait for the preload; the expired entry must come back through a
        // load that names it alone, and then be cached again.
        XplodeCoreTest.restartProcess();
        start(false);
        assertTrue(waitFor(() -> requested("expired") && Xplode.isPromotionCached("expired"), 5000));
    }

    @Test
    public void backShowsTheServersInterstitialAndReportsItsPresentation() throws Exception {
        Intent intent = backOnCreateStory(start(true));
        // The breakpoint travels in the serializable extra "p"; its name shows which placement the
        // back press chose.
        assertEquals("_default", ((Breakpoint) intent.getSerializableExtra("p")).name);
        assertTrue(Xplode.isPromotionOpen());
        // Exactly one callback so far: the present vote for "_default", with no failure or close.
        assertEquals("[present:_default]", heard.toString());

        PromotionActivity promotion = open(intent);
        StartActivityLauncher.draw(promotion.getWindow().getDecorView(), "promotion");
        // The image must be taller than it is wide; the orientation test later expects the
        // opposite when landscape is set.
        assertTrue(image(promotion, 0).getIntrinsicHeight() > image(promotion, 0).getIntrinsicWidth());
        assertTrue(waitFor(() -> server.received("/promo_present").size() == 1, 5000));
        // The present report must carry the breakpoint's tracking list as a JSON array.
        assertTrue(server.received("/promo_present").get(0).body.contains("\"trackingList\":[\"target-default\"]"));
    }

    @Test
    public void backOnThePromotionClosesItAndTheNextBackShowsAgain() throws Exception {
        StartActivity activity = start(true);
        ActivityController<PromotionActivity> promotion = Robolectric.buildActivity(PromotionActivity.class,
                backOnCreateStory(activity)).setup();
        // Robolectric does not destroy a finishing activity by itself, so pause, stop and destroy
        // are driven by hand before waiting for the close callback.
        promotion.get().onBackPressed();
        assertTrue(promotion.get().isFinishing());
        promotion.pause().stop().destroy();
        assertTrue(waitFor(() -> heard.contains("closed:_default"), 2000));
        assertFalse(Xplode.isPromotionOpen());
        // With the promotion closed, a second back press on the same activity starts another one.
        assertNotNull(backOnCreateStory(activity));
    }

    @Test
    public void tapOnTheImageReportsTheClickAndOpensTheTarget() throws Exception {
        PromotionActivity promotion = open(backOnCreateStory(start(true)));
        content(promotion).getChildAt(0).performClick();
        assertTrue(waitFor(() -> server.received("/promo_click").size() == 1, 5000));
        assertTrue(server.received("/promo_click").get(0).body.contains("\"tracking\":\"target-default\""));
        // The tap must open the target URL as the started intent's data and finish the promotion.
        assertEquals(server.baseUrl() + "/promoted", shadowOf(promotion).getNextStartedActivity().getDataString());
        assertTrue(promotion.isFinishing());
    }

    @Test
    public void failedMultiLoadsTellNoListenerAndDoNotBlockTheNextLoad() throws Exception {
        // Every multi-load answers 500 with an empty body until the routes are installed again.
        server.route("/load_multi_promotion", (s, r) -> AdServer.Answer.empty(500));
        StartActivity activity = start(false);
        assertTrue(waitFor(() -> server.received("/load_multi_promotion").size() == 1, 5000)); // the preload
        idleFor(300);
        // With nothing cached, back opens nothing and must trigger a load of "_default" alone.
        assertNull(backOnCreateStory(activity));
        assertTrue(waitFor(() -> requested("_default"), 5000));
        idleFor(300);

        PromotionRoutes.install(server); // the server answers again: nothing opens yet, the load caches for next time
        assertNull(backOnCreateStory(activity));
        assertTrue(waitFor(() -> Xplode.isPromotionCached("_default"), 5000));
        // The third back press finds "_default" cached and opens it. heard holds only that one
        // vote, so the failed loads never reached the listener.
        assertNotNull(backOnCreateStory(activity));
        assertEquals("[present:_default]", heard.toString());
    }

    @Test
    public void promotionOrientationIsTheOneTheAppSet() throws Exception {
        StartActivity activity = start(true);
        // The orientation is set after start but before back, and the promotion opened afterwards
        // must request landscape and get a wider-than-tall image.
        Xplode.setPromotionOrientation(2);
        PromotionActivity promotion = open(backOnCreateStory(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, promotion.getRequestedOrientation());
        assertTrue(image(promotion, 0).getIntrinsicWidth() > image(promotion, 0).getIntrinsicHeight());
    }

    @Test
    public void cacheRulesListenerVetoSamplingExpiryAndFallbackToDefault() throws Exception {
        StartActivity activity = start(true);
        // Veto: the listener is asked once, the presentation is dropped and nothing is left open.
        present = false;
        assertNull(backOnCreateStory(activity));
        assertEquals("[present:_default]", heard.toString());
        assertFalse(Xplode.isPromotionOpen());
        present = true;

        Xplode.showPromotion(activity, "sampled_out"); // sampling rate 0: never shown, listeners not asked
        idleFor(500);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // heard still holds only the veto entry from above.
        assertEquals(1, heard.size());

        Xplode.showPromotion(activity, "expired"); // dropped from the cache: _default instead, fetched again
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 2000));
        assertEquals("_default", ((Breakpoint) shadowOf(activity).getNextStartedActivity().getSerializableExtra("p")).name);
        // While "_default" is shown, the expired breakpoint must be requested again on its own.
        assertTrue(waitFor(() -> requested("expired"), 5000));
    }
}
