/*
 * Hides the activity's hint and stores 0 under "timers_hint", the same two steps
 * AddTriggerHintClickListener takes.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class TimersHintClickListener3 implements View.OnClickListener {
	final Triggers2 triggers;
	
	TimersHintClickListener3(final Triggers2 t) {
		triggers = t;
	}
	
	@Override
	public void onClick(View v) {
		triggers.hideHint();
		PreferenceHelper.putIntPref(triggers, "timers_hint", 0);
	}

}
