/*
 * Positive-button handler for the About dialog; it only dismisses the dialog it is called with.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class AboutDialogDismissListener implements DialogInterface.OnClickListener {
	
	final AboutDialogListener aboutListener;
	
	AboutDialogDismissListener(AboutDialogListener aboutListener) {
		this.aboutListener = aboutListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

}
