/*
 * Closes the location warning dialog from ServiceToggleClickListener on its neutral button, so the
 * service is not started.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class DismissLocationDialogListener implements DialogInterface.OnClickListener {
	final ServiceToggleClickListener owner;
	
	DismissLocationDialogListener(ServiceToggleClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		dialog.dismiss();
	}

}
