/*
 * Save-button handler for the backup-name dialog: it trims the typed name, appends the .swt
 * extension and writes the backup through PreferencesBackup.backupToFile, showing a failure toast
 * if anything throws.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class BackupSaveListener implements DialogInterface.OnClickListener {

	final BackupPreferenceClickListener backupListener;
	final EditText input;
	
	BackupSaveListener(BackupPreferenceClickListener backupListener, EditText text) {
		this.backupListener = backupListener;
		this.input = text;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			String name = this.input.getText().toString();

			// A blank or whitespace-only name skips the write entirely.
			if (!name.trim().equals("")) {

				String fn = name.trim();
				// For example, a typed name of " work " becomes "work.swt".
				fn = fn.concat(".swt");

				PreferencesBackup.backupToFile(this.backupListener.backup, fn);	

				dialog.dismiss();
			}
		} catch (Exception e) {
			Toast.makeText(this.backupListener.backup, this.backupListener.backup.getResourceString(R.string.xml_pref_backup_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
}
