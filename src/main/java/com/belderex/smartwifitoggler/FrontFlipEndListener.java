/*
 * Animator listener on the second half of FlipToFrontListener's flip. When the flip ends it finds
 * the shadow through owner.handler.activity and makes it visible; the other callbacks do nothing.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;

/**
 * Second half of FlipToFrontListener's flip. It shows the shadow again once topSection is face-up.
 */
class FrontFlipEndListener implements Animator.AnimatorListener {

	final FlipToFrontListener owner;
	
	FrontFlipEndListener(FlipToFrontListener owner) {
		this.owner = owner;
	}
	
	/**
	 * Left empty because Animator calls onAnimationEnd after a cancel, so the shadow returns then
	 * as well.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
		
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		LinearLayout shadow = (LinearLayout) owner.handler.activity.findViewById(R.id.shadow);
		
		shadow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
	}

}
