/*
 * Animator listener attached to a dock's bounce; it holds the session whose dockView and position
 * it reads.
 */
package com.quaderia.sdk.internal.ui.session;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listens to a dock's bounce: when it ends or is cut short, a dock that is still showing is put
 * back where it rests.
 */
public final class BounceEndListener extends AnimatorListenerAdapter {

    final ActivitySession session;

    public BounceEndListener(ActivitySession session) {
        this.session = session;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after a cancel as well, so a cancelled infinite bounce also
        // arrives here. A hidden dock is left alone.
        if (session.promotionShowing) {
            session.dockView.root.setTranslationY(session.positionFor(session.position));
        }
    }
}
