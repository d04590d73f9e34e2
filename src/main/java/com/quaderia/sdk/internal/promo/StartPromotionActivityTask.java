package com.quaderia.sdk.internal.promo;

import android.content.Intent;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.events.PromotionEvents.PromotionShownEvent;
import com.quaderia.sdk.internal.ui.session.ActivitySession;
import com.quaderia.sdk.internal.ui.session.ActivitySessionManager;
import com.quaderia.sdk.promotion.PromotionActivity;

import java.util.Map;

/**
 * Posted by ShowPromotionTask through MainThreadPoster. Tracks "no_promotion" when the breakpoint
 * holds no promotion, "client_reject" when the client listener refuses it, and otherwise starts
 * PromotionActivity.
 */
final class StartPromotionActivityTask implements Runnable {
    private final ShowPromotionTask presentation;
    
    StartPromotionActivityTask(ShowPromotionTask presentation) {
        super();
        this.presentation = presentation;
    }

    @Override
    public void run() {
        if (presentation.breakpoint.promotion == null) {
            presentation.manager.trackNoPromotion(presentation.breakpoint,
                    "no_promotion");
        } else {
            // The client listener can veto presentation per breakpoint name.
            if (!XplodeSdk.getInstance().getListenerBroadcaster()
                    .isPromotionPresent(presentation.breakpoint.name)) {

                presentation.manager.trackNoPromotion(presentation.breakpoint,
                        "client_reject");
            } else {
                // create the activity to show the promotion
                Intent intent = new Intent(presentation.activity,
                        PromotionActivity.class);

                ActivitySessionManager registry = XplodeSdk.getInstance().getPromotionRegistry();
                // Sessions and the "c_activity" extra use the keyFor(activity) key; presentedTimes,
                // like the dock flags, add the dock's placement name to it.
                ActivitySession attached = (ActivitySession) registry.sessions
                        .get(ActivitySessionManager.keyFor(presentation.activity));

                // pass the state of a dock of this breakpoint attached to the caller
                if (attached != null && attached.breakpoint != null
                        && attached.breakpoint.name.equals(presentation.breakpoint.name)) {
                    // Dock state is passed only when the caller activity has a dock for this same
                    // breakpoint.
                    ActivitySession session = XplodeSdk.getInstance()
                            .getPromotionRegistry().getSession(presentation.activity);
                    Map presentedTimes = XplodeSdk.getInstance()
                            .getPromotionRegistry().presentedTimes;
                    // presentedTimes values are Long; with no recorded time the current time is
                    // used, so the dock counts as just presented.
                    long presTime = presentedTimes
                            .containsKey(ActivitySessionManager.keyFor(presentation.activity) + attached.breakpointName)
                            ? (Long) presentedTimes
                                    .get(ActivitySessionManager.keyFor(presentation.activity) + attached.breakpointName)
                            : System.currentTimeMillis(); // safe default

                    // "p_present" is the dock's presentation time, "has_p" marks that dock state
                    // is included, "p_top" tells whether the dock sits at the top.
                    intent.putExtra("p_present", presTime);
                    intent.putExtra("has_p", true);
                    intent.putExtra("p_top", session.top);
                }

                // pass the initial caller activity id
                intent.putExtra("c_activity",
                        ActivitySessionManager.keyFor(presentation.activity)); // the initial
                                                                  // caller
                // pass the promotion to instance
                intent.putExtra("p", presentation.breakpoint);

                // reuse the promotion activity if it is already on top
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The shown event is posted before the activity is started.
                EventBusHolder.getBus().post( 
                        new PromotionShownEvent( presentation.breakpoint.name)
                        );

                // Any video is enqueued before the activity starts.
                presentation.manager.enqueueVideoIfNeeded(presentation.activity,
                        presentation.breakpoint.name, presentation.breakpoint.promotion);

                // and now, present
                presentation.activity.startActivity(intent);

                // disable the transition animation
                presentation.activity.overridePendingTransition(0, 0);
            }
		}
    }
}
