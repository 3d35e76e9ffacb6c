/*
 * Closes the location warning dialog from ServiceToggleClickListener on its negative button,
 * without starting the service or opening settings.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class CancelLocationDialogListener implements DialogInterface.OnClickListener {
	final ServiceToggleClickListener owner;
	
	CancelLocationDialogListener(ServiceToggleClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		dialog.dismiss();
	}

}
