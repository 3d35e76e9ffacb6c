/*
 * Animator listener on the second half of FlipToBackListener's flip. When the flip ends it finds
 * the shadow through owner.handler.activity and makes it visible; the other callbacks do nothing.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;

/**
 * Second half of FlipToBackListener's flip. It shows the shadow again once adText is face-up.
 */
class BackFlipEndListener implements Animator.AnimatorListener {

	final FlipToBackListener owner;
	
	BackFlipEndListener(FlipToBackListener owner) {
		this.owner = owner;
	}
	
	/**
	 * Left empty because Animator calls onAnimationEnd after a cancel, so a cancelled flip also
	 * brings the shadow back.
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
