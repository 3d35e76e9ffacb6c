/*
 * Click listener holding the PeriodicWiFiCheck screen; a tap only calls its hideHint.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

/**
 * Only hides the hint. Unlike the hint listeners, it leaves timers_hint unchanged.
 */
class HintCloseListener implements View.OnClickListener {
	final PeriodicWiFiCheck activity;
	HintCloseListener(PeriodicWiFiCheck act){activity=act;}
	@Override
	public void onClick(View v) {
		activity.hideHint();
	}
}
