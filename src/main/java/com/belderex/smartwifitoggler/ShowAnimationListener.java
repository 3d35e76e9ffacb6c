/*
 * Animation listener on the finger slide. When the slide ends, it posts a TranslateRunnable built
 * with this listener to owner.owner.fingerImage, to run 500 ms later.
 */
package com.belderex.smartwifitoggler;

import android.view.animation.Animation;

/**
 * Runs when the finger slide to the toggle ends. It replays the slide once, shortly after.
 */
class ShowAnimationListener implements Animation.AnimationListener {
	final TranslateEndListener owner;
	
	 ShowAnimationListener(TranslateEndListener owner)
	    {
	    	this.owner = owner;
	    }

	public void onAnimationStart(Animation animation) {}

	public void onAnimationEnd(Animation animation) {
		// postDelayed queues the runnable on the view's thread, so the replay starts only after
		// this callback returns.
		owner.owner.fingerImage.postDelayed(new TranslateRunnable(this), 500);
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

}
