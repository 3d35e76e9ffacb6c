/*
 * Mirrors FlipToBackListener: once adText has turned edge-on, topSection takes its place and
 * finishes the turn.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

class FlipToFrontListener implements Animator.AnimatorListener {

	
	
	final FlipHandler handler;
	
	FlipToFrontListener(FlipHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
		
		
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// adText becomes GONE rather than INVISIBLE, so it stops taking layout space while the
		// front shows.
		handler.activity.adText.setVisibility(View.GONE);
		handler.activity.topSection.setVisibility(View.VISIBLE);
		// Turning 270 to 360 degrees over 250 ms is the second half-turn. FrontFlipEndListener
		// receives its end.
		final ObjectAnimator anim2 = ObjectAnimator.ofFloat(handler.activity.topSection, "rotationX", 270.0f, 360.0f);
				
		anim2.setDuration(250);
		
		anim2.addListener(new FrontFlipEndListener(this));
		
		anim2.start();

	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		LinearLayout shadow = (LinearLayout) handler.activity.findViewById(R.id.shadow);
		
		shadow.setVisibility(View.INVISIBLE);
	}

}
