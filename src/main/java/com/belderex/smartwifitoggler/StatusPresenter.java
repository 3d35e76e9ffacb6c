/*
 * Binds the stats views of Main2 and, on a tap, starts the reset flip: the top frame turns from 0
 * to 90 degrees in 250 ms, ResetAnimatorListener continues from there, and a cleared toast shows
 * at once.
 */
package com.belderex.smartwifitoggler;

import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

class StatusPresenter implements TapListener
{
	final Main2 activity;
	TextView connValue;
	TextView onValue;
	TextView effValue;
	ProgressBar progressBar;
	
	StatusPresenter(Main2 owner)
	{
		this.activity = owner;
		this.connValue = (TextView) activity.findViewById(R.id.main_tv_conn_value);
		this.onValue = (TextView) activity.findViewById(R.id.main_tv_on_value);
		this.effValue = (TextView) activity.findViewById(R.id.main_tv_eff_value);
		this.progressBar = (ProgressBar)activity.findViewById(R.id.main_progress);
	}
	
	public void onTap()
    {
		ObjectAnimator flip = ObjectAnimator.ofFloat(activity.topFrame, "rotationY", 0, 90);
		flip.setDuration(250);
		flip.addListener(new ResetAnimatorListener(this));
		flip.start();
				
	    
		// The toast appears when the flip starts, before the values are zeroed.
		Toast.makeText(activity, activity.getResString(R.string.main_cleared), Toast.LENGTH_SHORT).show();
    }
}
