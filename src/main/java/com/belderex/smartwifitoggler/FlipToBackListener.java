/*
 * Completes the second half of a flip to adText once topSection has turned edge-on.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

class FlipToBackListener implements Animator.AnimatorListener {

	final FlipHandler handler;
	
	FlipToBackListener(FlipHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onAnimationCancel(Animator arg0) {
		
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		// At 90 degrees topSection is edge-on, so the swap cannot be seen. It becomes INVISIBLE,
		// keeping its layout space.
		handler.activity.adText.setVisibility(View.VISIBLE);
		handler.activity.topSection.setVisibility(View.INVISIBLE);
		
		// Starting at 270 degrees, also edge-on, adText turns the last 90 degrees to face forward
		// in 250 ms. A full flip therefore lasts 500 ms.
		final ObjectAnimator anim2 = ObjectAnimator.ofFloat(handler.activity.adText, "rotationX", 270.0f, 360.0f);
		anim2.setDuration(250);
				
		anim2.addListener(new BackFlipEndListener(this));
		anim2.start();

	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
		
	}

	@Override
	public void onAnimationStart(Animator arg0) {
		// Hides the shadow view as each flip starts. It must be a LinearLayout, or the cast fails.
		LinearLayout shadow = (LinearLayout) handler.activity.findViewById(R.id.shadow);
		
		shadow.setVisibility(View.INVISIBLE);
	}

}
