package com.belderex.smartwifitoggler;

import android.view.View;

/**
 * Hides the hint and stores 0 under timers_hint.
 */
class TriggerHintClickListener implements View.OnClickListener {
	final Triggers2 triggers;
	
	TriggerHintClickListener(final Triggers2 t) {
		triggers = t;
	}
	
	@Override
	public void onClick(View v) {
		triggers.hideHint();
		PreferenceHelper.putIntPref(triggers, "timers_hint", 0);
	}

}
