package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class ResetStatsClickListener implements DialogInterface.OnClickListener {
	final Statistics statistics;
	
	ResetStatsClickListener(final Statistics s) {
		statistics = s;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Resets with -1, then reloads stats and redraws. Any failure is only logged, and
		// the dialog still closes.
		try {
			statistics.store.resetStats(-1);
			statistics.stats = statistics.store.queryAccessPoints(true);
			if(statistics.adapter != null) {
				statistics.adapter.notifyDataSetChanged();
			}
			statistics.refreshStats();
		} catch(Exception e) {
			Main2.log("Failed to reset stat data: " + e.getMessage());
		}
		dialog.dismiss();
	}

}
