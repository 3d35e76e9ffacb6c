/*
 * Click handler that hides the timers hint on the PeriodicWiFiCheck screen and stores timers_hint
 * as 0.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.view.View.OnClickListener;

class TimersHintClickListener2 implements OnClickListener {

	final PeriodicWiFiCheck check;
	
	TimersHintClickListener2(PeriodicWiFiCheck check) {
		this.check = check;
	}

	@Override
	public void onClick(View view) {
		check.hideHint();
		PreferenceHelper.putIntPref(this.check, "timers_hint", 0);	
	}
	
}
