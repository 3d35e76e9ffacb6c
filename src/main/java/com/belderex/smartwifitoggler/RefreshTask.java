package com.belderex.smartwifitoggler;

import android.os.AsyncTask;

/**
 * Calls database.clearStats() off the UI thread. A null database is skipped.
 */
class RefreshTask extends AsyncTask<Void, Void, Void> {

	final Main2 activity;
	
	RefreshTask(Main2 activity) {
		this.activity = activity;
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		if (activity.database != null) {
			activity.database.clearStats();
		}
		
		return null;
	}

}
