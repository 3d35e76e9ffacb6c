/*
 * Drives the middle of the stats-reset flip of Main2's top frame: the shadow is hidden when the
 * first quarter-turn starts, and when it ends the shown values are zeroed,
 * WifiMonitorService.initWifiTimes runs and a second flip begins.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

class ResetAnimatorListener implements Animator.AnimatorListener
{
	final StatusPresenter owner;
	
	 ResetAnimatorListener(StatusPresenter owner)
	    {
	    	this.owner = owner;
	    }
	
	public void onAnimationCancel(Animator animation) {}

	public void onAnimationEnd(Animator animation) {		
        owner.connValue.setText("0 " + Main2.resolveString(owner.activity, R.string.second));
        owner.onValue.setText("0 " + Main2.resolveString(owner.activity, R.string.second));
        owner.effValue.setText("0 ") ;
        owner.progressBar.setProgress(0);
        WifiMonitorService.initWifiTimes(owner.activity);
        
        // Going from 270 to 360 instead of 90 back to 0 swaps the values while the frame is
        // edge-on and lands it facing forward.
        ObjectAnimator flip = ObjectAnimator.ofFloat(owner.activity.topFrame, "rotationY", 270, 360);
		flip.setDuration(250);
		flip.addListener(new FinishAnimatorListener(this));
		flip.start();
		
		
	}

	public void onAnimationRepeat(Animator animation) { }

	@Override
	public void onAnimationStart(Animator animation) {
		((LinearLayout)owner.activity.findViewById(R.id.shadow)).setVisibility(View.INVISIBLE);				
	}
}
