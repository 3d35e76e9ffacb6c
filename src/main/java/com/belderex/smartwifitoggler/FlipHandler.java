/*
 * Alternates a flip between the activity's topSection and adText views by rotating them about the
 * X axis. A message with what 0 turns topSection edge-on and queues message 1 ten seconds later;
 * message 1 turns adText edge-on. The listener classes finish each half-turn. resetViews snaps
 * back to the front state.
 */
package com.belderex.smartwifitoggler;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

public class FlipHandler extends Handler {

	
	
	final Main2 activity;
	
	public FlipHandler(Main2 activity) {
		this.activity = activity;
	}
	
	
	@Override
    public void handleMessage(Message msg) {
    	
    	
    	if (msg.what == 0) {
    	
    		ObjectAnimator anim = ObjectAnimator.ofFloat(activity.topSection, "rotationX", 0.0f, 90.0f);
	    	
	    	anim.addListener(new FlipToBackListener(this));
	    	
	    	anim.setDuration(250).start();
    	
	    	// The flip back is queued 10,000 ms after the flip to the back starts. Other what
	    	// values are ignored.
	    	this.sendEmptyMessageDelayed(1, 10000);
	    	
    	}
    	else if (msg.what == 1) {
    		
    		ObjectAnimator anim = ObjectAnimator.ofFloat(activity.adText, "rotationX", 0.0f, 90.0f);
	    	
	    	anim.addListener(new FlipToFrontListener(this));
	    	
	    	anim.setDuration(250).start();
    	}
	
    }
	
	public void resetViews() {
		activity.adText.setVisibility(View.GONE);
		activity.topSection.setVisibility(View.VISIBLE);
		
		
		// A zero-length turn to 360 degrees leaves topSection facing forward, undoing any partial
		// rotation.
		ObjectAnimator.ofFloat(activity.topSection, "rotationX", 0.0f, 360.0f).setDuration(0).start();
	}

}
