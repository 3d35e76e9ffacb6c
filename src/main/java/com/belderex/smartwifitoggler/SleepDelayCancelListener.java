/*
 * Cancel handler for the sleep delay dialog. It closes the dialog and has PreferencesMisc refresh
 * the sleep summary without storing anything.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class SleepDelayCancelListener implements DialogInterface.OnClickListener{

	final PreferencesMisc preferences;
	
	SleepDelayCancelListener(PreferencesMisc activity) {
		this.preferences = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		preferences.updateSleepSummary();
	}

}
