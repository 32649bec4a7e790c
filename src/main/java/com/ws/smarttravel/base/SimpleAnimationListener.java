/*
 * An AnimationListener whose three callbacks do nothing, so a subclass can override just the ones
 * it needs.
 */
package com.ws.smarttravel.base;

import android.view.animation.Animation;

public class SimpleAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
