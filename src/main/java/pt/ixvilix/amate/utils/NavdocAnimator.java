/*
 * Runs one of six view animations (slide out or in, left or right, and fade in or out) on a target
 * view. Each public method loads its animation from a resource, passes it through setAnimation for
 * the optional duration and listener, starts it on the view, and returns the running Animation so
 * the caller can keep a reference to it. The methods share no state, and each call builds a new
 * Animation.
 */
package pt.ixvilix.amate.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import pt.ixvilix.amate.core.R;

public class NavdocAnimator {

	public static Animation runSlideOutLeftAnimationOn(Activity ctx, View target, long durationMillis, Animation.AnimationListener animationListener) {
		// Slide out left and slide in right load from the app's own R.anim resources. The other
		// four methods use the platform's android.R.anim set.
		Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_left);
		setAnimation(animation, durationMillis, animationListener);
		// The listener must be attached before startAnimation so that it receives the start
		// callback.
		target.startAnimation(animation);
		return animation;
	}

	public static Animation runSlideOutRightAnimationOn(Activity ctx, View target, long durationMillis, Animation.AnimationListener animationListener) {
		Animation animation = AnimationUtils.loadAnimation(ctx, android.R.anim.slide_out_right);
		setAnimation(animation, durationMillis, animationListener);
		target.startAnimation(animation);
		return animation;
	}

	public static Animation runSlideInRightAnimationOn(Activity ctx, View target, long durationMillis, Animation.AnimationListener animationListener) {
		Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_right);
		setAnimation(animation, durationMillis, animationListener);
		target.startAnimation(animation);
		return animation;
	}

	public static Animation runSlideInLeftAnimationOn(Activity ctx, View target, long durationMillis, Animation.AnimationListener animationListener) {
		Animation animation = AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left);
		setAnimation(animation, durationMillis, animationListener);
		target.startAnimation(animation);
		return animation;
	}

	public static Animation runFadeInAnimationOn(Activity ctx, View target, long durationMillis, Animation.AnimationListener animationListener) {
		Animation animation = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
		setAnimation(animation, durationMillis, animationListener);
		target.startAnimation(animation);
		return animation;
	}

	public static Animation runFadeOutAnimationOn(Activity ctx, View target, long durationMillis, Animation.AnimationListener animationListener) {
		Animation animation = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out);
		setAnimation(animation, durationMillis, animationListener);
		target.startAnimation(animation);
		return animation;
	}

	/**
	 * A duration of zero leaves the duration defined in the animation resource unchanged rather
	 * than setting it to zero. A null listener leaves the animation without one, since each call
	 * loads a new Animation.
	 */
	private static void setAnimation(Animation animation, long durationMillis, Animation.AnimationListener animationListener) {
		if (durationMillis != 0)
			animation.setDuration(durationMillis);
		if (animationListener != null)
			animation.setAnimationListener(animationListener);
	}
}
