/*
 * Closes the barometer explanation dialog from its negative button, leaving the barometer
 * preference unchanged.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class DismissBarometerDiagListener implements DialogInterface.OnClickListener {
	final BarometerDiagListener owner;
	
	DismissBarometerDiagListener(BarometerDiagListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
