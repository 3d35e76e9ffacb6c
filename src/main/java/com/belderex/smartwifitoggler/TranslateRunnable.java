/*
 * Replays the tutorial finger slide, reaching Main2's toggle and finger image through
 * owner.owner.owner and sliding the image once by the toggle's screen x over 800 ms, with no
 * listener attached so nothing follows it.
 */
package com.belderex.smartwifitoggler;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

class TranslateRunnable implements Runnable {
	final ShowAnimationListener owner;
	
	 TranslateRunnable(ShowAnimationListener owner)
	    {
	    	this.owner = owner;
	    }
	 
	@Override
	public void run() 
	{
		int[] location = new int[2];
	    owner.owner.owner.toggle.getLocationOnScreen(location);
		
		TranslateAnimation slideAnimation = new TranslateAnimation(0, location[0], 0, 0);
		slideAnimation.setInterpolator(new DecelerateInterpolator());
		slideAnimation.setDuration(800);
		slideAnimation.setRepeatCount(0);
		owner.owner.owner.fingerImage.startAnimation(slideAnimation);
	}

}
