/*
 * Keeps the state of one activity's dock and turns a dock y into the view's translationY.
 * ActivitySessionManager drives each session: setPromotion copies a promotion's texts, side and
 * icon request, and the dock is then placed or slid to a y. bindActivity, called after each
 * layout, keeps a top dock clear of the status bar. loadImage is a static helper that loads a
 * bitmap in the background and sets it on the main thread.
 */
package com.quaderia.sdk.internal.ui.session;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaderia.sdk.dependencies.image.ImageRequest;
import com.quaderia.sdk.dependencies.image.ImageKind;
import com.quaderia.sdk.dependencies.animation.Animation;
import com.quaderia.sdk.internal.promo.PromotionCache;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.ui.PromotionDockBuilder;
import com.quaderia.sdk.internal.utils.ImageLoader;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

/**
 * The promotion dock of one activity: the placement it was set up for, the docked breakpoint,
 * the dock's views and where they sit. Positions are y pixels from the dock's screen edge (the
 * top or the bottom).
 */
public final class ActivitySession {

    /**
     * Durations are in milliseconds; the bounce height is in dp and is multiplied by the display
     * density.
     */
    private static final long SLIDE_MS = 300;
    private static final long BOUNCE_MS = 600;
    private static final int BOUNCE_DP = 16;

    final Context context;
    /** As the app asked when setting the dock up. */
    public final boolean persistent;
    /** Handles touches on the dock (a tap shows the promotion). */
    public final View.OnTouchListener touchListener;
    /** The placement the dock was set up for. */
    public final String breakpointName;
    /** The y the app passed last (setup, show, hide). */
    public int offset;

    public Breakpoint breakpoint;
    public String title;
    public String subtitle;
    public String buttonText;
    /** The dock sits at the top of the screen, else at the bottom. */
    public boolean top;
    /** The dock logo's image request, null when the promotion has no dock icon. */
    public ImageRequest cachedImage;

    public boolean setupDone;
    /**
     * Null until the dock is built. The manager returns early while it is null, but setDockVisible
     * and BounceEndListener expect it to be set.
     */
    public PromotionDockBuilder.Result dockView;
    /** Status bar height a top dock leaves free while the status bar shows. */
    public int topOffset;
    /**
     * Starts true and follows FLAG_FULLSCREEN through bindActivity; positionFor adds topOffset
     * only while it is true.
     */
    public boolean showStatusBar = true;
    public boolean deferred;
    public boolean animated;

    /** The dock has been put on screen. */
    public boolean started;
    /** The session was removed and its dock taken off. */
    public boolean finished;
    /** The dock is visible. */
    public boolean promotionShowing;
    /** The y the dock rests at while visible. */
    int position;

    public ActivitySession(Context context, boolean persistent, View.OnTouchListener touchListener, String placement, int offset) {
        this.context = context;
        this.persistent = persistent;
        this.touchListener = touchListener;
        this.breakpointName = placement;
        this.offset = offset;
    }

    /** Takes the dock's texts, position and logo from the promotion. */
    public void setPromotion(Promotion promotion) {
        title = promotion.title;
        subtitle = promotion.subtitle;
        buttonText = promotion.buttonText;
        top = promotion.dockOnTop;
        PromotionImage icon = promotion instanceof GridPromotion ? ((GridPromotion) promotion).dockIcon : null;
        // Cleared first, so a promotion without a dock icon does not keep the previous promotion's
        // request.
        cachedImage = null;
        if (icon != null) {
            // the size and kind the grid prefetch uses, so the cached image serves it
            int size = PromotionDockBuilder.getDockIconSize(context);
            cachedImage = new ImageRequest(PromotionCache.createImageSource(icon), size, size,
                    ImageKind.a);
        }
    }

    /** Compact layout for screens that lose height to a navigation bar: the subtitle keeps to one line. */
    public void applyLayout(View root, String subtitle) {
        // The root must contain the tagged subtitle view; otherwise findViewWithTag returns null
        // and the call on it throws.
        TextView subtitleView = (TextView) root.findViewWithTag(PromotionDockBuilder.SUBTITLE_TAG);
        subtitleView.setText(subtitle);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /** Loads the image off the main thread and shows it in the view. */
    public static void loadImage(final Context context, final ImageView imageView,
            final ImageRequest request) {
        MainThreadPoster.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ImageLoader.init(context);
                final Bitmap bitmap = ImageLoader.getInstance().loadBitmap(request);
                // A failed load leaves the view as it was.
                if (bitmap != null) {
                    // The bitmap is set through a post because the view may only be touched on the
                    // main thread.
                    MainThreadPoster.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds the dock to the activity's window as it is laid out now: a fullscreen window shows no
     * status bar, so a top dock then leaves no room for one.
     */
    public void bindActivity(Activity activity) {
        boolean statusBar = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
        // Nothing happens unless the fullscreen state has changed since the last layout.
        if (statusBar != showStatusBar) {
            showStatusBar = statusBar;
            // Only a visible top dock moves: with topOffset 48 and position 0, it goes from 48 to
            // 0 when the window turns fullscreen. A bottom dock's translation does not depend on
            // the status bar.
            if (top && dockView != null && promotionShowing) {
                dockView.root.setTranslationY(positionFor(position));
            }
        }
    }

    /** Puts the dock view at y at once. */
    public void placeView(View view, int y) {
        position = y;
        view.setTranslationY(positionFor(y));
        // Unlike slideView, this also marks the dock as started and showing.
        started = true;
        promotionShowing = true;
    }

    /** Slides the dock view to y. */
    public void slideView(View view, int y) {
        position = y;
        slide(view, positionFor(y), null);
    }

    /** Shows (VISIBLE) or hides (GONE) the dock. */
    public void setDockVisible(boolean visible) {
        dockView.root.setVisibility(visible ? View.VISIBLE : View.GONE);
        promotionShowing = visible;
    }

    /**
     * The bounce: the dock jumps away from its edge and falls back to where it rests.
     *
     * @param target
     *            the dock view
     * @param repeat
     *            bounce until the animation is cancelled, else once
     */
    public Animation createBounce(View target, boolean repeat) {
        float rest = positionFor(position);
        float jump = BOUNCE_DP * target.getResources().getDisplayMetrics().density;
        // At density 2.0 the jump is 32 px. A top dock resting at 68 goes 68, 100, 68, and a
        // bottom dock resting at -20 goes -20, -52, -20.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, rest, top ? rest + jump : rest - jump, rest);
        animator.setDuration(BOUNCE_MS);
        // An infinite bounce runs until it is cancelled; BounceEndListener then puts a
        // still-showing dock back at rest.
        animator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
        return new Animation(animator);
    }

    void slide(View view, float translationY, Runnable endAction) {
        // slideView passes null; showDockAt and hideDock pass the runnables that post their finish
        // events.
        view.animate().translationY(translationY).setDuration(SLIDE_MS).withEndAction(endAction);
    }

    /** Translation of the dock view at y. */
    float positionFor(int y) {
        // For a top dock, y grows downward from the top, plus topOffset while the status bar
        // shows, so y 20 with topOffset 48 gives 68. For a bottom dock the sign flips, so y 20
        // gives -20, which is 20 px up from the bottom.
        return top ? y + (showStatusBar ? topOffset : 0) : -y;
    }

    /** Translation that puts the dock view just past its edge. */
    float hiddenPosition(View view) {
        // It reads the current height, so before the view is laid out it returns 0.
        return top ? -view.getHeight() : view.getHeight();
    }
}
