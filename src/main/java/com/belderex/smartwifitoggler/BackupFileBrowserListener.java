/*
 * On click, opens the FileDialog activity starting at the external storage directory so the user
 * can pick a file, with the result returned to the backup screen.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class BackupFileBrowserListener implements OnPreferenceClickListener {

	final PreferencesBackup backup;
	
	BackupFileBrowserListener(PreferencesBackup backup) {
		this.backup = backup;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(this.backup, FileDialog.class);
		intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
		// Request code 0 identifies this file pick when the result comes back to the backup
		// activity.
		this.backup.startActivityForResult(intent, 0);
		return false;
	}

}
