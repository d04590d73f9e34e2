/*
 * Stand-in for the animator of the animation library the SDK bundles in obfuscated form: an
 * animation that takes a listener and is then started. The dock's bounce is its one use. The
 * platform's android.animation classes do the work.
 */
package com.quaderia.sdk.dependencies.animation;

import android.animation.Animator;

public final class Animation {

    private final Animator animator;

    public Animation(Animator animator) {
        this.animator = animator;
    }

    /** Adds a listener told when the animation starts, ends, is cancelled or repeats. */
    public void addListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    /** Starts the animation. */
    public void start() {
        animator.start();
    }
}
