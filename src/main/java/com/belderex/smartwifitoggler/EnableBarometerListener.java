/*
 * Dialog button for Main2 that sets the barometer preference to 1 and closes the dialog, sending
 * no analytics event unlike ConfirmBarometerListener.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class EnableBarometerListener implements DialogInterface.OnClickListener {
	final Main2 owner;
	
	EnableBarometerListener(Main2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		PreferenceHelper.putIntPref(owner, "barometer", 1);
		dialog.dismiss();
	}
}
