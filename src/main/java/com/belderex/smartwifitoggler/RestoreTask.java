/*
 * Runs a restore as an AsyncTask: onPreExecute shows the progress dialog, doInBackground calls
 * restoreFromFile with true as its last argument and turns any exception into false, and
 * onPostExecute dismisses the dialog and shows a success or failure toast.
 */
package com.belderex.smartwifitoggler;

import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Restores from backup.selectedPath off the main thread while backup.progressDialog is shown.
 */
class RestoreTask   extends AsyncTask<Void, Void, Boolean> {
	
	final PreferencesBackup backup;
	
	RestoreTask(PreferencesBackup backup) {
		this.backup = backup;
	}

	@Override
	protected void onPreExecute() {			
		this.backup.progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		try {
			return PreferencesBackup.restoreFromFile(this.backup, this.backup.selectedPath, true);
		} catch (Exception e) {
			return false;
		}			
	}

	@Override
	protected void onCancelled() {
		// On cancel, the dialog is dismissed only if it exists and is still showing.
		if (this.backup.progressDialog != null) {
			if (this.backup.progressDialog.isShowing()) {
				this.backup.progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		this.onRestoreDone(result);	
	}

	/**
	 * Called on the main thread from onPostExecute, so the dialog and toast calls run on the UI
	 * thread.
	 */
	protected void onRestoreDone(Boolean result) {

		this.backup.progressDialog.dismiss();

		if (result) {
			Toast.makeText(this.backup, this.backup.getResourceString(R.string.pref_toast_restored), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this.backup, this.backup.getResourceString(R.string.pref_toast_restore_failed), Toast.LENGTH_SHORT).show();
		}
	}			
}
