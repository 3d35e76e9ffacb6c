/*
 * Negative-button handler for the restore confirmation; it dismisses the dialog and starts no
 * restore.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class RestoreCancelListener implements DialogInterface.OnClickListener {

	final PreferencesBackup backup;
	
	RestoreCancelListener(PreferencesBackup backup) {
		this.backup = backup;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
	}
	
}
