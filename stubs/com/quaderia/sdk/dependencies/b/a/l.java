/*
 * Stand-in for the animator of the animation library the SDK bundles in obfuscated form (type
 * b.a.l): an animation that takes a listener, a(listener), and is started with a(). The dock's
 * bounce is its one use. The platform's android.animation classes do the work.
 */
package com.quaderia.sdk.dependencies.b.a;

import android.animation.Animator;

public final class l {

    private final Animator animator;

    public l(Animator animator) {
        this.animator = animator;
    }

    /** Adds a listener told when the animation starts, ends, is cancelled or repeats. */
    public void a(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    /** Starts the animation. */
    public void a() {
        animator.start();
    }
}
