/*
 * Click handler that finishes the PeriodicWiFiCheckReadMe screen without changing any preference.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.view.View.OnClickListener;

class ReadMeCloseListener implements OnClickListener {

	final PeriodicWiFiCheckReadMe readMe;
	
	ReadMeCloseListener(PeriodicWiFiCheckReadMe readMe) {
		this.readMe = readMe;
	}
	
	@Override
	public void onClick(View v) {
		this.readMe.finish();
	}

}
