/*
 * Click handler that passes the Statistics activity to Main2.openGetPro and does nothing else.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class ShowStatsClickListener implements View.OnClickListener {
	final Statistics statistics;
	
	ShowStatsClickListener(final Statistics s) {
		statistics = s;
	}

	@Override
	public void onClick(View v) {
		Main2.openGetPro(statistics);
	}

}
