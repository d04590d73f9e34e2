/*
 * Displays a promotion full screen over a backdrop and keeps its open, click and close reporting
 * in order. onCreate and onNewIntent both go through show, which reads the breakpoint, works out
 * the presentation time, sets the orientation, builds views by promotion type and, for a fresh
 * presentation only, posts the open event and reports the presentation. Every tap ends in click,
 * which reports, opens the target's URL and calls close. close posts the close event and finishes,
 * and onDestroy then posts the closed event. trackingIds, videoPresented and videoPlaying carry
 * state from the view builders to these reports.
 */
package com.quaderia.sdk.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quaderia.sdk.dependencies.image.ImageRequest;
import com.quaderia.sdk.dependencies.image.ImageKind;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.promo.ClickRequestEnqueuer;
import com.quaderia.sdk.internal.promo.MediaClickRequestEnqueuer;
import com.quaderia.sdk.internal.promo.MediaCache;
import com.quaderia.sdk.internal.promo.PromotionCache;
import com.quaderia.sdk.internal.promo.PromotionHandler;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.PromotionTarget;
import com.quaderia.sdk.internal.recommendedapps.RecommendedAppsAdapter;
import com.quaderia.sdk.internal.task.RecommendedAppsBadgeTask;
import com.quaderia.sdk.internal.ui.session.ActivitySession;
import com.quaderia.sdk.internal.utils.TouchUtils;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;
import com.quaderia.sdk.internal.views.grid.GridSizes;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the promotion of the breakpoint in the "p" extra over the calling activity, reports its
 * presentation and clicks to the server, and tells the listeners when it opens and closes. Its
 * views are built in code. The orientation is the one set with Xplode.setPromotionOrientation
 * (1 portrait, 2 landscape, anything else follows the device).
 */
