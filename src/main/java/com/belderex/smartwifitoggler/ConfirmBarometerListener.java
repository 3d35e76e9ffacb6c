/*
 * Confirms the barometer feature from the explanation dialog: it reaches the Main2 activity
 * through the owning BarometerDiagListener, sends an analytics event, sets the barometer
 * preference to 1 and closes the dialog.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

import com.google.android.gms.analytics.HitBuilders;

class ConfirmBarometerListener implements android.content.DialogInterface.OnClickListener {
	final BarometerDiagListener owner;
	
	ConfirmBarometerListener(BarometerDiagListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		owner.owner.tracker.send(new HitBuilders.EventBuilder()
	          .setCategory("Barometer")
	          .setAction("Main")
	          .setLabel("Enabled")
	          .setValue(1).build());
		PreferenceHelper.putIntPref(owner.owner, "barometer", 1);		        
		dialog.dismiss();
	}
}
