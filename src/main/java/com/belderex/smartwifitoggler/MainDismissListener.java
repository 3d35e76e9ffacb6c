/*
 * Dialog button handler for the main settings screen that only dismisses the dialog it receives.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnClickListener {

	final PreferencesMain main;
	
	MainDismissListener(PreferencesMain main) {
		this.main = main;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
