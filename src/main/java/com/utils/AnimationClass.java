package com.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Panels that grow out of, or shrink into, their centre.
 */
public class AnimationClass {

	public static void scaleAnimationVisible(View view, int duration) {
		view.setVisibility(View.VISIBLE);
		ScaleAnimation grow = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		grow.setDuration(duration);
		view.startAnimation(grow);
	}

	/**
	 * The view is GONE at once, so its state is right straight away; a parent keeps drawing a
	 * child while it has an animation, so the shrink still plays out.
	 */
	public static void scaleAnimationHide(View view, int duration) {
		ScaleAnimation shrink = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		shrink.setDuration(duration);
		view.startAnimation(shrink);
		view.setVisibility(View.GONE);
	}
}
