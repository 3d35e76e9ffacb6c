/*
 * Negative-button handler for the backup-name dialog; it dismisses the dialog without writing any
 * backup file.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class BackupDialogCancelListener implements DialogInterface.OnClickListener {

	final BackupPreferenceClickListener backupListener;
	
	BackupDialogCancelListener(BackupPreferenceClickListener backupListener) {
		this.backupListener = backupListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
	}
	
}
