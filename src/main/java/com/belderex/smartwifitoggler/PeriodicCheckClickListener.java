/*
 * Click handler that adds a new timer through activity.addTimer, whichever view was clicked.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class PeriodicCheckClickListener implements View.OnClickListener 
{
	final PeriodicWiFiCheck activity;
	PeriodicCheckClickListener(PeriodicWiFiCheck act) {activity = act;}
	
	@Override
	public void onClick(View arg0) {
		activity.addTimer();
	}
}
