package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class RestoreConfirmListener implements DialogInterface.OnClickListener {
	
	final PreferencesBackup backup;
	
	RestoreConfirmListener(PreferencesBackup backup) {
		this.backup = backup;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		// Each confirm creates a new RestoreTask and keeps it in backup.task.
		this.backup.task = new RestoreTask(this.backup);
		this.backup.task.execute((Void) null);				
	}

}
