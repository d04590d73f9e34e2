package com.quaderia.sdk.internal.promo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.ui.PromotionDockBuilder;
import com.quaderia.sdk.internal.ui.session.ActivitySession;
import com.quaderia.sdk.internal.ui.session.ActivitySessionManager;
import com.quaderia.sdk.internal.ui.session.DockLayoutListener;
import com.quaderia.sdk.internal.utils.TouchUtils;
import com.quaderia.sdk.internal.views.DockBackground;
import com.quaderia.sdk.internal.views.DockView;

import java.lang.ref.WeakReference;

/**
 * Builds a dock for a breakpoint and attaches it to the activity's window, at most once per
 * session. The activity is held weakly, and nothing happens once it has been collected.
 */
final class DockAttachTask implements Runnable {

    private final WeakReference<Activity> activityRef;
    private final PromotionHandler        manager;
    private final Breakpoint              breakpoint;

    DockAttachTask(PromotionHandler manager,
            WeakReference<Activity> activityRef, Breakpoint breakpoint) {
        super();
        this.manager = manager;
        this.activityRef = activityRef;
        this.breakpoint = breakpoint;
    }

    @Override
    public void run() {
        Activity currentCtx = activityRef.get();
        if (currentCtx != null) {
            ActivitySessionManager registry = XplodeSdk.getInstance().getPromotionRegistry();

            ActivitySession session = registry.getSession(currentCtx);
            Promotion promotion = breakpoint.promotion;

            // breakpoint.promotion must be non-null here, since canDock() is called on it before
            // any check.
            if (session == null || !promotion.canDock()) {
                Log.e("Xplode.PromotionDockManager",
                        "This promotion cannot have a promotion dock!");
                return;
            }

            // only a session without a breakpoint is set up
            if ( session.breakpoint == null) {
                // Set before building, so a later run for this session takes the else branch and
                // logs instead of rebuilding.
                session.breakpoint = breakpoint;
                session.setPromotion(breakpoint.promotion);

                // setupDone keeps the build to one run per session, even if the session's
                // breakpoint is cleared later.
                if (!session.setupDone) {

                    assert session.breakpoint != null;

                    session.setupDone = true;

                    Promotion promo = session.breakpoint.promotion; // get the promotion

                    // build the dock
                    Context appCtx = currentCtx.getApplicationContext();

                    // Columns and rows are sent only for RecommendedAppsPromotion; other
                    // promotions pass 0 for both.
                    PromotionDockBuilder.Result r = PromotionDockBuilder.build(
                            appCtx, session.breakpointName, session.title,
                            session.subtitle, session.buttonText, true,
                            promo instanceof RecommendedAppsPromotion, true,
                            session.top,
                            ((promo instanceof RecommendedAppsPromotion) ? ((RecommendedAppsPromotion) promo).columns
                                    : 0),
                            ((promo instanceof RecommendedAppsPromotion) ? ((RecommendedAppsPromotion) promo).rows
                                    : 0));

                    // adjust the layout on devices with a navigation bar,
                    // except for recommended apps
                    if (TouchUtils.hasNavigationBar(appCtx)
                            && !(promo instanceof RecommendedAppsPromotion)) {
                        // Devices with a navigation bar get an adjusted layout, except for
                        // recommended apps.
                        session.applyLayout(r.root, session.subtitle);
                    }

                    // only bottom docks show the shadow
                    DockBackground background = (DockBackground) r.backgroundView.getBackground();
                    // invalidateSelf() redraws the background so the changed shadow shows.
                    background.shadowVisible = !session.top;
                    background.invalidateSelf();

                    if (session.cachedImage != null) {
                        // The old bitmap is cleared before the cached image is loaded into the
                        // logo view.
                        r.logoView.setImageBitmap(null); // drop the old bitmap
                                                         // reference
                        ActivitySession.loadImage(appCtx, r.logoView,
                                session.cachedImage);
                    }

                    session.dockView = r;
                    // dockView must be assigned before this line, which reads its root.
                    session.dockView.root.setOnTouchListener(session.touchListener);

                    // does this activity use the statusbar ?
                    boolean useFullscreen = (currentCtx.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    // FLAG_FULLSCREEN is tested as a bit in the window flags. With it set, no
                    // status bar is shown, and a top dock leaves no room for one.
                    if (useFullscreen) { // ? no status bar to compensate for
                        session.showStatusBar = false;
                    }

                    // a top dock is offset by the height of the statusbar
                    session.topOffset = (session.top ? (TouchUtils.getStatusBarHeight(currentCtx))
                            : 0);

                    // check if there is any need to mark this as visible (on
                    // reattaching)
                    boolean wasVisible = XplodeSdk.getInstance()
                            .getPromotionRegistry().flags
                            .containsKey(ActivitySessionManager
                                    .keyFor(currentCtx) + session.breakpointName)
                                            ? (Boolean) XplodeSdk.getInstance()
                                                    .getPromotionRegistry().flags
                                                    .get(ActivitySessionManager
                                                            .keyFor(currentCtx)
                                                            + session.breakpointName)
                                            : true;

                    // flagTag is keyFor(activity) followed by the breakpoint name, the same key
                    // used in flags and presentedTimes and handed to the DockView. A missing flag
                    // counts as visible.
                    String flagTag = ActivitySessionManager.keyFor(currentCtx)
                            + session.breakpointName;

                    // if this was not a re-attach or the flag was true about the
                    // last state of the dock, then set the time of presentation
                    // anew
                    if (wasVisible) {
                        // The presentation time restarts only for a dock that was visible or never
                        // flagged; a hidden dock keeps its earlier time.
                        long presTime = System.currentTimeMillis();
                        XplodeSdk.getInstance()
                                .getPromotionRegistry().presentedTimes.put(flagTag,
                                        presTime);
                    }

                    // Deferred sessions bind the activity here and skip the global layout listener
                    // below.
                    if (session.deferred) {
                        session.bindActivity(currentCtx);
                    }

                    // attach the dock to the window.
                    FrameLayout contentView = (FrameLayout) currentCtx.getWindow()
                            .getDecorView().findViewById(android.R.id.content);

                    // create a layout for the dock
                    DockView attachView = new DockView(currentCtx.getApplicationContext(), currentCtx, flagTag);
                    // Each DockView gets a newly generated id.
                    attachView.setId(TouchUtils.generateViewId());

                    // add the layout to the window
                    contentView.addView(attachView);

                    // listen for layout changes of the window
                    if (!session.deferred) {
                        // The listener on the decor view follows layout changes of the whole
                        // window.
                        View attachedView = currentCtx.getWindow().getDecorView();

                        DockLayoutListener layoutListener = new DockLayoutListener(
                                session, currentCtx);

                        attachedView.getViewTreeObserver()
                                .addOnGlobalLayoutListener(layoutListener);
                    }

                    // unless using animations, simply set at final offset
                    if (!session.animated) {
                        session.placeView(session.dockView.root, session.offset);
                    } else {
                        // Animated sessions start at offset 0 and slide to session.offset.
                        session.placeView(session.dockView.root, 0);
                        session.slideView(session.dockView.root, session.offset);
                    }
                }
            } else {
                // A session that already has a breakpoint is never rebuilt here.
                Log.e("Xplode.PromotionDock",
                        "When updating a promotion dock use update instead of setup.");
            }

            // Read outside the setup branch, so it also applies when the session already had a
            // breakpoint. A missing flag counts as visible.
            boolean isVisible = registry.flags
                    .containsKey(ActivitySessionManager.keyFor(currentCtx)
                            + breakpoint.name)
                                    ? (Boolean) registry.flags
                                            .get(ActivitySessionManager
                                                    .keyFor(currentCtx)
                                                    + breakpoint.name)
                                    : true;

            // Only recommended-apps docks are hidden here, either when the breakpoint is disabled
            // or when the dock was hidden before.
            if (promotion instanceof RecommendedAppsPromotion) {
                // hide the dock if the breakpoint is disabled or the dock
                // was hidden before
                if (!breakpoint.enabled || !isVisible) {
                    session.setDockVisible(false);
                }
            }

        }
    }
}
