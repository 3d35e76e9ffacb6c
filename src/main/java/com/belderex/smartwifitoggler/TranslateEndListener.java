/*
 * When the first tutorial animation ends, it shows the tutorial text, slides the finger image over
 * 800 ms, and hands the end of that slide to ShowAnimationListener.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

class TranslateEndListener implements Animation.AnimationListener {
	final Main2 owner;
	
	 TranslateEndListener(Main2 owner)
	    {
	    	this.owner = owner;
	    }

	public void onAnimationStart(Animation animation) {}

	public void onAnimationEnd(Animation animation) {
		owner.tutorialText.setVisibility(View.VISIBLE);
	    int[] location = new int[2];
		owner.toggle.getLocationOnScreen(location);
		
		// Moves from the image's own position by the toggle's screen x, so a toggle at x=300 gives
		// a 300-pixel slide to the right.
		TranslateAnimation slideAnimation = new TranslateAnimation(0, location[0], 0, 0);
		slideAnimation.setInterpolator(new DecelerateInterpolator());
		slideAnimation.setDuration(800);
		
		owner.fingerImage.startAnimation(slideAnimation);
		slideAnimation.setAnimationListener(new ShowAnimationListener(this));
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

}
