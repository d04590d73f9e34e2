/*
 * Tests grid, recommended-apps and media promotions and the cache flush, on top of the server,
 * event log and helpers from PromotionScreens. The grid and recommended-apps tests show a cached
 * breakpoint, wait for each tile image, and check the present, badge and click reports that the
 * server receives. The media test arranges the network, the server route and the cached files
 * before starting the app, so the launch download, its retry and the cache trim all happen during
 * start. The flush test plants stale preferences and files before start for the same reason.
 */
package com.quaderia.sdk.internal;

import static com.ixvalio.split.camera.StartActivityLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ixvalio.split.camera.StartActivity;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.internal.promo.MediaCache;
import com.quaderia.sdk.internal.promo.PromotionCache;
import com.quaderia.sdk.internal.utils.StorageUtils;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;
import com.quaderia.sdk.promotion.PromotionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import adserver.AdServer;

/** Grid, recommended-apps and media promotions and the cache flush, shown on the app's StartActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromotionViewsTest extends PromotionScreens {

    @Test
    public void gridShowsTheAppsAndReportsTheTappedOneWithItsPosition() throws Exception {
        PromotionActivity promotion = show("grid");
        GridView grid = find(promotion.getWindow().getDecorView(), GridView.class);
        // Four tiles are expected, and the present report must list one tracking entry per tile.
        assertEquals(4, grid.getChildCount());
        assertTrue(waitFor(() -> {
            for (int i = 0; i < 4; i++)
                if (((ImageView) grid.getChildAt(i)).getDrawable() == null)
                    return false;
            return true;
        }, 10000));
        assertEquals(4, body(server, "/promo_present").getJSONArray("trackingList").length());
        draw(promotion.getWindow().getDecorView(), "grid");

        // Position 2 is the third tile; the report gives position 2, while the tracking id and the
        // opened URL both use the number 3.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        JSONObject click = body(server, "/promo_click");
        assertEquals("grid", click.getString("breakpoint"));
        assertEquals(2, click.getInt("position"));
        assertEquals("grid-app-3", click.getString("tracking"));
        assertEquals(server.baseUrl() + "/promoted/3", shadowOf(promotion).getNextStartedActivity().getDataString());
        assertTrue(promotion.isFinishing());
    }

    @Test
    public void recommendedAppsPageThroughTheServersPagesAndSendTheBadge() throws Exception {
        PromotionActivity promotion = show("recommended");
        RecommendedAppsViewPager pager = find(promotion.getWindow().getDecorView(), RecommendedAppsViewPager.class);
        assertTrue(waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null, 10000));
        draw(promotion.getWindow().getDecorView(), "recommended");
        // the pager builds the last app loaded at once, so the next (and last) page is loaded
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 3, 10000));
        // The extra page must be fetched with page=1 in the query.
        assertEquals("breakpoint=recommended&page=1", server.received("/load_promotion").get(0).query);
        // Two badge reports are expected, and the second must list all three apps once the added
        // page is in.
        assertTrue(waitFor(() -> server.received("/recommended_apps_badge").size() == 2, 10000));
        assertEquals(3, new JSONObject(server.received("/recommended_apps_badge").get(1).body).getJSONArray("trackingList").length());
        pager.setCurrentItem(2);
        idleFor(500);
        // Moving to the last page requests nothing more: there is still only one page load.
        assertEquals(1, server.received("/load_promotion").size());
        pager.getChildAt(0).performClick();
        JSONObject click = body(server, "/promo_click");
        assertEquals("recommended", click.getString("breakpoint"));
        assertEquals(0, click.getInt("position"));
        // Clicking the first child reports position 0 and that app's tracking id.
        assertEquals("ra-1", click.getString("tracking"));
    }

    @Test
    public void mediaVideoIsDownloadedOnceRetriedAfterAFailureKeptInTheTrimmedCacheAndPlayed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network is reported before start, so the SDK sees connectivity when
        // the launch download runs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // the first attempt loses its connection (the platform's HTTP client tries a GET twice before it fails)
        AtomicInteger calls = new AtomicInteger();
        // While drop is set, the route throws and fails each request; calls counts every attempt,
        // including the dropped ones.
        AtomicBoolean drop = new AtomicBoolean(true);
        server.route("/media/", (s, request) -> {
            calls.incrementAndGet();
            if (drop.get())
                throw new Error("connection dropped");
            // An 8-byte body, which is the file length checked after the download.
            return new AdServer.Answer(200, "video/mp4", new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        });
        // two earlier downloads of 30 MB on the device's storage: with the new one the media cache passes its 50 MB
        // limit, and the oldest goes
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Names are a number, '#' and a key; substring(2) turns "1#111" into "111", the preference
        // that marks the file as downloaded.
        File older = new File(StorageUtils.getMediaDir(app), "1#111"), newer = new File(StorageUtils.getMediaDir(app), "2#222");
        for (File file : new File[] {older, newer}) {
            try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
                // Extends each file to 30,000,000 bytes without writing any contents, so the two
                // files total 60 MB before the new download.
                sparse.setLength(30_000_000);
            }
            PreferencesHolder.getPreferences(app).edit().putBoolean(file.getName().substring(2), true).commit();
        }
        // Ages the older file so the trim chooses it as the oldest of the two.
        assertTrue(older.setLastModified(1_000_000_000_000L));
        StartActivity activity = start().get();
        String url = server.baseUrl() + "/media/promo.mp4";
        // The route must be hit at least twice, since the client tries once more, before it is
        // allowed to answer.
        assertTrue(waitFor(() -> calls.get() >= 2, 10000));
        idleFor(300);
        drop.set(false);
        idleFor(300);
        // Restoring the route does not download anything by itself: the file stays missing until
        // the back-off has passed.
        assertFalse(MediaCache.isMediaDownloaded(app, url));
        // the retry comes after the back-off
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(waitFor(() -> MediaCache.isMediaDownloaded(app, url), 10000));
        assertEquals(8, MediaCache.findMediaFile(app, url).length());
        // The trim must have deleted the aged file and kept the newer one along with its
        // preference flag.
        assertTrue(!older.exists() && newer.exists() && PreferencesHolder.getPreferences(app).getBoolean("222", false));

        int downloads = calls.get();
        Xplode.showPromotion(activity, "media");
        PromotionActivity promotion = open(activity);
        // Opening the media promotion makes no new request, so it plays from the cached file.
        assertEquals(downloads, calls.get());
        VideoView video = find(promotion.getWindow().getDecorView(), VideoView.class);
        assertEquals(MediaCache.findMediaFile(app, url).getPath(), shadowOf(video).getVideoPath());
        // The player callbacks are fired by hand, and each must produce its playback event in the
        // log.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(events.containsAll(List.of("PromotionPlaybackDidStart media", "PromotionPlaybackDidFinish media")));
        assertTrue(body(server, "/promo_present").getBoolean("videoPresented"));
        ((ViewGroup) video.getParent()).getChildAt(1).performClick();
        assertTrue(body(server, "/promo_click").getBoolean("videoPresented"));
    }

    @Test
    public void cacheFlushEmptiesBreakpointAndMediaCachesAndFetchesEveryBreakpoint() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds a cache_hash that will not match, cache_breakpoints off, and the media flag
        // "12345" that belongs to the file "1#12345" below; the asserts show this state makes
        // start flush both caches.
        PreferencesHolder.getPreferences(app).edit().putString("cache_hash", "an older data file")
                .putBoolean("cache_breakpoints", false).putBoolean("12345", true).commit();
        File old = new File(PromotionCache.getBreakpointsDir(app), "old");
        File video = new File(StorageUtils.getMediaDir(app), "1#12345");
        assertTrue(old.createNewFile() && video.createNewFile());

        start();
        assertTrue(waitFor(() -> Xplode.isPromotionCached("grid"), 10000));
        // After the flush, every breakpoint is fetched by a multi-load with an empty body, naming
        // none.
        assertEquals("", server.received("/load_multi_promotion").get(0).body);
        assertFalse(old.exists() || video.exists());
        // The deleted file's media preference is cleared along with it.
        assertFalse(PreferencesHolder.getPreferences(app).getBoolean("12345", false));
    }
}
