/*
 * Holds the dock sessions of the app's activities and shows, hides, refills and removes their
 * docks. showDockAt and hideDock post start and finish events on the event bus around each move,
 * and they record the dock's state and time in flags and presentedTimes. showDock loads a reloaded
 * breakpoint into an existing dock and shows it where it rests.
 */
package com.quaderia.sdk.internal.ui.session;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.promo.model.Breakpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * The registry of promotion docks, one session per activity, keyed by keyFor(activity). It also
 * remembers per dock (keyFor(activity) followed by the placement) whether it was left visible and
 * when it was presented. Its methods touch views, so they run on the main thread.
 */
public final class ActivitySessionManager {

    /** keyFor(activity) -> ActivitySession */
    public final Map sessions = new HashMap();
    /** keyFor(activity) + placement -> Boolean, false when the dock was hidden */
    public final Map flags = new HashMap();
    /** keyFor(activity) + placement -> Long, when the dock was presented (epoch ms) */
    public final Map presentedTimes = new HashMap();

    /** The key of an activity's session: its class name, so a recreated activity finds its dock. */
    public static String keyFor(Activity activity) {
        // Two live instances of one activity class share one key, and so one session.
        return activity.getClass().getName();
    }

    public ActivitySession getSession(Activity activity) {
        return getSession(keyFor(activity));
    }

    public ActivitySession getSession(String key) {
        return (ActivitySession) sessions.get(key);
    }

    /** Drops the session and takes its dock off the window. */
    public void removeSession(String key) {
        ActivitySession session = (ActivitySession) sessions.remove(key);
        if (session == null) {
            // An unknown key is ignored.
            return;
        }
        // finished makes DockLayoutListener unregister itself at the next layout.
        session.finished = true;
        session.promotionShowing = false;
        // the dock's root sits in the DockView added to the activity's content
        View dock = session.dockView == null ? null : (View) session.dockView.root.getParent();
        // The root stays inside its container; the container is removed as a whole, and only while
        // it is still attached.
        if (dock != null && dock.getParent() != null) {
            ((ViewGroup) dock.getParent()).removeView(dock);
        }
    }

    /** Shows the dock at y, sliding it in when animated, and posts the dock show events. */
    public void showDockAt(String key, int y, boolean animated) {
        final ActivitySession session = getSession(key);
        if (session == null || session.dockView == null) {
            return;
        }
        final String placement = session.breakpointName;
        // The start event goes out before any view changes.
        EventBusHolder.getBus().post(new PromotionEvents.DockShowStartEvent(placement));
        // The two keys are joined with no separator: key "x.Main" and placement "home" give
        // "x.Mainhome".
        flags.put(key + placement, true);
        presentedTimes.put(key + placement, System.currentTimeMillis());
        session.offset = y;
        View root = session.dockView.root;
        // A hidden dock is first moved past its edge so it enters from there; a dock already
        // showing moves from where it is.
        if (!session.promotionShowing) {
            // a hidden dock comes in from its edge
            root.setTranslationY(session.hiddenPosition(root));
        }
        session.setDockVisible(true);
        Runnable shown = new Runnable() {
            @Override
            public void run() {
                EventBusHolder.getBus().post(new PromotionEvents.DockShowFinishedEvent(placement));
            }
        };
        if (animated) {
            // position is set so that later bounces and status-bar changes use this y; placeView
            // does the same in the other branch.
            session.position = y;
            session.slide(root, session.positionFor(y), shown);
        } else {
            session.placeView(root, y);
            // Without animation the finish event is posted at once, inside this call.
            shown.run();
        }
    }

    /** Slides the dock out past its edge, then hides it, and posts the dock hide events. */
    public void hideDock(String key, int y) {
        final ActivitySession session = getSession(key);
        if (session == null || session.dockView == null) {
            return;
        }
        final String placement = session.breakpointName;
        EventBusHolder.getBus().post(new PromotionEvents.DockHideStartEvent(placement));
        flags.put(key + placement, false);
        // y is only recorded; the dock slides to its hidden position whatever y is.
        session.offset = y;
        // Cleared before the slide starts, so bounce ends and status-bar changes no longer move
        // the dock while it leaves. The view turns GONE only when the slide ends.
        session.promotionShowing = false;
        View root = session.dockView.root;
        session.slide(root, session.hiddenPosition(root), new Runnable() {
            @Override
            public void run() {
                session.setDockVisible(false);
                EventBusHolder.getBus().post(new PromotionEvents.DockHideFinishedEvent(placement));
            }
        });
    }

    /**
     * Puts a reloaded breakpoint into the activity's dock (new texts and logo) and shows the dock
     * where it rests. A promotion that cannot dock leaves the dock as it is.
     */
    public void showDock(Activity activity, ActivitySession session, Breakpoint breakpoint, boolean animated) {
        if (session == null || session.dockView == null || breakpoint.promotion == null || !breakpoint.promotion.canDock()) {
            return;
        }
        session.breakpoint = breakpoint;
        boolean top = session.top;
        session.setPromotion(breakpoint.promotion);
        // the dock stays on the side it was built for
        session.top = top;
        session.dockView.setTexts(session.title, session.subtitle, session.buttonText);
        if (session.cachedImage != null) {
            // The background load holds the application context, not the activity.
            ActivitySession.loadImage(activity.getApplicationContext(), session.dockView.logoView, session.cachedImage);
        }
        // Reuses the session's resting y rather than the last offset.
        showDockAt(keyFor(activity), session.position, animated);
    }
}
