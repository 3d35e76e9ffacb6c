/*
 * Hides the timers hint when tapped and writes 0 to the timers_hint preference after hiding it.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class TimersHintClickListener implements View.OnClickListener {
	final PeriodicWiFiCheck activity;
	TimersHintClickListener(PeriodicWiFiCheck act){activity=act;}
	@Override
	public void onClick(View arg0) {
		activity.hideHint();
		// Cleared once the hint has been closed.
		PreferenceHelper.putIntPref(activity, "timers_hint", 0);
	}
}
