/*
 * Dialog button handler for the PeriodicWiFiCheck screen that only dismisses the dialog it
 * receives.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class PeriodicWiFiCheckDismissListener implements DialogInterface.OnClickListener {

	final PeriodicWiFiCheck check;
	
	PeriodicWiFiCheckDismissListener(PeriodicWiFiCheck check) {
		this.check = check;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
