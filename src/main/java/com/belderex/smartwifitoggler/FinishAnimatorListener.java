/*
 * Animator listener on the second half of ResetAnimatorListener's flip. When the flip ends it
 * reaches the activity through owner.owner and makes the shadow visible; the other callbacks are
 * empty.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;

/**
 * Second half of the reset flip. It shows the shadow again once topFrame is face-up.
 */
class FinishAnimatorListener implements Animator.AnimatorListener
{
	final ResetAnimatorListener owner;
	
	 FinishAnimatorListener(ResetAnimatorListener owner)
	    {
	    	this.owner = owner;
	    }
	
	public void onAnimationCancel(Animator animation) {}

	/**
	 * Animator also calls this after onAnimationCancel, so a cancelled flip brings the shadow back
	 * as well.
	 */
	public void onAnimationEnd(Animator animation) {
		((LinearLayout)owner.owner.activity.findViewById(R.id.shadow)).setVisibility(View.VISIBLE);
	}

	public void onAnimationRepeat(Animator animation) { }

	@Override
	public void onAnimationStart(Animator animation) { }
}
