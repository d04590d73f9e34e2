/*
 * Detects taps on a promotion view and posts a PromoShowTask to the main-thread poster for each
 * one.
 */
package com.quaderia.sdk.internal;

import android.view.MotionEvent;
import android.view.View;

import com.quaderia.sdk.internal.utils.TouchUtils;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

final class TapListener implements View.OnTouchListener {

    /**
     * These hold the last ACTION_DOWN position until the matching ACTION_UP compares against it.
     */
    private float downX;
    private float downY;
    final PromoLaunchTask owner;
    final int touchSlop;
    final String placement;

    TapListener(PromoLaunchTask promoLaunchTask, int touchSlop, String placement) {
        this.owner = promoLaunchTask;
        this.touchSlop = touchSlop;
        this.placement = placement;
    }

    @Override public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float upX = event.getX();
                float upY = event.getY();
                if (TouchUtils.isTap(downX, upX, downY, upY, touchSlop)) {
                    // show breakpoint
                    MainThreadPoster.getInstance().post(new PromoShowTask(this));
                }
                break;
            }
        }
        // Returning true for every action, including the ignored ones such as ACTION_MOVE,
        // consumes the whole gesture so the view keeps getting its events.
        return true;
    }
}
