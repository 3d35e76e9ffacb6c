package com.belderex.smartwifitoggler;

import android.os.AsyncTask;

/**
 * Calls settings.refresh() off the UI thread. A null settings is skipped.
 */
class RefreshTask extends AsyncTask<Void, Void, Void> {

	final Main2 activity;
	
	RefreshTask(Main2 activity) {
		this.activity = activity;
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		if (activity.settings != null) {
			activity.settings.clearStats();
		}
		
		return null;
	}

}
