package com.belderex.smartwifitoggler;

import android.os.AsyncTask;

/**
 * Calls database.clearStats() off the UI thread. A null database is skipped.
 */
class ClearHistoryTask extends AsyncTask<Void, Void, Void> {

	final Main2 activity;
	
	ClearHistoryTask(Main2 activity) {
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