public class PromotionActivity extends Activity
        implements RecommendedAppsAdapter.PromotionView, RecommendedAppsAdapter.Listener {

    /**
     * Set by show from the "p" extra; every event and report uses its name and promotion.
     */
    private Breakpoint breakpoint;
    /** When the promotion was presented: now, or the dock's presentation when opened from a dock. */
    private long presentedTime;
    /** Tracking ids of the apps on screen (grid and recommended apps). */
    private final Set<String> trackingIds = new HashSet<String>();
    /**
     * True once a downloaded video was added to the screen; passed to the media presentation and
     * click reports.
     */
    private boolean videoPresented;
    /**
     * True from onPrepared until the video completes or fails; onDestroy uses it to report an
     * aborted video.
     */
    private boolean videoPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is non-null after a recreation, which makes show keep the saved
        // presentation time and skip reporting again.
        show(getIntent(), savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent. show then runs with no saved
        // state, so the new promotion counts as a fresh presentation and is reported.
        setIntent(intent);
        show(intent, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so a recreated activity still reports clicks against the original presentation
        // time.
        outState.putLong("p_present", presentedTime);
    }

    @Override
    public void onBackPressed() {
        // Back goes through close so the close event is posted just as with the close button.
        close();
    }

    @Override
    protected void onDestroy() {
        // isFinishing separates a real close from a destroy for a configuration change, which must
        // not report the promotion closed. A video still playing is reported aborted before the
        // closed event.
        if (isFinishing()) {
            if (videoPlaying) {
                EventBusHolder.getBus().post(new PromotionEvents.VideoAbortedEvent(breakpoint.name));
            }
            EventBusHolder.getBus().post(new PromotionEvents.PromotionClosedEvent(breakpoint.name));
        }
        super.onDestroy();
    }

    /**
     * Builds the views of the promotion. A fresh presentation (not one restored after a
     * configuration change) is announced and reported.
     */
    private void show(Intent intent, Bundle savedState) {
        breakpoint = (Breakpoint) intent.getSerializableExtra("p");
        long now = System.currentTimeMillis();
        // Restored state wins; otherwise a dock passes its own time with "has_p" true; otherwise
        // it is now. A first launch from a dock reports the dock's time, and after a rotation the
        // saved value is used.
        presentedTime = savedState != null ? savedState.getLong("p_present", now)
                : intent.getBooleanExtra("has_p", false) ? intent.getLongExtra("p_present", now) : now;

        int orientation = XplodeSdk.getInstance().promotionOrientation;
        // The setting uses the Configuration constants, which are mapped here to the matching
        // ActivityInfo screen orientations; any other value leaves the orientation to the device.
        setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : orientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // When the setting does not fix the orientation, the current configuration decides, so the
        // builders always get the orientation the screen has now.
        if (orientation != Configuration.ORIENTATION_PORTRAIT && orientation != Configuration.ORIENTATION_LANDSCAPE) {
            orientation = getResources().getConfiguration().orientation;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xCC000000);
        // Cleared because onNewIntent rebuilds on the same instance, and the previous promotion's
        // ids would otherwise be reported again.
        trackingIds.clear();
        // A promotion of none of these types gets only the backdrop and the close button.
        Promotion promotion = breakpoint.promotion;
        if (promotion instanceof InterstitialPromotion) {
            showInterstitial(root, (InterstitialPromotion) promotion, orientation);
        } else if (promotion instanceof GridPromotion) {
            showGrid(root, (GridPromotion) promotion, orientation);
        } else if (promotion instanceof RecommendedAppsPromotion) {
            showRecommendedApps(root, (RecommendedAppsPromotion) promotion);
        } else if (promotion instanceof MediaPromotion) {
            showMedia(root, (MediaPromotion) promotion);
        }
        // Added last so it lies above every other view, including the media tap area that covers
        // the whole screen.
        root.addView(closeButton(), new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.TOP | Gravity.RIGHT));
        // On a new intent this replaces the previous promotion's whole view tree.
        setContentView(root);

        if (savedState == null) {
            EventBusHolder.getBus().post(new PromotionEvents.PromotionDidOpenEvent(breakpoint.name));
            PromotionHandler handler = XplodeSdk.getPromotionHandler();
            if (promotion instanceof MediaPromotion) {
                handler.reportMediaPresentation(breakpoint, presentedTime, videoPresented);
            } else {
                // A copy is passed, so ids added later by recommended-apps pages don't change the
                // reported set.
                handler.reportPresentation(breakpoint, presentedTime, new HashSet<String>(trackingIds));
            }
        }
    }

    /** The image of the orientation (or else of the other one), with the icon in a corner. */
    private void showInterstitial(FrameLayout root, final InterstitialPromotion promotion, int orientation) {
        // Uses the images of the current orientation, or those of the other one when there are
        // none. Example: a portrait screen with no portrait images gives landscape true and loads
        // the landscape images.
        boolean landscape = promotion.getImages(orientation).isEmpty() ? orientation != Configuration.ORIENTATION_LANDSCAPE : orientation == Configuration.ORIENTATION_LANDSCAPE;
        List<PromotionImage> images = promotion.getImages(landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
        ImageView content = new ImageView(this);
        if (!images.isEmpty()) {
            // the sizes of the prefetch (PromotionHandler.prepareImages)
            int[] screen = TouchUtils.getScreenSize(this);
            // The two values from getScreenSize are passed in one order for portrait and swapped
            // for landscape.
            loadImage(content, images.get(0), landscape ? screen[1] : screen[0], landscape ? screen[0] : screen[1], ImageKind.b);
        }
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An interstitial has one target, so its click always carries position 0.
                click(promotion.target, 0);
            }
        });
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (promotion.icon != null) {
            // The optional icon is 60 dp square in the top-left corner with an 8 dp margin, clear
            // of the close button on the right.
            int size = dp(60);
            ImageView icon = new ImageView(this);
            loadImage(icon, promotion.icon, size, size, ImageKind.a);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
            params.setMargins(dp(8), dp(8), 0, 0);
            root.addView(icon, params);
        }
    }

    /** The background of the orientation with the apps' icons on it; a tap on one is its click. */
    private void showGrid(FrameLayout root, GridPromotion promotion, int orientation) {
        PromotionImage background = promotion.getOrientationImage(orientation);
        // Without a background image for this orientation, the icons sit on the plain backdrop.
        if (background != null) {
            int[] screen = TouchUtils.getScreenSize(this);
            ImageView backgroundView = new ImageView(this);
            loadImage(backgroundView, background, orientation == Configuration.ORIENTATION_LANDSCAPE ? screen[1] : screen[0], orientation == Configuration.ORIENTATION_LANDSCAPE ? screen[0] : screen[1], ImageKind.b);
            root.addView(backgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final List<GridPromotion.GridApp> apps = promotion.apps;
        for (GridPromotion.GridApp app : apps) {
            // An app without a target is still drawn but adds no tracking id, and a tap on it does
            // nothing because click returns at once.
            if (app.target != null) {
                trackingIds.add(app.target.trackingId);
            }
        }
        final int iconSize = GridSizes.getIconSize(this);
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        // With AUTO_FIT, the column width equal to the icon size decides how many columns fit.
        // Example: a 720 px wide screen at density 2.0 minus 64 px of side margins leaves 656 px,
        // which fits 5 columns of 120 px.
        grid.setColumnWidth(iconSize);
        grid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        grid.setVerticalSpacing(dp(16));
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return apps.size();
            }

            @Override
            public Object getItem(int position) {
                return apps.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // each cell gets its own view, so a late image never lands in a reused cell
                ImageView icon = new ImageView(PromotionActivity.this);
                icon.setLayoutParams(new AdapterView.LayoutParams(iconSize, iconSize));
                loadImage(icon, apps.get(position).icon, iconSize, iconSize, ImageKind.a);
                return icon;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the app's index in the promotion's list and is reported with the
                // click.
                click(apps.get(position).target, position);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The 56 dp top margin keeps the grid below the 48 dp close button.
        params.setMargins(dp(16), dp(56), dp(16), dp(16));
        root.addView(grid, params);
    }

    /** The apps one per page; further pages are loaded as the pager reaches the end. */
    private void showRecommendedApps(FrameLayout root, RecommendedAppsPromotion promotion) {
        for (RecommendedAppsPromotion.RecommendedApp app : promotion.apps) {
            if (app.target != null) {
                trackingIds.add(app.target.trackingId);
            }
        }
        RecommendedAppsViewPager pager = new RecommendedAppsViewPager(this);
        // The activity acts as the adapter's PromotionView and Listener, so page loads and taps
        // come back to onAppsLoaded and onAppClicked.
        pager.setAdapter(new RecommendedAppsAdapter(this, this, breakpoint.name, this));
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(150), Gravity.CENTER));
    }

    @Override
    public Breakpoint getBreakpoint() {
        return breakpoint;
    }

    /** A page of recommended apps is shown: the badge request counts the apps shown so far. */
    @Override
    public void onAppsLoaded(RecommendedAppsAdapter.PromotionView promotionView, Breakpoint breakpoint,
            RecommendedAppsPromotion.RecommendedApp firstApp, String placement, int startIndex) {
        // The set only grows: after three initial apps and one loaded page whose first app is new,
        // the badge task gets four ids.
        if (firstApp.target != null) {
            trackingIds.add(firstApp.target.trackingId);
        }
        // The badge task gets a copy, so later pages don't change a request already queued.
        RequestQueue.getInstance().enqueue(new RecommendedAppsBadgeTask(new HashSet<String>(trackingIds)));
    }

    /** A tapped page of recommended apps is the click on its app. */
    @Override
    public void onAppClicked(RecommendedAppsPromotion.RecommendedApp app, int position) {
        click(app.target, position);
    }

    /** The downloaded video, played once; a tap on it is the click. */
    private void showMedia(FrameLayout root, final MediaPromotion promotion) {
        String url = promotion.video != null ? promotion.video.url : null;
        MediaCache.getInstance();
        // Without a downloaded file no video is shown and videoPresented stays false, but the tap
        // area below is still added, so the promotion remains clickable.
        if (MediaCache.isMediaDownloaded(this, url)) {
            final VideoView video = new VideoView(this);
            video.setVideoPath(MediaCache.findMediaFile(this, url).getPath());
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Playback starts as soon as the player is ready, and nothing sets looping.
                    video.start();
                    videoPlaying = true;
                    EventBusHolder.getBus().post(new PromotionEvents.VideoStartEvent(breakpoint.name));
                }
            });
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    videoPlaying = false;
                    EventBusHolder.getBus().post(new PromotionEvents.VideoFinishedEvent(breakpoint.name));
                }
            });
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    videoPlaying = false;
                    EventBusHolder.getBus().post(new PromotionEvents.VideoAbortedEvent(breakpoint.name));
                    // Returning true tells the VideoView the error is handled, so it shows no
                    // error dialog of its own.
                    return true;
                }
            });
            root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            videoPresented = true;
        }
        // the video view handles touches itself, so taps are caught above it
        View tapArea = new View(this);
        tapArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(promotion.target, 0);
            }
        });
        // Added after the video so it lies on top and gets the taps first.
        root.addView(tapArea, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private TextView closeButton() {
        TextView close = new TextView(this);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setTextSize(24);
        close.setGravity(Gravity.CENTER);
        // Gives screen readers a label for the glyph-only button.
        close.setContentDescription("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return close;
    }

    /** Loads the image into the view at the given size and kind, scaled the way the image asks. */
    private void loadImage(ImageView view, PromotionImage image, int width, int height, ImageKind kind) {
        // The image decides its own scale type, so the same loader serves full-screen backgrounds
        // and icons.
        view.setScaleType(image.resizeMode);
        ActivitySession.loadImage(this, view, new ImageRequest(PromotionCache.createImageSource(image), width, height, kind));
    }

    /**
     * Reports the click (grid and recommended apps with the app's position), opens the target's
     * page and closes the promotion.
     */
    void click(PromotionTarget target, int position) {
        // A missing target ignores the tap, and the promotion stays open.
        if (target == null) {
            return;
        }
        boolean installed = false;
        if (target.packageName != null) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent; the
                // installed flag goes into every click report.
                getPackageManager().getPackageInfo(target.packageName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        PromotionHandler handler = XplodeSdk.getPromotionHandler();
        Promotion promotion = breakpoint.promotion;
        if (promotion instanceof GridPromotion || promotion instanceof RecommendedAppsPromotion) {
            // posts the click event as well
            handler.reportClick(breakpoint, presentedTime, installed, target.trackingId, position);
        } else {
            // Other promotion types post the click event here. Their click request is built by an
            // enqueuer posted to the main looper, so it runs only after this method returns, by
            // which time finish has already been called.
            EventBusHolder.getBus().post(new PromotionEvents.ClickEvent(breakpoint.name));
            if (promotion instanceof MediaPromotion) {
                MainThreadPoster.getInstance().post(new MediaClickRequestEnqueuer(handler, breakpoint, presentedTime, installed,
                        target.trackingId, videoPresented));
            } else {
                MainThreadPoster.getInstance().post(new ClickRequestEnqueuer(handler, breakpoint, presentedTime, installed,
                        target.trackingId));
            }
        }
        // With no URL the click is only reported before closing; when no app can open the URL, the
        // failure is logged and the promotion still closes.
        if (target.url != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target.url)));
            } catch (ActivityNotFoundException e) {
                Log.e("Xplode.PromotionActivity", "Nothing opens " + target.url, e);
            }
        }
        close();
    }

    /** Tells the listeners the promotion closes and finishes; onDestroy reports it closed. */
    void close() {
        // The close event goes out now, and the closed event follows from onDestroy once the
        // activity is finishing.
        EventBusHolder.getBus().post(new PromotionEvents.PromotionCloseEvent(breakpoint.name));
        finish();
        // Drops the exit animation so the calling activity shows at once.
        overridePendingTransition(0, 0);
    }

    private int dp(int dp) {
        return TouchUtils.dpToPx(dp, getResources().getDisplayMetrics().density);
    }
}
